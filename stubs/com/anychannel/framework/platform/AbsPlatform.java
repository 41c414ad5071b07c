// Stand-in for the channel framework's platform base class (com.anychannel.framework.platform.AbsPlatform):
// every call the framework makes on a channel's platform.
package com.anychannel.framework.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.anychannel.framework.callback.KExitCallback;
import com.anychannel.framework.callback.KLoginCallback;
import com.anychannel.framework.callback.KLogoutCallback;
import com.anychannel.framework.callback.KPayCallback;
import com.anychannel.framework.callback.KPlatformInitCallback;
import com.anychannel.framework.platform.bean.KPayInfo;
import com.anychannel.framework.platform.bean.KRoleInfo;

import org.json.JSONObject;

public abstract class AbsPlatform {
	protected Activity mActivity;

	public abstract void setParam(JSONObject jsonObject, boolean isLandscape, boolean isDebug);
	public abstract int getInitLocation();
	public abstract String getPlatformVersion();
	public abstract String getPlatformID();
	public abstract boolean isLogin();

	public abstract void onRestart(Activity act);
	public abstract void onStart(Activity act);
	public abstract void onResume(Activity act);
	public abstract void onPause(Activity act);
	public abstract void onStop(Activity act);
	public abstract void onDestory(Activity act);
	public abstract void onNewIntent(Intent intent);
	public abstract void onSaveInstanceState(Activity act, Bundle outstate);
	public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent intent);
	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void init(Application app, KPlatformInitCallback callback);
	public abstract void init(Activity act, KPlatformInitCallback callback);
	public abstract void login(KLoginCallback callback);
	public abstract void logout(KLogoutCallback callback);
	public abstract void pay(String orderId, String url, KPayInfo payInfo, KPayCallback callback);

	public abstract boolean hasExitPage();
	public abstract void exitPage(KExitCallback callback);
	public abstract boolean hasUserCenter();
	public abstract void userCenter();
	public abstract void antiAddiction();
	public abstract void realNameSignIn();
	public abstract void showPausePage();
	public abstract boolean hasBBS();
	public abstract void enterBBS();
	public abstract boolean hasFeedBack();
	public abstract void userFeedBack();

	public abstract void createRole(KRoleInfo roleInfo);
	public abstract void roleUpgrade(KRoleInfo roleInfo);
	public abstract void enterGame(KRoleInfo roleInfo);
	public abstract void submitExtendData(KRoleInfo roleInfo);
	public abstract String Pcustom();
	public abstract String ProductVersion();
	public abstract void showBalance();
}
