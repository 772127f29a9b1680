/*
 * Feeds DictionaryCatalog small XML documents, a <cats> list to loadSlots and then a <dics> list
 * to loadXml. It checks the slots, the install-state lists, the pruning and the name filter built
 * from them. It also checks how one <dic> element's URLs and SDK-tagged warnings are read. The SDK
 * is pinned to 35 by @Config, so the warning filter sees a fixed level.
 */
package app.dictionary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DictionaryCatalogTest {
    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Slots are loaded before entries, and each <cat> inside an entry places it into the slot with
     * that number.
     */
    private static DictionaryCatalog load(String slots, String dics) throws Exception {
        DictionaryCatalog catalog = new DictionaryCatalog();
        catalog.loadSlots(parse("<cats>" + slots + "</cats>"));
        catalog.loadXml(parse("<dics>" + dics + "</dics>"));
        return catalog;
    }

    @Test
    public void loadsSlotsAndEntriesThenListsFiltersAndPrunes() throws Exception {
        DictionaryCatalog catalog = load("<cat id='0' mainlg='fr'>Français</cat>\n<cat id='2' mainlg='en'>English</cat>",
                "<dic id='12'><name>Français-Anglais</name><cat>0</cat><cat>2</cat></dic>\n<!-- old -->"
                        + "<obsdic id='13'><name>Vieil anglais</name><cat>2</cat></obsdic>"
                        + "<obsdic id='14'><name>Ancien</name><cat>4</cat></obsdic>"
                        + "<dic id='15'><name>Deutsch</name><cat>1</cat></dic>");
        catalog.fillEmptySlots();
        // Five slots: the highest number any <cat> names is 4, from obsolete entry 14, so slots 0
        // to 4 exist after fillEmptySlots, and slot 3, named by nothing, stays empty.
        assertEquals(5, catalog.getSlotCount());
        assertEquals("en", catalog.getSlot(2).getLanguage());
        assertEquals("English", catalog.getSlot(2).getTitle());
        // A slot the list leaves out, past the end or in a gap, gets a "?" placeholder.
        assertEquals("?", catalog.getSlot(1).getTitle());
        assertEquals("Deutsch", catalog.getSlot(1).getEntry(0).getName());
        assertEquals("?", catalog.getSlot(4).getTitle());
        assertEquals(0, catalog.getSlot(3).size());
        // Entry 12, listed in slots 0 and 2, is one shared object in both.
        assertSame(catalog.getSlot(0).getEntry(0), catalog.getSlot(2).getEntry(0));

        catalog.findById(12).setInstalledStatus(DictionaryInfo.InstallState.INSTALLED);
        catalog.findById(13).setInstalledStatus(DictionaryInfo.InstallState.UPDATE_AVAILABLE);
        // Installed 12 and update-available 13 are both searchable, but only 13 counts as local.
        assertEquals(2, catalog.countSearchableEntries());
        assertEquals("Vieil anglais", catalog.getSearchableEntries().getEntry(0).getName());
        assertEquals(1, catalog.countLocalEntries());
        assertSame(catalog.findById(13), catalog.getLocalEntries().getEntry(0));

        // Obsolete and not installed: gone from the list and from its slot; the rest stay.
        catalog.removeUnusedEntries();
        assertNull(catalog.findById(14));
        // Entry 13 is obsolete too but stays because it has an update available, leaving 12, 13
        // and 15.
        assertEquals(3, catalog.getDictionaries().size());
        assertEquals(0, catalog.getSlot(4).size());

        EntryGroup found = new EntryGroup();
        // The match ignores case, so ANGL finds Français-Anglais and Vieil anglais. The next call,
        // with an empty filter, leaves found empty, so each call replaces what the group held.
        catalog.filterByName(found, "ANGL");
        assertEquals(2, found.size());
        catalog.filterByName(found, "");
        assertEquals(0, found.size());
    }

    @Test
    public void readsUrlWeightsAndKeepsTheWarningsThatApplyToThisSdk() throws Exception {
        DictionaryInfo info = (DictionaryInfo) load("", "<dic id='12' version='4'>"
                + "<url prb='0'>http://localhost/a</url><url>http://localhost/b</url>"
                + "<warn id='and_+34_old'>W1</warn><warn id='and_-35_new'>W2</warn><warn id='all_hifont'>F</warn>"
                + "<warn id='and_=35_eq'>W3</warn><warn id='and_x_bad'>W4</warn><warn>W5</warn><warn id='and_all_any'>W6</warn>"
                + "</dic>").getDictionaries().get(0);
        assertEquals(4, info.getVersion());
        // getUrl gives the first URL listed, whatever its weight.
        assertEquals("http://localhost/a", info.getUrl());
        // A zero weight is never drawn while another URL weighs something; no prb weighs 1.
        assertEquals("http://localhost/b", info.getUrls().pollRandom());
        // At SDK 35 the "+34" and "=35" warnings and the "and_all" one are kept in order. The
        // "-35" one, the "x" one, the "all_" one and the warn without an id are dropped, and each
        // kept id keeps only its last part.
        assertEquals("W1\nW3\nW6", info.getWarnings());
        assertEquals("old;eq;any", info.getWarnIds());
    }
}
