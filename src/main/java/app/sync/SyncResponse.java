package app.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The answer to a SyncRequest, read in this order: readStatus, openStatusNotes, openUserNotes,
 * finishPublicSync, close (README.md, "Stand-in server", tells the layout). The whole body is read
 * first and each part is parsed whole when opened, so a malformed part fails before anything of it
 * is applied.
 */
public class SyncResponse
{
    /** First and last int of a response. */
    static final int MAGIC = 0x44494353;

    /**
     * A note. Status notes: dicId, key, text and isPublic. User notes: dicId, noteId, key, author,
     * text the definition or the removal marker, timestamp the note's revision.
     */
    public static class Entry
    {
        public int dicId;
        public String key;
        public String text;
        public String author;
        public long timestamp;
        public int noteId;
        public boolean isPublic;
    }

    public static class NoteIterator implements Iterable<Entry>
    {
        private final List<Entry> entries;
        private final long timestamp;

        NoteIterator(List<Entry> entries, long timestamp)
        {
            this.entries = entries;
            this.timestamp = timestamp;
        }

        /** For status notes, the server revision they run up to: the new last revision. */
        public long getTimestamp()
        {
            return timestamp;
        }

        @Override
        public Iterator<Entry> iterator()
        {
            return entries.iterator();
        }
    }

    private InputStream source;
    private DataInputStream in;
    private int statusCode;
    private String uuid;
    private String userId;
    private int[] recordStatuses = new int[0];
    private boolean more;

    /**
     * Reads the body and its status part. False when the body is not a sync response.
     */
    public boolean readStatus(InputStream is) throws IOException
    {
        source = is;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) > 0)
            body.write(buffer, 0, n);
        in = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
        if (body.size() < 4 || in.readInt() != MAGIC)
            return false;
        statusCode = in.readInt();
        uuid = readString(in);
        userId = readString(in);
        int count = in.readInt();
        if (count < 0 || count > in.available() / 4)
            return false;
        recordStatuses = new int[count];
        for (int i = 0; i < count; i++)
            recordStatuses[i] = in.readInt();
        more = in.readBoolean();
        return true;
    }

    /** The user's own committed entries since the last revision, from all of the user's devices. */
    public NoteIterator openStatusNotes() throws IOException
    {
        long revision = in.readLong();
        int count = in.readInt();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            Entry e = new Entry();
            e.dicId = in.readInt();
            e.key = readString(in);
            e.text = readString(in);
            e.isPublic = in.readBoolean();
            entries.add(e);
        }
        return new NoteIterator(entries, revision);
    }

    /** The public notes of all users newer than each dictionary's sync revision, by dictionary. */
    public NoteIterator openUserNotes() throws IOException
    {
        int count = in.readInt();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            Entry e = new Entry();
            e.dicId = in.readInt();
            e.noteId = in.readInt();
            e.key = readString(in);
            e.text = readString(in);
            e.author = readString(in);
            e.timestamp = in.readLong();
            entries.add(e);
        }
        return new NoteIterator(entries, 0);
    }

    /** True when the response ends with its closing marker and nothing after it. */
    public boolean finishPublicSync()
    {
        try
        {
            return in.readInt() == MAGIC && in.available() == 0;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public void close()
    {
        try
        {
            if (source != null)
                source.close();
        }
        catch (IOException e)
        {
            // nothing left to read
        }
    }

    /** A string is its UTF-8 byte count (int) and the bytes. */
    static String readString(DataInputStream in) throws IOException
    {
        int length = in.readInt();
        if (length < 0 || length > in.available())
            throw new IOException("bad string length " + length);
        byte[] b = new byte[length];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** The count of the user's public contributions. */
    public int getStatusCode()
    {
        return statusCode;
    }

    /** The device's uuid. */
    public String getUuid()
    {
        return uuid;
    }

    /** The user's id. */
    public String getUserId()
    {
        return userId;
    }

    public int getRecordStatusCount()
    {
        return recordStatuses.length;
    }

    /** The status of the index-th record sent, 0 once committed. */
    public int getRecordStatus(int index)
    {
        return recordStatuses[index];
    }

    /** Whether more updates wait on the server for another pass. */
    public boolean hasUpdates()
    {
        return more;
    }
}
