/*
 * Checks start-up under Robolectric: the application object is the app's own subclass, start-up
 * created two notification channels and opened the contribution store, and a dictionary refresh
 * finds a test dictionary in a custom folder named in preferences. The folder and the preferences
 * are written before refreshDictionaries, because that call is what reads them.
 */
package fr.torralio.android.dictionnaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.TestDictionaries;
import app.dictionary2.DictionaryManager;
import app.search.DictionaryApp;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void startsThroughItsOwnClassAndFindsADictionaryInTheFolderItScans() {
        // The cast only succeeds if Robolectric built the app's own Application subclass.
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Start-up made the channels and opened the contribution store.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("ncuip"));
        assertNotNull(nm.getNotificationChannel("npaip"));
        assertTrue(ContribSyncHolder.getStore().isOpen());

        File dir = new File(app.getFilesDir(), "mydics");
        TestDictionaries.french(dir);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("use_custom_dic_path", true)
                .putString("custom_dic_path", dir.getPath()).commit();

        // The refresh returns the manager, which is then looked up by id. The French test
        // dictionary carries id 12, and its directory path shows it came from the folder written
        // here.
        DictionaryManager manager = DictionaryApp.refreshDictionaries(app);
        assertEquals("Français-Anglais", manager.getDictionaryById(12).getName());
        assertEquals(dir.getAbsolutePath(), manager.getDictionaryById(12).getInfo().getDirPath());
    }
}
