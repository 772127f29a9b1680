/*
 * Exercises the DictionaryManager that ManagerHolder shares across tests: installing a generated
 * dictionary file with catalog info, pairing dictionaries of reversed languages, and removing one
 * along with its side files. Each test rescans in setUp, and install puts its file where
 * getDictionaryPath says, so a later refresh finds it.
 */
package app.dictionary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestDictionaries;

@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerTest {
    private DictionaryManager manager;

    @Before
    public void setUp() {
        manager = ManagerHolder.getOrCreateManager(RuntimeEnvironment.getApplication());
        // The holder keeps its manager, and what it found, across tests: scan this test's folders.
        manager.refresh();
    }

    /** Installs a downloaded file where the manager puts it, with the catalog's info. */
    private Dictionary install(int id, String name, String from, String to) {
        DictionaryInfo info = new DictionaryInfo();
        info.setId(id);
        info.setName(name);
        info.setLangFrom(from);
        info.setLangTo(to);
        // Two URLs, one with weight 2 and one added plainly, so the rescan can be checked for
        // keeping both in order.
        info.getUrls().addWeighted("http://localhost/" + id, 2);
        info.getUrls().addItem("http://localhost/m" + id);
        File file = new File(manager.getDictionaryPath(info));
        // The file is created with the id, a placeholder name, empty languages, the cookie k1 and
        // one entry, so name and languages can only come from info through addDictionary.
        TestDictionaries.create(file.getParentFile(), file.getName(), id, "download", "", "", "k1", "a", "b");
        manager.addDictionary(info, file.getPath());
        return manager.getDictionaryById(id);
    }

    @Test
    public void addDictionaryWritesTheCatalogInfoIntoTheFileAScanFindsAgain() {
        Dictionary added = install(12, "Français-Anglais", "fr", "en");
        // The cookie comes from the file, since info never set one.
        assertEquals("k1", added.getInfo().getCookie());
        assertEquals(3, added.getInfo().getVersion());

        manager.refresh();
        DictionaryInfo info = manager.getDictionaryById(12).getInfo();
        assertEquals("Français-Anglais", info.getName());
        assertEquals("fr", info.getLangFrom());
        // After the rescan the URLs come back as plain strings in the order they were added.
        assertEquals(Arrays.asList("http://localhost/12", "http://localhost/m12"), new ArrayList<Object>(info.getUrls()));
    }

    @Test
    public void findMatchingDictionaryGivesTheReverseLanguages() {
        Dictionary fr = install(12, "Français-Anglais", "fr", "en");
        Dictionary en = install(13, "English-French", "en", "fr");
        Dictionary same = install(14, "English", "en", "en");
        assertSame(en, manager.findMatchingDictionary(fr));
        assertSame(fr, manager.findMatchingDictionary(en));
        // The en-en dictionary is its own reverse yet is not paired with itself.
        assertNull(manager.findMatchingDictionary(same));
    }

    @Test
    public void removeDictionaryDeletesTheFilesAndTheNameStaysCachedUntilRefresh() throws Exception {
        String path = install(12, "Français-Anglais", "fr", "en").getPath();
        assertEquals("Français-Anglais", ManagerHolder.getDictionaryName(12));
        assertEquals("?", ManagerHolder.getDictionaryName(99));
        File journal = new File(path + "-journal");
        // An empty journal file is made so the removal can be seen to delete the database's side
        // files too.
        journal.createNewFile();

        manager.removeDictionary(manager.indexOfDictionaryId(12));
        assertFalse(new File(path).exists());
        assertFalse(journal.exists());
        assertFalse(new File(path + "-wal").exists());
        assertNull(manager.getDictionaryById(12));
        // removeDictionary leaves the name cache as it was; only refresh clears it.
        assertEquals("Français-Anglais", ManagerHolder.getDictionaryName(12));
        manager.refresh();
        assertEquals("?", ManagerHolder.getDictionaryName(12));
    }
}
