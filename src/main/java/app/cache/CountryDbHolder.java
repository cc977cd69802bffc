/*
 * Wraps a CountryDatabaseHelper in a DbProvider, so the country database is reached through one
 * holder object per Context.
 */
package app.cache;

import android.content.Context;

import app.platform.database.DbProvider;

/**
 * Holds the DbProvider for the country database.
 */
public class CountryDbHolder {
	public static volatile CountryDbHolder instance;
	public final DbProvider countryDb;
	
	public CountryDbHolder(Context context) {
		this.countryDb = new DbProvider(new CountryDatabaseHelper(context));
	}
}
