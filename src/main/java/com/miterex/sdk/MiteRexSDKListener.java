package com.miterex.sdk;

import com.miterex.sdk.model.res.UserInfo;

/**
 * Callbacks from MiteRexSDK to the game; set with MiteRexSDK.setMiteRexSDKListener.
 */
public interface MiteRexSDKListener {
    /** A payment screen returned success (only success is reported). */
    void onPaymentResult(boolean requireRefreshBalance);

    void onLoggedOut();

    void onLoggedIn(UserInfo userInfo, String accessToken);

    /** A utm source was found after install (deferred deep link). */
    void onDetectUtmSource(String utmSource);

    /** An SDK screen was paused and is showing again. */
    void onShouldResumeGame();
}
