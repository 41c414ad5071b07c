package com.miterex.sdk.internal.config;

/**
 * Values read from the asset config config_mysquarsdk/miterex_sdk_config.json.
 */
public class SdkConfig {
    /** The "channel" of the config file, set by AppUtils.isChannelFixed; null until found. */
    public static String fixedChannel;
}
