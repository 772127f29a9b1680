/*
 * Exercises the preference fragment of the settings screen: choosing a dictionary folder through
 * the file picker, downloading an alternative font from a local HTTP server, clearing bookmarks,
 * and signing in and out. setUp builds the Settings activity and takes its fragment from the
 * content frame. click performs a preference click and drains the main looper, so dialogs and
 * listeners have run before any assertion. A test that starts a server stores a way to stop it in
 * stopServer; tearDown runs that and signs out, so neither the port nor a signed-in account
 * carries over to the next test.
 */
package fr.torralio.android.dictionnaires;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.search.SearchActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import app.TestDictionaries;
import app.auth.TokenStore;
import app.dictionary2.BookmarkStore;
import app.dictionary2.DictionaryInfo;
import app.dictionary2.DictionaryManager;
import app.dictionary2.FontLoaderHolder;
import app.picker.DictionarySettingsFragment;
import app.res.StringIds;
import app.res.ViewIds;
import app.search.DictionaryApp;
import app.search.ProgressDialog2;
import contribserver.ContribServer;
import fr.torralio.android.paid.dictionnaires.Search;
import fr.torralio.android.view.FilePicker;
import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The download tests read this file's bytes from the host, so it must exist on the machine
     * running them.
     */
    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    private Application app;
    private Settings settings;
    private DictionarySettingsFragment fragment;
    /**
     * Stays null unless a test started a server.
     */
    private Runnable stopServer;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        // The loader outlives tests: let it see this test's (empty) files folder.
        FontLoaderHolder.getFontLoader(app).loadFont(app);
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The cast fails if the content frame holds any other fragment type.
        fragment = (DictionarySettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() {
        SignInService.signOut();
        if (stopServer != null) {
            stopServer.run();
        }
    }

    private Preference click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        // Idling runs the posted work, so a dialog opened by the click is already the latest
        // dialog when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    /** Checks the own-folder box, takes "Browse folders" in the chooser and gives the FilePicker's answer. */
    private SharedPreferences pickWithFilePicker(File folder) {
        click("use_custom_dic_path");
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser lists each storage folder and then two more rows. Index storageDirs is the
        // first row after the folders. With 1 storage folder, the list has 3 items and index 1
        // opens the picker.
        int storageDirs = DictionaryManager.getStorageDirs(app, false).size();
        assertEquals(storageDirs + 2, items.getCount());
        items.performItemClick(null, storageDirs, 0);
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FilePicker.class.getName(), started.getComponent().getClassName());
        // The picker returns the chosen folder as the ret_file extra.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("ret_file", folder.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so callers read what the fragment stored.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void aFolderChosenWithTheFilePickerHoldsTheDictionariesTheSearchScreenLists() {
        // Built before the folder is chosen, so the test can check that a resume picks up the
        // change.
        ActivityController<Search> search = Robolectric.buildActivity(Search.class).setup();
        File chosen = new File(app.getFilesDir(), "mine");
        chosen.mkdirs();
        SharedPreferences prefs = pickWithFilePicker(chosen);
        // The app stores a DictionariesNGHS subfolder of the chosen folder, not the folder itself.
        // Both the preference and the summary hold its absolute path.
        File dicDir = new File(chosen, "DictionariesNGHS");
        assertEquals(dicDir.getAbsolutePath(), prefs.getString("custom_dic_path", ""));
        assertEquals(dicDir.getAbsolutePath(), fragment.findPreference("custom_dic_path").getSummary());
        assertTrue(prefs.getBoolean("use_custom_dic_path", false));

        TestDictionaries.french(dicDir);
        // Pausing and resuming makes the screen reload its dictionary list from the new folder.
        search.pause().resume();
        Spinner dictionaries = search.get().findViewById(ViewIds.dictionarySpinner);
        DictionaryInfo listed = (DictionaryInfo) dictionaries.getSelectedItem();
        assertEquals("Français-Anglais", listed.getName());
        assertEquals(dicDir.getAbsolutePath(), listed.getDirPath());
    }

    @Test
    public void aFolderThatCannotBeWrittenIsRefused() {
        // The folder is never created, so it cannot be written.
        SharedPreferences prefs = pickWithFilePicker(new File(app.getFilesDir(), "missing"));
        assertEquals(app.getString(StringIds.folderNotWritable), ShadowToast.getTextOfLatestToast());
        // A refusal clears the path to an empty string, turns the checkbox off and disables the
        // path preference.
        assertEquals("", prefs.getString("custom_dic_path", null));
        assertFalse(prefs.getBoolean("use_custom_dic_path", true));
        assertFalse(fragment.findPreference("custom_dic_path").isEnabled());
    }

    /** Answers /font.gz on the server's port with the gzipped font, once allowed to send its body. */
    private void serveFontSlowly(CountDownLatch bodyAllowed) throws Exception {
        // The gzipped body is built in full first, because the response headers must carry its
        // exact length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Files.readAllBytes(FONT.toPath()));
        }
        byte[] body = bytes.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/font.gz", exchange -> {
            // The headers go out before the latch is awaited, so the client sees the download
            // start and then waits on the body.
            exchange.sendResponseHeaders(200, body.length);
            try {
                // If the latch is never counted down, the body is still sent once the 10 s wait
                // runs out.
                bodyAllowed.await(10, TimeUnit.SECONDS);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
        // stop(0) shuts the server down without waiting for open exchanges.
        stopServer = () -> server.stop(0);
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAltFontIsDownloadedAndTheSearchResultsUseIt() throws Exception {
        // This server answers on the same port that serveFontSlowly uses, so only one of the two
        // can run in a test.
        ContribServer server = new ContribServer(8765, 100, FONT);
        stopServer = server::stop;
        // An earlier, larger font file is replaced whole.
        File saved = new File(app.getFilesDir(), "alt_font.ttf");
        // The old file is 100 bytes longer than the font. A write that only overwrote the start
        // would leave a tail and fail the byte comparison below.
        Files.write(saved.toPath(), new byte[(int) FONT.length() + 100]);
        CheckBoxPreference box = (CheckBoxPreference) click("use_alt_font");
        // The progress dialog being latest but no longer showing marks the end of the download.
        waitFor(() -> latestDialog() instanceof ProgressDialog2 && !latestDialog().isShowing());
        assertTrue(FontLoaderHolder.getFontLoader(app).hasFont());
        assertArrayEquals(Files.readAllBytes(FONT.toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(box.isChecked());
        TextView results = Robolectric.buildActivity(Search.class).setup().get().findViewById(ViewIds.results);
        // assertSame: the search results use the loader's own Typeface object.
        assertSame(FontLoaderHolder.getFontLoader(app).getFont(), results.getTypeface());
    }

    @Test
    public void aCancelledFontDownloadStopsAndSaysSo() throws Exception {
        CountDownLatch bodyAllowed = new CountDownLatch(1);
        serveFontSlowly(bodyAllowed);
        CheckBoxPreference box = (CheckBoxPreference) click("use_alt_font");
        // Cancels only once the dialog is showing, while the server is still holding back the
        // body.
        waitFor(() -> latestDialog() instanceof ProgressDialog2 && latestDialog().isShowing());
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // After a cancel, the latest dialog is the notice.
        TextView notice = latestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(StringIds.downloadCancelled), notice.getText().toString());
        // Releasing the body lets the download thread reach its end. The toast shows it has
        // stopped, and only then are the checkbox, the font and the file checked.
        bodyAllowed.countDown();
        waitFor(() -> "Cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(box.isChecked());
        assertFalse(FontLoaderHolder.getFontLoader(app).hasFont());
        assertFalse(new File(app.getFilesDir(), "alt_font.ttf").exists());
    }

    @Test
    public void clearingBookmarksAfterConfirmationKeepsTheHistory() {
        File dir = new File(app.getFilesDir(), "dics");
        TestDictionaries.french(dir);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("use_custom_dic_path", true).putString("custom_dic_path", dir.getPath()).commit();
        // The refresh must see the folder before id 12 can be looked up.
        DictionaryInfo info = DictionaryApp.refreshDictionaries(app).getDictionaryById(12).getInfo();
        BookmarkStore store = new BookmarkStore(app);
        // One entry goes in the bookmark list and one in history, so clearing can be shown to
        // touch only the first.
        store.addEntry("bm", info, "chat");
        store.addEntry("hist", info, "chien");

        click("ena_bm_clr");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(store.isBookmarked("bm", 12, "chat"));
        Cursor history = store.getEntries("hist");
        assertEquals(1, history.getCount());
        history.close();
        store.close();
    }

    @Test
    public void signsInWithTheAccountTheServiceGivesAndSignsOut() {
        Preference connect = click("connect_gg");
        // With no account offered, the click leaves the user signed out.
        assertFalse(TokenStore.getInstance().isSignedIn());
        assertEquals(app.getString(StringIds.connectGoogle), connect.getTitle());

        // Sets the account that the next sign-in receives.
        SignInService.offerAccount(new SignInService.Account("ann@example.com", "token-1"));
        click("connect_gg");
        assertEquals(app.getString(StringIds.googleConnected), connect.getTitle());
        assertEquals("ann@example.com", connect.getSummary());
        assertEquals("token-1", TokenStore.getInstance().getIdToken());

        // Clicking while signed in asks for confirmation before signing out.
        click("connect_gg");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringIds.connectGoogle), connect.getTitle());
        assertNull(TokenStore.getInstance().getIdToken());
    }
}
