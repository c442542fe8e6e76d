/*
 * The single teenpatti customisation: it keeps a channel id set at run time and builds its options
 * from the product id string resource.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import com.dallerel.android.core.R;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.AppCustomOptions;

/**
 * The "teenpatti" app customisation: its product id and channel.
 */
public class TeenpattiInfoManager extends AppCustomBase {

    public static final String NAME = "teenpatti";
    private static final TeenpattiInfoManager INSTANCE = new TeenpattiInfoManager();

    /**
     * Null until setBuildConfigChannel is called; volatile, so a value set on one thread is seen
     * by others.
     */
    private volatile String mChannelId;

    public static TeenpattiInfoManager getInstance() {
        return INSTANCE;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setBuildConfigChannel(String channelId) {
        mChannelId = channelId;
    }

    @Override
    public AppCustomOptions getAppCustomOptions() {
        // Reads the resource through the base context, so AppCustomBase.onAttachBaseContext must
        // have run; each call makes a new options object.
        return new AppCustomOptions(getBaseContext().getString(R.string.app_product_id));
    }
}
