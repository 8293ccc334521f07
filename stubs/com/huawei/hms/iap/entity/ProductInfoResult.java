package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for HMS IAP's product result (HMS is not served).
 */
public class ProductInfoResult {
    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
