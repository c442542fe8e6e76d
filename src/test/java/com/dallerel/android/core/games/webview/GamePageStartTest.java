package com.dallerel.android.core.games.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dallerel.android.core.R;
import com.dallerel.android.core.games.webview.custom.CustomWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: mvn -B test -Dtest=GamePageStartTest -Dlink='<link>' opens the game page with
 * the link, prints what its web view loaded and saves the screen to target/game-page.png. Without -Dlink it
 * opens the embedded demo game and checks what was loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePageStartTest {

    private static final String DEFAULT_LINK = "tpboss://dallerel/game?g_group=demo&g_version=1&g_orientation=landscape";

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", DEFAULT_LINK);
        Intent intent = WebMobileGamePageActivity.getStartIntent(RuntimeEnvironment.getApplication(), link, null);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // a running download shows its progress bar: wait (at most 30 s) for it to end
        View progress = activity.findViewById(R.id.game_loading_progress);
        for (int i = 0; i < 3000 && progress.isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        String loaded = shadowOf(((CustomWebView) activity.findViewById(R.id.web_view)).getWebView()).getLastLoadedUrl();
        System.out.println("Game page " + activity.getClass().getSimpleName() + " loaded: " + loaded);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/game-page.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());

        if (DEFAULT_LINK.equals(link)) {
            assertEquals("file:///android_asset/games/demo/index.html?g_group=demo&g_version=1&g_orientation=landscape", loaded);
            byte[] signature = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);
        }
    }
}
