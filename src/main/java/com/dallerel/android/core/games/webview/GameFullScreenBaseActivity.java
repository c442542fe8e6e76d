package com.dallerel.android.core.games.webview;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the game pages, which run full screen.
 */
public class GameFullScreenBaseActivity extends Activity {

    /**
     * No title and no status bar; call it before super.onCreate.
     */
    protected void setFullScreenMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
