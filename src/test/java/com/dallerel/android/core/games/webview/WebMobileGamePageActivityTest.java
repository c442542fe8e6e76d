/*
 * Robolectric tests of the game page activity: which activity a start intent or navigation picks,
 * which URL its web view loads for plain pages, game links, packaged assets and downloaded
 * archives, the loading views during a download, and how back presses, activity results and
 * destroy reach the page. Before each test a temporary folder gets a g1.zip that AppServer serves
 * on a free local port, and the app.server.url property points the activity at it. Some tests swap
 * in a one-connection socket so a download can be held and answered when the test chooses.
 */
package com.dallerel.android.core.games.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallerel.android.core.R;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.xl.basic.web.jsbridge.JsBridgeInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WebMobileGamePageActivityTest {

    /**
     * Game link prefix; tests append the group name and any further query parameters.
     */
    private static final String GAME = "tpboss://dallerel/game?g_group=";

    private AppServer mServer;
    /**
     * The archive's bytes, kept so answer can send them as a raw HTTP body.
     */
    private byte[] mZip;

    @Before
    public void setUp() throws Exception {
        File folder = Files.createTempDirectory("games").toFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "g1.zip")));
        zip.putNextEntry(new ZipEntry("index.html"));
        // 300000 zero bytes form the index.html that the activity later unpacks under games/g1.
        zip.write(new byte[300000]);
        zip.close();
        mZip = Files.readAllBytes(new File(folder, "g1.zip").toPath());
        // Port 0 lets the server take any free port, read back through getPort.
        mServer = AppServer.start(0, folder);
        System.setProperty("app.server.url", "http://127.0.0.1:" + mServer.getPort());
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clearing the property keeps one test's server address from reaching the next.
        System.clearProperty("app.server.url");
    }

    private ActivityController<? extends WebMobileGamePageActivity> open(String url, Bundle extras) throws Exception {
        Intent intent = WebMobileGamePageActivity.getStartIntent(RuntimeEnvironment.getApplication(), url, extras);
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // The class comes from the intent's component, so the test runs the activity the app
        // itself would start; setup drives it to the resumed state.
        return Robolectric.buildActivity(cls.asSubclass(WebMobileGamePageActivity.class), intent).setup();
    }

    private static ShadowWebView web(Activity activity) {
        // Shadow of the inner web view, which records loaded URLs, evaluated scripts and
        // registered interfaces.
        return shadowOf(((CustomWebView) activity.findViewById(R.id.web_view)).getWebView());
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart (about 10 s), running pending main-looper tasks
        // each round so posted results arrive; the final assert fails if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File unpacked(String game) {
        // Where an archive downloaded for the group is unpacked, under the app's files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/" + game + "/index.html");
    }

    @Test
    public void startIntentPicksTheActivityByOrientation() {
        Bundle extras = new Bundle();
        extras.putString(WebMobileGamePageActivity.EXTRA_FROM, "home");
        Intent intent = WebMobileGamePageActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                "https://h5.test/p?g_orientation=landscape", extras);
        assertEquals(WebMobileGamePageActivity.class.getName(), intent.getComponent().getClassName());
        // This intent carries NEW_TASK, while the one started below from an activity does not.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("home", intent.getStringExtra(WebMobileGamePageActivity.EXTRA_FROM));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebMobileGamePageActivity.navigation(activity, "https://h5.test/p", "{\"k\":1}");
        intent = shadowOf(activity).getNextStartedActivity();
        // For a URL without g_orientation, navigation starts WebMobileGamePageActivity2 and passes
        // the URL and the extra data string as extras.
        assertEquals(WebMobileGamePageActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("https://h5.test/p", intent.getStringExtra(WebMobileGamePageActivity.EXTRA_URL));
        assertEquals("{\"k\":1}", intent.getStringExtra(WebMobileGamePageActivity.EXTRA_H5_EXTRA_DATA));
    }

    @Test
    public void h5PageLoadsFollowsTheLinkAndGivesThePageItsParams() throws Exception {
        Bundle extras = new Bundle();
        extras.putString(WebMobileGamePageActivity.EXTRA_H5_EXTRA_DATA, "xd");
        extras.putString(WebMobileGamePageActivity.EXTRA_FROM, "home");
        String url = "https://h5.test/p?g_orientation=landscape";
        Activity activity = open(url, extras).get();
        assertEquals(url, web(activity).getLastLoadedUrl());
        // g_orientation=landscape in the URL sets the requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        CustomWebView view = activity.findViewById(R.id.web_view);
        // readResultContent answers the sync prompt directly; the extras come back as extraData
        // and from.
        JSONObject params = new JSONObject(view.getJsBridge().readResultContent("jsSyncCall:getWebViewParams", "{}"));
        assertEquals("xd", params.getString("extraData"));
        assertEquals("home", params.getString("from"));
    }

    @Test
    public void gameLinkWithUrlOrBaseUrlLoadsItAndDownloadsTheGroup() throws Exception {
        Activity activity = open(GAME + "g1&g_url=https%3A%2F%2Fh5.test%2Fg", null).get();
        // g_url is decoded and loaded as is, and without g_orientation the page stays portrait.
        assertEquals("https://h5.test/g", web(activity).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, visibility(activity, R.id.game_loading));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.game_loading_progress));
        // Group g1 is downloaded even though g_url was loaded; this waits for its unpacked
        // index.html.
        waitFor(() -> unpacked("g1").isFile());

        String link = GAME + "x&g_baseurl=https%3A%2F%2Fh5.test%2Fb%3Fa%3D1";
        activity = open(link, null).get();
        assertEquals("https://h5.test/b?a=1&g_group=x&g_baseurl=https%3A%2F%2Fh5.test%2Fb%3Fa%3D1",
                web(activity).getLastLoadedUrl());
        activity = open(GAME + "tpboss.platform.gamehall", null).get();
        // This group loads index.html from the server's files/gamehall folder, followed by the
        // link's query.
        assertEquals("http://127.0.0.1:" + mServer.getPort() + "/files/gamehall/index.html?g_group=tpboss.platform.gamehall",
                web(activity).getLastLoadedUrl());
    }

    @Test
    public void newerEmbeddedArchiveLoadsTheLocalAsset() throws Exception {
        Activity activity = open(GAME + "demo&g_version=1", null).get();
        // Version 1 of group demo is loaded from the app's assets, with the link's query kept.
        assertEquals("file:///android_asset/games/demo/index.html?g_group=demo&g_version=1",
                web(activity).getLastLoadedUrl());
    }

    /** A server that takes the request and answers it only when the test says so. */
    private ServerSocket holdingServer() throws Exception {
        // Backlog 1 on loopback; accept blocks until the activity's download connects, so the test
        // decides when and what to answer.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getLocalPort());
        return server;
    }

    private void answer(Socket socket) throws Exception {
        OutputStream out = socket.getOutputStream();
        // A minimal HTTP/1.1 response with the zip's exact length and Connection: close, so the
        // client reads the whole body and then sees the stream end.
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + mZip.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(mZip);
        out.flush();
    }

    @Test
    public void downloadShowsProgressThenLoadsTheGameOrItsLocalAsset() throws Exception {
        ServerSocket server = holdingServer();
        Activity activity = open(GAME + "g1&g_version=3&k=v", null).get();
        // accept returns once the download has connected, so the checks below run while it is
        // still pending.
        Socket socket = server.accept();
        assertEquals(View.VISIBLE, visibility(activity, R.id.game_loading));
        assertEquals(View.VISIBLE, visibility(activity, R.id.game_loading_progress));
        answer(socket);
        ShadowWebView web = web(activity);
        waitFor(() -> web.getLastLoadedUrl() != null);
        // The unpacked local file loads with the link's full query, extra k=v included.
        assertEquals("file://" + unpacked("g1").getPath() + "?g_group=g1&g_version=3&k=v", web.getLastLoadedUrl());
        // The tip reads 100% after the whole body arrived, and the loading cover is then gone.
        assertEquals("Loading 100%", ((TextView) activity.findViewById(R.id.game_loading_progress_tip)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.game_loading));
        socket.close();
        server.close();

        // Back to the real server, whose folder has no nothere.zip, so the download fails and the
        // page loads that group's asset path.
        System.setProperty("app.server.url", "http://127.0.0.1:" + mServer.getPort());
        Activity failing = open(GAME + "nothere", null).get();
        waitFor(() -> web(failing).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/games/nothere/index.html?g_group=nothere", web(failing).getLastLoadedUrl());
    }

    @Test
    public void backPressAsksThePageFirst() throws Exception {
        Activity activity = open("https://h5.test/p", null).get();
        ShadowWebView web = web(activity);
        ((JsBridgeInterface) web.getJavascriptInterface("XLGameJsBridge"))
                .invoke("setOnBackPressed", "{\"callback\":\"onBack\"}", null);
        // After setOnBackPressed registered onBack, the back press calls onBack on the page
        // instead of finishing at once.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(web.getLastEvaluatedJavascript().contains("onBack("));
        // The page answering "false" lets the activity finish.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultReachesThePage() throws Exception {
        WebMobileGamePageActivity activity = open("https://h5.test/p", null).get();
        ShadowWebView web = web(activity);
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        // the game core's bridge message first, then the page's JS API
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runOneTask();
        // resultCode -1 is Activity.RESULT_OK, sent along with requestCode 7.
        assertTrue(web.getLastEvaluatedJavascript().contains("{\"requestCode\":7,\"resultCode\":-1}"));
        looper.runOneTask();
        assertTrue(web.getLastEvaluatedJavascript().contains("window.onActivityResult(7,-1,null)"));
    }

    @Test
    public void destroyCancelsTheDownloadAndDestroysTheWebView() throws Exception {
        ServerSocket server = holdingServer();
        ActivityController<? extends WebMobileGamePageActivity> controller = open(GAME + "g1", null);
        Activity activity = controller.get();
        ShadowWebView web = web(activity);
        Socket socket = server.accept();
        // Destroy runs while the download is still held open, and it must destroy the web view.
        controller.pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());

        answer(socket);
        // The archive is still unpacked after destroy, yet the loading cover stays VISIBLE: the
        // finished download changes nothing on the destroyed activity.
        waitFor(() -> unpacked("g1").isFile());
        // The extra 200 ms and idle give any late UI update time to run before visibility is
        // checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(activity, R.id.game_loading));
        socket.close();
        server.close();
    }
}
