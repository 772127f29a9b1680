/*
 * Stand-in for the app's contribution server, which cannot be had: a small program that answers
 * the app on this machine, keeping everything in memory. Not part of the app; the tests start it
 * in-process, README.md ("Stand-in server") gives the command and the encoding.
 *   POST /sync       contribution sync (app.sync.SyncRequest / SyncResponse)
 *   POST /report     report of a contributed note, ?nid=<note id>
 *   GET  /ack...     the push "ack" ping
 *   GET  /font.gz    the alternate font: gzip of the font file given on the command line
 */
package contribserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class ContribServer {
    static final int VERSION = 4;
    static final int MAGIC = 0x44494353;
    static final String REMOVED = "<!--DICC:RMTAG-->";
    /** Bookmarks: kept for the user's own devices only. */
    static final int PRIVATE_DIC = 988;

    /** One contribution: what a user wrote for a key of a dictionary. */
    static class Note {
        int id;
        String user;
        int dicId;
        String key;
        String text;
        String author;
        boolean isPublic;
        /** Once public, other users get its changes (a removal, or its becoming private). */
        boolean shared;
        long revision;
    }

    private final HttpServer http;
    private final int pageSize;
    private final byte[] font;
    private final List<Note> notes = new ArrayList<>();
    private final List<Integer> reports = new ArrayList<>();
    private long revision = 0;
    private int nextNoteId = 1;
    private int syncCount = 0;

    /**
     * Listens on 127.0.0.1:port. User notes go out at most pageSize per answer (more -> hasUpdates).
     * fontFile may be null (no /font.gz then).
     */
    public ContribServer(int port, int pageSize, File fontFile) throws IOException {
        this.pageSize = pageSize;
        this.font = fontFile == null ? null : gzip(Files.readAllBytes(fontFile.toPath()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int getSyncCount() {
        return syncCount;
    }

    public synchronized List<Integer> getReports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        byte[] answer = new byte[0];
        try {
            if (path.equals("/sync")) {
                answer = answer(body);
            } else if (path.equals("/report") && query != null && query.startsWith("nid=")) {
                synchronized (this) {
                    reports.add(Integer.parseInt(query.substring(4)));
                }
            } else if (path.startsWith("/ack")) {
                // the push "ack" ping: answered, nothing kept
            } else if (path.equals("/font.gz") && font != null) {
                answer = font;
                ex.getResponseHeaders().set("Content-Type", "application/gzip");
            } else {
                code = 404;
            }
        } catch (IOException | RuntimeException e) {
            code = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Answers one sync request (the bytes of a SyncRequest) with the bytes of a SyncResponse. */
    public synchronized byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        if (in.readInt() != VERSION)
            throw new IOException("unknown request version");
        String uuid = readString(in);
        readString(in); // global revision: the device's push token, unused here
        String lastRevision = readString(in);
        String lastUser = readString(in);
        String token = readString(in);
        String author = readString(in);
        in.readInt(); // flags
        int[] dicIds = new int[in.readInt()];
        long[] syncRevs = new long[dicIds.length];
        for (int i = 0; i < dicIds.length; i++) {
            dicIds[i] = in.readInt();
            syncRevs[i] = in.readLong();
        }
        int[] statuses = new int[in.readInt()];
        List<Note> received = new ArrayList<>();
        for (int i = 0; i < statuses.length; i++) {
            Note n = new Note();
            n.dicId = in.readInt();
            n.key = readString(in);
            n.text = readString(in);
            n.isPublic = in.readBoolean() && n.dicId != PRIVATE_DIC && !REMOVED.equals(n.text);
            received.add(n);
        }
        syncCount++;

        // A new device gets a uuid; a device nobody signed in on is a user of its own.
        if (uuid.isEmpty())
            uuid = UUID.randomUUID().toString();
        String user = token.isEmpty() ? "d-" + uuid : "u-" + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8));
        // The last revision only counts for the user it was reached as.
        long since = 0;
        if (token.equals(lastUser) && !lastRevision.isEmpty())
            since = Long.parseLong(lastRevision);

        for (Note r : received) {
            Note n = find(user, r.dicId, r.key);
            if (n == null) {
                n = r;
                n.id = nextNoteId++;
                n.user = user;
            }
            // Moved to the end with its new revision, so the list stays in revision order.
            notes.remove(n);
            notes.add(n);
            n.text = r.text;
            n.isPublic = r.isPublic;
            n.shared |= r.isPublic;
            n.author = author;
            n.revision = ++revision;
        }
        int publicCount = 0;
        for (Note n : notes)
            if (n.user.equals(user) && n.isPublic)
                publicCount++;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(MAGIC);
        out.writeInt(publicCount);
        writeString(out, uuid);
        writeString(out, user);
        out.writeInt(statuses.length);
        for (int status : statuses)
            out.writeInt(status);

        // User notes: other users' shared notes, by dictionary in the order asked, each dictionary's
        // in revision order. The user's own come back in the status notes.
        List<Note> page = new ArrayList<>();
        boolean more = false;
        for (int i = 0; i < dicIds.length; i++) {
            for (Note n : notes) {
                if (n.dicId == dicIds[i] && n.shared && !n.user.equals(user) && n.revision > syncRevs[i]) {
                    if (page.size() < pageSize)
                        page.add(n);
                    else
                        more = true;
                }
            }
        }
        out.writeBoolean(more);

        // Status notes: the user's own, from all of the user's devices.
        out.writeLong(revision);
        List<Note> own = new ArrayList<>();
        for (Note n : notes)
            if (n.user.equals(user) && n.revision > since)
                own.add(n);
        out.writeInt(own.size());
        for (Note n : own) {
            out.writeInt(n.dicId);
            writeString(out, n.key);
            writeString(out, n.text);
            out.writeBoolean(n.isPublic);
        }

        out.writeInt(page.size());
        for (Note n : page) {
            out.writeInt(n.dicId);
            out.writeInt(n.id);
            writeString(out, n.key);
            writeString(out, n.isPublic ? n.text : REMOVED);
            writeString(out, n.author);
            out.writeLong(n.revision);
        }
        out.writeInt(MAGIC);
        return bytes.toByteArray();
    }

    private Note find(String user, int dicId, String key) {
        for (Note n : notes)
            if (n.user.equals(user) && n.dicId == dicId && n.key.equals(key))
                return n;
        return null;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    /** Arguments: [font file] [port, default 8765]. */
    public static void main(String[] args) throws IOException {
        File fontFile = args.length > 0 ? new File(args[0]) : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new ContribServer(port, 100, fontFile);
        System.out.println("Contribution stand-in server on http://127.0.0.1:" + port + "/"
                + (fontFile == null ? " (no font)" : " serving " + fontFile + " at /font.gz"));
    }
}
