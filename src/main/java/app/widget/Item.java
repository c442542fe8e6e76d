/*
 * Declares a serializable, comparable item that exposes a display label, a weight and a size.
 */
package app.widget;

import java.io.Serializable;

/**
 * 可显示的通用对象
 */
public interface Item extends Serializable, Comparable {

    /**
     * 获取显示标签
     */
    String getLabel();

    int getWeight();

    /**
     * 占用的容量大小（例如某字符串的长度）
     */
    int getSize();
}
