package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import app.auth.TokenStore;
import app.dictionary.PendingContribDb;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryManager;
import app.dictionary2.ManagerHolder;
import app.text.StringUtils;
import fr.torralio.android.dictionnaires.contribs.ContribSync;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The body of a contribution sync request, written with a DataOutputStream (README.md, "Stand-in
 * server", tells the layout): the device state, the installed dictionaries with their sync
 * revisions, and up to 32 pending records.
 */
public class SyncRequest
{
    /** Version of the request layout; the server answers only the versions it knows. */
    static final int VERSION = 4;

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private long[] recordIds = null;
    private String userToken = "";

    /**
     * Fills the request. Each pending record is marked sent (61457) as it is added, so the
     * response's statuses only apply to rows sent here. False when no request can be built.
     */
    public boolean buildSyncPayload(Context ctx, ContribSync sync)
    {
        PendingContribDb store = sync.getStore();
        if (!store.isOpen())
            return false;
        try
        {
            userToken = StringUtils.nullToEmpty(TokenStore.getInstance().getIdToken());
            DataOutputStream out = new DataOutputStream(data);
            out.writeInt(VERSION);
            writeString(out, sync.getUuid());
            writeString(out, sync.getGlobalRevision());
            writeString(out, sync.getLastRevision());
            writeString(out, sync.getLastSyncUser());
            writeString(out, userToken);
            writeString(out, PreferenceManager.getDefaultSharedPreferences(ctx).getString("contrib_name", ""));
            out.writeInt(sync.getFlags());

            // Read-only dictionaries are left out: their sync revision cannot move, so the server
            // would send them the same notes on every pass.
            ByteArrayOutputStream dics = new ByteArrayOutputStream();
            DataOutputStream dicsOut = new DataOutputStream(dics);
            int dicCount = 0;
            DictionaryManager manager = ManagerHolder.getManager();
            for (int i = 0; manager != null && i < manager.getCount(); i++)
            {
                Dictionary d = manager.getDictionary(i);
                if (d.isReadOnly())
                    continue;
                dicsOut.writeInt(d.getInfo().getId());
                dicsOut.writeLong(d.getInfo().getTimestamp());
                dicCount++;
            }
            out.writeInt(dicCount);
            out.write(dics.toByteArray());

            // Columns: _id, entry, dicid, public, status, text, date.
            Cursor cursor = store.queryPendingRequests();
            try
            {
                long[] ids = new long[cursor.getCount()];
                out.writeInt(ids.length);
                int r = 0;
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    out.writeInt(cursor.getInt(2));
                    writeString(out, cursor.getString(1));
                    writeString(out, cursor.getString(5));
                    out.writeBoolean(cursor.getInt(3) != 0);
                    ids[r] = cursor.getLong(0);
                    store.setStatus(ids[r++], 61457, false);
                }
                recordIds = ids.length > 0 ? ids : null;
            }
            finally
            {
                cursor.close();
            }
            out.flush();
            return true;
        }
        catch (Exception e)
        {
            Log.d("NGHS_DICO", "sreq", e);
            return false;
        }
    }

    /** A string is its UTF-8 byte count (int) and the bytes; null is written as "". */
    static void writeString(DataOutputStream out, String s) throws IOException
    {
        byte[] b = StringUtils.nullToEmpty(s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    public byte[] getData()
    {
        return data.toByteArray();
    }

    public int getDataLength()
    {
        return data.size();
    }

    /** The ids of the records sent, in the order of the response's statuses; null when none. */
    public long[] getRecordIds()
    {
        return recordIds;
    }

    /** The token sent for the signed-in user, "" when nobody is signed in. */
    public String getUserToken()
    {
        return userToken;
    }
}
