/*
 * Runs the app's contribution sync against a local ContribServer on a fixed port. The tests check
 * what reaches the server, what the pending-contribution store commits and what dictionary
 * searches show. setUp starts the server, points the dictionary folder at an empty folder, sets a
 * contributor name and calls newDevice, so each test starts with an empty store and no sync
 * timestamp. A requested sync closes the store when it ends, so sync waits for the close and
 * reopens the store. Jobs started through the delayed path leave the store open, so they are
 * counted through "sync done" log lines instead. Calling newDevice mid-test makes the same process
 * act as another device, for whoever is signed in at that point.
 */
package fr.torralio.android.dictionnaires.contribs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.EOFException;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.TestDictionaries;
import app.dictionary.PendingContribDb;
import app.dictionary2.BookmarkStore;
import app.dictionary2.Dictionary;
import app.res.ViewIds;
import app.search.DictionaryApp;
import app.search.SearchActivityTest;
import contribserver.ContribServer;
import signin.SignInService;
import fr.torralio.android.dictionnaires.Application;
import fr.torralio.android.dictionnaires.ContribEditor;
import fr.torralio.android.dictionnaires.Settings;
import fr.torralio.android.paid.dictionnaires.Search;

/** The app's ContribSync against the stand-in contribution server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ContribSyncTest {
    /**
     * This is the French test dictionary's own "chat" entry, in the word|definition|origin form
     * that search builds. Every search for "chat" returns it first.
     */
    private static final String MAIN_ENTRY = "chat|cat<br>see <a href=\"see:chien\">chien</a>|::ba";

    private ContribServer server;
    private Application app;
    /**
     * The holder's shared store. Tests query the same object that sync jobs close.
     */
    private PendingContribDb store;
    private File dics;
    private Spanned html;

    @Before
    public void setUp() throws Exception {
        server = new ContribServer(8765, 100, null);
        app = (Application) RuntimeEnvironment.getApplication();
        dics = new File(app.getFilesDir(), "dics");
        dics.mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_dic_path", true)
                .putString("custom_dic_path", dics.getPath()).putString("contrib_name", "alice").commit();
        DictionaryApp.refreshDictionaries(app);
        newDevice();
    }

    @After
    public void tearDown() {
        SignInService.signOut();
        if (server != null) {
            server.stop();
        }
    }

    /** This device becomes one that never synced: an empty contribution store. */
    private void newDevice() {
        store = ContribSyncHolder.getStore();
        // The store is closed before its database file is deleted and then reopened. The holder
        // keeps the same object, now on a fresh empty file.
        store.close();
        app.deleteDatabase("pending.db");
        store.open(app);
        // With the timestamp reset, this device counts as never having synced.
        ContribSync.resetSyncTimestamp(app);
    }

    /** One pass of the app's sync; requestSync's job closes the store when done. */
    private void sync() throws InterruptedException {
        ContribSyncHolder.getInstance().requestSync(app);
        awaitJob();
    }

    private void awaitJob() throws InterruptedException {
        SearchActivityTest.waitFor(() -> !store.isOpen()); // the sync job has finished
        // Reopened so the test can query the store and the next sync starts with it open.
        store.open(app);
    }

    /** Lets synchronizeASAP's 3 s delay pass and waits for the job it starts, which leaves the store open. */
    private void awaitDelayedJob() throws InterruptedException {
        // The count is taken before idling, so only jobs started from here on are counted.
        int done = jobsDone();
        // Advances the main looper's clock by 3 s, so the delayed post runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SearchActivityTest.waitFor(() -> jobsDone() > done);
        // Exactly one more job: a second job would mean the request was started twice.
        assertEquals("the sync job did not finish", done + 1, jobsDone());
        assertTrue(store.isOpen());
        // Such a job then holds the sync lock for 15 s; ends that wait, so the next sync can start.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // The job is an inner class of ContribSync.
                if (frame.getClassName().startsWith(ContribSync.class.getName() + "$")) {
                    // Interrupts each thread with a frame in a ContribSync inner class. break
                    // stops after the first matching frame, so each thread is interrupted once.
                    t.getKey().interrupt();
                    break;
                }
            }
        }
    }

    private static int jobsDone() {
        int done = 0;
        // ShadowLog keeps every log line of the test, so each finished job adds one "sync done"
        // line under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NGHS_DICO")) {
            if (item.msg.startsWith("sync done")) {
                done++;
            }
        }
        return done;
    }

    private int status(int dicId, String key) {
        // Column 4 is read as the entry's status. The tests treat 0 as committed, and a missing
        // row fails the assertion instead of returning a value.
        Cursor c = store.queryEntry(dicId, key);
        try {
            assertTrue(key + " is stored", c.moveToFirst());
            return c.getInt(4);
        } finally {
            c.close();
        }
    }

    private Dictionary installFrench() {
        TestDictionaries.french(dics);
        // The refresh must follow the file write, or id 12 is not found.
        return DictionaryApp.refreshDictionaries(app).getDictionaryById(12);
    }

    /** Searches with contributions and HTML, as the search screen does; returns the entries. */
    private List<String> search(Dictionary d, String query) throws InterruptedException {
        final List<String> result = new ArrayList<>();
        // A one-element array lets the anonymous listener write a value that the enclosing method
        // reads.
        final CharSequence[] html = {null};
        d.search(query, new Dictionary.SearchListener() {
            public void onSearchStarted(Dictionary dictionary) {
            }

            public void onEntry(Dictionary dictionary, String word, String definition, String origin) {
                result.add(word + "|" + definition + "|" + origin);
            }

            public void onSearchFinished(Dictionary dictionary, boolean ok, CharSequence s) {
                html[0] = s;
            }
        }, true, true);
        SearchActivityTest.waitFor(() -> html[0] != null); // the search has finished
        // Kept as Spanned so tests can look up the link spans of the last search.
        this.html = (Spanned) html[0];
        return result;
    }

    @Test
    public void aSavedContributionIsSentAndCommitted() throws Exception {
        store.addPendingEntry(12, "Chat", "a cat, informally", true);
        sync();
        // Saved as "Chat" but found under "chat", with status 0 after the sync.
        assertEquals(0, status(12, "chat"));
        assertNotNull(ContribSyncHolder.getInstance().getUuid());
        // The server's status code is the user's count of public contributions.
        assertEquals(1, Settings.getNfCount(app));
    }

    @Test
    public void anotherUsersPublicNoteShowsInSearchWithItsAuthorAndAReportLink() throws Exception {
        store.addPendingEntry(12, "chat", "a cat, informally", true);
        sync();
        newDevice(); // nobody signed in: another user
        Dictionary french = installFrench();
        sync();

        // The other user's note follows the dictionary entry, with the contributor name from setUp
        // as its origin.
        assertEquals(Arrays.asList(MAIN_ENTRY, "chat|a cat, informally|alice"), search(french, "chat"));
        URLSpan[] links = html.getSpans(0, html.length(), URLSpan.class);
        // The report link is the last span in the HTML.
        assertEquals("rep:1", links[links.length - 1].getURL());
    }

    @Test
    public void aRemovalReachesTheServerAndTheDictionary() throws Exception {
        Dictionary french = installFrench();
        store.addPendingEntry(12, "chat", "a cat, informally", true);
        sync();
        // Only its own entry: no copy from the server's user notes, and so no report link.
        assertEquals(Arrays.asList(MAIN_ENTRY, "chat|a cat, informally|::la"), search(french, "chat"));
        for (URLSpan link : html.getSpans(0, html.length(), URLSpan.class)) {
            assertFalse(link.getURL().startsWith("rep:"));
        }

        store.removeEntry(12, "chat");
        sync();
        // -1 means the store no longer has the row.
        assertEquals(-1, store.findEntryId(12, "chat"));
        assertEquals(Arrays.asList(MAIN_ENTRY), search(french, "chat"));
        // The public contribution count drops back to 0 once the removal syncs.
        assertEquals(0, Settings.getNfCount(app));
    }

    @Test
    public void bookmarksReachAnotherDeviceOfTheSameUserOnly() throws Exception {
        SignInService.offerAccount(new SignInService.Account("carol@example.com", "token-of-carol"));
        SignInService.signIn();
        Dictionary french = installFrench();
        // The editor opens on dictionary 12's "chat". Saving starts the delayed sync that
        // awaitDelayedJob waits for.
        ContribEditor editor = Robolectric.buildActivity(ContribEditor.class,
                new Intent(app, ContribEditor.class).putExtra("dicid", 12).putExtra("word", "chat")).setup().get();
        ((EditText) editor.findViewById(ViewIds.contrib_text)).setText("a cat, informally");
        editor.findViewById(ViewIds.contrib_save).performClick();
        awaitDelayedJob();
        // The store stays open for the search screen after the sync.
        assertEquals(Arrays.asList(MAIN_ENTRY, "chat|a cat, informally|::la"), search(french, "chat"));

        BookmarkStore bookmarks = new BookmarkStore(app);
        bookmarks.addEntry("bm", french.getInfo(), "chapeau"); // stores it under 988 and asks for a sync
        awaitDelayedJob();
        bookmarks.close();
        // The bookmark row is keyed by list name and dictionary id, and is committed.
        assertEquals(0, status(988, "bm-12"));
        String firstUuid = ContribSyncHolder.getInstance().getUuid();

        newDevice();
        // The bookmark database is dropped too, so the bookmark can only come back from the
        // server.
        app.deleteDatabase("bookmarks");
        sync();
        // A fresh store gets a new identifier on its first sync.
        assertNotEquals(firstUuid, ContribSyncHolder.getInstance().getUuid());
        assertTrue(new BookmarkStore(app).isBookmarked("bm", 12, "chapeau"));

        SignInService.signOut(); // someone else
        newDevice();
        sync();
        // A device of a different user does not receive the bookmark row.
        assertEquals(-1, store.findEntryId(988, "bm-12"));
    }

    @Test
    public void theSearchScreenComingToTheFrontFetchesAnotherUsersNewNote() throws Exception {
        installFrench();
        store.addPendingEntry(12, "chat", "a cat, informally", true);
        sync();
        newDevice(); // another user, whose next routine sync is due

        // Building the screen starts the delayed sync by itself.
        Search screen = Robolectric.buildActivity(Search.class).setup().get();
        awaitDelayedJob();
        String results = SearchActivityTest.search(screen, "chat");
        assertTrue(results, results.contains("a cat, informally"));
    }

    @Test
    public void aSyncIsSkippedWhenNothingCallsForIt() throws Exception {
        // The first sync sends the entry. A second request with nothing new never reaches the
        // server and leaves the store open; the 300 ms sleep gives a job time to run if one had
        // started.
        store.addPendingEntry(12, "chat", "a cat, informally", false);
        sync();
        ContribSyncHolder.getInstance().requestSync(app);
        Thread.sleep(300);
        assertTrue(store.isOpen());
        assertEquals(1, server.getSyncCount());

        store.addPendingEntry(12, "chien", "a dog", false);
        sync();
        // A new pending entry makes the next request reach the server.
        assertEquals(2, server.getSyncCount());
    }

    @Test
    public void aMalformedResponseCommitsNothing() throws Exception {
        server.stop();
        server = null;
        // Port 0 takes any free port. This server is only used to build answers.
        final ContribServer backing = new ContribServer(0, 100, null);
        // Listens on the port the app syncs to and passes on truncated answers.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        cut.createContext("/sync", ex -> {
            byte[] answer = backing.answer(ex.getRequestBody().readAllBytes());
            // Without the last 9 bytes (the closing marker, the empty user notes and the status
            // notes' last byte), the status notes are cut short.
            ex.sendResponseHeaders(200, answer.length - 9);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer, 0, answer.length - 9);
            }
        });
        cut.start();
        try {
            store.addPendingEntry(12, "chat", "a cat, informally", false);
            ContribSyncHolder.getInstance().requestSync(app);
            ShadowLog.LogItem[] failure = new ShadowLog.LogItem[1];
            // Polls the log for the failure line under the sync tag and keeps it, with its
            // throwable.
            SearchActivityTest.waitFor(() -> {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NGHS_DICO")) {
                    if ("tregr".equals(item.msg)) {
                        failure[0] = item;
                    }
                }
                return failure[0] != null;
            }); // the sync job has failed
            assertNotNull("the sync job did not fail", failure[0]);
            // The truncated body ends the read early.
            assertTrue(failure[0].throwable instanceof EOFException);
        } finally {
            cut.stop(0);
            backing.stop();
        }
        assertEquals(61457, status(12, "chat")); // sent, not committed
        // The failed response leaves neither an identifier nor a revision behind.
        assertNull(ContribSyncHolder.getInstance().getUuid());
        assertNull(ContribSyncHolder.getInstance().getLastRevision());

        // The next pass sends it again.
        server = new ContribServer(8765, 100, null);
        sync();
        // The resend commits the entry.
        assertEquals(0, status(12, "chat"));
    }
}
