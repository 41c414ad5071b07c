/*
 * Static helpers that read this app's package data, parse SDK JSON from SessionManager or the
 * shared preferences, resolve the install channel, and run work later or off the main thread. Most
 * lookups catch exceptions, log them and return a default. isChannelFixed rereads a bundled config
 * on each call, and when it finds a non-empty channel it stores it in SdkConfig.fixedChannel.
 * getChannel and getUtmSource call it before reading that field, and cacheUtmSource stops caching
 * once a channel is fixed.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.config.SdkConfig;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.res.Banner;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Any exception from the package lookup leaves "unknown".
	 */
	public static String getVersionName() {
		String versionName = "unknown";
		try {
			versionName = MiteRexSdkApplication.getMiteRexAppContext().getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return versionName;
	}

	/**
	 * Returns versionCode as text, or "-1" when the lookup throws.
	 */
	public static String getVersionCode() {
		String versionCode = String.valueOf(-1);
		try {
			versionCode = String.valueOf(MiteRexSdkApplication.getMiteRexAppContext().getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return versionCode;
	}

	public static String getPackageName() {
		return MiteRexSdkApplication.getMiteRexAppContext().getPackageName();
	}

	/**
	 * Returns walletExchangeRate of the first phoneBill child whose name equals type; for
	 * [{"name":"A","walletExchangeRate":1.5}] and type "A" that is 1.5. No match or any error
	 * leaves Integer.MIN_VALUE (-2147483648.0) as a sentinel.
	 */
	public static double getWalletExchangeRate(String type) {
		double rate = Integer.MIN_VALUE;
		try {
			JSONArray array = SessionManager.getInstance()
					.getPaymentGate().getJSONObject("phoneBill").getJSONArray("child");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// An entry without a name throws and ends the whole scan through the catch instead
				// of being skipped.
				if (item.getString("name").equals(type)) {
					rate = item.getDouble("walletExchangeRate");
					break;
				}
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return rate;
	}

	/**
	 * Same scan as getWalletExchangeRate but reads gameExchangeRate, with the same
	 * Integer.MIN_VALUE sentinel for no match or an error.
	 */
	public static double getGameExchangeRate(String type) {
		double rate = Integer.MIN_VALUE;
		try {
			JSONArray array = SessionManager.getInstance()
					.getPaymentGate().getJSONObject("phoneBill").getJSONArray("child");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
				if (item.getString("name").equals(type)) {
					rate = item.getDouble("gameExchangeRate");
					break;
				}
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return rate;
	}

	/**
	 * Reads a manifest meta-data string. It returns "" when the lookup throws, such as a null
	 * bundle when no meta-data is declared, but null when the bundle exists and lacks the key.
	 */
	public static String getMetaDataString(String name) {
		String value = "";
		try {
			Context context = MiteRexSdkApplication.getMiteRexAppContext();
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			value = bundle.getString(name);
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return value;
	}

	/**
	 * Uses the labelRes string when it is set and the literal label otherwise; returns null if
	 * that literal label is also null.
	 */
	public static String getAppName(Context context) {
		String appName = null;
		try {
			ApplicationInfo app = context.getApplicationInfo();
			int stringId = app.labelRes;
			if (stringId == 0) {
				appName = app.nonLocalizedLabel.toString();
			} else {
				appName = context.getString(stringId);
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return appName;
	}

	/**
	 * The drawable default survives only if getApplicationInfo throws; otherwise app.icon is
	 * returned, which is 0 when the app has none.
	 */
	public static int getAppIcon(Context context) {
		int appIcon = R.drawable.notification_template_icon_bg;
		try {
			ApplicationInfo app = context.getApplicationInfo();
			appIcon = app.icon;
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return appIcon;
	}

	/**
	 * Returns null when the key is absent or the text is not JSON; only JSONException is caught,
	 * so other exceptions reach the caller.
	 */
	public static String getPhoneBillValue(String key) {
		String value = null;
		try {
			String phoneBillStr = SessionManager.getInstance()
					.getPhoneBillInfo();
			JSONObject jsonObject = new JSONObject(phoneBillStr);
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			Logger.debugMessage(e.getMessage());
		}
		return value;
	}

	/**
	 * Starts true and turns false only on NameNotFoundException or a null result for the Play
	 * Store package.
	 */
	public static boolean isGooglePlayInstalled(Context context) {
		boolean installed = true;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					"com.android.vending", PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				installed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void saveInstallUtmSource(int utmSource) {
		PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(),
                "install_utm_source",
				String.valueOf(utmSource));
	}

	/**
	 * Defaults to -1 when nothing is saved; parseInt throws NumberFormatException if the stored
	 * text is not an int.
	 */
	public static int getInstallUtmSource() {
		return Integer.parseInt(PrefsUtils.getString(MiteRexSdkApplication.getMiteRexAppContext(),
                "install_utm_source",
            String.valueOf(-1)));
	}

	/**
	 * Skips null or empty input, and skips caching while a channel is fixed, since getUtmSource
	 * and getChannel then ignore the cache.
	 */
	public static void cacheUtmSource(String utmSource) {
		if(!MiscUtils.isNullOrEmpty(utmSource)) {
			if (!isChannelFixed()) {
				PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "cache_utm_source",
						utmSource);
			}
		}
	}

	/**
	 * Unlike getChannel, returns null when nothing is cached and no channel is fixed.
	 */
	public static String getUtmSource() {
		if (isChannelFixed()) {
			return getFixedChannel();
		} else {
			return PrefsUtils.getString( MiteRexSdkApplication.getMiteRexAppContext(), "cache_utm_source",
					null);
		}
	}

	/**
	 * String.valueOf stores a null source as the text "null", which getInstallUserSource then
	 * returns instead of its "" default; saveInstallCampaign behaves the same way.
	 */
	public static void saveInstallUserSource(String userSource) {
		PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "install_user_source",
				String.valueOf(userSource));
	}

	public static String getInstallUserSource() {
		return PrefsUtils.getString(MiteRexSdkApplication.getMiteRexAppContext(), "install_user_source",
				"");
	}

	public static void saveInstallCampaign(String campaign) {
		PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(),"install_campaign",
				String.valueOf(campaign));
	}

	public static String getInstallCampaign() {
		return PrefsUtils.getString(MiteRexSdkApplication.getMiteRexAppContext(), "install_campaign",
				"");
	}

	/**
	 * Order: the fixed channel from the config, then the cached UTM source, then "in_app" when the
	 * cache is null or empty.
	 */
	public static String getChannel() {
		// check if channel is fixed
		String channel ;
		if (!isChannelFixed()) {
			channel = PrefsUtils.getString(
					MiteRexSdkApplication.getMiteRexAppContext(),
					"cache_utm_source", null);
			if (MiscUtils.isNullOrEmpty(channel)) {
				channel = "in_app";
			}
		} else {
			channel = AppUtils.getFixedChannel();
		}
		return channel;
	}

	/**
	 * Returns true only when the asset config parses and holds a non-empty channel. Empty text,
	 * bad JSON, or a missing or empty channel give false and leave SdkConfig.fixedChannel as it
	 * was.
	 */
	public static boolean isChannelFixed()
	{
		String channel;
		try {
			// look for channel from config file
			String jsonString = MiscUtils.readAssetText(MiteRexSdkApplication.getMiteRexAppContext().getAssets(),
					"config_mysquarsdk/miterex_sdk_config.json");
			if (!MiscUtils.isNullOrEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject.has("channel")) {
					// get channel
					channel = jsonObject.getString("channel");

					if (!MiscUtils.isNullOrEmpty(channel)) {
						Logger.debugMessage("channel fixed = true");
						// getFixedChannel reads this field, so its value is only meaningful after
						// isChannelFixed has returned true.
						setFixedChannel(channel);
						return true;
					}
				}
				Logger.debugMessage("channel fixed = false");
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return false;
	}


	private static void setFixedChannel(String channel) {
		Logger.debugMessage(channel);
		SdkConfig.fixedChannel = channel;
	}

	private static String getFixedChannel() {
		Logger.debugMessage(SdkConfig.fixedChannel);
		return SdkConfig.fixedChannel;
	}

	/**
	 * Takes the last digit run of the first /proc/meminfo line, in kB, and formats it in the
	 * largest unit above 1: "MemTotal: 3882064 kB" gives 3882064 / 1048576 ≈ 3.702, printed as
	 * "3.7 GB". An IOException yields "". A line without digits makes parseDouble throw
	 * NumberFormatException, which is not caught here.
	 */
	public static String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String ramMem = "";
		String memTotal = "";
		RandomAccessFile reader;
		DecimalFormat df = new DecimalFormat("#.##");
		try {
			reader = new RandomAccessFile(memInfoPath, "r");
			firstLine = reader.readLine();
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(firstLine);
			while (m.find()) {
				memTotal = m.group(1);
			}
			reader.close();
			double totalSize = Double.parseDouble(memTotal);
			// The input is already in kB, so these divisions give MB, GB and TB.
			double mb = totalSize / (1024);
			double gb = totalSize / (1048576);
			double tb = totalSize / (1073741824);
			// The comparisons are strict: 1048576 kB gives gb exactly 1.0, so it prints "1024 MB".
			if (tb > 1) {
				ramMem = df.format(tb) + " TB";
			} else if (gb > 1) {
				ramMem = df.format(gb) + " GB";
			} else if (mb > 1) {
				ramMem = df.format(mb) + " MB";
			} else {
				ramMem = df.format(totalSize) + " KB";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

			return ramMem;
	}

	/**
	 * NameNotFoundException means the package is not installed; the returned info itself is
	 * discarded.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = true;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// Package not found
			installed = false;
		}

		return installed;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so call this on a thread that has one,
	 * normally the main thread. callback.call runs there after delay milliseconds.
	 */
	public static void runDelayed(final Callback callback, int delay) {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.call();
			}
		}, delay);
	}

	/**
	 * Runs callback.call on a worker thread. From Honeycomb on, the thread pool executor lets
	 * tasks run in parallel rather than one at a time on the default serial executor.
	 */
	public static void runAsync(final Callback callback) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void,
                Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				callback.call();
				return null;
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		} else {
			task.execute(new Void[]{});
		}
	}

	/**
	 * Runs onPreExecute and onComplete on the main thread around runInBackground on a worker
	 * thread; a null callback starts nothing. Start it from the main thread, as AsyncTask
	 * requires.
	 */
	public static void executeAsyncTask(final TaskCallback callback) {
		if (callback != null) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					callback.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					callback.runInBackground();
					return null;
				}

				// Overrides onPostExecute even without the annotation, so onComplete fires only
				// after runInBackground returns normally.
				protected void onPostExecute(Void result) {
					notifyComplete(result);
				}

				protected void notifyComplete(Void result) {
					callback.onComplete();
				}

			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				task.execute(new Void[] {});
			}

		}
	}


	/**
	 * Builds a Banner from banner_info, setting image, link, name and action only when each is
	 * present. Returns null when nothing is stored or parsing fails, and never returns a
	 * half-filled Banner.
	 */
	public static Banner getBannerInfo() {
		Banner banner = null;
		try {
			String bannerStr = PrefsUtils.getString(
					MiteRexSdkApplication.getMiteRexAppContext(),
					"banner_info", null);

			if (!MiscUtils.isNullOrEmpty(bannerStr)) {
				JSONObject jsonObject = new JSONObject(bannerStr);
				Banner parsed = new Banner();
				if (jsonObject.has("image")) {
					parsed.setImage(jsonObject.getString("image"));
				}
				if (jsonObject.has("link")) {
					parsed.setLink(jsonObject.getString("link"));
				}
				if (jsonObject.has("name")) {
					parsed.setName(jsonObject.getString("name"));
				}
				if (jsonObject.has("action")) {
					parsed.setAction(jsonObject.getString("action"));
				}
				banner = parsed;
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
			return banner;
	}

	/**
	 * Reads help_link as {helpName: {"my": ..., "en": ...}} and picks "my" when language_id is
	 * my_MM or unset, or "en" otherwise. Returns null when nothing is stored, the name is absent
	 * or the chosen key is missing.
	 */
	public static String getLocalizedHelpLink(Context context, String helpName) {
		String link = null;
		try {
			String helpLinkStr = PrefsUtils.getString(
					MiteRexSdkApplication.getMiteRexAppContext(),
					"help_link", null);
			if (!MiscUtils.isNullOrEmpty(helpLinkStr)) {
				JSONObject jsonObject = new JSONObject(helpLinkStr);

				if (jsonObject.has(helpName)) {
					JSONObject helpLinkJSON = jsonObject.getJSONObject(helpName);
					String currentLocale = PrefsUtils.getString(
							context,
							"language_id",
							"my_MM");
					if (currentLocale.equals("my_MM")) {
						link = helpLinkJSON.getString("my");
					} else {
						link = helpLinkJSON.getString("en");
					}
				}
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		}
		return link;
	}
}
