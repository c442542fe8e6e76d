package com.xl.basic.network.thunderserver.protocol;

import java.util.Map;

/**
 * Headers that each request to the app's server carries.
 */
public interface XLRequestHeaders {

    Map<String, Object> toMap();
}
