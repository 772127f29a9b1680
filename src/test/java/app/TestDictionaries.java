/*
 * Writes a test dictionary as a fresh SQLite file with two tables: dicmeta holds name and value
 * pairs of the metadata, and dicentry holds one row per entry with ids from 1. french builds a
 * fixed three-entry file through create.
 */
package app;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.dictionary2.ByteScrambler;

/** Builds small .ddb dictionary files for the tests. */
public final class TestDictionaries {
    private TestDictionaries() {
    }

    /**
     * Writes a dictionary with the given id, name and languages; entries are key, definition pairs.
     * With a cookie, definitions are stored scrambled as the file format does.
     */
    public static File create(File dir, String fileName, int id, String name, String langFrom, String langTo,
                              String cookie, String... entries) {
        dir.mkdirs();
        File file = new File(dir, fileName);
        // Any earlier file of that name is removed, so each call starts from an empty database.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE dicmeta (name TEXT PRIMARY KEY, value TEXT)");
            db.execSQL("CREATE TABLE dicentry (id INTEGER PRIMARY KEY, key TEXT NOT NULL, def BLOB NOT NULL)");
            String[][] meta = {{"id", Integer.toString(id)}, {"name", name}, {"langFrom", langFrom},
                    {"langTo", langTo}, {"copyright", name + " authors, see http://localhost/" + id},
                    {"version", "3"}, {"entryCount", Integer.toString(entries.length / 2)}, {"cookie", cookie}};
            for (String[] m : meta) {
                // Null values, such as a null cookie, get no metadata row at all.
                if (m[1] == null) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("name", m[0]);
                cv.put("value", m[1]);
                db.insert("dicmeta", null, cv);
            }
            ByteScrambler scrambler = new ByteScrambler();
            if (cookie != null) {
                scrambler.setKey(cookie);
            }
            // entries must come in key and definition pairs: an odd count makes entries[i + 1]
            // fail on the last key, and entryCount counts only whole pairs.
            for (int i = 0; i < entries.length; i += 2) {
                ContentValues cv = new ContentValues();
                int rowId = i / 2 + 1;
                cv.put("id", rowId);
                cv.put("key", entries[i]);
                if (cookie == null) {
                    cv.put("def", entries[i + 1]);
                } else {
                    byte[] def = entries[i + 1].getBytes(StandardCharsets.UTF_8);
                    // Each definition is scrambled with its own row id as seed, so a reader must
                    // use the id of the row it reads; e.g. the second pair is row 2 and uses seed
                    // 2.
                    scrambler.setSeed(rowId);
                    scrambler.scramble(def);
                    cv.put("def", def);
                }
                db.insert("dicentry", null, cv);
            }
        } finally {
            // Closing in finally releases the file even when an insert throws.
            db.close();
        }
        return file;
    }

    /** A small French to English dictionary, id 12, in plain text. */
    public static File french(File dir) {
        return create(dir, "fr-en.ddb", 12, "Français-Anglais", "fr", "en", null,
                "chat", "cat<br>see <a href=\"see:chien\">chien</a>",
                "chien", "dog",
                "chapeau", "hat");
    }
}
