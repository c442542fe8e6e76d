// Stand-in for the DSBridge library's bridge core (wendu.dsbridge), which no registry serves.
// Written from its callers: objects are added under a namespace, and the page's call
// "namespace.method" with a JSON argument reaches the object's @JavascriptInterface method
// method(Object arg) and gets back {"code":0,"data":result}, or {"code":-1} when there is no such method.
package wendu.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DSBridgeLikeImpl {

    private static final String INTERNAL_NAMESPACE = "_dsb";

    private final Map<String, Object> mJavascriptObjects = new ConcurrentHashMap<>();

    public abstract Context getContext();

    public abstract void evaluateJavascript(String script);

    public abstract void clearCache(boolean includeDiskFiles);

    protected abstract void runOnMainThread(Runnable runnable);

    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            mJavascriptObjects.put(namespace == null ? "" : namespace, object);
        }
    }

    /**
     * Adds the bridge's own object, through which the page asks whether a native method exists.
     */
    protected void addInternalJavascriptObject() {
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public Object hasNativeMethod(Object name) {
                return findMethod(String.valueOf(name)) != null;
            }
        }, INTERNAL_NAMESPACE);
    }

    private Object[] findMethod(String fullName) {
        int dot = fullName.lastIndexOf('.');
        Object object = mJavascriptObjects.get(dot < 0 ? "" : fullName.substring(0, dot));
        if (object == null) {
            return null;
        }
        try {
            Method method = object.getClass().getMethod(fullName.substring(dot + 1), Object.class);
            method.setAccessible(true);
            return method.isAnnotationPresent(JavascriptInterface.class) ? new Object[]{object, method} : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            Object[] target = findMethod(methodName);
            if (target != null) {
                Object arg = argStr == null ? null : new JSONObject(argStr).opt("data");
                Object data = ((Method) target[1]).invoke(target[0], arg == JSONObject.NULL ? null : arg);
                ret.put("code", 0);
                ret.put("data", data == null ? JSONObject.NULL : data);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            // the code stays -1
        }
        return ret.toString();
    }

    /**
     * The object the web view holds under the bridge's name; the page calls call(method, argJson)
     * where argJson is {"data": argument}.
     */
    public static class InnerJavascriptInterface {

        private final DSBridgeLikeImpl mBridge;

        public InnerJavascriptInterface(DSBridgeLikeImpl bridge) {
            mBridge = bridge;
        }

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return mBridge.call(methodName, argStr);
        }
    }
}
