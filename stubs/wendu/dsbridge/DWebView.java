// Stand-in for the DSBridge library's DWebView (wendu.dsbridge), which no registry serves:
// a plain WebView; the bridging is done by DSBridgeLikeImpl.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
