package app.sync;

import android.content.Context;

import fr.torralio.android.dictionnaires.contribs.ContribSync;

// SKELETON (helper "sync")
public class SyncRequest {
    public boolean buildSyncPayload(Context ctx, ContribSync cs) {
        return false;
    }

    public byte[] getData() {
        return null;
    }

    public int getDataLength() {
        return 0;
    }

    public long[] getRecordIds() {
        return null;
    }

    public String getUserToken() {
        return null;
    }
}
