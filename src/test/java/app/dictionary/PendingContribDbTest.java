/*
 * Checks that opening the pending-contribution store lower-cases stored entry keys once while the
 * preference "hfcntribcasebug" is absent, dropping a row whose key then collides with another.
 * Rows are written straight into pending.db while the store is closed. The store is then reopened,
 * and the outcome is read back through queryAllEntries as id, key and status.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

@RunWith(RobolectricTestRunner.class)
public class PendingContribDbTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a row with the given id and key, status 0, directly into the file. It needs
     * pending.db and its pendcontrib table to exist already, which the first open and close in the
     * test ensure.
     */
    private void insertRaw(int id, String entry) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("pending.db").getPath(), null, 0);
        db.execSQL("INSERT INTO pendcontrib (_id, entry, dicid, text, public, status) VALUES (?, ?, 12, 'old', 1, 0)",
                new Object[]{id, entry});
        db.close();
    }

    private String rows(PendingContribDb store) {
        StringBuilder sb = new StringBuilder();
        // Column 0 is read as the id, 1 as the key and 4 as the status, so "3chien61456" is row 3,
        // key chien, status 61456.
        Cursor c = store.queryAllEntries();
        while (c.moveToNext()) sb.append(c.getLong(0)).append(c.getString(1)).append(c.getInt(4)).append(' ');
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void keysStoredByAnOlderVersionAreLowerCasedOnce() {
        PendingContribDb store = ContribSyncHolder.getStore();
        store.close();
        store.open(app);
        store.close();
        // As before the fix was recorded: two keys that become one, and a mixed-case key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("hfcntribcasebug").commit();
        insertRaw(1, "CHAT");
        insertRaw(2, "chat");
        insertRaw(3, "Chien");

        store.open(app);
        // The colliding row goes, the other rewritten key is pending again (61456).
        assertEquals("2chat0 3chien61456", rows(store));

        store.close();
        // The second reopen leaves this mixed-case key as written, so the lower-casing ran only on
        // the earlier open.
        insertRaw(4, "Dog");
        store.open(app);
        assertEquals("4Dog0 2chat0 3chien61456", rows(store));
    }
}
