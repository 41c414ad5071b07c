// Stand-in for the channel framework's callback com.anychannel.framework.callback.KPayCallback (nothing calls its members).
package com.anychannel.framework.callback;

public interface KPayCallback {
}
