package com.dallerel.android.core.games.webview;

/**
 * The portrait game page; the manifest gives each of the two its orientation.
 */
public class WebMobileGamePageActivity2 extends WebMobileGamePageActivity {
}
