/*
 * Holds one synchronous page call: the method name taken from the prompt text, the parameter JSON
 * taken from the default value, and a result slot that a handler fills.
 */
package com.xl.basic.web.jsbridge;

/**
 * A sync call of the page: prompt("jsSyncCall:" + method, paramsJson); the result answers the prompt.
 */
public class JsSyncMessage {

    public static final String PREFIX = "jsSyncCall:";

    private final String mMethod;
    private final String mParams;
    private Object mResult;

    public JsSyncMessage(String prompt, String defaultValue) {
        // The prefix is cut and the rest trimmed, so " getX " after it gives "getX"; a prompt
        // without the prefix is kept whole, untrimmed, as the method.
        mMethod = prompt.startsWith(PREFIX) ? prompt.substring(PREFIX.length()).trim() : prompt;
        mParams = defaultValue;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getParams() {
        return mParams;
    }

    public Object getResult() {
        return mResult;
    }

    public void setResult(Object result) {
        mResult = result;
    }
}
