/*
 * Keeps contribution texts on the device in the SQLite file pending.db, one row per dictionary id
 * and normalized entry, with a public flag, a status and a last-change date. open creates the
 * schema, may re-normalize existing keys, and compiles the two statements that setStatus reuses.
 * The other methods check isOpen and fall back to -1, null, false or an empty cursor when the
 * database is closed. Rows with a non-zero status are what the pending-request queries return.
 * Removal replaces the text with a marker that the listing queries skip, until purgeRemovedEntries
 * deletes removals whose status is 0. A separate name/value table is cached in a map, edited with
 * setMeta and written back only by saveMeta.
 */
package app.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.text.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import app.data.EmptyCursors;

import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryManager;
import app.dictionary2.ManagerHolder;
import app.collections.IdList;
import fr.torralio.android.dictionnaires.contribs.ContribSync;

/**
 * Device storage of pending contribution requests.
 * Status 0 means committed; the text "<!--DICC:RMTAG-->" marks a removed entry.
 */
public class PendingContribDb {

    /**
     * Null before open, after close and after a failed open, and isOpen also checks that the
     * handle itself is still open.
     */
    private SQLiteDatabase mDb;
    private SQLiteStatement mUpdateStatusStmt;
    private SQLiteStatement mUpdateSentStatusStmt;
    /**
     * Null until loadMeta fills it, and close resets it to null.
     */
    private HashMap<String,String> mMeta = null;
    /**
     * setMeta sets this flag, and loadMeta and a completed saveMeta clear it, so saveMeta writes
     * nothing when nothing changed.
     */
    private boolean mMetaDirty = false;

    /**
     * IF NOT EXISTS lets open run this on every call. The unique index on (dicid, entry) makes any
     * write that would duplicate a key fail, which fixEntries relies on. The trigger sets date
     * after every update, so date tracks the last change rather than creation.
     */
    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `pendcontrib` (`_id` INTEGER PRIMARY KEY,`entry` TEXT NOT NULL COLLATE BINARY,`dicid` INTEGER NOT NULL,`text` TEXT NOT NULL,`public` INTEGER NOT NULL,`status` INTEGER NOT NULL,`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendcontrib_fidx` ON `pendcontrib`(`entry`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendcontrib_didx` ON `pendcontrib`(`dicid`);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `pendcontrib_key` ON `pendcontrib`(`dicid`, `entry`);");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS `pendcontrib_tmtrig` AFTER UPDATE ON `pendcontrib` FOR EACH ROW    BEGIN     UPDATE `pendcontrib` SET `date` = CURRENT_TIMESTAMP WHERE _id = old._id;   END;");
        db.execSQL("CREATE TABLE IF NOT EXISTS `pcmeta` (`name` TEXT NOT NULL,`value` INTEGER NOT NULL);");
    }

    /**
     * Inserts the entry or updates the existing one; with expectedStatus other than -1
     * the update only applies to a row in that status. Returns the row id or -1.
     */
    private long putEntry(int dicId, String entry, String text, boolean isPublic, int status, int expectedStatus) {
        long id = -1L;
        if (entry != null && text != null && isOpen()) {
            // The stored key and findEntryId's lookup both go through normalizeEntry, so a later
            // query with the raw entry finds this row.
            final String key = normalizeEntry(entry, dicId);
            final String trimmed = text.trim();
            final long existingId = findEntryId(dicId, key);
            final ContentValues values = new ContentValues(5);
            values.put("entry", key);
            values.put("dicid", dicId);
            values.put("text", trimmed);
            values.put("public", isPublic ? 1 : 0);
            values.put("status", status);
            // When no row exists yet the code inserts and ignores expectedStatus, and
            // SQLiteDatabase.insert returns -1 on failure.
            if (existingId == -1L) {
                id = mDb.insert("pendcontrib", null, values);
            } else {
                final String byId = "_id=" + existingId;
                // With expectedStatus 0 (putCommittedEntry), an existing row in status 61456 is
                // left untouched and -1 is returned. With -1 (addPendingEntry), the row is
                // overwritten whatever its status.
                final String where = expectedStatus != -1 ? byId + " AND status=" + expectedStatus : byId;
                // Exactly one changed row counts as success, and zero rows, when the status guard
                // does not match, leaves id at -1.
                if (mDb.update("pendcontrib", values, where, null) == 1) {
                    id = existingId;
                }
            }
            Log.d("ACME_DICO", "addEntry " + id + " " + dicId + " " + key + " " + id + " " + status + " " + expectedStatus);
        }
        return id;
    }

    /** Re-normalizes stored entry keys; a row whose new key collides with another is deleted. */
    private static void fixEntries(SQLiteDatabase db) {
        try {
            final Cursor cursor = db.rawQuery("SELECT _id, entry, dicid FROM pendcontrib", null);
            final IdList ids = new IdList();
            final Vector<String> keys = new Vector<>();
            cursor.moveToFirst();
            int i = 0;
            int count = 0;
            // The first pass only collects rows whose stored entry differs from its normalized
            // form, and the cursor is closed before any update runs.
            while (!cursor.isAfterLast()) {
                final String entry = cursor.getString(1);
                final int dicId = cursor.getInt(2);
                final String key = normalizeEntry(entry, dicId);
                if (!key.equals(entry)) {
                    ids.add(cursor.getInt(0));
                    keys.add(key);
                    count++;
                }
                cursor.moveToNext();
            }
            cursor.close();
            if (count > 0) {
                // Rewritten rows also get status 61456, so queryPendingRequests returns them
                // again.
                final SQLiteStatement statement = db.compileStatement("UPDATE pendcontrib SET entry = ?, status = 61456 WHERE _id = ?");
                // All updates share one transaction, and the catch inside the loop keeps a single
                // collision from aborting the rest.
                db.beginTransaction();
                try {
                    for (; i < count; i++) {
                        final int id = ids.get(i);
                        final String key = keys.elementAt(i);
                        try {
                            statement.clearBindings();
                            statement.bindString(1, key);
                            statement.bindLong(2, id);
                            statement.execute();
                        } catch (SQLException e) {
                            // When the new key already exists in the same dictionary, the unique
                            // index makes execute throw, so the row being renamed is deleted and
                            // the existing one stays.
                            db.delete("pendcontrib", "_id=" + id, null);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                statement.close();
            }
        } catch (Exception e) {
            // Failures are only logged, so open still goes on and reports success.
            Log.d("ACME_DICO", "bgfix ", e);
        }
    }

    /**
     * With no manager or an unknown id the default locale is used, so the computed key can depend
     * on which dictionaries are loaded: lower-casing "I" gives a dotless i under a Turkish locale
     * but "i" under English.
     */
    private static Locale getDictionaryLocale(int dicId) {
        final DictionaryManager manager = ManagerHolder.getManager();
        if (manager != null) {
            final Dictionary dictionary = manager.getDictionaryById(dicId);
            if (dictionary != null) {
                return dictionary.getLocale();
            }
        }
        return Locale.getDefault();
    }

    /**
     * The query runs only while the map is null, and later calls reuse the map until close resets
     * it. Values are read as strings even though the column is declared INTEGER.
     */
    private void loadMeta() {
        if (isOpen() && mMeta == null) {
            final Cursor cursor = mDb.query("pcmeta", new String[]{"name", "value"}, null, null, null, null, null);
            mMeta = new HashMap<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mMeta.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }
            mMetaDirty = false;
            cursor.close();
        }
    }

    /**
     * Applied to every key written and to every exact-key lookup, but not to GLOB patterns or
     * suggestion prefixes.
     */
    private static String normalizeEntry(String entry, int dicId) {
        return StringUtils.normalize(entry).trim().toLowerCase(getDictionaryLocale(dicId));
    }

    public void putCommittedEntry(int dicId, String entry, String text, boolean isPublic) {
        if (entry != null && text != null && isOpen()) {
            // Expected status 0 means an existing row is replaced only while it is itself in
            // status 0, so a row in any other status keeps its content.
            putEntry(dicId, entry, text, isPublic, 0, 0);
        }
    }

    /** With onlyIfSent, the status only changes on a row whose status is 61457. */
    public void setStatus(long id, int status, boolean onlyIfSent) {
        if (!isOpen()) {
            return;
        }
        final SQLiteStatement statement;
        // Example: setStatus(7, 0, true) sets row 7 to 0 only if it is still 61457, so a row
        // changed to 61456 in the meantime stays pending.
        if (onlyIfSent) {
            statement = mUpdateSentStatusStmt;
        } else {
            statement = mUpdateStatusStmt;
        }
        statement.clearBindings();
        statement.bindLong(1, status);
        statement.bindLong(2, id);
        statement.execute();
    }

    public long addPendingEntry(int dicId, String entry, String text, boolean isPublic) {
        if (entry != null && text != null && isOpen()) {
            // A pending write uses status 61456 and replaces any existing row for the key
            // regardless of that row's status.
            return putEntry(dicId, entry, text, isPublic, 61456, -1);
        }
        return -1L;
    }

    public void beginTransaction() {
        if (isOpen()) {
            // Non-exclusive, so with write-ahead logging other connections can still read
            // meanwhile. It must be followed by endTransaction, and without
            // setTransactionSuccessful first the work is rolled back.
            mDb.beginTransactionNonExclusive();
        }
    }

    public void close() {
        // mDb is cleared first so isOpen turns false before anything is closed. Metadata changes
        // not yet written by saveMeta are lost with the cached map.
        final SQLiteDatabase db = mDb;
        mDb = null;
        mMeta = null;
        if (db != null) {
            db.close();
            final SQLiteStatement updateStatus = mUpdateStatusStmt;
            if (updateStatus != null) {
                updateStatus.close();
            }
            mUpdateStatusStmt = null;
            final SQLiteStatement updateSentStatus = mUpdateSentStatusStmt;
            if (updateSentStatus != null) {
                updateSentStatus.close();
            }
            mUpdateSentStatusStmt = null;
        }
    }

    public void endTransaction() {
        if (isOpen()) {
            mDb.endTransaction();
        }
    }

    /**
     * The unique index allows at most one match for the normalized key.
     */
    public long findEntryId(int dicId, String entry) {
        if (!isOpen()) {
            return -1L;
        }
        final Cursor cursor = queryEntry(dicId, entry);
        final long id = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        cursor.close();
        return id;
    }

    public Cursor queryEntry(int dicId, String entry) {
        if (!isOpen()) {
            return EmptyCursors.EMPTY;
        }
        // Every row query returns the same column order, and isEntryPublic relies on index 3 being
        // public.
        return mDb.rawQuery("SELECT _id, entry, dicid, public, status, text, date FROM pendcontrib WHERE dicid = ? AND entry = ?",
                new String[]{Integer.toString(dicId), normalizeEntry(entry, dicId)});
    }

    public Cursor queryAllEntries() {
        if (!isOpen()) {
            return EmptyCursors.EMPTY;
        }
        // Rows of dictionary id 988 and removed rows are left out, sorted by stored key.
        return mDb.rawQuery("SELECT _id, entry, dicid, public, status, text, date FROM pendcontrib WHERE dicid <> 988 AND text <> ? ORDER BY entry ASC",
                new String[]{"<!--DICC:RMTAG-->"});
    }

    public String getMeta(String name) {
        loadMeta();
        final HashMap<String,String> meta = mMeta;
        if (meta != null) {
            return meta.get(name);
        }
        return null;
    }

    public Cursor queryEntriesGlob(int dicId, String pattern) {
        if (!isOpen()) {
            return EmptyCursors.EMPTY;
        }
        // pattern is an SQLite GLOB pattern, case-sensitive, with * and ? as wildcards, matched
        // against stored keys that are lower case.
        return mDb.rawQuery("SELECT _id, entry, dicid, public, status, text, date FROM pendcontrib WHERE dicid = ? AND entry GLOB ? AND text <> ?",
                new String[]{Integer.toString(dicId), pattern, "<!--DICC:RMTAG-->"});
    }

    public Cursor queryEntriesForDictionary(Dictionary dictionary, String pattern) {
        return queryEntriesGlob(dictionary.getInfo().getId(), pattern);
    }

    public Cursor queryPendingRequests() {
        if (!isOpen()) {
            return EmptyCursors.EMPTY;
        }
        // At most 32 rows, with no ORDER BY, so which ones come back is unspecified. Removed rows
        // are included, unlike in the listing queries.
        final Cursor cursor = mDb.rawQuery("SELECT _id, entry, dicid, public, status, text, date FROM pendcontrib WHERE status <> 0 LIMIT 32",
                null);
        Log.d("ACME_DICO", "getPendingRequest ");
        return cursor;
    }

    public Cursor querySuggestions(Dictionary dictionary, String prefix) {
        if (!isOpen()) {
            return EmptyCursors.EMPTY;
        }
        // The appended * makes this a prefix match on the prefix as given, so upper-case letters
        // cannot match the lower-cased keys. It returns at most 16 distinct keys.
        return mDb.rawQuery("SELECT _id AS _id, entry as `key`  FROM `pendcontrib` WHERE dicid = ? AND entry GLOB ? AND text <> ?  GROUP BY `key` LIMIT 16",
                new String[]{Integer.toString(dictionary.getInfo().getId()), prefix + "*", "<!--DICC:RMTAG-->"});
    }

    public boolean hasPendingRequests() {
        if (!isOpen()) {
            return false;
        }
        final Cursor cursor = mDb.rawQuery("SELECT count(*) FROM pendcontrib WHERE status <> 0", null);
        final boolean any = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return any;
    }

    public boolean isOpen() {
        final SQLiteDatabase db = mDb;
        return db != null && db.isOpen();
    }

    /** Returns null when the database is closed or the entry is not stored. */
    public Boolean isEntryPublic(int dicId, String entry) {
        if (!isOpen()) {
            return null;
        }
        final Cursor cursor = queryEntry(dicId, entry);
        // Boolean rather than boolean, so null can mean no row while false means a row that is not
        // public.
        final Boolean isPublic = cursor.moveToFirst() ? Boolean.valueOf(cursor.getInt(3) != 0) : null;
        cursor.close();
        return isPublic;
    }

    public boolean open(Context context) {
        if (isOpen()) {
            return true;
        }
        final File dbPath = context.getDatabasePath("pending.db");
        try {
            mDb = SQLiteDatabase.openDatabase(dbPath.getPath(), null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Log.d("ACME_DICO", "pc updateDBPath " + dbPath);
            createTables(mDb);
            // fixEntries runs only when consumeCaseBugFlag returns false.
            if (!ContribSync.consumeCaseBugFlag(context)) {
                fixEntries(mDb);
            }
            mUpdateStatusStmt = mDb.compileStatement("UPDATE pendcontrib SET status = ? WHERE  _id = ?");
            // setStatus uses this guarded form when onlyIfSent is true.
            mUpdateSentStatusStmt = mDb.compileStatement("UPDATE pendcontrib SET status = ? WHERE  _id = ? AND status = 61457");
            return true;
        } catch (Exception e) {
            // After a failure the instance counts as closed, so every other method returns its
            // closed-state result.
            mDb = null;
            Log.d("ACME_DICO", "ud", e);
            return false;
        }
    }

    /** Marks the entry as removed and pending. */
    public void removeEntry(int dicId, String entry) {
        // findEntryId returns -1 on a closed database, so the update below is skipped then.
        final long id = findEntryId(dicId, entry);
        if (id != -1L) {
            final ContentValues values = new ContentValues(2);
            // The row becomes pending again with the marker text, its public flag is kept, and the
            // trigger refreshes date.
            values.put("status", 61456);
            values.put("text", "<!--DICC:RMTAG-->");
            mDb.update("pendcontrib", values, "_id=" + id, null);
        }
        Log.d("ACME_DICO", "removePendingEntry " + dicId + " " + entry + " " + id);
    }

    public void saveMeta() {
        // Rewrites the whole table by deleting every row and inserting each cached pair in one
        // transaction. If anything throws before setTransactionSuccessful, the delete is rolled
        // back and mMetaDirty stays true.
        if (mMetaDirty && mMeta != null && isOpen()) {
            mDb.beginTransaction();
            try {
                mDb.delete("pcmeta", null, null);
                final ContentValues values = new ContentValues(2);
                // One ContentValues is reused, and each pass replaces both of its keys.
                for (Map.Entry<String,String> entry : mMeta.entrySet()) {
                    values.put("name", entry.getKey());
                    values.put("value", entry.getValue());
                    mDb.insert("pcmeta", null, values);
                }
                mDb.setTransactionSuccessful();
                mMetaDirty = false;
            } finally {
                mDb.endTransaction();
            }
        }
    }

    /** A null value removes the name. */
    public void setMeta(String name, String value) {
        loadMeta();
        final HashMap<String,String> meta = mMeta;
        if (meta != null) {
            // Set even when the name was absent or the value is unchanged.
            mMetaDirty = true;
            if (value == null) {
                meta.remove(name);
                return;
            }
            meta.put(name, value);
        }
    }

    public void setTransactionSuccessful() {
        if (isOpen()) {
            mDb.setTransactionSuccessful();
        }
    }

    /** Deletes committed removals. */
    public void purgeRemovedEntries() {
        if (!isOpen()) {
            return;
        }
        // Only removals in status 0 are deleted, so removals still pending stay and
        // queryPendingRequests still returns them.
        mDb.execSQL("DELETE FROM pendcontrib WHERE status = 0 AND text = ?", new String[]{"<!--DICC:RMTAG-->"});
    }
}
