// Stand-in for the game's channel framework entry point (com.anychannel.framework.AnyChannel): keeps the
// Application handed over by the app, and gives the game the channel's platform, channel.Channel.
package com.anychannel.framework;

import android.app.Application;

import com.anychannel.framework.platform.AbsPlatform;

public class AnyChannel {
	private static final AnyChannel INSTANCE = new AnyChannel();
	private Application mApplication;
	private AbsPlatform mPlatform;

	public static AnyChannel getInstance() {
		return INSTANCE;
	}

	public void setNeadParams(Application app, boolean isLandscape, boolean isDebug, Object extra1, Object extra2, Object extra3) {
		// a new start of the app gets a new platform
		mApplication = app;
		mPlatform = null;
	}

	public Application getApplication() {
		return mApplication;
	}

	/** The channel's platform: the class named channel.Channel, made once for each start of the app. */
	public synchronized AbsPlatform getPlatform() {
		if (mPlatform == null) {
			try {
				mPlatform = (AbsPlatform) Class.forName("channel.Channel").getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("no channel platform", e);
			}
		}
		return mPlatform;
	}
}
