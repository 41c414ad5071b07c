// Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget.GameRequestDialog): a request is
// always sent, to one friend, and the registered callback gets (on the main looper) a result made from the
// request: id "fb-request-<hex of (title + "\n" + message).hashCode()>", recipients
// ["fb-friend-<hex of message.hashCode()>"].
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final Result result = new Result("fb-request-" + Integer.toHexString((content.getTitle() + "\n" + content.getMessage()).hashCode()),
                Collections.singletonList("fb-friend-" + Integer.toHexString(content.getMessage().hashCode())));
        final FacebookCallback<Result> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(result));
        }
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}
