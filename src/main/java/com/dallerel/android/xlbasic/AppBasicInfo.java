/*
 * Collects app and device identity into one JSON object of header-style keys: product, device IDs,
 * channel, sub-channel, version and language. build() fills it from static helpers, and the same
 * object can then be read as a string, as JSON or as a map. Values come from the custom-app
 * registry, MMKV storage and fixed constants.
 */
package com.dallerel.android.xlbasic;

import android.text.TextUtils;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.deviceid.DeviceUtil;
import com.dallerel.android.core.mmkv.GameMmkv;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.network.thunderserver.protocol.XLRequestHeaders;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBasicInfo implements XLRequestHeaders {

    /**
     * Single backing store; put, toString, toJson and toMap all read or write this instance.
     */
    private final JSONObject mInfo = new JSONObject();

    public static AppBasicInfo build() {
        AppBasicInfo appBasicInfo = new AppBasicInfo();
        appBasicInfo.put("Product-Id", getProductId());
        appBasicInfo.put("Device-Id", DeviceUtil.getXLDeviceId());
        // 数据上报设备ID
        appBasicInfo.put("Device-Id-Hubble", DeviceUtil.getHubbleDeviceId());
        // Carries the same value as Device-Id, under a second key.
        appBasicInfo.put("Device-Id-TP", DeviceUtil.getXLDeviceId());
        // 渠道ID
        appBasicInfo.put("Channel", getChannelId());
        // 子渠道
        String subChannelId = getSubChannelId();
        // The SubChannel key is left out entirely when the value is null or empty, including the
        // "" fallback returned on a storage error.
        if (!TextUtils.isEmpty(subChannelId)) {
            appBasicInfo.put("SubChannel", subChannelId);
        }
        // 应用版本号 INT
        appBasicInfo.put("Version-Code", getVersionCode());
        // 应用版本名称
        appBasicInfo.put("Version-Name", getVersionName());
        // 设置当前启动语言（区域）
        appBasicInfo.put("Device-Language", XLAuthHeaders.getPackageLanguageCode());
        return appBasicInfo;
    }


    @Override
    public String toString() {
        return mInfo.toString();
    }

    public JSONObject toJson() {
        // Returns the live object, not a copy, so changes made by the caller show up in this
        // instance.
        return mInfo;
    }

    public Map<String, Object> toMap() {
        return toMap(mInfo);
    }

    /**
     * Produces a shallow map: nested JSONObject or JSONArray values are kept as they are. A null
     * input gives an empty, immutable map.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return Collections.emptyMap();
        }

        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // opt returns the stored object as is, so JSON null entries map to JSONObject.NULL
            // rather than Java null.
            map.put(key, jsonObject.opt(key));
        }
        return map;
    }

    public void put(String key, Object object) {
        try {
            // A JSONException is logged and the key is skipped, so build() never fails because of
            // one bad value.
            mInfo.put(key, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getChannelId() {
        return TeenpattiInfoManager.getInstance().getChannelId();
    }

    public static String getSubChannelId() {
        // use installChannel
        try {
            return GameMmkv.INSTANCE.getInstallSubChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the MMKV read throws.
        return "";
    }

    public static String getProductId() {
        return AppCustomBase.implementationOf("teenpatti").getAppCustomOptions().getProductId();
    }

    public static String getAppLanguageCode() {
        return GameCoreModule.getInstance().getAppHostEnv().getAppLanguageCode();
    }

    public static int getVersionCode() {
        // Fixed integer version code that pairs with the "3.3.5" version name below.
        return 3030500;
    }

    public static String getVersionName() {
        return "3.3.5";
    }
}
