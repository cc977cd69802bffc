/*
 * Opens a SQLite database that ships as an app asset. Before either database getter passes control
 * to SQLiteOpenHelper, ensureDatabaseCopied makes sure the asset has been copied byte for byte to
 * the app's database path. The empty onCreate and onUpgrade leave the copied tables as they are.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import privacy.ViewUtils;
import app.platform.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Manages the country_v2.db SQLite database. Copies the pre-built database from
 * assets to internal storage on first access, then delegates to the standard
 * SQLiteOpenHelper mechanism for subsequent opens.
 */
public class CountryDatabaseHelper extends SQLiteOpenHelper {
	
	public Context context;
	
	/**
	 * Version 1 with no cursor factory; the file name must match the asset name used in
	 * ensureDatabaseCopied.
	 */
	public CountryDatabaseHelper(Context context) {
		super(context, "country_v2.db", null, 1);
		this.context = context;
	}
	
	/**
	 * Returns true once the file exists at the database path, copying it from the asset of the
	 * same name the first time. An existing file is never replaced, so a changed asset under the
	 * same name is not picked up where a copy already exists.
	 */
	public final boolean ensureDatabaseCopied() {
		File targetFile = context.getDatabasePath("country_v2.db");
		if (targetFile.exists()) {
			return true;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The databases directory may not exist yet on a fresh install, and FileOutputStream
			// cannot create missing parent directories.
			targetFile.getParentFile().mkdirs();
			in = context.getAssets().open("country_v2.db");
			out = new FileOutputStream(targetFile);
			ViewUtils.copyStream(in, out, null, null);
			return true;
		} catch (Exception e) {
			Logger.error("CountryDBHelper", e);
			// The output is closed before the partial file is deleted; with the file gone, the
			// next call retries the copy.
			ViewUtils.closeQuietly(out);
			targetFile.delete();
			return false;
		} finally {
			ViewUtils.closeQuietly(in);
			ViewUtils.closeQuietly(out);
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Returns null instead of opening when the copy failed, so callers must handle a null
		// database.
		if (!ensureDatabaseCopied()) return null;
		return super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		if (!ensureDatabaseCopied()) return null;
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
