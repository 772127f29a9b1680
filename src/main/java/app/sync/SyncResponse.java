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
     * A note. Status notes: id is the dictionary id, key, text and isPublic. User notes: id is the
     * dictionary id, flags the note id, extra the author, text the definition or the removal
     * marker, timestamp the note's revision.
     */
    public static class Entry
    {
        public int id;
        public String key;
        public String text;
        public String extra;
        public long timestamp;
        public int flags;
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
    private String statusMessage;
    private String statusDetail;
    private int[] details = new int[0];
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
        statusMessage = readString(in);
        statusDetail = readString(in);
        int count = in.readInt();
        if (count < 0 || count > in.available() / 4)
            return false;
        details = new int[count];
        for (int i = 0; i < count; i++)
            details[i] = in.readInt();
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
            e.id = in.readInt();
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
            e.id = in.readInt();
            e.flags = in.readInt();
            e.key = readString(in);
            e.text = readString(in);
            e.extra = readString(in);
            e.timestamp = in.readLong();
            e.isPublic = true;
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
    public String getStatusMessage()
    {
        return statusMessage;
    }

    /** The user's id. */
    public String getStatusDetail()
    {
        return statusDetail;
    }

    public int getDetailCount()
    {
        return details.length;
    }

    /** The status of the index-th record sent, 0 once committed. */
    public int getDetailInt(int index)
    {
        return details[index];
    }

    /** Whether more updates wait on the server for another pass. */
    public boolean hasUpdates()
    {
        return more;
    }
}
