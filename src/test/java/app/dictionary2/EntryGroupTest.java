/*
 * Builds an EntryGroup from from/to language pairs and checks which single language commonLanguage
 * reports, or null when the entries share none it picks.
 */
package app.dictionary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EntryGroupTest {
    private static String common(String... langs) {
        EntryGroup group = new EntryGroup();
        // Arguments are read two at a time as langFrom then langTo, so an odd count fails with an
        // index error.
        for (int i = 0; i < langs.length; i += 2) {
            DictionaryInfo info = new DictionaryInfo();
            info.setLangFrom(langs[i]);
            info.setLangTo(langs[i + 1]);
            group.addEntry(info);
        }
        return group.commonLanguage();
    }

    @Test
    public void commonLanguagePrefersTheLanguageOtherThanEnglishThenFrench() {
        assertEquals("fr", common("fr", "fr"));
        assertNull(common("fr", "en"));
        assertEquals("de", common("en", "de", "de", "en"));
        assertEquals("de", common("fr", "de", "de", "fr"));
        assertNull(common("de", "it", "it", "de"));
        // Entries without languages are ignored; a mismatch drops a candidate.
        assertEquals("fr", common("fr", "en", "", "", "de", "fr"));
        assertNull(common("fr", "en", "de", "it"));
    }
}
