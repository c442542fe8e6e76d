/*
 * Hosts a full-screen WebView game page and decides what that page loads from a single URL extra.
 * The static launchers build the intent and pick this class for landscape links or
 * WebMobileGamePageActivity2 otherwise. onCreate fixes the orientation, wires the WebView and its
 * JS bridge, then either loads the URL as plain H5 or treats it as a game start link. A game start
 * link resolves to a direct URL, a base URL, a newer embedded asset, or a GameRequest whose
 * progress drives a loading overlay. Back presses are offered to page script first, and the
 * activity only goes back when the script declines.
 */
package com.dallerel.android.core.games.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.android.core.config.H5UrlConfig;
import com.dallerel.android.core.games.downloader.GameDownloader;
import com.dallerel.android.core.games.downloader.GameEmbedInfo;
import com.dallerel.android.core.games.downloader.GameRequest;
import com.dallerel.android.core.games.protocol.CallbackFunctionWrap;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.dallerel.android.core.games.webview.custom.TPGameWebViewJsBridge;
import com.dallerel.android.core.scheme.AppSchemeDispatch;
import com.dallerel.library.webview.WebviewConfig;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.UriUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WebMobileGamePageActivity extends GameFullScreenBaseActivity {

    private static String TAG = WebMobileGamePageActivity.class.getSimpleName();

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_H5_EXTRA_DATA = "h5_extra_data";
    public static final String EXTRA_FROM = "from";

    /**
     * Pending archive request; any earlier request is cancelled before a new one starts and again
     * in onDestroy, so callbacks from a stale request stop.
     */
    private GameRequest mGameRequest;

    private String mUrl;

    /**
     * Set only while the loading overlay is shown; hideDownloadLoading nulls both, which turns
     * later setGameProgress calls into no-ops.
     */
    private ProgressBar mGameProgress;
    private TextView mGameProgressTip;

    private CustomWebView mWebView;

    /**
     * Wraps the H5 extra data under EXTRA_H5_EXTRA_DATA so initViews can pass it to the JS bridge.
     */
    public static void navigation(Context context,String url, String extraData) {
        Bundle bundle = new Bundle(3);
        bundle.putString(EXTRA_H5_EXTRA_DATA, extraData);
        startWebMobileGamePageActivity(context, url, bundle);
    }

    public static void startWebMobileGamePageActivity(
            Context context,
            String url,
            Bundle extras) {
        context.startActivity(getStartIntent(context, url, extras));
    }

    public static Intent getStartIntent(Context context, String url, Bundle extras) {
        // The URL is put first and the caller's extras are merged after it, so an "url" key inside
        // extras replaces the url argument.
        Bundle bundle = new Bundle(9);
        bundle.putString(EXTRA_URL, url);

        Intent intent;
        if (GameLinkInfo.isLandscape(url)) {
            intent = new Intent(context, WebMobileGamePageActivity.class);
        } else {
            intent = new Intent(context, WebMobileGamePageActivity2.class);
        }
        if (extras != null) {
            bundle.putAll(extras);
        }
        intent.putExtras(bundle);

        // Starting an activity from a non-activity context (service, application) requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to both the game module and the webview config so either can
        // complete a flow it launched from this page.
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data);
        WebviewConfig.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenMode();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra(EXTRA_URL);
        // With an empty URL no orientation is requested, leaving whatever the manifest or base
        // class set.
        if (!TextUtils.isEmpty(mUrl)) {
            applyOrientationFromUri(Uri.parse(mUrl));
        }

        initViews();

        // Anything that is not a game start link, including a null URL, goes to loadUrl as a plain
        // H5 page.
        if (isTPGameStartLink(mUrl)) {
            downloadGameArchive(Uri.parse(mUrl));
        } else {
            // for h5-mode.
            loadUrl(mUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True only when the scheme is one of the app's registered schemes and the host equals
     * HOST_DALLEREL; an http link or one with another host returns false.
     */
    private boolean isTPGameStartLink(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        if (!AppSchemeDispatch.INSTANCE.getTPBossSchemes().contains(uri.getScheme())) return false;

        String host = uri.getHost();
        if (!AppSchemeDispatch.HOST_DALLEREL.equals(host)) return false;

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is destroyed here, after super.onDestroy, and the request is cancelled and
        // cleared so its callbacks no longer reach this page.
        if (mWebView != null) {
            mWebView.destroy();
        }

        if (mGameRequest != null) {
            mGameRequest.cancel();
            mGameRequest = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putString(EXTRA_URL, mUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        XLLog.d(TAG, "onResume: true");

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means script took the back press; when it returns false here, the callback
        // may still finish the page later.
        if (canInterceptOnBackPressedByJs()) {
            return;
        }
        super.onBackPressed();
    }


    private void initViews() {
        setContentView(R.layout.activity_tp_web_mobile_game_page);

        mWebView = findViewById(R.id.web_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWebView.setScriptCrashReport(true);
        // Finishing any page load hides the overlay, which is how the no-percent overlay shown
        // before direct URL loads is removed.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideDownloadLoading();
            }
        });

        // The bridge gets the URL, extra data and source page before it is registered, and
        // registration happens only when the inner WebView exists.
        TPGameWebViewJsBridge bridge = mWebView.getJsBridge();
        if (bridge != null) {
            WebViewParams params = new WebViewParams(mUrl);
            params.setExtraData(getIntent().getStringExtra(EXTRA_H5_EXTRA_DATA));
            params.setPageFrom(getIntent().getStringExtra(EXTRA_FROM));
            bridge.setWebViewParams(params);
            if (mWebView.getWebView() != null) {
                bridge.createDSBridge(this, mWebView.getWebView());
                bridge.registerToWebView(mWebView.getWebView());
            }
        }
    }

    private void applyOrientationFromUri(Uri uri) {
        if (GameLinkInfo.isLandscape(uri)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void loadUrl(String url) {
        if (mWebView == null) return;
        mWebView.loadUrl(url);
        XLLog.d(TAG, "loadUrl: " + url);
    }


    /**
     * 是否拦截Back事件
     *
     * @return ture 拦截；false 不拦截；
     */
    protected boolean canInterceptOnBackPressedByJs() {
        // Without a WebView or bridge, script is not asked and the normal back handling runs.
        if (mWebView == null || mWebView.getJsBridge() == null) return false;
        XLLog.d(TAG, "canInterceptOnBackPressedByJs");

        // The script's answer may arrive later; when it declines and the activity is still alive,
        // the back press is replayed via handleOnBackPressedAfterJs.
        ValueCallback<Boolean> callback = result -> {
            XLLog.d(TAG, "canInterceptOnBackPressedByJs: " + result);
            if (!result && !AndroidUtil.isActivityFinishingOrDestroyed(WebMobileGamePageActivity.this)) {
                handleOnBackPressedAfterJs();
            }
        };

        JSONObject optObj = new JSONObject();
        try {
            optObj.put("backPressType", 1);
        } catch (JSONException ignored) {
        }

        // backPressType 1 is sent as a JSON string; the boolean returned here is the bridge's
        // immediate answer, separate from the callback.
        return mWebView.getJsBridge().canInterceptOnBackPressed(optObj.toString(), callback);
    }

    /**
     * Calls super directly so the back press does not loop back into
     * canInterceptOnBackPressedByJs.
     */
    public void handleOnBackPressedAfterJs() {
        super.onBackPressed();
    }

    private void showDownloadLoading() {
        showDownloadLoading(false);
    }

    /**
     * hideProgress keeps the overlay and spinner but hides the bar and percent text, used when a
     * URL loads directly and no download percentage exists.
     */
    private void showDownloadLoading(boolean hideProgress) {
        View view = findViewById(R.id.game_loading);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        mGameProgress = findViewById(R.id.game_loading_progress);
        mGameProgressTip = findViewById(R.id.game_loading_progress_tip);

        ImageView ivLoading = findViewById(R.id.game_loading_gif);
        // Animated drawables are started as they are; any other drawable gets the tp_game_loading
        // animation with a linear interpolator.
        if (ivLoading != null && ivLoading.getDrawable() instanceof Animatable) {
            ((Animatable) ivLoading.getDrawable()).start();
        } else if (ivLoading != null) {
            Animation tpGameLoading = AnimationUtils.loadAnimation(this, R.anim.tp_game_loading);
            tpGameLoading.setInterpolator(new LinearInterpolator());
            ivLoading.startAnimation(tpGameLoading);
        }

        setGameProgress(0);

        if (hideProgress) {
            if (mGameProgress != null) {
                mGameProgress.setVisibility(View.INVISIBLE);
            }
            if (mGameProgressTip != null) {
                mGameProgressTip.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void hideDownloadLoading() {
        View view = findViewById(R.id.game_loading);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        mGameProgress = null;
        mGameProgressTip = null;
    }

    /**
     * progress is a fraction; 0.457 becomes bar value 45 and tip "45%". The update is posted to
     * the bar's thread, and mGameProgress is checked again inside because the overlay may be
     * hidden before the runnable runs.
     */
    private void setGameProgress(double progress) {
        if (mGameProgress == null) return;
        mGameProgress.post(() -> {
            if (mGameProgress == null) return;
            mGameProgress.setProgress((int) (progress * 100));
            if (mGameProgressTip != null) {
                String format = getString(R.string.tp_game_loading_tip, (int) (progress * 100) + "%");
                mGameProgressTip.setText(format);
            }
        });
    }

    private void downloadGameArchive(Uri gameUri) {
        if (gameUri == null) return;

        if (mGameRequest != null) mGameRequest.cancel();

        GameLinkInfo gameLink = new GameLinkInfo(gameUri);

        String archive = gameLink.getString("g_archive");
        String group = gameLink.getString("g_group");
        int version = gameLink.getInt("g_version", 0);

        // A non-empty g_group names the game; otherwise g_archive does.
        String game = TextUtils.isEmpty(group) ? archive : group;

        String url = gameLink.getString("g_url");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http, https and file URLs are loaded directly; any other scheme falls through
            // to the base-URL and archive paths.
            if (Arrays.asList("http", "https", "file").contains(scheme)) {
                showDownloadLoading(true);
                loadUrl(url);
                // A named group is also downloaded in the background while the direct URL shows.
                if (!TextUtils.isEmpty(group)) {
                    GameDownloader.INSTANCE.startGameDownload(group, null, null);
                }
                return;
            }
        }

        String baseurl = gameLink.getString("g_baseurl");
        // The game hall uses the online platform URL only when the link gives no g_baseurl of its
        // own.
        if ("tpboss.platform.gamehall".equals(game)) {
            String platformUrl = H5UrlConfig.getGamePlatformOnlineUrl();
            if (!TextUtils.isEmpty(platformUrl) && TextUtils.isEmpty(baseurl)) {
                baseurl = platformUrl;
            }
        }

        if (!TextUtils.isEmpty(baseurl)) {
            // The start link's encoded query is appended to the base URL, so a link with
            // ?g_group=a&x=1 passes g_group=a&x=1 on to the base URL.
            String urlWithUri = UriUtil.appendQueryString(baseurl, gameUri.getEncodedQuery());
            showDownloadLoading(true);
            loadUrl(urlWithUri);
            if (!TextUtils.isEmpty(group)) {
                GameDownloader.INSTANCE.startGameDownload(group, null, null);
            }
            return;
        }

        // 先检查内置资源版本，比请求的版本新则直接使用
        int embedVer = GameEmbedInfo.getInstance().optArchiveVersion(game, 0);
        // The embedded copy is used only when a version was requested and the embedded one is
        // strictly newer; a version of 0 or an equal version goes to download.
        if (version > 0 && embedVer > version) {
            Uri localUri = GameEmbedInfo.toLocalAssetUri(gameUri);
            loadUrl(localUri.toString());
            return;
        }

        showDownloadLoading();

        JSONObject params = new JSONObject();
        // version is sent only when above 0; originUri and the local-asset gameUri use the same
        // keys parseGameStartUri reads from the result's params object.
        if (version > 0) {
            try {
                params.put("version", version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("originUri", gameUri.toString());
            Uri localUri = GameEmbedInfo.toLocalAssetUri(gameUri);
            params.put("gameUri", localUri.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGameRequest = new GameRequest(game, new CallbackFunctionWrap() {
            @Override
            public void onComplete(JSONObject results) {
                XLLog.d(TAG, "onObtainGameStartUri: " + results);
                // The start URI is parsed on the callback's thread; the overlay change and load
                // run on the UI thread. An empty start URI hides the overlay and loads nothing.
                String startUri = parseGameStartUri(results);
                runOnUiThread(() -> {
                    hideDownloadLoading();
                    if (!TextUtils.isEmpty(startUri)) {
                        loadUrl(startUri);
                    }
                });
            }

            @Override
            public void onProgress(JSONObject results) {
                // download_start reopens the overlay with its percentage visible; downloading
                // updates the percentage from the progress fraction.
                if (results != null && "download_start".equals(results.optString("stage"))) {
                    runOnUiThread(() -> showDownloadLoading());
                } else if (results != null && "downloading".equals(results.optString("stage"))) {
                    double progress = results.optDouble("progress");
                    setGameProgress(progress);
                }
            }
        });

        mGameRequest.start(params);
    }

    private String parseGameStartUri(JSONObject results) {
        if (results == null) return null;

        JSONObject resultParams = results.optJSONObject("params");
        String uri = null;
        String originUri = null;
        if (resultParams != null) {
            uri = resultParams.optString("gameUri");
            originUri = resultParams.optString("originUri");
        }

        String startUri = results.optString("startUri");
        if (!TextUtils.isEmpty(startUri)) {
            // 将原始gameUri中的参数附加到startUri中
            if (!TextUtils.isEmpty(originUri)) {
                return UriUtil.appendQueryString(startUri, Uri.parse(originUri).getEncodedQuery());
            } else {
                return startUri;
            }
        } else {
            return uri;
        }
    }

}
