// Stand-in for the channel framework's platform init callback (com.anychannel.framework.callback.KPlatformInitCallback).
package com.anychannel.framework.callback;

public interface KPlatformInitCallback {
	void initSuccess();

	void onUserLogout();
}
