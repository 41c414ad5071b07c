// Stand-in for the game engine's globals (com.MobiMirage.sdk.MobiMirageGlobal): only the game's work folder,
// "<app files dir>/game/", of the Application the app handed to the channel framework.
package com.MobiMirage.sdk;

import com.anychannel.framework.AnyChannel;

import java.io.File;

public class MobiMirageGlobal {
	public static String getAppWorkPath() {
		File dir = new File(AnyChannel.getInstance().getApplication().getFilesDir(), "game");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
