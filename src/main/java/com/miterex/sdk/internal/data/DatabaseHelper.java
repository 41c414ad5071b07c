/*
 * Keeps SDK data in one SQLite database with two tables: a string key/value table read and written
 * through get and putValue, and a promotion table with one row per package name. SQLiteOpenHelper
 * creates both tables on first open. When DATABASE_VERSION is above the stored version, onUpgrade
 * drops both tables and recreates them empty. Promotion rows are added by insertPromotion, changed
 * a few columns at a time by updatePromotionState and updateClickInfo, and read back whole by
 * findPromotion, which relies on the column order fixed in onCreate.
 */
package com.miterex.sdk.internal.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.model.app.AppInfo;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "AndroidSDK.db";
    private static final String TABLE_HASH_TABLE = "HashTable";
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private static final String TABLE_APP_PROMOTION = "AppPromotion";
    private static final String PACKAGE_NAME = "APP_PACKAGE";
    private static final String INSTALLED = "INSTALLED";
    private static final String CLAIMED = "CLAIMED";
    private static final String GAME_ID = "GAME_ID";
    private static final String CONDITION_ID = "CONDITION_ID";
    private static final String PROMOTION_ID = "PROMOTION_ID";
    private static final String USER_CLICKED = "USER_CLICKED";
    private static final String TIME_USER_CLICKED = "TIME_USER_CLICKED";
    private static final String UTM_SOURCE = "UTM_SOURCE";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // KEY is the primary key, so each key holds at most one row; putValue's
        // replace-on-conflict depends on this to overwrite an existing value.
        final String CREATE_HASH_TABLE = "CREATE TABLE " + TABLE_HASH_TABLE
                + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)";

        // The column order here is the index order findPromotion reads: 0 package, 1 INSTALLED, 2
        // CLAIMED, through 8 UTM_SOURCE. The package name is the primary key.
        final String CREATE_APP_PROMOTION_TABLE = "CREATE TABLE "
                + TABLE_APP_PROMOTION + " (" + PACKAGE_NAME
                + " TEXT PRIMARY KEY, " + INSTALLED + " INTEGER," + CLAIMED
                + " INTEGER," + GAME_ID + " TEXT," + CONDITION_ID + " TEXT,"
                + PROMOTION_ID + " TEXT," + USER_CLICKED + " INTEGER,"
                + TIME_USER_CLICKED + " TEXT," + UTM_SOURCE + " TEXT)";

        sqLiteDatabase.execSQL(CREATE_HASH_TABLE);
        sqLiteDatabase.execSQL(CREATE_APP_PROMOTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No data is migrated: both tables are dropped before onCreate rebuilds them empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HASH_TABLE);
        sqLiteDatabase
                .execSQL("DROP TABLE IF EXISTS " + TABLE_APP_PROMOTION);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns false without writing when a row for the package already exists, so an existing row
     * is never overwritten here; otherwise it inserts a row and returns true.
     */
    public boolean insertPromotion(AppInfo app_promotion) {
        boolean status = true;

        if (hasPromotion(app_promotion.packageName)) {
            status = false;
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PACKAGE_NAME, app_promotion.packageName);
            // Fields map to columns by this list, not by matching names: launchCount goes to
            // INSTALLED, sessionCount to CLAIMED, appName to CONDITION_ID, appVersion to
            // PROMOTION_ID and versionCode to USER_CLICKED. findPromotion reverses the same
            // mapping.
            values.put(INSTALLED, app_promotion.launchCount);
            values.put(CLAIMED, app_promotion.sessionCount);
            values.put(GAME_ID, app_promotion.gameId);
            values.put(CONDITION_ID, app_promotion.appName);
            values.put(PROMOTION_ID, app_promotion.appVersion);
            values.put(USER_CLICKED, app_promotion.versionCode);
            // installTime is stored as decimal text, so 1234 becomes "1234"; findPromotion parses
            // it back with Long.parseLong.
            values.put(TIME_USER_CLICKED,
                    String.valueOf(app_promotion.installTime));
            values.put(UTM_SOURCE, app_promotion.utmSource);
            db.insertWithOnConflict(TABLE_APP_PROMOTION, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        return status;
    }

    /**
     * Updates only the INSTALLED and CLAIMED columns of the matching row; if no row exists,
     * nothing is written.
     */
    public void updatePromotionState(AppInfo app_promotion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(INSTALLED, app_promotion.launchCount);
        values.put(CLAIMED, app_promotion.sessionCount);

        db.update(TABLE_APP_PROMOTION, values,
                PACKAGE_NAME + "=?",
                new String[]{String.valueOf(app_promotion.packageName)});
    }

    /**
     * Inserts the value for key or replaces it. Always returns true, because the result of
     * insertWithOnConflict is not checked.
     */
    public boolean putValue(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);

        db.insertWithOnConflict(TABLE_HASH_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    /**
     * Writes only the click columns: USER_CLICKED from versionCode and TIME_USER_CLICKED from
     * installTime as text. A missing row leaves the table unchanged.
     */
    public void updateClickInfo(AppInfo app_promotion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_CLICKED, app_promotion.versionCode);
        values.put(TIME_USER_CLICKED,
                String.valueOf(app_promotion.installTime));

        db.update(TABLE_APP_PROMOTION, values,
                PACKAGE_NAME + "=?",
                new String[]{String.valueOf(app_promotion.packageName)});
    }

    /**
     * Returns true when at least one row has this package name.
     */
    public boolean hasPromotion(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from " + TABLE_APP_PROMOTION + " where "
                + PACKAGE_NAME + "=?";
        boolean exist = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packageName)});
        if (cursor.getCount() > 0) {
            exist = true;
        }

        cursor.close();
        return exist;
    }

    /**
     * Returns the stored text for key, or null when the key is absent or the query throws;
     * exceptions are logged, not rethrown. A stored empty string comes back as "", not null.
     */
    public String get(String key) {
        String value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT VALUE FROM "
                    + TABLE_HASH_TABLE + " WHERE " + KEY + "=?",
                    new String[]{key});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(VALUE));
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Builds an AppInfo from the first matching row by column position, or returns null when no
     * row matches. Column 7 goes through Long.parseLong, so a row whose TIME_USER_CLICKED text is
     * not a decimal number makes this method throw NumberFormatException.
     */
    public AppInfo findPromotion(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from " + TABLE_APP_PROMOTION + " where "
                + PACKAGE_NAME + "=?";

        AppInfo app_promotion = null;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packageName)});

        if (cursor.moveToFirst()) {
            app_promotion = new AppInfo();
            app_promotion.packageName = cursor.getString(0);
            app_promotion.launchCount = cursor.getInt(1);
            app_promotion.sessionCount = cursor.getInt(2);
            app_promotion.gameId = cursor.getString(3);
            app_promotion.appName = cursor.getString(4);
            app_promotion.appVersion = cursor.getString(5);
            app_promotion.versionCode = cursor.getInt(6);
            app_promotion.installTime = Long.parseLong(cursor.getString(7));
            app_promotion.utmSource = cursor.getString(8);
        }

        cursor.close();
        return app_promotion;
    }
}
