package app.sync;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

// SKELETON (helper "sync")
public class SyncResponse {
    public static class Entry {
        public int id;
        public String key;
        public String text;
        public String extra;
        public long timestamp;
        public int flags;
        public boolean isPublic;
    }

    public static class NoteIterator implements Iterable<Entry> {
        public long getTimestamp() {
            return 0;
        }

        @Override
        public Iterator<Entry> iterator() {
            return null;
        }
    }

    public boolean readStatus(InputStream in) throws IOException {
        return false;
    }

    public int getStatusCode() {
        return 0;
    }

    public String getStatusMessage() {
        return null;
    }

    public String getStatusDetail() {
        return null;
    }

    public int getDetailCount() {
        return 0;
    }

    public int getDetailInt(int index) {
        return 0;
    }

    public boolean hasUpdates() {
        return false;
    }

    public NoteIterator openStatusNotes() throws IOException {
        return null;
    }

    public NoteIterator openUserNotes() throws IOException {
        return null;
    }

    public boolean finishPublicSync() {
        return false;
    }

    public void close() {
    }
}
