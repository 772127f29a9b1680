package app.dictionary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dictionary.PendingContribDb;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {
    @Test
    public void bookmarksAreMirroredUnder988AndImportedBackIntoAnEmptyTable() {
        Application app = RuntimeEnvironment.getApplication();
        // The shared store may still be open on an earlier test's file.
        PendingContribDb contribs = ContribSyncHolder.getStore();
        contribs.close();
        contribs.open(app);

        DictionaryInfo info = new DictionaryInfo();
        info.setId(12);
        info.setName("Français-Anglais");
        BookmarkStore store = new BookmarkStore(app);
        store.addEntry("bm", info, "chat");
        store.addEntry("hist", info, "chien");
        store.close();

        // Only bookmarks are mirrored, as "<minutes in base 36>|query|", not committed (0) so they
        // sync; the requested sync may already be sending it.
        Cursor mirror = contribs.queryEntriesGlob(988, "bm-*");
        assertEquals(1, mirror.getCount());
        mirror.moveToFirst();
        assertEquals("bm-12", mirror.getString(1));
        long minutes = Long.parseLong(mirror.getString(5).split("\\|")[0], 36);
        assertEquals(System.currentTimeMillis() / 60000, minutes, 1);
        assertTrue(mirror.getString(5).endsWith("|chat|"));
        assertNotEquals(0, mirror.getInt(4));
        mirror.close();

        // A new install: empty bookmark tables, the mirror is read back.
        app.deleteDatabase("bookmarks");
        BookmarkStore fresh = new BookmarkStore(app);
        Cursor rows = fresh.getEntries("bm");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(12, rows.getInt(1));
        assertEquals("chat", rows.getString(4));
        assertEquals(minutes * 60000, rows.getLong(3));
        rows.close();
        rows = fresh.getEntries("hist");
        assertEquals(0, rows.getCount());
        rows.close();

        // Removing the last bookmark empties the mirror, so the next new install gets none back.
        fresh.removeEntry("bm", 12, "chat");
        fresh.close();
        app.deleteDatabase("bookmarks");
        BookmarkStore again = new BookmarkStore(app);
        rows = again.getEntries("bm");
        assertEquals(0, rows.getCount());
        rows.close();
        again.close();
    }
}
