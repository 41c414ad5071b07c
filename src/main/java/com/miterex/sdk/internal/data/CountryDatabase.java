/*
 * Wraps the bundled zipcode.sqlite database prepared by ZipcodeDbHelper and runs one country query
 * on it. Call createDatabase, then open, before queryCountries, because the database field stays
 * null until open assigns it; close releases the helper's handles.
 */
package com.miterex.sdk.internal.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miterex.sdk.internal.Logger;

import java.io.IOException;
import java.sql.SQLException;

public class CountryDatabase {
	private final Context mContext;
	private ZipcodeDbHelper zipcodeHelper;

	private SQLiteDatabase database;

	public CountryDatabase(Context context) {
		mContext = context;
		zipcodeHelper = new ZipcodeDbHelper(mContext);
	}

	public CountryDatabase createDatabase() throws SQLException {
		try {
			zipcodeHelper.createDatabaseIfNeeded();
		} catch (IOException e) {
			Logger.error(this, e.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	public CountryDatabase open() throws SQLException {
		try {
			zipcodeHelper.openDatabaseFile();
			// Drops the direct handle from openDatabaseFile, so queries run on the helper's own
			// readable handle fetched next.
			zipcodeHelper.close();
			database = zipcodeHelper.getReadableDatabase();
		} catch (SQLException sqle) {
			Logger.error(this, "open >>" + sqle.toString());
			throw sqle;
		}
		return this;
	}

	public void close() {
		zipcodeHelper.close();
	}

	public Cursor queryCountries() {
		return database
				.rawQuery("select nicename, phonecode from country", null);
	}

}
