package app.dictionary2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

import app.text.ObjectUtils;
import app.text.StringUtils;

import java.util.StringTokenizer;

import app.dictionary.PendingContribDb;

/**
 * Stores bookmarks and history in SQLite; bookmarks are also mirrored to the pending contribution
 * store under type 988 and key "bm-<dicId>".
 */
public class BookmarkStore {
	private final Context context;

	private final BookmarkDbHelper helper;

	// compteur pour purger l'historique une insertion sur huit
	private int historyCounter;

	private SQLiteStatement trimStatement;

	private SparseArray<String> importedVersions = null;

	private SparseBooleanArray loadedIds = null;

	public BookmarkStore(Context ctx) {
		helper = new BookmarkDbHelper(ctx);
		historyCounter = 1;
		context = ctx;

		// synchronize if the sync has not been already done
		if (!isMigrated(ctx)) {
			// Imports first and then exports, so the merged local table is written back.
			sync("bm", true);
			sync("bm", false);
		}
	}

	private SQLiteDatabase getDatabase() {
		SQLiteDatabase db = helper.getWritableDatabase();

		// Compiled once per open database and keeps only the 200 newest history rows by date;
		// close resets it so a reopened database gets a new statement.
		if (trimStatement == null) {
			trimStatement = db
					.compileStatement("DELETE FROM `hist` WHERE `_id` NOT IN (SELECT `_id` FROM `hist` ORDER BY `date` DESC LIMIT 200);");
		}

		return db;
	}

	private String[] buildArgs(int dicId, String query) {
		return new String[] { "" + dicId, query };
	}

	private String dictionaryTag(int dicId) {
		return "bm-" + dicId;
	}

	// retourne vrai si la gestion de la mémoire de bookmark a déjà été portée
	private boolean isMigrated(Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		// Any stored value counts, and the flag is written before the sync runs, so it runs at
		// most once even if it fails.
		if (pref.contains("hpiebmman")) {
			return true;
		}

		// indique que la migration a été faite
		pref.edit().putBoolean("hpiebmman", true).apply();

		return false;
	}

	// charge tous les identifiants
	private void loadIds() {
		// Ids only accumulate and are never removed, so a dictionary stays known after its
		// bookmarks are gone.
		if (loadedIds == null) {
			loadedIds = new SparseBooleanArray(8);
		}

		String[] columns = { "ddbid" };
		int dicId;
		Cursor ids = getDatabase().query("bm", columns, null, null, "ddbid",
				null, null);

		// charge la liste des ids
		for (ids.moveToFirst(); !ids.isAfterLast(); ids.moveToNext()) {
			dicId = ids.getInt(0);
			loadedIds.put(dicId, true);
		}

		ids.close();

		// charge les ids des contributions en attente
		PendingContribDb contribs = ContribSyncHolder.getStore();

		if (contribs.isOpen()) {
			// recherche de tous les pending contrib qui commence par le bon
			// préfixe pour identifier la table
			ids = contribs.queryEntriesGlob(988, "bm-*");

			for (ids.moveToFirst(); !ids.isAfterLast(); ids.moveToNext()) {
				try {
					// récupère le bon id
					dicId = Integer.parseInt(ids.getString(1).substring(3));
					loadedIds.put(dicId, true);
				} catch (Exception e) {
					Log.d("NGHS_DICO", "gwdi", e);
				}
			}

			ids.close();
		}
	}

	private void sync(String table, boolean fromDictionary) {
		// on ne sync que les favoris
		if ("bm".equals(table)) { // refresh the ids
			// An import always reloads ids; an export reuses the loaded ids when there are any.
			if (fromDictionary || loadedIds == null) {
				loadIds();
			}

			final int size = loadedIds.size();
			for (int i = 0; i < size; i++) {
				int key = loadedIds.keyAt(i);
				if (fromDictionary) {
					importFromDictionary(table, key);
				} else {
					exportToDictionary(table, key);
				}
			}
		}
	}

	private void importFromDictionary(String table, int dicId) {
		try {
			if ("bm".equals(table)) {
				PendingContribDb contribs = ContribSyncHolder.getStore();

				// contribs is open
				if (contribs.isOpen()) {
					Cursor entry = contribs.queryEntry(988, dictionaryTag(dicId));

					// try to get cursor and content
					String version = null;
					String content = null;

					if (entry.moveToFirst()) {
						content = entry.getString(5);
						version = entry.getString(6);
					}

					entry.close();

					// verify if the entry is empty
					if (StringUtils.isEmpty(version)
							|| StringUtils.isEmpty(content)) {
						return;
					}

					// do not do anything if the dictionary versions are equals
					if (importedVersions == null) {
						importedVersions = new SparseArray<String>();
					}

					// A version that was already imported is not parsed again.
					if (ObjectUtils.equalsNullSafe(version, importedVersions.get(dicId))) {
						return;
					}

					ContentValues cv = new ContentValues();
					StringTokenizer tokenizer = new StringTokenizer(content, "|");
					String query;
					String token;
					long time = 0;

					// get database
					final SQLiteDatabase db = getDatabase();
					db.beginTransaction();

					try {
						// Content alternates base-36 minute deltas and queries: "a|foo|5|bar"
						// gives foo at 600000 ms and bar at 900000 ms. A trailing delta without a
						// query is dropped.
						while (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();

							if (!tokenizer.hasMoreTokens()) {
								break;
							}

							query = tokenizer.nextToken();

							// compute date from the delay in minutes
							time += Long.parseLong(token, 36) * 60000;

							cv.put("ddbid", dicId);
							cv.put("ddbname", ManagerHolder.getDictionaryName(dicId));
							cv.put("date", time);
							cv.put("query", query);

							// delete the previous entry
							db.delete(table, "ddbid = ? AND query = ?",
									buildArgs(dicId, query));

							// insert
							db.insert(table, null, cv);
						}

						// valide la transaction
						db.setTransactionSuccessful();

						// update cached value
						importedVersions.put(dicId, version);
					} finally {
						db.endTransaction();
					}
				}
			}
		} catch (Exception e) {
			Log.w("NGHS_DICO", "scfs", e);
		}
	}

	private void exportToDictionary(String table, int dicId) {
		try {
			if ("bm".equals(table)) {
				PendingContribDb contribs = ContribSyncHolder.getStore();

				// contribs is open
				if (contribs.isOpen()) {
					Cursor entries = getDatabase().query(table, null,
							"ddbid=" + dicId, null, null, null, "date ASC");

					// An emptied list is exported too (as ""): skipping it would let the import
					// bring cleared or removed bookmarks back.
					StringBuilder buffer = new StringBuilder();
					long last = 0, current;
					String entry = null;

					for (entries.moveToFirst(); !entries.isAfterLast(); entries.moveToNext()) {
						// With all columns selected, index 3 is date and index 4 is query, in
						// the table's column order.
						current = entries.getLong(3);
						// The first delta counts from 0, so it is the absolute minute count;
						// ascending order keeps later deltas non-negative.
						entry = Long.toString((current - last) / 60000, 36);

						// ajoute l'entry
						final String query = StringUtils.normalize(entries.getString(4))
								.replace('|', ' ');

						// Rows that would bring the text to 8192 characters or more are left
						// out, while later shorter rows may still fit.
						if (buffer.length() + entry.length()
								+ query.length() + 4 < 8192) {
							buffer.append(entry).append('|');
							buffer.append(query).append('|');
							// A left-out row's delta is carried into the next kept one.
							last = current;
						}
					}

					entry = buffer.toString();
					contribs.addPendingEntry(988, dictionaryTag(dicId), entry, false);
					ContribSyncHolder.getInstance().synchronizeASAP(context, true);

					entries.close();
				}
			}
		} catch (Exception e) {
			Log.w("NGHS_DICO", "scts", e);
		}
	}

	// Supprime un élément
	private void deleteEntry(String table, int dicId, String query) {
		try {
			// delete the entry
			getDatabase().delete(table, "ddbid = ? AND query = ?",
					buildArgs(dicId, query));
		} catch (Exception e) {
			Log.w("NGHS_DICO", "bmue", e);
		}
	}

	// clear content
	public void clear(String table) {
		try {
			// chargement des ids
			loadIds();

			// suppresion de la table
			getDatabase().delete(table, null, null);

			// sync to the database
			sync("bm", false);
		} catch (Exception e) {
			Log.w("NGHS_DICO", "bmce", e);
		}
	}

	// release the connections and data
	public void close() {
		// closes the helper
		try {
			helper.close();
		} catch (Exception e) {
			Log.w("NGHS_DICO", "bmc", e);
		}

		// releases the statement
		trimStatement = null;
	}

	/**
	 * Imports all known dictionaries first; returns null on failure, and the caller closes the
	 * cursor.
	 */
	public Cursor getEntries(String table) {
		try {
			// make a sync of bookmarks
			sync("bm", true);

			return getDatabase().query(table, null, null, null, null, null,
					"date DESC");
		} catch (Exception e) {
			Log.w("NGHS_DICO", "bmge", e);
		}

		return null;
	}

	public boolean isBookmarked(String table, int dicId, String query) {
		// Imports first so bookmarks from the contribution store are counted; any failure reads as
		// not bookmarked.
		try {
			// charge les bookmarks depuis le dictionnaire
			importFromDictionary(table, dicId);

			final Cursor existing = getDatabase().query(table, null,
					"ddbid = ? AND query = ?", buildArgs(dicId, query), null,
					null, null, "1");

			final boolean state = existing.moveToFirst();
			existing.close();
			return state;
		} catch (Exception e) {
			Log.w("NGHS_DICO", "bmep", e);
		}

		return false;
	}

	public void addEntry(String table, DictionaryInfo dictionary, String query) {
		try {
			// charge les bookmarks depuis le dictionnaire
			importFromDictionary(table, dictionary.getId());

			final long now = System.currentTimeMillis();
			final SQLiteDatabase db = getDatabase();

			// A bookmark is moved to the current time instead of duplicated; history keeps
			// repeated rows until the trim.
			if ("bm".equals(table)) {
				deleteEntry(table, dictionary.getId(), query);
			} else if ("hist".equals(table)) {
				if (historyCounter == 0) {
					trimStatement.executeUpdateDelete();
				}
				historyCounter = historyCounter + 1 & 7;
			}

			// add entry
			final ContentValues values = new ContentValues();

			values.put("ddbid", dictionary.getId());
			values.put("ddbname", dictionary.getName());
			values.put("date", now);
			values.put("query", query);

			db.insert(table, null, values);

			// sauvegarde les bookmarks dans le dictionnaire
			exportToDictionary(table, dictionary.getId());
		} catch (Exception e) {
			Log.w("NGHS_DICO", "bmme", e);
		}
	}

	public void removeEntry(String table, int dicId, String query) {
		// charge les bookmarks depuis le dictionnaire
		importFromDictionary(table, dicId);

		// Delete from the table
		deleteEntry(table, dicId, query);

		// save to the dictionary
		exportToDictionary(table, dicId);
	}
}
