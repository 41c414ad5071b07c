package com.miterex.sdk.internal;

import com.miterex.sdk.utils.AppUtils;

/**
 * Backend environments. Each URL is the manifest meta-data string under its key, read on every
 * call.
 */
public enum ProductFlavors {
    PRODUCTION("com.miterex.sdk.url.production"),
    STAGING("com.miterex.sdk.url.staging"),
    DEVELOPMENT("com.miterex.sdk.url.development");

    private final String metaDataKey;

    ProductFlavors(String metaDataKey) {
        this.metaDataKey = metaDataKey;
    }

    public String getUrl() {
        return AppUtils.getMetaDataString(metaDataKey);
    }
}
