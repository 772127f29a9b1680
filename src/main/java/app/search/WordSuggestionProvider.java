/*
 * Supplies autocomplete rows for one dictionary. runQuery normalizes the typed text, then merges
 * the words suggested by dictionary entries, by dictionary contributions and by the
 * pending-contribution store. It sorts them with a locale collator, drops exact repeats and
 * returns them as an (_id, key) cursor. convertToString reads the key column back as the text for
 * the field, and null or empty input yields the shared empty cursor.
 */
package app.search;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import app.data.EmptyCursors;
import app.dictionary.PendingContribDb;
import app.dictionary2.Dictionary;
import app.text.ObjectUtils;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

import java.text.Collator;
import java.util.Collections;
import java.util.Vector;

public class WordSuggestionProvider implements FilterQueryProvider, SimpleCursorAdapter.CursorToStringConverter {
    private final Collator collator;
    private final Dictionary dictionary;

    public WordSuggestionProvider(Dictionary dic) {
        dictionary = dic;
        // PRIMARY strength ranks words that differ only in accents or case as equal, so such
        // variants sort next to each other.
        collator = Collator.getInstance(dic.getLocale());
        collator.setStrength(Collator.PRIMARY);
    }

    private void collectWords(Vector<String> words, Cursor cur) {
        // On an empty cursor, moveToFirst leaves it after the last row, so nothing is added.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            words.add(cur.getString(1));
            cur.moveToNext();
        }
    }

    /**
     * @see SimpleCursorAdapter.CursorToStringConverter#convertToString(Cursor)
     */
    @Override
    public CharSequence convertToString(Cursor cur) {
        if (cur==null) return ""; else return cur.getString(1);
    }

    private final static String[] PROJECTION = {"_id", "key"};
    /**
     * @see FilterQueryProvider#runQuery(CharSequence)
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (constraint == null) {
            return EmptyCursors.EMPTY;
        }
        String prefix = dictionary.normalizeQuery(constraint.toString());
        if (prefix.isEmpty()) {
            return EmptyCursors.EMPTY;
        }
        Cursor result = dictionary.suggestEntries(prefix);
        try {
            PendingContribDb contribStore = ContribSyncHolder.getStore();

            Cursor contribs = dictionary.suggestContribs(prefix);
            Cursor pendingContribs = contribStore.querySuggestions(dictionary, prefix);
            int totalCount = result.getCount() + contribs.getCount() + pendingContribs.getCount();
            Vector<String> words = new Vector<>(totalCount);
            collectWords(words, result);
            collectWords(words, contribs);
            collectWords(words, pendingContribs);
            // Sorted as plain strings first: the stable collator sort then keeps equal spellings
            // together among the accent or case variants that it ranks alike.
            Collections.sort(words);
            Collections.sort(words, collator);

            // Ids count up from 0 over the rows actually added.
            MatrixCursor mtxCur = new MatrixCursor(PROJECTION, totalCount);
            int cpt = 0;
            Object[] row = new Object[]{0, null};
            // words are sorted, so duplicates are adjacent
            for (String w: words) {
                // row[1] starts as null, so the first word is added; only exact repeats are
                // skipped, so "cafe" and "café" both stay.
                if (!ObjectUtils.equalsNullSafe(row[1], w)) {
                    row[0] = cpt;
                    row[1] = w;
                    mtxCur.addRow(row);
                    ++cpt;
                }
            }
            result.close();
            contribs.close();
            pendingContribs.close();
            result = mtxCur;
        } catch (Throwable err) {
            Log.d("DICO_APP", "sp", err);
        }
        return result;
    }
}
