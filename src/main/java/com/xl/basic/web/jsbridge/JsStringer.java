package com.xl.basic.web.jsbridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds script text; values go in as escaped JavaScript literals.
 */
public class JsStringer {

    private final StringBuilder mBuilder = new StringBuilder();

    public JsStringer append(String text) {
        mBuilder.append(text);
        return this;
    }

    /**
     * Appends an array literal of the values: strings, numbers, booleans, null and JSON objects or arrays.
     */
    public JsStringer appendJavascriptArray(List<?> values) {
        mBuilder.append('[');
        appendJavascriptValues(values);
        mBuilder.append(']');
        return this;
    }

    JsStringer appendJavascriptValues(List<?> values) {
        if (values == null) {
            return this;
        }
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                mBuilder.append(',');
            }
            mBuilder.append(toJavascriptValue(values.get(i)));
        }
        return this;
    }

    private static String toJavascriptValue(Object value) {
        String literal;
        if (value == null || value == JSONObject.NULL) {
            return "null";
        } else if (value instanceof Number || value instanceof Boolean) {
            literal = String.valueOf(value);
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            literal = value.toString();
        } else {
            literal = JSONObject.quote(String.valueOf(value));
        }
        // JSON allows these two line terminators inside strings, JavaScript source does not.
        return literal.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
