// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): a login always succeeds, on the
// main looper, with the access token "fb-token-<app id>-<permissions joined by +>", e.g.
// "fb-token-1234-public_profile+email"; the same app and permissions give the same token (and so the same
// social user at the backend). No token is kept between logins, so logOut has nothing to forget: it only
// counts its calls in logOutCalls.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private volatile FacebookCallback<LoginResult> callback;
    public volatile int logOutCalls;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final LoginResult result = new LoginResult(
                new AccessToken("fb-token-" + FacebookSdk.getApplicationId() + "-" + String.join("+", permissions)));
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(result));
        }
    }

    public void logOut() {
        logOutCalls++;
    }
}
