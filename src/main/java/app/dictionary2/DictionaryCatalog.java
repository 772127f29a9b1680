/*
 * Holds every known DictionaryInfo in one list and a separate list of EntryGroup slots indexed by
 * number. loadSlots and loadXml fill these from XML elements. addEntryAt places an entry in a slot
 * and creates a placeholder slot when none exists yet. The query methods scan the dictionary list
 * from last to first, so the groups they return list dictionaries in reverse catalog order.
 * removeUnusedEntries prunes obsolete, uninstalled entries from both lists.
 */
package app.dictionary2;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.text.StringUtils;
import app.text.XmlNodes;

public final class DictionaryCatalog {
    /**
     * All dictionaries, in the order they were added.
     */
    private final Vector dictionaries;
    /**
     * Groups indexed by slot number. setSlot may grow this list with null gaps, which
     * fillEmptySlots replaces.
     */
    private final Vector slots;

    public DictionaryCatalog() {
        this(16);
    }

    public void addSlot(EntryGroup group) {
        this.slots.add(group);
    }

    /**
     * Both "dic" and "obsdic" children become entries. Only "obsdic" ones are marked obsolete,
     * which is what removeUnusedEntries later looks for.
     */
    public void loadXml(Element root) {
        Node child = root.getFirstChild();
        while (child != null) {
            // Text and comment nodes are skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) child;
                if (elem.getTagName().equals("dic")) {
                    DictionaryInfo info = new DictionaryInfo();
                    // The entry is in the list before readFromXml receives this catalog.
                    addDictionary(info);
                    info.readFromXml(this, elem);
                } else if (elem.getTagName().equals("obsdic")) {
                    DictionaryInfo info = new DictionaryInfo();
                    addDictionary(info);
                    info.readFromXml(this, elem);
                    info.setObsolete(true);
                }
            }
            child = XmlNodes.nextSibling(child);
        }
    }

    public void addEntryAt(int slot, DictionaryInfo entry) {
        // An unknown slot, past the end or a null gap, gets a placeholder titled "?" with an empty
        // language.
        if (slot >= this.slots.size() || this.slots.get(slot) == null) {
            setSlot(slot, "?", "");
        }
        ((EntryGroup) this.slots.get(slot)).addEntry(entry);
    }

    public void addDictionary(DictionaryInfo entry) {
        this.dictionaries.add(entry);
    }

    /**
     * Puts an empty untitled group in each null gap, so getSlot and removeFromSlots find a group
     * at every index.
     */
    public void fillEmptySlots() {
        int size = this.slots.size();
        for (int i = 0; i < size; i++) {
            if (this.slots.elementAt(i) == null) {
                this.slots.set(i, new EntryGroup());
            }
        }
    }

    public final EntryGroup getSlot(int n) {
        return (EntryGroup) this.slots.get(n);
    }

    public final int getSlotCount() {
        return this.slots.size();
    }

    public Vector getDictionaries() {
        return this.dictionaries;
    }

    /**
     * Returns the first match in catalog order, or null.
     */
    public DictionaryInfo findById(int id) {
        Iterator it = this.dictionaries.iterator();
        while (it.hasNext()) {
            DictionaryInfo info = (DictionaryInfo) it.next();
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Collects installed dictionaries only.
     */
    public EntryGroup getSearchableEntries() {
        EntryGroup ret = new EntryGroup(8);
        for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
            DictionaryInfo d = (DictionaryInfo) this.dictionaries.elementAt(i);
            if (d.isInstalled()) {
                ret.addEntry(d);
            }
        }
        return ret;
    }

    public int countSearchableEntries() {
        int ret = 0;
        for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
            if (((DictionaryInfo) this.dictionaries.elementAt(i)).isInstalled()) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Collects the entries that report an update available.
     */
    public EntryGroup getLocalEntries() {
        EntryGroup ret = new EntryGroup(8);
        for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
            DictionaryInfo d = (DictionaryInfo) this.dictionaries.elementAt(i);
            if (d.isUpdateAvailable()) {
                ret.addEntry(d);
            }
        }
        return ret;
    }

    public int countLocalEntries() {
        int ret = 0;
        for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
            if (((DictionaryInfo) this.dictionaries.elementAt(i)).isUpdateAvailable()) {
                ret++;
            }
        }
        return ret;
    }

    public boolean hasSearchableEntries() {
        for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
            if (((DictionaryInfo) this.dictionaries.elementAt(i)).isInstalled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates backwards so that removing index i does not shift the entries still to be visited.
     */
    public void removeUnusedEntries() {
        for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
            DictionaryInfo entry = (DictionaryInfo) this.dictionaries.elementAt(i);
            // Drops obsolete entries that are not installed, detaching them from every slot first.
            if (!entry.isInstalled() && entry.isObsolete()) {
                removeFromSlots(entry);
                this.dictionaries.remove(i);
            }
        }
    }

    /**
     * Expects every slot to hold a group; fillEmptySlots supplies one for any gap left by setSlot.
     */
    public void removeFromSlots(DictionaryInfo entry) {
        int size = this.slots.size();
        for (int i = 0; i < size; i++) {
            ((EntryGroup) this.slots.elementAt(i)).removeEntry(entry);
        }
    }

    /**
     * Clears entries first, so an empty or null filter leaves it empty. Matching is a
     * case-insensitive substring test in the default locale: "Eng" matches "English-French".
     */
    public void filterByName(EntryGroup entries, String filter) {
        Locale defLocale = Locale.getDefault();
        entries.clear();
        if (!StringUtils.isEmpty(filter)) {
            filter = filter.toLowerCase(defLocale);
            for (int i = this.dictionaries.size() - 1; i >= 0; i--) {
                DictionaryInfo info = (DictionaryInfo) this.dictionaries.elementAt(i);
                if (info.getName().toLowerCase(defLocale).contains(filter)) {
                    entries.addEntry(info);
                }
            }
        }
    }

    /**
     * Each element child becomes a slot. Its "id" attribute gives the index and is parsed as an
     * int, so a non-numeric id throws NumberFormatException. Its text gives the title and its
     * "mainlg" attribute the language.
     */
    public void loadSlots(Element container) {
        Node child = container.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) child;
                setSlot(Integer.parseInt(elem.getAttribute("id")), XmlNodes.getText(child), elem.getAttribute("mainlg"));
            }
            child = XmlNodes.nextSibling(child);
        }
    }

    /**
     * An existing group is reused and keeps its entries. Example: with 2 slots, setSlot(5, ...)
     * grows the list to 6 and leaves indexes 2 to 4 null.
     */
    public void setSlot(int index, String title, String language) {
        if (index >= this.slots.size()) {
            this.slots.setSize(index + 1);
        }
        EntryGroup group = (EntryGroup) this.slots.get(index);
        if (group == null) {
            group = new EntryGroup();
        }
        group.setTitle(title);
        group.setDictId(index);
        group.setLanguage(language);
        this.slots.set(index, group);
    }

    /**
     * The dictionary list gets four times the slot capacity, so the default of 16 gives 64 and 16.
     */
    public DictionaryCatalog(int cap) {
        this.dictionaries = new Vector(cap * 4);
        this.slots = new Vector(cap);
    }
}
