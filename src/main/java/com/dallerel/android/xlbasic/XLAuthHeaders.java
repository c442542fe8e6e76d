package com.dallerel.android.xlbasic;

import com.dallerel.android.core.deviceid.DeviceUtil;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.protocol.XLRequestHeaders;

import java.util.Map;

/**
 * The app's request headers (built afresh each time, as the channel may change) and its device id.
 */
public class XLAuthHeaders implements XLRequestHeaders, ThunderNetworkClient.DeviceIdProvider {

    private static final XLAuthHeaders INSTANCE = new XLAuthHeaders();

    public static XLAuthHeaders getInstance() {
        return INSTANCE;
    }

    public static String getPackageLanguageCode() {
        return AppBasicInfo.getAppLanguageCode();
    }

    @Override
    public String getDeviceId() {
        return DeviceUtil.getXLDeviceId();
    }

    @Override
    public Map<String, Object> toMap() {
        return AppBasicInfo.build().toMap();
    }
}
