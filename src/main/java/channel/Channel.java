/*
 * Bridges the framework's platform calls to the SDK. init registers one SDK listener, then checks
 * the expansion file helper and reports initSuccess either at once or after a download finishes.
 * Login state lives in mIsLogin, which the listener sets on login and clears on logout. login
 * stores its callback so the listener can answer it later. Each activity hook stores its activity
 * in the inherited mActivity, which login, pay and onNewIntent later hand to the SDK, so init or a
 * lifecycle hook must run before those calls.
 */
package channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.anychannel.framework.callback.KExitCallback;
import com.anychannel.framework.callback.KLoginCallback;
import com.anychannel.framework.callback.KLogoutCallback;
import com.anychannel.framework.callback.KPayCallback;
import com.anychannel.framework.callback.KPlatformInitCallback;
import com.anychannel.framework.platform.AbsPlatform;
import com.anychannel.framework.platform.bean.KPayInfo;
import com.anychannel.framework.platform.bean.KRoleInfo;
import com.anychannel.framework.platform.bean.KUserInfo;
import com.telrorix.chakraninja.ObbFileDownloadHelper;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSDKListener;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.model.res.UserInfo;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Adapts the framework's AbsPlatform calls to MiteRexSDK. Every lifecycle hook refreshes mActivity
 * so later SDK calls use the latest activity.
 */
public class Channel extends AbsPlatform {
	/**
	 * True only after the SDK's login event delivered a user to a stored login callback; cleared
	 * by logout and by the SDK's logout event.
	 */
	private boolean mIsLogin = false;
	/**
	 * Set by login and read by the listener's onLoggedIn; it stays null until login is first
	 * called, and until then login events are only logged.
	 */
	private KLoginCallback mLoginCallback = null;
	private KPayCallback mPayCallback = null;

	private ObbFileDownloadHelper mObbFileDownloadHelper;
	/**
	 * Work path obtained by reflection in init and passed to the download helper; it stays null if
	 * that lookup throws.
	 */
	private String mGamePath;

	@Override
	public void setParam(JSONObject jsonObject, boolean isLandscape, boolean isDebug) {
	}

	@Override
	public int getInitLocation() {
		// initialization location code expected by the framework
		return 1;
	}

	@Override
	public String getPlatformVersion() {
		return "1.0";
	}

	@Override
	public String getPlatformID() {
		return "mysquarandroid";
	}

	@Override
	public boolean isLogin() {
		return mIsLogin;
	}

	@Override
	public void onRestart(Activity act) {
		mActivity = act;
	}

	@Override
	public void onStart(Activity act) {
		mActivity = act;
	}

	@Override
	public void onResume(Activity act) {
		mActivity = act;

		MiteRexSDK.getInstance().onResume(act);

	}

	@Override
	public void onPause(Activity act) {
		mActivity = act;
		MiteRexSDK.getInstance().onPause();

	}

	@Override
	public void onStop(Activity act) {
		mActivity = act;

	}

	@Override
	public void onDestory(Activity act) {
		mActivity = act;
		MiteRexSDK.getInstance().onDestroy();

	}

	@Override
	public void onNewIntent(Intent intent) {
		// This hook gets no activity, so the SDK receives the last one stored by init or another
		// hook; before any of them it is null.
		MiteRexSDK.getInstance().onNewIntent(mActivity, intent);
	}

	@Override
	public void onSaveInstanceState(Activity act, Bundle outstate) {

		mActivity = act;
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent intent) {

		mActivity = act;
		MiteRexSDK.getInstance().onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void init(Application app, KPlatformInitCallback callback) {
	}

	@Override
	public void init(final Activity act, final KPlatformInitCallback callback) {


		mActivity = act;
		// This is the running time of this thread from SystemClock.currentThreadTimeMillis, not
		// wall time; the difference is printed at the end of init.
		long start = SystemClock.currentThreadTimeMillis();

		MiteRexSDK.getInstance().setMiteRexSDKListener(new MiteRexSDKListener() {

			@Override
			public void onPaymentResult(boolean requireRefreshBalance) {
				Log.e("game", "onPaymentResult:" + requireRefreshBalance);
			}

			@Override
			public void onLoggedOut() {
				// The logout is reported through the init callback, because logout does not keep
				// the callback it is given.
				callback.onUserLogout();
				Log.e("game", "onLoggedOut");
				mIsLogin = false;
			}

			@Override
			public void onLoggedIn(UserInfo userInfo, String accessToken) {
				Log.e("game", "onLoggedIn:" + userInfo);
				// Without a stored login callback the event is only logged and mIsLogin keeps its
				// value.
				if (mLoginCallback != null) {
					if (userInfo != null) {
						// The SDK user name fills both the second and third KUserInfo fields, and
						// the access token is the fourth; the flag is set only after onSuccess
						// returns.
						mLoginCallback.onSuccess(
								new KUserInfo(userInfo.getUserID(), userInfo.getName(), userInfo
										.getName(), accessToken, null, null),
								null, true);
						mIsLogin = true;
					} else
						mLoginCallback.onFailed("userInfo = null");
				}
				
			}

			@Override
			public void onDetectUtmSource(String utmSource) {
				Log.e("game", "onDetectUtmSource:" + utmSource);

			}

			@Override
			public void onShouldResumeGame() {
				Log.e("game", "onShouldResumeGame");
			}
		});
		// after the listener: the device track that initialize starts reports the utm source to it
		MiteRexSDK.getInstance().initialize(mActivity);
		MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);

		try 
		{
			Class cls = Class.forName("com.MobiMirage.sdk.MobiMirageGlobal");
			Method method=cls.getDeclaredMethod("getAppWorkPath");//通过方法名获取方法
			// getAppWorkPath is static, so the receiver passed to invoke is ignored; any failure,
			// including a missing class, is printed and leaves mGamePath unchanged.
			mGamePath=(String)method.invoke(cls);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
        PackageManager pm = mActivity.getPackageManager();

        // Stays 0 if the package lookup fails, and that 0 is what the download helper then
        // receives.
        int versionCode=0;
		try {
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionCode=pi.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        mObbFileDownloadHelper = new ObbFileDownloadHelper(act,mGamePath,versionCode);
        // If the helper is not ready, initSuccess is delayed until downloadObb succeeds; otherwise
        // it is reported at once.
        if(!mObbFileDownloadHelper.isInited())
        	downloadObb(act,mGamePath,callback);
        else
        	callback.initSuccess();
        
            
		System.out.println("init use time: " + (SystemClock.currentThreadTimeMillis() - start) + "ms");

	}

	/**
	 * Starts a load on the shared helper. On success it reports initSuccess and then releases the
	 * helper. On failure it shows a dialog whose retry button calls this method again with the
	 * same arguments, and whose exit button releases the helper and finishes the activity without
	 * reporting init.
	 */
	private void downloadObb(final Activity activity,final String path,final KPlatformInitCallback callback)
	{
		mObbFileDownloadHelper.load(new ObbFileDownloadHelper.Callback()
        {
            @Override 
            public void onComplete(boolean success) 
            {
                if (success)
                {
                	callback.initSuccess();
                	mObbFileDownloadHelper.release();
                }
                else
                {
                	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                	builder.setMessage("please check network");
                	// Not cancelable, so the dialog closes only through retry or exit.
                	builder.setCancelable(false);
                	builder.setPositiveButton("retry", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							downloadObb(activity,path,callback);
						}
					});
                	
                	builder.setNegativeButton("exit", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							mObbFileDownloadHelper.release();
							activity.finish();
						}
					});
                	
                	builder.show();
				}
            }
        });
	}
	

	@Override
	public void login(KLoginCallback callback) {

		// Stored before the SDK call so that the listener's onLoggedIn can answer this callback.
		mLoginCallback = callback;
		MiteRexSDK.getInstance().login(mActivity);

	}

	@Override
	public void logout(KLogoutCallback callback) {

		// Clears only the local flag; no SDK call is made here.
		mIsLogin = false;
	}

	@Override
	public void pay(String orderId, String url, KPayInfo payInfo,
			KPayCallback callback) {

		mPayCallback = callback;

		// The order ID and notify URL are only logged; the SDK payment is started from the product
		// ID alone.
		Log.e("payinfo", "innerOrderID:"+orderId+" notify:"+url);
		Log.e("payinfo", "payInfo:"+payInfo);
		
		// payInfo's product ID is used as the SDK package ID; a null payInfo throws
		// NullPointerException here, after the logging.
		MiteRexSDK.getInstance().showPaymentWithPackageID(mActivity, payInfo.getProduct_ID());
	}

	@Override
	public boolean hasExitPage() {

		return false;
	}

	@Override
	public void exitPage(KExitCallback callback) {

	}

	@Override
	public boolean hasUserCenter() {

		return false;
	}

	@Override
	public void userCenter() {

	}

	@Override
	public void antiAddiction() {

	}

	@Override
	public void realNameSignIn() {

	}

	@Override
	public void showPausePage() {

	}

	@Override
	public boolean hasBBS() {

		return false;
	}

	@Override
	public void enterBBS() {

	}

	@Override
	public boolean hasFeedBack() {

		return false;
	}

	@Override
	public void userFeedBack() {

	}

	@Override
	public void createRole(KRoleInfo roleInfo) {

	}

	@Override
	public void roleUpgrade(KRoleInfo roleInfo) {

	}

	@Override
	public void enterGame(KRoleInfo roleInfo) {
		System.out.println("roleinfo:" + roleInfo);
		// The server ID is set before the enter-game event is tracked; a null roleInfo prints as
		// null and then throws here.
		MiteRexSDK.getInstance().setServerID(roleInfo.getServer_ID());
		MiteRexSDK.getInstance().trackEnterGame(roleInfo.getRole_name());
	}

	@Override
	public void submitExtendData(KRoleInfo roleInfo) {

	}

	@Override
	public String Pcustom() {
		return null;
	}

	@Override
	public String ProductVersion() {
		return null;
	}


	@Override
	public void showBalance() {
		
	}


}
