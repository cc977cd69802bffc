package app.platform.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among its users: each openDatabase is paired with a closeDatabase,
 * and the last close closes the helper.
 */
public class DbProvider {
    public final SQLiteOpenHelper dbHelper;
    public int openCount;

    public DbProvider(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            dbHelper.close();
        }
    }
}
