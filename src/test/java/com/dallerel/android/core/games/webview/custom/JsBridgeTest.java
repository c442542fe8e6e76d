/*
 * Drives the game web view's JavaScript bridge under Robolectric, with ShadowWebView playing the
 * page's side. Each test builds a CustomWebView in a started Activity, creates and registers its
 * DSBridge and loads a game URL. The shadow then exposes the registered JavaScript interfaces, the
 * chrome client and the last evaluated script with its callback. Tests cover synchronous calls
 * carried by onJsPrompt messages prefixed "jsSyncCall:", the back-press handshake with the page,
 * broadcasting of bridge messages to every live bridge, and DSBridge calls and script evaluation.
 * Work posted to the main thread runs only when the main looper is idled, so assertions follow
 * ShadowLooper idle calls.
 */
package com.dallerel.android.core.games.webview.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;

import com.dallerel.android.core.games.webview.WebViewParams;
import com.dallerel.android.core.webview.CustomDSBridge;
import com.xl.basic.web.jsbridge.JsBridgeInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DSBridgeLikeImpl;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private Activity mActivity;
    private CustomWebView mView;
    private ShadowWebView mShadow;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the views get a running
        // context.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = newPage("https://game.test/page?x=1");
        mActivity.setContentView(mView);
        mShadow = shadowOf(mView.getWebView());
    }

    /**
     * The DSBridge is created before the bridge is registered on the web view, which is the order
     * both pages here use. The URL is loaded last.
     */
    private CustomWebView newPage(String url) {
        CustomWebView view = new CustomWebView(mActivity);
        view.getJsBridge().createDSBridge(mActivity, view.getWebView());
        view.getJsBridge().registerToWebView(view.getWebView());
        view.loadUrl(url);
        return view;
    }

    /**
     * Calls the chrome client's onJsPrompt the way a page's window.prompt call arrives. The
     * result's confirm handler does nothing, and the string the bridge wrote into the result is
     * returned. The true return means the client handled the prompt itself.
     */
    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(mShadow.getWebChromeClient().onJsPrompt(mView.getWebView(), mView.getUrl(), message, defaultValue, result));
        return result.getStringResult();
    }

    private JsBridgeInterface pageBridge() {
        // Cast so tests can call invoke the way page script calls the XLGameJsBridge object.
        return (JsBridgeInterface) mShadow.getJavascriptInterface("XLGameJsBridge");
    }

    @Test
    public void pageReadsUserAgentAndParamsBySyncCall() throws Exception {
        assertNotNull(mShadow.getJavascriptInterface("_dsbridge"));
        WebViewParams params = new WebViewParams("https://game.test/page?x=1");
        // extraData is set as a JSON string and read back as a string field, not as a nested
        // object.
        params.setExtraData("{\"room\":7}");
        params.setPageFrom("home");
        mView.getJsBridge().setWebViewParams(params);

        assertEquals(mView.getSettings().getUserAgentString(), prompt("jsSyncCall:getUserAgent", "{}"));
        // A null prompt default value is accepted for this call.
        JSONObject read = new JSONObject(prompt("jsSyncCall:getWebViewParams", null));
        assertEquals("{\"room\":7}", read.getString("extraData"));
        assertEquals("home", read.getString("from"));
        // the game core's interface is registered too
        assertEquals("en", prompt("jsSyncCall:getAppLanguageCode", "{}"));
    }

    @Test
    public void unknownSyncCallAndPlainPromptAreLeftToTheWebView() {
        TPGameWebViewJsBridge bridge = mView.getJsBridge();
        // Returns null for an unknown method and for a prompt without the jsSyncCall: prefix, so
        // both prompts go to the web view's own handling.
        assertNull(bridge.readResultContent("jsSyncCall:noSuchMethod", "{}"));
        assertNull(bridge.readResultContent("Your name?", "x"));
    }

    /**
     * Returns whether the bridge claims the press, then idles the main looper so any answer it
     * posts lands in the list.
     */
    private List<Boolean> pressBack(boolean expectIntercept) {
        List<Boolean> results = new ArrayList<>();
        assertEquals(expectIntercept, mView.getJsBridge().canInterceptOnBackPressed("{\"backPressType\":1}", results::add));
        ShadowLooper.idleMainLooper();
        return results;
    }

    @Test
    public void backPressGoesThroughThePageCallback() throws Exception {
        // Before the page registers a callback, the press is not intercepted and no answer is
        // delivered.
        assertTrue(pressBack(false).isEmpty());
        pageBridge().invoke("setOnBackPressed", "{\"callback\":\"onBack\"}", null);

        // the page answers "true": intercepted
        List<Boolean> results = pressBack(true);
        // The payload reaches the page callback as a quoted string, so the quotes inside the JSON
        // are escaped.
        assertEquals("onBack(\"{\\\"backPressType\\\":1}\")", mShadow.getLastEvaluatedJavascript());
        ValueCallback<String> reply = mShadow.getLastEvaluatedJavascriptCallback();
        // Only the first reply counts: the later "false" is ignored, leaving a single true.
        reply.onReceiveValue("true");
        reply.onReceiveValue("false");
        assertEquals(List.of(true), results);

        // any other reply gives false, delivered on the UI thread
        results = pressBack(true);
        ValueCallback<String> other = mShadow.getLastEvaluatedJavascriptCallback();
        // A reply on another thread is not delivered until the main looper runs, which is why the
        // list is still empty after join.
        Thread pageThread = new Thread(() -> other.onReceiveValue("1"));
        pageThread.start();
        pageThread.join(5000);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), results);

        // no reply: false once the timeout has passed, and only then
        results = pressBack(true);
        // With no reply, false arrives at 1000 ms: idling 999 ms delivers nothing, and one more
        // millisecond delivers it.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of(false), results);

        // same page with another query still counts; another page does not
        mView.loadUrl("https://game.test/page?x=2");
        pressBack(true);
        mView.loadUrl("https://game.test/other");
        assertTrue(pressBack(false).isEmpty());
    }

    @Test
    public void bridgeMessagesReachEveryLiveBridge() throws Exception {
        // A second page gives a second live bridge to receive broadcasts.
        CustomWebView second = newPage("https://game.test/second");
        ShadowWebView secondShadow = shadowOf(second.getWebView());

        BaseWebViewJsBridge.postBridgeMessage("{\"a\":1}");
        ShadowLooper.idleMainLooper();
        // Each message is wrapped in an immediately invoked function that passes it to
        // window.postMessage with target "*".
        String expected = "!function(){var params = [{\"a\":1}]; window.postMessage(params[0], \"*\"); }();";
        assertTrue(mShadow.getLastEvaluatedJavascript().contains(expected));
        assertTrue(secondShadow.getLastEvaluatedJavascript().contains(expected));

        // After destroy the second page receives nothing more, so its last script stays the first
        // message.
        second.destroy();
        // Plain text is sent as a JSON string literal, with the quotes and U+2028 escaped.
        BaseWebViewJsBridge.postBridgeMessage("hi \"you\"\u2028");
        // The empty message is posted after the text one, yet the last script still holds the
        // text, so an empty message evaluates nothing.
        BaseWebViewJsBridge.postBridgeMessage("");
        ShadowLooper.idleMainLooper();
        assertTrue(mShadow.getLastEvaluatedJavascript().contains("[\"hi \\\"you\\\"\\u2028\"]"));
        assertTrue(secondShadow.getLastEvaluatedJavascript().contains(expected));

        BaseWebViewJsBridge.postBridgeClientAccountChange();
        ShadowLooper.idleMainLooper();
        String script = mShadow.getLastEvaluatedJavascript();
        // The event object is cut from between the first '[' and the last ']' of the wrapper and
        // parsed as JSON.
        JSONObject msg = new JSONObject(script.substring(script.indexOf("[") + 1, script.lastIndexOf("]")));
        assertEquals("client_account_change", msg.getString("tp_event"));
        assertTrue(msg.getJSONObject("data").has("deviceId"));
    }

    @Test
    public void dsBridgeRunsOnTheMainThreadUntilDestroyedAndAnswersThePage() throws Exception {
        CustomDSBridge dsBridge = mView.getJsBridge().getDSBridge();
        DSBridgeLikeImpl.InnerJavascriptInterface page =
                (DSBridgeLikeImpl.InnerJavascriptInterface) mShadow.getJavascriptInterface("_dsbridge");
        // Page calls get a JSON envelope: code 0 with data on success, and code -1 for an unknown
        // method.
        JSONObject ret = new JSONObject(page.call("getAccountInfo", "{}"));
        assertEquals(0, ret.getInt("code"));
        assertTrue(ret.getJSONObject("data").has("token"));
        assertEquals(-1, new JSONObject(page.call("noSuch", "{}")).getInt("code"));

        // A call from a worker thread is posted to the main thread rather than run in place, so
        // nothing is evaluated until the looper idles.
        Thread worker = new Thread(() -> dsBridge.evaluateJavascript("ping()"));
        worker.start();
        worker.join(5000);
        assertFalse("ping()".equals(mShadow.getLastEvaluatedJavascript()));
        ShadowLooper.idleMainLooper();
        assertEquals("ping()", mShadow.getLastEvaluatedJavascript());

        dsBridge.evaluateJavascript("later()");
        // destroy drops the still-pending later() as well as calls made after it, so ping() stays
        // the last evaluated script.
        dsBridge.destroy();
        dsBridge.evaluateJavascript("after()");
        ShadowLooper.idleMainLooper();
        assertEquals("ping()", mShadow.getLastEvaluatedJavascript());
    }
}
