// Stand-in for the channel framework's callback com.anychannel.framework.callback.KExitCallback (nothing calls its members).
package com.anychannel.framework.callback;

public interface KExitCallback {
}
