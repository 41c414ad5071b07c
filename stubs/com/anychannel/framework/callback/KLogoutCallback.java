// Stand-in for the channel framework's callback com.anychannel.framework.callback.KLogoutCallback (nothing calls its members).
package com.anychannel.framework.callback;

public interface KLogoutCallback {
}
