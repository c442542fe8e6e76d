package com.xl.basic.network.auth.api;

import java.util.Map;

/**
 * A client of the app's server: gives each signed request the headers it carries.
 */
public abstract class AbsRequestClient {

    public abstract Map<String, String> getRequestHeaders();
}
