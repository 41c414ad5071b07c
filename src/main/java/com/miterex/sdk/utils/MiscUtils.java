/*
 * Collects independent static helpers: URL query parsing, a blank-string test that InputValidator
 * also calls, pixel-to-dp conversion, bitmap corner rounding, asset and stream reading, timestamp
 * formatting, Bundle-to-JSON conversion and launch activity lookup. The methods share no state,
 * and each can be called on its own. Several catch their own exceptions and fall back to a default
 * result instead of throwing.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.miterex.sdk.internal.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscUtils {
	/**
	 * Pairs are split on '&' and each pair at its first '=', so "a=b=c" gives key a with value
	 * "b=c". Both parts are URL-decoded as UTF-8, which turns '+' into a space. A repeated key
	 * keeps its first position but takes the last value, so "a=1&b&a=3" yields {a=3, b=""}. The
	 * query must not be null.
	 */
	public static Map<String, String> parseQueryString(String query)
			throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String param : query.split("&")) {
			int separator = param.indexOf("=");
			// A parameter without '=' is a key with an empty value.
			String key = URLDecoder.decode(separator < 0 ? param : param.substring(0, separator), "UTF-8");
			String value = separator < 0 ? "" : URLDecoder.decode(param.substring(separator + 1),
					"UTF-8");
			params.put(key, value);
		}
		return params;
	}

	/**
	 * Blank text and the word "null" in any letter case count as empty. "null" with surrounding
	 * spaces does not, since that comparison uses the untrimmed string.
	 */
	public static boolean isNullOrEmpty(String data) {
		return data == null || data.trim().length() == 0
				|| ("null").equalsIgnoreCase(data);
	}

	public static float pxToDp(float px, Context cx) {
		Resources resources = cx.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale factor, so at 320 dpi, 100 px becomes 100 / 2 = 50 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size and draws onto that copy; rx is used as both
	 * the horizontal and vertical corner radius.
	 */
	public static Bitmap toRoundedCorners(Bitmap bm, int rx) {
		Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = rx;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, so pixels
		// outside the corners stay transparent. The paint colour matters only for its opaque
		// alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bm, rect, rect, paint);

		return output;
	}

	public static String readAssetText(AssetManager am, String file) {
		InputStream instream = null;
		BufferedReader buffreader = null;
		String result = "";

		try {
			instream = am.open(file);
			buffreader = new BufferedReader(new InputStreamReader(instream));
			// For an empty asset the first readLine returns null, and so does the method.
			// Otherwise lines are joined with "\n" and the final line break is dropped. On a read
			// error the message is logged and whatever was read so far is returned.
			result = buffreader.readLine();
			while (true) {
				String readLine = buffreader.readLine();
				if (readLine == null)
					break;
				result += "\n" + readLine;
			}
		} catch (Exception e) {
			Logger.debugMessage(e.getMessage());
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
			if (buffreader != null) {
				try {
					buffreader.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, and any
	 * exception ends the copy without reaching the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) {
		try {
			final int BUFFER_SIZE = 1024;
			byte[] buffer = new byte[BUFFER_SIZE];
			while (true) {
				int count = input.read(buffer, 0, BUFFER_SIZE);
				if (count == -1) {
					break;
				}
				output.write(buffer, 0, count);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Formats the current time in the device's default time zone with a 24-hour clock, as
	 * year-month-day hours:minutes:seconds.
	 */
	public static String getCurrentDateTime() {
		String date = null;
		try {
			final Date now = new Date(System.currentTimeMillis());
			final SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			date = format.format(now);
		} catch (Exception e) {
			date = "";
		}
		return date;
	}

	public static String bundleToJson(Bundle bundle) {
		JSONObject obj = null;
		String jsonString = null;
		try {
			obj = new JSONObject();
			for (String key : bundle.keySet()) {
				try {
					// getString gives null for a value that is not a String, and org.json's put
					// with a null value removes the key, so such entries are left out of the JSON.
					obj.put(key, bundle.getString(key));
				} catch (JSONException e) {
					Logger.debugMessage(e.getMessage());
				}
			}
			jsonString = obj.toString();
		} catch (Exception e) {

		}

		// Stays null when the whole conversion fails, for example for a null bundle.
		return jsonString;

	}

	public static String getLauncherClassName(Context context) {
		String packageName = context.getPackageName();
		String className = context.getPackageManager()
				.getLaunchIntentForPackage(packageName).getComponent()
				.getClassName();
		// Gives the fully qualified class name of the package's launch activity, or null when that
		// name is blank.
		return MiscUtils.isNullOrEmpty(className) ? null : className;
	}
}
