/*
 * Ordered list of DictionaryInfo entries with a title, a language and a slot id, as
 * DictionaryCatalog builds it. commonLanguage works out one language shared by all entries from
 * their source and target languages.
 */
package app.dictionary2;

import java.util.Vector;

import app.text.ObjectUtils;
import app.text.StringUtils;

public final class EntryGroup {
    private String language;
    private int dictId;
    private final Vector entries;
    private String title;

    public EntryGroup() {
        this(4);
    }

    public void addEntry(DictionaryInfo item) {
        this.entries.add(item);
    }

    public final void clear() {
        this.entries.clear();
    }

    /**
     * Finds a language that every entry has as its source or target. The first entry's pair seeds
     * two candidates, and each later entry with any language drops a candidate it lacks; if both
     * drop, the result is null. Example: fr→en then en→de keeps only "en". If two different
     * candidates survive, de→en and en→de for instance, the one that is not "en" wins ("de").
     * Otherwise the one that is not "fr" wins when either is "fr", and null is returned when
     * neither is.
     */
    public String commonLanguage() {
        int size = this.entries.size();
        if (size == 0) {
            return null;
        }
        String fromCandidate = ((DictionaryInfo) this.entries.get(0)).getLangFrom();
        String toCandidate = ((DictionaryInfo) this.entries.get(0)).getLangTo();
        if (size == 1) {
            if (ObjectUtils.equalsNullSafe(fromCandidate, toCandidate)) {
                return fromCandidate;
            }
            return null;
        }
        for (int i = 1; i < size; i++) {
            String from = ((DictionaryInfo) this.entries.get(i)).getLangFrom();
            String to = ((DictionaryInfo) this.entries.get(i)).getLangTo();
            // Entries with no language at all do not eliminate candidates.
            if (!StringUtils.isEmpty(from) || !StringUtils.isEmpty(to)) {
                if (!(ObjectUtils.equalsNullSafe(fromCandidate, from) || ObjectUtils.equalsNullSafe(fromCandidate, to))) {
                    fromCandidate = null;
                }
                if (!(ObjectUtils.equalsNullSafe(toCandidate, from) || ObjectUtils.equalsNullSafe(toCandidate, to))) {
                    toCandidate = null;
                }
                if (fromCandidate == null && toCandidate == null) {
                    return null;
                }
            }
        }
        if (ObjectUtils.equalsNullSafe(fromCandidate, toCandidate)) {
            return fromCandidate;
        }
        if (fromCandidate != null && toCandidate != null) {
            if (ObjectUtils.equalsNullSafe(fromCandidate, "en") || ObjectUtils.equalsNullSafe(toCandidate, "en")) {
                if (!ObjectUtils.equalsNullSafe(fromCandidate, "en")) {
                    return fromCandidate;
                }
            } else if (ObjectUtils.equalsNullSafe(fromCandidate, "fr") || ObjectUtils.equalsNullSafe(toCandidate, "fr")) {
                if (!ObjectUtils.equalsNullSafe(fromCandidate, "fr")) {
                    return fromCandidate;
                }
            } else {
                return null;
            }
            return toCandidate;
        } else if (fromCandidate != null) {
            return fromCandidate;
        } else {
            return toCandidate;
        }
    }

    public DictionaryInfo getEntry(int index) {
        return (DictionaryInfo) this.entries.get(index);
    }

    public final int size() {
        return this.entries.size();
    }

    public final String getLanguage() {
        return this.language;
    }

    public final String getTitle() {
        return this.title;
    }

    public void removeEntry(DictionaryInfo item) {
        this.entries.remove(item);
    }

    public void setDictId(int dictId) {
        this.dictId = dictId;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public EntryGroup(int cap) {
        this.entries = new Vector(cap);
    }

    /**
     * Keeps the given Vector itself, so changes made through the group or through the caller's
     * reference are seen by both.
     */
    public EntryGroup(String title, Vector entries) {
        this.title = title;
        this.entries = entries;
    }
}
