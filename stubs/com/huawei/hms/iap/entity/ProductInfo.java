package com.huawei.hms.iap.entity;

/**
 * Stand-in for HMS IAP's product (HMS is not served).
 */
public class ProductInfo {
    private final String productId;
    private final String productName;
    private final String price;

    public ProductInfo(String productId, String productName, String price) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getSubSpecialPrice() {
        return price;
    }

    public int getStatus() {
        // Fixed at 0 here; the real store gives each product its own status.
        return 0;
    }
}
