package com.dallerel.android.core.games.webview;

/**
 * What the page activity tells its page: the url it opened, extra data and where it came from.
 */
public class WebViewParams {

    private final String mUrl;
    private String mExtraData;
    private String mPageFrom;

    public WebViewParams(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public void setExtraData(String extraData) {
        mExtraData = extraData;
    }

    public String getPageFrom() {
        return mPageFrom;
    }

    public void setPageFrom(String pageFrom) {
        mPageFrom = pageFrom;
    }
}
