package com.miterex.sdk.internal.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.miterex.sdk.internal.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class ZipcodeDbHelper extends SQLiteOpenHelper {

	private static String databasePath = "";
	private SQLiteDatabase openedDatabase;
	private final Context appContext;

	public ZipcodeDbHelper(Context context) {
		super(context, "zipcode.sqlite", null, 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			databasePath = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			databasePath = "/data/data/" + context.getPackageName() + "/databases/";
		}
		appContext = context;
		Logger.error(this, "path:" + databasePath + " name:zipcode.sqlite");
	}

	private boolean databaseFileExists() {
		File databaseFile = new File(databasePath + "zipcode.sqlite");
		return databaseFile.exists();
	}

	/**
	 * Copies the bundled database from the assets into the databases folder.
	 */
	private void copyDatabaseFromAssets() throws IOException {
		InputStream input = appContext.getAssets().open("zipcode.sqlite");
		// Path to the just created empty db
		String outFileName = databasePath + "zipcode.sqlite";
		OutputStream output = new FileOutputStream(outFileName);

		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} finally {
			output.close();
			input.close();
		}
	}

	/**
	 * Open the database, so we can query it
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean openDatabaseFile() throws SQLException {
		// Open the database
		openedDatabase = SQLiteDatabase.openDatabase(databasePath + "zipcode.sqlite", null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return openedDatabase != null ? true : false;
	}

	/**
	 * Copies the database from the assets unless the file already exists.
	 */
	public void createDatabaseIfNeeded() throws IOException {
		boolean dbExist = databaseFileExists();

		if (!dbExist) {
			this.getReadableDatabase();
			this.close();
			try {
				copyDatabaseFromAssets();
				Logger.debug(this, "createDatabase database created");
			} catch (IOException e) {
				// a partial copy is removed, so the next start copies again
				new File(databasePath + "zipcode.sqlite").delete();
				throw new Error("ErrorCopyingDataBase");
			}
		}

	}

	@Override
	public synchronized void close() {
		if (openedDatabase != null) {
			openedDatabase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug(this, "onCreate");
		// No Need to do anything here as we are using our own db
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(this, "onUpgrade");
		// No Need to do anything here as we are using our own db
	}
}
