/*
 * SQLiteOpenHelper for the "bookmarks" database at version 2, holding the tables "bm" and "hist"
 * with the same layout. onCreate builds both tables, and onUpgrade drops and rebuilds them.
 */
package app.dictionary2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper {
	public BookmarkDbHelper(Context context) {
		super(context, "bookmarks", null, 2);
	}

	/**
	 * The table name is pasted into the SQL, so only fixed names are passed. The index name is the
	 * table name plus "idx_entries", for example "bmidx_entries".
	 */
	private static void createTables(SQLiteDatabase database, String table) {
		database.execSQL("CREATE TABLE IF NOT EXISTS `" + table + "` ("
				+ "`_id` INTEGER PRIMARY KEY," + "`ddbid` INTEGER NOT NULL,"
				+ "`ddbname` TEXT NOT NULL," + "`date` INTEGER NOT NULL,"
				+ "`query` TEXT NOT NULL" + ");");
		database.execSQL("CREATE INDEX IF NOT EXISTS `" + table
				+ "idx_entries` ON `" + table + "`(`ddbid`, `ddbname`);");
	}

	private static void dropTables(SQLiteDatabase database, String table) {
		database.execSQL("DROP TABLE IF EXISTS `" + table + "`;");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTables(database, "bm");
		createTables(database, "hist");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// récréé toutes les tables
		dropTables(database, "bm");
		createTables(database, "bm");

		dropTables(database, "hist");
		createTables(database, "hist");
	}
}
