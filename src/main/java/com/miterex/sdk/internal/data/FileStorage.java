/*
 * Saves a JSONObject as text in a file named after a key and reads it back as a JSONObject. Both
 * operations check the external storage state first: writing needs it mounted read-write, while
 * reading also accepts read-only. Failures are swallowed: saveJson prints the stack trace and
 * writes nothing, and loadJson logs the message and returns null.
 */
package com.miterex.sdk.internal.data;

import android.content.Context;
import android.os.Environment;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * Stores JSON text as <key>.txt under "miterex_game_sdk" at the root of external storage.
 */
public class FileStorage {

    private static FileStorage instance = null;
    private Context appContext;

    private boolean isAvailable() {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState))
            return true;
        return false;
    }

    public static FileStorage getInstance() {
        return instance == null ? new FileStorage() : instance;
    }

    private boolean isExternalReady() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * The path ends in a slash, and callers join it with key + ".txt" through File, so key "cfg"
     * names cfg.txt inside this directory.
     */
    private String getStorageDir() {
        return Environment.getExternalStorageDirectory().getPath()
                + "/miterex_game_sdk/";
    }

    private boolean isExternalWritable() {
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
    }

    public FileStorage withContext(Context context) {
        appContext = context;
        return this;
    }

    /**
     * Writes only when storage is mounted read-write and the JSON text is non-empty. The file is
     * replaced, not appended to, and getBytes() encodes with the platform default charset.
     */
    public void saveJson(JSONObject json, String key) {
        try {
            if (isAvailable() && isExternalWritable()) {
                if (json != null) {
                    if (json != null
                            && !MiscUtils.isNullOrEmpty(json.toString())) {
                        File dir = new File(getStorageDir());
                        // mkdir creates only this last directory level and returns false if it
                        // already exists. The result is ignored, since the FileOutputStream below
                        // fails anyway if the directory is missing.
                        dir.mkdir();
                        File data = new File(dir, key + ".txt");
                        FileOutputStream outputStream = new FileOutputStream(
                                data);
                        try {
                            outputStream.write(json.toString().getBytes());
                        } finally {
                            // Closing in finally keeps the stream from leaking when write throws.
                            outputStream.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when storage is not readable, the file is missing, or the text is not a JSON
     * object; each of these failures is caught and logged.
     */
    public JSONObject loadJson(String key) {

        JSONObject json = null;
        try {
            if (isExternalReady()) {
                File dir = new File(getStorageDir());
                File data = new File(dir, key + ".txt");
                StringBuilder builder = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(data));
                String line = "";

                while ((line = br.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined directly; JSON needs no
                    // line breaks between tokens.
                    builder.append(line);
                }
                br.close();

                json = new JSONObject(builder.toString());

                return json;
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return json;
    }

}
