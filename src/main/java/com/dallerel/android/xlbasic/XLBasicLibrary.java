/*
 * Bootstraps the shared basic libraries during process startup: base application,
 * custom-implementation registry, logging, channel info, networking and, in the main process only,
 * reporting and the game core module. onAttachBaseContext runs first and registers implementations
 * early; onApplicationCreate registers them again before the rest of initialisation.
 */
package com.dallerel.android.xlbasic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dallerel.android.app.iplimit.IPLimitUtils;
import com.dallerel.android.core.GameCoreModuleImpl;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.report.analytics.ThunderReport;
import com.xunlei.analytics.HubbleAgent;

public class XLBasicLibrary {

    public static void configLogOff() {
        XLLog.setLogOff(true);
    }
    public static boolean isLogOff() {
        return !XLLog.shouldLogcat();
    }

    public static void onApplicationCreate(Application application, boolean mainProcess) {
        // Runs first so that the later init steps have the application base available.
        XLApplicationBase.init(application);
        // AppCustom providers registration
        registerImplements();
        // Logging is forced off on every start, and isLogOff reports the result through
        // XLLog.shouldLogcat.
        configLogOff();

        initBasicInfo();
        initThunderNetwork(application);
        // Secondary processes get only the base, channel and network setup.
        if (mainProcess) {
            initThunderReport();
            IPLimitUtils.registerNetworkReceiver(application);
            initGameCoreModule(application);
        }
    }

    public static void onAttachBaseContext(Context context) {
        configLogOff();
        AppCustomBase.onAttachBaseContext(context);
        // Registered after AppCustomBase receives the context, which is before onCreate.
        registerImplements();
    }

    public static void registerImplements() {
        GameCoreModuleImpl.registerImplements();
    }

    public static String getChannelId() {
        String configChannel = TeenpattiInfoManager.getInstance().getChannelId();
        // A channel from config wins; the flavor constant is used only when config gives null or
        // empty.
        if (TextUtils.isEmpty(configChannel)) {
            return getFlavorChannel();
        } else {
            return configChannel;
        }
    }

    private static void initBasicInfo() {
        // Stores the flavor channel so TeenpattiInfoManager can use it as the build-config
        // channel.
        TeenpattiInfoManager.getInstance().setBuildConfigChannel(XLBasicLibrary.getFlavorChannel());
    }

    public static void initThunderNetwork(Context appContext) {
        // XLAuthHeaders serves both as the device-ID provider and as the auth header source for
        // the client.
        ThunderNetworkClient.setDeviceIdProvider(XLAuthHeaders.getInstance());
        ThunderNetworkClient.initFor(appContext, XLAuthHeaders.getInstance());

        // The listener is attached before the token refresh below, so any error from that first
        // refresh reaches it.
        ThunderNetworkClient.getClient().authClient().addAuthTokenErrorListener(XLAuthClientManager.getInstance());
        ThunderNetworkClient.refreshApiResolveConfig();
        ThunderNetworkClient.refreshAuthToken(false, true);
    }

    private static void initThunderReport() {
        ThunderReport.init();
        HubbleAgent.setDebugMode(false);
    }

    private static void initGameCoreModule(Application application) {
        GameCoreModuleImpl.initGameCoreModule(application);
    }

    public static String getFlavorChannel() {
        return "in_bmart3";
    }
}
