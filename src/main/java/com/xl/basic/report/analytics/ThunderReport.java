package com.xl.basic.report.analytics;

import com.dallerel.android.core.deviceid.DeviceUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xunlei.analytics.HubbleAgent;

public class ThunderReport {

    /**
     * Starts analytics reporting under the device's analytics id.
     */
    public static void init() {
        HubbleAgent.init(XLApplicationBase.getContext(), DeviceUtil.getHubbleDeviceId());
    }
}
