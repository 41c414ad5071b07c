// Stand-in for the channel framework's login callback (com.anychannel.framework.callback.KLoginCallback).
package com.anychannel.framework.callback;

import com.anychannel.framework.platform.bean.KUserInfo;

public interface KLoginCallback {
	void onSuccess(KUserInfo userInfo, Object extra, boolean isNewLogin);

	void onFailed(String message);
}
