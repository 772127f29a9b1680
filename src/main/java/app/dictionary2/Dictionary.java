/*
 * Opens a dictionary SQLite file, loads its dicmeta rows into a DictionaryInfo, and answers
 * lookups against the dicentry table and a diccontrib table of user notes, which it creates if
 * absent. Searches run in a SearchTask on an AsyncTask. Each query is normalized and matched
 * against the main entries, then the store from ContribSyncHolder, then contributions. Every
 * matching entry is published to the SearchListener and can also be rendered into one HTML string.
 * DictionaryWriter applies contribution changes inside a transaction that begin opens and finish
 * closes, and saves a revision as the syncrev meta. Contribution definitions are stored as blobs
 * passed through ByteScrambler, keyed by the cookie2 meta and seeded with the note id; searching
 * reads them back with that same key and seed.
 */
package app.dictionary2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

import app.text.ArrayOps;
import app.text.HtmlUtils;
import app.text.RandomUtils;
import app.text.StringUtils;
import app.data.EmptyCursors;
import fr.torralio.android.dictionnaires.contribs.ContribSync;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

public class Dictionary implements DatabaseErrorHandler {
    /**
     * Link text shown after contributed entries in rendered HTML. It is static, so every
     * dictionary shares one value.
     */
    public static String reportLabel = "report";
    private boolean readOnly;
    /**
     * Set by initSchema and used for all lower-casing of queries, stored keys and rendered
     * headings.
     */
    private Locale locale;
    private DictionaryInfo info;
    private String path;
    private SQLiteDatabase database;
    /**
     * Set while a SearchTask runs in the background, and the suggest methods return an empty
     * cursor while it is true. It is volatile because it is written on the worker thread and read
     * from the caller's thread.
     */
    volatile boolean busy = false;

    public interface SearchListener {
        void onSearchStarted(Dictionary dictionary);

        void onEntry(Dictionary dictionary, String word, String definition, String origin);

        void onSearchFinished(Dictionary dictionary, boolean ok, CharSequence s);
    }

    /**
     * True if the raw query holds * or ? or any character that normalizeQuery turns into a GLOB
     * wildcard; a null query has none. Example: "ch_t" gives true and "chat" gives false.
     */
    public static boolean hasWildcard(String query) {
        if (query == null) {
            return false;
        }
        return query.contains("*") || query.contains("?") || query.contains("_") || query.contains("%") || query.contains("\u00a4") || query.contains("~");
    }

    /**
     * Derives the case-folding locale from the source language, then makes sure the contribution
     * table and its key index exist. Failures are only logged, so on a file opened read-only the
     * CREATE statements fail quietly and contribution queries need the table to be there already.
     */
    private void initSchema() {
        String lang = this.info.getLangFrom();
        // "_wa" is case-folded as French.
        if ("_wa".equals(lang)) {
            lang = "fr";
        }
        try {
            this.locale = new Locale(lang);
        } catch (Throwable th) {
            this.locale = Locale.ENGLISH;
        }
        try {
            this.database.execSQL("CREATE TABLE IF NOT EXISTS `diccontrib` (`noteid` INTEGER PRIMARY KEY,`key` TEXT NOT NULL COLLATE BINARY,`def` BLOB NOT NULL,`author` TEXT);");
            this.database.execSQL("CREATE INDEX IF NOT EXISTS `idx_contrib_key` ON `diccontrib`(`key`);");
        } catch (Throwable th2) {
            Log.w("ACME_DICO", "init", th2);
        }
    }

    private void openDatabase(String path, int flags) {
        this.path = path;
        // Passing this as the DatabaseErrorHandler routes corruption reports to onCorruption.
        this.database = SQLiteDatabase.openDatabase(path, null, flags | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING | SQLiteDatabase.NO_LOCALIZED_COLLATORS, this);
    }

    /**
     * Tries OPEN_READWRITE first. Only when the caller allows it does it retry with
     * OPEN_READONLY and record that in readOnly. Otherwise the failure propagates.
     */
    private void openWithFallback(String path, boolean allowReadOnly) {
        try {
            openDatabase(path, SQLiteDatabase.OPEN_READWRITE);
            this.readOnly = false;
        } catch (Exception ex) {
            if (allowReadOnly) {
                Log.d("ACME_DICO", "error opening " + path + " trying RO", ex);
                openDatabase(path, SQLiteDatabase.OPEN_READONLY);
                this.readOnly = true;
                return;
            }
            throw ex;
        }
    }

    /**
     * Deletes every row with that name before inserting, so there is one row per name written this
     * way even without a unique constraint. Both callers run it inside a transaction, so the
     * delete and the insert commit together.
     */
    private void putMeta(String name, String value) {
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put("name", name);
        cv.put("value", value);
        this.database.delete("dicmeta", "name=?", new String[]{name});
        this.database.insert("dicmeta", null, cv);
    }

    private void putMetaInt(String key, int value) {
        putMeta(key, Integer.toString(value));
    }

    private void putMetaLong(String key, long value) {
        putMeta(key, Long.toString(value));
    }

    /**
     * Close errors are logged and swallowed, so callers never see an exception from closing.
     */
    public void close() {
        try {
            this.database.close();
        } catch (Throwable th) {
            Log.w("ACME_DICO", "cl", th);
        }
    }

    final SQLiteDatabase getDatabase() {
        return this.database;
    }

    public final DictionaryInfo getInfo() {
        return this.info;
    }

    public final String getName() {
        return this.info.getName();
    }

    public final String getPath() {
        return this.path;
    }

    public final Locale getLocale() {
        return this.locale;
    }

    /**
     * Prefix suggestions from contributions: "cha" becomes the GLOB pattern "cha*". GROUP BY key
     * yields one row per distinct key, at most 16, with noteid aliased to _id as Android cursor
     * adapters expect. The query is not normalized here, so it must already be lower-cased like
     * the stored keys. Returns the shared empty cursor while busy, for null or empty input, or
     * when the query fails.
     */
    public Cursor suggestContribs(String query) {
        try {
            if (!(this.busy || query == null || query.length() == 0)) {
                return this.database.rawQuery("SELECT noteid AS _id, key  FROM diccontrib WHERE key GLOB ? GROUP BY key LIMIT 16", new String[]{query + "*"});
            }
        } catch (Exception ex) {
            Log.w("ACME_DICO", "gscc", ex);
        }
        return EmptyCursors.EMPTY;
    }

    /**
     * Same prefix lookup against the main dicentry table, aliasing id to _id.
     */
    public Cursor suggestEntries(String query) {
        try {
            if (!(this.busy || query == null || query.length() == 0)) {
                return this.database.rawQuery("SELECT id AS _id, key  FROM dicentry WHERE key GLOB ? GROUP BY key LIMIT 16", new String[]{query + "*"});
            }
        } catch (Exception ex) {
            Log.w("ACME_DICO", "gsc", ex);
        }
        return EmptyCursors.EMPTY;
    }

    public final boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public void onCorruption(SQLiteDatabase sqLiteDatabase) {
        Log.e("ACME_DICO", "Dictionary " + this.path + " is corrupted! Please delete it and reinstall it.");
        File dictFile = new File(this.path);
        String name = dictFile.getName();
        try {
            if (this.info != null) {
                if (!StringUtils.isEmpty(this.info.getName())) {
                    name = this.info.getName();
                }
                if (!name.contains("[Corrupted]")) {
                    this.info.setName(name + " [Corrupted]");
                }
                Log.e("ACME_DICO", "   => " + name);
            } else {
                this.info = new DictionaryInfo();
                this.info.setName(name + " [Corrupted]");
            }
            dictFile.renameTo(new File(this.path + ".cor"));
        } catch (Exception ex) {
            Log.d("ACME_DICO", "corruption", ex);
        }
        throw new RuntimeException(name + " corrupted");
    }

    /**
     * Starts one background search for a single query. A null listener or a null query is ignored
     * and nothing is reported.
     */
    public void search(String query, SearchListener listener, boolean includeContrib, boolean renderHtml) {
        if (listener != null && query != null) {
            new SearchTask(listener, renderHtml, includeContrib).execute(new String[]{query});
        }
    }

    /**
     * Background search for the enclosing Dictionary. A progress value is either empty, meaning
     * the search began, or a word, definition and author triple for one entry. The final result is
     * TRUE or FALSE together with the rendered HTML.
     */
    private class SearchTask extends AsyncTask<String, String, Boolean> {
        private final boolean renderHtml;
        private final SearchListener listener;
        private final boolean includeContrib;
        /**
         * Written on the worker thread and read in onPostExecute. It stays null when renderHtml is
         * false or nothing matched.
         */
        private volatile CharSequence html;
        /**
         * Matches href attributes that point at http or https URLs; they are removed from
         * definitions that do not come from the main dictionary.
         */
        private final Pattern HREF;

        public SearchTask(SearchListener listener, boolean renderHtml, boolean includeContrib) {
            this.html = null;
            this.HREF = Pattern.compile("href=\"http[^\"]*\"");
            this.listener = listener;
            this.renderHtml = renderHtml;
            this.includeContrib = includeContrib;
        }

        /**
         * Publishes the entry to the listener first, then appends it as HTML only when rendering.
         * The author "::ba" marks main-dictionary rows, because queryEntries selects it as a
         * constant, and those get a plain heading. Any other source gets a grey heading, has its
         * http links stripped, and gets a "rep:" report link when noteId is not -1. Example:
         * contribution note 42 adds <a href=rep:42>[ report ]</a>.
         */
        private void appendEntry(StringBuilder sb, String key, String definition, String author, DictionaryInfo.ContentFormat format, int noteId) {
            publishProgress(key, definition, author);
            if (this.renderHtml) {
                if ("::ba".equals(author)) {
                    sb.append("<h3>");
                    sb.append(key.toUpperCase(Dictionary.this.locale));
                    sb.append("</h3>");
                } else {
                    sb.append("<h3><font color=#8e8e8e>");
                    sb.append(key.toUpperCase(Dictionary.this.locale));
                    sb.append("</font></h3>");
                    if (noteId > -1) {
                        sb.append("<a href=");
                        sb.append("rep:");
                        sb.append(noteId);
                        sb.append(">[ ");
                        sb.append(Dictionary.reportLabel);
                        sb.append(" ]</a><br>");
                    }
                    definition = this.HREF.matcher(definition).replaceAll("");
                }
                switch (format) {
                    case HTML:
                        // HTML definitions may hold %c0%, %c1% and %c2% tokens, which are replaced
                        // here with fixed colours.
                        sb.append(definition.replace("%c0%", "#d0acd0").replace("%c1%", "#b8860b").replace("%c2%", "#FF7878"));
                        break;
                    default:
                        // Other formats show each non-empty line as a bullet, because runs of line
                        // breaks split as one; "a\n\nb" gives two bullets. An empty definition
                        // adds only the trailing break.
                        if (definition != null && definition.length() > 0) {
                            for (String ln : definition.split("[\\r\\n]+")) {
                                sb.append(" \u2022 ");
                                sb.append(ln);
                                sb.append("<br/>");
                            }
                            break;
                        }
                        break;
                }
                sb.append("<br/>");
            }
        }

        /**
         * Streams the rows from queryEntries into appendEntry. A cookie longer than one character
         * means the definitions are scrambled blobs: each one goes through ByteScrambler with that
         * key and the row id as seed, then is decoded as UTF-8. Otherwise column 2 is read as
         * text. Rows whose definition ends up null are skipped.
         */
        private void appendCursorRows(String query, boolean main, StringBuilder sb, DictionaryInfo.ContentFormat format, String cookie) {
            int noteId;
            String word;
            String def;
            ByteScrambler scrambler = null;
            if (!(cookie == null || cookie.length() <= 1)) {
                scrambler = new ByteScrambler();
                scrambler.setKey(cookie);
            }
            Cursor cursor = queryEntries(query, main);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                noteId = cursor.getInt(0);
                word = cursor.getString(1);
                if (scrambler == null) {
                    def = cursor.getString(2);
                } else {
                    byte[] defBytes = cursor.getBlob(2);
                    // The seed is reset for every row because the writer seeded the scrambler with
                    // each note's id when storing it.
                    scrambler.setSeed(noteId);
                    scrambler.scramble(defBytes);
                    try {
                        def = new String(defBytes, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        Log.w("ACME_DICO", "", ex);
                        def = null;
                    }
                }
                if (def != null) {
                    appendEntry(sb, word, def, cursor.getString(3), format, noteId);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        /**
         * Picks the table and the match operator. Main rows come from dicentry with the constant
         * author "::ba", and contribution rows come from diccontrib with their stored author. A
         * query containing a wildcard uses GLOB, which is case-sensitive, and any other query uses
         * equality. Each query returns at most 128 rows.
         */
        private Cursor queryEntries(String query, boolean main) {
            boolean wildcard = Dictionary.hasWildcard(query);
            String sql;
            if (main) {
                if (wildcard) {
                    sql = "SELECT id,key,def,'::ba' FROM dicentry WHERE key GLOB ? LIMIT 128";
                } else {
                    sql = "SELECT id,key,def,'::ba' FROM dicentry WHERE key = ? LIMIT 128";
                }
            } else if (wildcard) {
                sql = "SELECT noteid,key,def,author FROM diccontrib WHERE key GLOB ? LIMIT 128";
            } else {
                sql = "SELECT noteid,key,def,author FROM diccontrib WHERE key = ? LIMIT 128";
            }
            return Dictionary.this.database.rawQuery(sql, new String[]{query});
        }

        /**
         * Per query, results come in this order: main dictionary, local store, then contributions.
         * Contributions are added only when requested and the dictionary has a contrib cookie
         * ("cookie2"). Any failure returns FALSE; busy is reset in all cases.
         */
        protected Boolean searchInBackground(String... params) {
            // Set before any work and cleared in finally, so suggestions stay empty for exactly as
            // long as the search runs.
            Dictionary.this.busy = true;
            try {
                DictionaryInfo info = Dictionary.this.getInfo();
                StringBuilder sb = new StringBuilder();
                ContribSync sync = ContribSyncHolder.getInstance();
                // An empty progress array is what publishUpdate turns into onSearchStarted.
                publishProgress(new String[0]);
                for (String query : params) {
                    String normalized = Dictionary.this.normalizeQuery(query);
                    // The main dictionary's own cookie decides whether its definitions are
                    // scrambled.
                    appendCursorRows(normalized, true, sb, info.getFormat(), info.getCookie());
                    // Entries from the sync store, where column 1 is the key and column 5 the
                    // definition. They are rendered as HTML with author "::la" and no report link.
                    Cursor localRes = sync.getStore().queryEntriesForDictionary(Dictionary.this, normalized);
                    localRes.moveToFirst();
                    while (!localRes.isAfterLast()) {
                        appendEntry(sb, localRes.getString(1), localRes.getString(5), "::la", DictionaryInfo.ContentFormat.HTML, -1);
                        localRes.moveToNext();
                    }
                    localRes.close();
                    String cookie = info.getContribCookie();
                    if (this.includeContrib && !StringUtils.isEmpty(cookie)) {
                        appendCursorRows(normalized, false, sb, DictionaryInfo.ContentFormat.HTML, cookie);
                    }
                }
                // One HTML string is built for all queries together and converted once at the end.
                if (this.renderHtml) {
                    if (sb.length() == 0) {
                        this.html = null;
                    } else {
                        this.html = HtmlUtils.fromHtml(sb.toString());
                    }
                }
                return Boolean.TRUE;
            } catch (Throwable ex) {
                Log.w("ACME_DICO", "DicSearchTask::doInBackground()", ex);
            } finally {
                Dictionary.this.busy = false;
            }
            return Boolean.FALSE;
        }

        protected void deliverResult(Boolean ok) {
            // html is null here when rendering was off, nothing matched, or the search failed
            // before the end.
            this.listener.onSearchFinished(Dictionary.this, ok, this.html);
        }

        /**
         * Dispatches on length: three values are one entry, and anything else, which is the empty
         * array from searchInBackground, means the search started.
         */
        protected void publishUpdate(String... res) {
            if (res.length == 3) {
                this.listener.onEntry(Dictionary.this, res[0], res[1], res[2]);
            } else {
                this.listener.onSearchStarted(Dictionary.this);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return searchInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            deliverResult(ok);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            publishUpdate(values);
        }
    }

    /**
     * Applies contribution changes to one open Dictionary. Call begin, then write once per change,
     * then finish once. The compiled statements live only between begin and finish.
     */
    public static class DictionaryWriter {
        private static final SecureRandom random = new SecureRandom();
        private SQLiteStatement insertStatement = null;
        private SQLiteStatement deleteStatement = null;
        /**
         * Starts from the stored syncrev, is combined with each write's timestamp through
         * RandomUtils.maxLong, and is saved by finish.
         */
        private long revision = 0;
        private final SQLiteDatabase database;
        private final Dictionary dictionary;
        private final ByteScrambler scrambler = new ByteScrambler();
        private String cookie;

        /**
         * The DELETE statement is compiled on first use and reused until finish closes it. An id
         * with no row deletes nothing.
         */
        private void deleteNote(int id) {
            if (this.deleteStatement == null) {
                this.deleteStatement = this.database.compileStatement("DELETE FROM diccontrib WHERE noteid= ?;");
            }
            this.deleteStatement.clearBindings();
            this.deleteStatement.bindLong(1, id);
            this.deleteStatement.execute();
        }

        /**
         * Two random 64-bit values written in hex without padding, so 2 to 32 characters. Even the
         * shortest passes the more-than-one-character check in appendCursorRows.
         */
        private static String newCookie() {
            return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        }

        /**
         * INSERT OR REPLACE means a repeated note id overwrites the earlier row. The definition
         * bytes are scrambled in place with the cookie key and the note id as seed, the same key
         * and seed that appendCursorRows uses when reading. The key is trimmed and lower-cased in
         * the dictionary locale so that normalized queries find it by equality or GLOB.
         */
        private void insertNote(int noteid, String key, String def, String author) {
            if (this.insertStatement == null) {
                this.insertStatement = this.database.compileStatement("INSERT OR REPLACE INTO diccontrib (noteid, key, def, author) VALUES (?,?,?,?);");
            }
            byte[] defBlob = def.getBytes();
            this.scrambler.setSeed(noteid);
            this.scrambler.scramble(defBlob);
            key = normalizeKey(key);
            this.insertStatement.clearBindings();
            this.insertStatement.bindLong(1, noteid);
            this.insertStatement.bindString(2, key);
            this.insertStatement.bindBlob(3, defBlob);
            // An empty author and the internal markers "::ba" and "::la" are all stored as NULL.
            if (StringUtils.isEmpty(author) || "::ba".equals(author) || "::la".equals(author)) {
                this.insertStatement.bindNull(4);
            } else {
                this.insertStatement.bindString(4, author);
            }
            this.insertStatement.execute();
        }

        private String normalizeKey(String key) {
            return StringUtils.nullToEmpty(key).trim().toLowerCase(this.dictionary.getLocale());
        }

        /**
         * Opens the transaction, then loads the stored revision and contribution cookie. A missing
         * cookie is generated and written as cookie2 inside this transaction. finish(false)
         * therefore discards it, and info learns the new cookie only in finish(true).
         */
        public void begin() {
            this.database.beginTransactionNonExclusive();
            DictionaryInfo info = this.dictionary.getInfo();
            this.revision = info.getTimestamp();
            this.cookie = info.getContribCookie();
            if (StringUtils.isEmpty(this.cookie)) {
                this.cookie = newCookie();
                this.dictionary.putMeta("cookie2", this.cookie);
            }
            this.scrambler.setKey(this.cookie);
        }

        /**
         * With complete true, this saves the revision as syncrev, marks the transaction successful
         * and copies the revision and cookie into info. Otherwise the transaction ends
         * unsuccessfully and every write since begin is rolled back. Both paths end the
         * transaction and close and clear the statements, so a later begin compiles new ones.
         */
        public void finish(boolean complete) {
            if (complete) {
                try {
                    DictionaryInfo info = this.dictionary.getInfo();
                    this.dictionary.putMetaLong("syncrev", this.revision);
                    this.database.setTransactionSuccessful();
                    info.setTimestamp(this.revision);
                    info.setContribCookie(this.cookie);
                    Log.d("ACME_DICO", "dic" + info.getId() + " updated to " + this.revision);
                } catch (Throwable th) {
                    this.database.endTransaction();
                    if (this.deleteStatement != null) {
                        this.deleteStatement.close();
                    }
                    this.deleteStatement = null;
                    if (this.insertStatement != null) {
                        this.insertStatement.close();
                    }
                    this.insertStatement = null;
                    throw th;
                }
            }
            this.database.endTransaction();
            if (this.deleteStatement != null) {
                this.deleteStatement.close();
            }
            this.deleteStatement = null;
            if (this.insertStatement != null) {
                this.insertStatement.close();
            }
            this.insertStatement = null;
        }

        public void write(String word, String def, String author, long timestamp, int id) {
            // this marker in place of a definition removes the note
            if ("<!--DICC:RMTAG-->".equals(def)) {
                deleteNote(id);
            } else {
                insertNote(id, word, def, author);
            }
            // The revision moves on with the timestamp of each change, deletions included.
            this.revision = RandomUtils.maxLong(timestamp, this.revision);
        }

        /**
         * Private; writers are obtained through newWriter.
         */
        private DictionaryWriter(Dictionary openedDictionary) {
            this.dictionary = openedDictionary;
            this.database = openedDictionary.getDatabase();
        }
    }

    public String normalizeQuery(String query) {
        return query.trim().replace('%', '*').replace('_', '?').replace((char) 164, '?').replace('~', '?').toLowerCase(this.locale);
    }

    /**
     * Returns the value of the first row with that name, or dft when there is no such row.
     */
    public final String getMeta(String name, String dft) {
        Cursor cursor = this.database.rawQuery("SELECT value FROM dicmeta WHERE name = ?", new String[]{name});
        cursor.moveToFirst();
        String value = dft;
        if (!cursor.isAfterLast()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Parses the trimmed value; a missing or non-numeric value gives dft. Example: " 42 " gives 42
     * and "4x" gives dft.
     */
    public final int getMetaInt(String name, int dft) {
        String value = getMeta(name, null);
        if (value == null) {
            return dft;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return dft;
        }
    }

    /**
     * Same parsing rules as getMetaInt, for long values.
     */
    public final long getMetaLong(String name, long dft) {
        String value = getMeta(name, null);
        if (value == null) {
            return dft;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return dft;
        }
    }

    /**
     * Each call returns a new writer on this dictionary's database.
     */
    public DictionaryWriter newWriter() {
        return new DictionaryWriter(this);
    }

    /**
     * Opens the file, falling back to read-only, and builds info from every dicmeta row. A row
     * whose number fails to parse is logged and skipped without stopping the others, and unknown
     * names are ignored.
     */
    public Dictionary(String path) {
        openWithFallback(path, true);
        String urls = null;
        Cursor c = this.database.rawQuery("SELECT name,value FROM dicmeta", null);
        this.info = new DictionaryInfo();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            try {
                String key = c.getString(0);
                String value = c.getString(1);
                if ("copyright".equals(key)) {
                    this.info.setCopyright(value);
                } else if ("size".equals(key)) {
                    this.info.setSize(Integer.parseInt(value));
                } else if ("entryCount".equals(key)) {
                    this.info.setEntryCount(Integer.parseInt(value));
                } else if ("id".equals(key)) {
                    this.info.setId(Integer.parseInt(value));
                } else if ("url".equals(key)) {
                    this.info.setOverrideUrl(value);
                } else if ("mirrors".equals(key)) {
                    urls = value;
                } else if ("name".equals(key)) {
                    this.info.setName(value);
                } else if ("defformat".equals(key)) {
                    this.info.setFormat(value);
                } else if ("version".equals(key)) {
                    this.info.setVersion(Integer.parseInt(value));
                } else if ("cookie".equals(key)) {
                    this.info.setCookie(value);
                } else if ("langFrom".equals(key)) {
                    this.info.setLangFrom(value);
                } else if ("langTo".equals(key)) {
                    this.info.setLangTo(value);
                } else if ("syncrev".equals(key)) {
                    this.info.setTimestamp(Long.parseLong(value));
                } else if ("cookie2".equals(key)) {
                    this.info.setContribCookie(value);
                }
            } catch (Exception ex) {
                Log.w("ACME_DICO", "DS Invalid meta for " + path, ex);
            }
            c.moveToNext();
        }
        // A mirrors value, when present, replaces the url value as the source of the URL list.
        // ArrayOps.splitInto splits it into info's list and keeps each piece unchanged.
        ArrayOps.splitInto(urls == null ? this.info.getUrl() : urls, this.info.getUrls(), new ArrayOps.Mapper() {
            @Override
            public Object map(Object o) {
                return identity((String) o);
            }

            public String identity(String s) {
                return s;
            }
        });
        c.close();
        // Runs last because the locale comes from langFrom, which is known only after the meta
        // rows are read.
        initSchema();
    }

    /**
     * Needs a writable file. Catalog fields are written into dicmeta, and fields owned by the file
     * are read back into info, all in one transaction.
     */
    public Dictionary(String path, DictionaryInfo info) {
        this.info = info;
        openWithFallback(path, false);
        try {
            this.database.beginTransactionNonExclusive();
            putMeta("name", info.getName());
            putMeta("copyright", info.getCopyright());
            putMetaInt("size", info.getSize());
            putMetaInt("entryCount", info.getEntryCount());
            putMetaInt("id", info.getId());
            putMeta("url", info.getUrl());
            putMeta("mirrors", ArrayOps.join(info.getUrls()));
            putMeta("langFrom", info.getLangFrom());
            putMeta("langTo", info.getLangTo());
            // Format, cookies, sync revision and version belong to the file, so they are read from
            // it instead of taken from the catalog info. A missing revision or version becomes 0.
            info.setFormat(getMeta("defformat", null));
            info.setCookie(getMeta("cookie", null));
            info.setContribCookie(getMeta("cookie2", null));
            info.setTimestamp(getMetaLong("syncrev", 0));
            info.setVersion(getMetaInt("version", 0));
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        initSchema();
    }
}
