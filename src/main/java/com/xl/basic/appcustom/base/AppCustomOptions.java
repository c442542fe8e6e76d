/*
 * Holds the product id a customisation reports; it is fixed once built.
 */
package com.xl.basic.appcustom.base;

public class AppCustomOptions {

    private final String mProductId;

    public AppCustomOptions(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }
}
