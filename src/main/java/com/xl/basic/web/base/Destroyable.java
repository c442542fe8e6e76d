/*
 * Something that can be told to release its resources with destroy.
 */
package com.xl.basic.web.base;

public interface Destroyable {

    void destroy();
}
