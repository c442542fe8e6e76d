package com.dallerel.android.core.scheme;

import java.util.Collections;
import java.util.List;

/**
 * The app's own link schemes: a game start link is tpboss://dallerel/...
 */
public class AppSchemeDispatch {

    public static final AppSchemeDispatch INSTANCE = new AppSchemeDispatch();

    public static final String HOST_DALLEREL = "dallerel";

    private final List<String> mTPBossSchemes = Collections.singletonList("tpboss");

    public List<String> getTPBossSchemes() {
        return mTPBossSchemes;
    }
}
