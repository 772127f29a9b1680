/*
 * Keeps the client side of contribution syncing: metadata in a pending-contribution store, a sync
 * timestamp in the default shared preferences, and a background job that posts local changes to
 * the sync server and applies the reply. Callers reach synchronize through requestSync or
 * synchronizeNow directly, or through synchronizeASAP, which goes via SyncHandler's three-second
 * delay. synchronize opens the store, skips the job when nothing calls for one, and queues
 * scheduleSync on the executor. Jobs run under a static lock, and the shared pending, synced and
 * closeWhenDone fields decide whether a queued job still runs and whether the store closes
 * afterwards. A successful reply is handled in order: status scripts, stored statuses and entries,
 * dictionary notes, then identifiers, metadata commit and the sync timestamp.
 */
package fr.torralio.android.dictionnaires.contribs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.auth.TokenStore;
import app.dictionary.PendingContribDb;
import app.dictionary.TokenHelper;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryManager;
import app.dictionary2.ManagerHolder;
import app.res.DrawableIds;
import app.res.StringIds;
import app.search.AdCreator;
import app.search.AppHelper;
import app.sync.SyncRequest;
import app.sync.SyncResponse;
import tasks.TaskExecutor;
import app.text.StringUtils;
import app.widget.CounterHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 *  Client-side state and logic for contribution sync
 */
public class ContribSync
{

    /**
     * Static, so jobs from any instance run one at a time; a job holds it for its whole run,
     * including the 15-second pause at the end.
     */
    private static final Object LOCK = new Object();
    private final SyncHandler handler;
    private final int flags;
    /**
     * Set to true when a job is queued, and afterwards set from the server's update flag after a
     * completed sync. A queued job that finds it false returns without contacting the server, so
     * jobs queued behind a finished sync are dropped.
     */
    private volatile boolean pending = false;
    /**
     * Read only at the end of a job: true closes the store, false makes the job sleep 15 seconds
     * while still holding the lock. requestSync, synchronizeNow and synchronize all overwrite it,
     * so the last writer before the job ends wins.
     */
    private volatile boolean closeWhenDone = false;
    private PendingContribDb store = null;
    /**
     * Becomes true only after a completed sync; until then synchronize never skips a job.
     */
    private boolean synced = false;
    /**
     * Carries a forced request across the handler delay; the next synchronize call consumes it.
     */
    private boolean forceSync = false;
    private TaskExecutor executor = new TaskExecutor();

    ContribSync()
    {
        AdCreator.isEnabled();
        // Bits 0 and 6 set, giving 65.
        this.flags = 1 | (1 << 6);
        handler = new SyncHandler(this);
    }

    /**
     * Synchronize, then close the store once the sync job is done
     *
     * @param context the caller's context
     */
    public void requestSync(Context context)
    {
        // synchronize clears this again if it has to open the store, so in that case the store
        // stays open after the job.
        closeWhenDone = true;
        synchronize(context, false);
    }

    /**
     * Schedule a synchronization attempt after a short delay period
     *
     * @param context current context
     * @param requested whether the sync must run even when nothing calls for it
     */
    public void synchronizeASAP(Context context, boolean requested)
    {
        Log.d("NGHS_DICO", "CM synchronizeASAP " + requested);
        if (requested)
            forceSync = true;
        // The handler waits three seconds and then calls synchronizeNow with requested false,
        // which is why the request is kept in forceSync.
        handler.scheduleSync(context);
    }

    /**
     * @return a collection of flags to control various options
     */
    public int getFlags()
    {
        return flags;
    }

    /**
     * Synchronize, keeping the store open after the sync job
     *
     * @param context the calling context
     * @param requested whether the sync must run even when nothing calls for it
     */
    public void synchronizeNow(Context context, boolean requested)
    {
        closeWhenDone = false;
        synchronize(context, requested);
    }

    /**
     * Opens the store if needed and starts a sync job unless nothing calls for one.
     */
    private void synchronize(Context ctx, boolean requested)
    {
        Log.d("NGHS_DICO", "CM synchronize " + requested);
        PendingContribDb store = getStore();
        if (!store.isOpen())
        {
            // A store opened here is left open after the job, which overrides any close request
            // from requestSync.
            closeWhenDone = false;
            store.open(ctx);
        }
        // The job is skipped only when every check agrees: not requested or forced, a sync already
        // completed, no job pending, no signed-in user, the last full sync less than five days
        // old, no last sync user recorded and no pending requests in the store. Any single one
        // failing leads to a sync.
        if (!requested && !forceSync && synced && !this.pending && !TokenStore.getInstance().isSignedIn()
                && !isSyncDue(ctx) && StringUtils.isNullOrEmpty(getLastSyncUser()) && !store.hasPendingRequests())
        {
            return;
        }
        // Cleared here so one forced request triggers only one job.
        forceSync = false;
        try
        {
            // Drops a waiting delayed message so the handler does not start a second job shortly
            // after this one.
            handler.cancelPending();
            scheduleSync(ctx);
        }
        catch (Exception e)
        {
            Log.d("NGHS_DICO", "nreg", e);
        }
    }

    /**
     * Record the global revision (user-agnostic)
     *
     * @param value the revision marker
     */
    void putGlobalRevision(String value)
    {
        putCmValue("gr", value);
    }

    /**
     * Note the last handled revision marker
     *
     * @param value the revision marker
     */
    private void putLastRevision(String value)
    {
        putCmValue("lrev", value);
    }

    /**
     * The time when last fully complete sync occurred
     *
     * @param ctx a context to get preferences
     */
    private static void markSyncedNow(Context ctx)
    {
        // Milliseconds since the epoch; isSyncDue measures elapsed time from this value.
        setSyncTimestamp(ctx, System.currentTimeMillis());
    }

    /**
     * To reverse the pending/synced state (e.g. after user change)
     *
     * @param ctx a context able to get a preference handle
     * @param value the timestamp to force; use 0 for not fully synced
     */
    private static void setSyncTimestamp(Context ctx, long value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putLong("uctwtm", value).apply();
    }

    /**
     * Tell what account was used to create the last uploaded data
     *
     * @param id the account's identifier to store in meta table
     */
    private void putLastSyncUser(String id)
    {
        putCmValue("lsu", id);
    }

    /**
     * Put the new server-assigned ID
     */
    private void putUuid(String value)
    {
        putCmValue("uuid", value);
    }

    /**
     * Affected user ID
     */
    private void putUserId(String value)
    {
        putCmValue("userid", value);
    }

    /**
     * Meta keys carry a cm_ prefix, so getLastRevision reads the key cm_lrev.
     */
    private String getCmValue(String name)
    {
        return getStore().getMeta("cm_" + name);
    }

    private void putCmValue(String name, String value)
    {
        getStore().setMeta("cm_" + name, value);
    }

    /**
     * Returns false on the first call and records the key, so every later call returns true,
     * across restarts too since the key lives in shared preferences.
     */
    public static boolean consumeCaseBugFlag(Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.contains("hfcntribcasebug"))
            return true;
        else
            prefs.edit().putBoolean("hfcntribcasebug", true).apply();
        return false;
    }

    private boolean isSyncDue(Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        long lastSyncTime = prefs.getLong("uctwtm", 0);
        // Five days is 432,000,000 ms. After resetSyncTimestamp the stored value is 0, so the
        // difference is the full current time and a sync is always due.
        return (System.currentTimeMillis() - lastSyncTime) > (5 * 24 * 60 * 60 * 1000);
    }

    public String getLastRevision()
    {
        return getCmValue("lrev");
    }

    public String getGlobalRevision()
    {
        return getCmValue("gr");
    }

    public String getLastSyncUser()
    {
        return getCmValue("lsu");
    }

    public String getUuid()
    {
        return getCmValue("uuid");
    }

    /**
     * Zero marks the client as not fully synced, making isSyncDue true on its next check.
     */
    public static void resetSyncTimestamp(Context ctx)
    {
        setSyncTimestamp(ctx, 0L);
    }

    public static void showNotification(Context context, String title, String text, String url)
    {
        String link = StringUtils.normalize(url);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        if (StringUtils.isNullOrEmpty(link) || link.startsWith("dic://"))
        {
            intent = new Intent(context, AppHelper.findSearchClass());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String[] parts = link.split("/");
            if (parts.length > 2)
            {
                try
                {
                    intent.putExtra("dicID", Integer.parseInt(parts[2]));
                }
                catch (Exception ex)
                {
                    //no panic
                }
            }
            if (parts.length > 3)
                intent.putExtra("keyword", parts[3]);
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "ncuip")
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Fixed id 2, so each call replaces the notification shown by the previous one.
        nm.notify(2, notificationBuilder.build());
    }

    /**
     * Created lazily and not opened here; synchronize opens it when needed.
     */
    public PendingContribDb getStore()
    {
        if (store == null)
            store = new PendingContribDb();
        return store;
    }

    private void commitStore()
    {
        getStore().saveMeta();
    }

    /**
     * Fire-and-forget GET on a new background thread. Reading the response code makes the request
     * complete; the result and every error are ignored.
     */
    public static void pingUrl(final String url)
    {
        try
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setUseCaches(false);
                        connection.connect();
                        connection.getResponseCode();
                    }
                    catch (Exception e)
                    {
                        //ping only
                    }
                }
            }).start();
        }
        catch (Exception e)
        {
            //no panic
        }
    }

    /**
     * Queues the sync job on the executor. The job ensures a global revision exists, posts the
     * payload built by SyncRequest, then handles the SyncResponse and decides whether to close the
     * store or pause.
     */
    private void scheduleSync(final Context context)
    {
        pending = true;
        // Held weakly so a queued job does not keep the context alive; the job ends if the context
        // has been collected.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                Log.d("NGHS_DICO", "waiting for sync start thread " + Process.myTid());
                try
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    synchronized (LOCK)
                    {
                        Log.d("NGHS_DICO", "sync start job " + Process.myTid());
                        Context ctx = contextRef.get();
                        if (ctx == null || pending == false)
                        {
                            Log.d("NGHS_DICO", "sync cancelled job " + Process.myTid());
                            return;
                        }
                        String globalRevision = getGlobalRevision();
                        // With no global revision, a token is fetched only when Google Play
                        // services are available. Without a token the value is ":?:" followed by
                        // 64 hex characters from two dashless UUIDs. It is stored so later syncs
                        // reuse it.
                        if (StringUtils.isNullOrEmpty(globalRevision))
                        {
                            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS)
                                globalRevision = TokenHelper.fetchToken();
                            if (StringUtils.isNullOrEmpty(globalRevision))
                                globalRevision = ":?:" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                            putGlobalRevision(globalRevision);
                        }

                        //build the request body
                        SyncRequest request = new SyncRequest();
                        SyncResponse response = new SyncResponse();

                        // A false result ends the job before any network call, with pending still
                        // true.
                        boolean done = request.buildSyncPayload(ctx, ContribSync.this);
                        if (!done)
                            return;

                        //make the request to server and commit to responses

                        String url = ctx.getString(StringIds.SYNC_URL) + "?q4";
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("POST");
                        // Connect and read timeouts are two minutes each.
                        connection.setConnectTimeout(2 * 60 * 1000);
                        connection.setReadTimeout(2 * 60 * 1000);
                        connection.setUseCaches(false);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setRequestProperty("Content-Length", Integer.toString(request.getDataLength()));
                        // Only the first getDataLength bytes of the buffer are sent, matching the
                        // Content-Length header.
                        connection.getOutputStream().write(request.getData(), 0, request.getDataLength());

                        // Only reported in the log below; false when the status read fails or the
                        // public sync does not finish.
                        boolean finished = true;
                        try
                        {
                            if (response.readStatus(connection.getInputStream()))
                            {
                                runScripts(ctx, response);

                                // Statuses and committed entries go into the pending store before
                                // user notes are written to dictionaries. If applyChanges throws,
                                // those store changes are already done but identifiers, commit and
                                // timestamp are skipped.
                                storeChanges(request, response);

                                applyChanges(response);

                                // When this is false the uuid, user id, metadata commit and
                                // timestamp are skipped, so isSyncDue keeps counting from the
                                // previous full sync.
                                finished = response.finishPublicSync();
                                if (finished)
                                {
                                    putUuid(response.getUuid());
                                    putUserId(response.getUserId());

                                    commitStore();

                                    markSyncedNow(ctx);

                                    // If the server reports more updates, pending stays true and
                                    // another sync is scheduled three seconds later; it still
                                    // waits for this job to release the lock.
                                    pending = response.hasUpdates();
                                    synced = true;

                                    if (pending)
                                        synchronizeASAP(ctx, false);
                                }
                            }
                            else
                                finished = false;
                        }
                        finally
                        {
                            // Closed even when handling the reply throws.
                            response.close();
                        }

                        Log.d("NGHS_DICO", "sync done thread " + Process.myTid() + " wc=" + closeWhenDone + " ps=" + finished + " ur=" + pending);

                        // The flag is cleared before closing so a later job keeps the store open
                        // unless asked again. Otherwise the 15-second sleep inside the lock spaces
                        // out consecutive jobs.
                        if (closeWhenDone)
                        {
                            closeWhenDone = false;
                            PendingContribDb store = getStore();
                            if (store != null)
                                store.close();
                        }
                        else
                            Thread.sleep(15 * 1000);
                    }
                    Log.d("NGHS_DICO", "job done " + Process.myTid());
                }
                catch (Exception e)
                {
                    // Any failure, including wrapped writer errors, is only logged; if it happens
                    // before the update flag is read, pending stays true.
                    Log.d("NGHS_DICO", "tregr", e);
                }
            }
        });
    }

    /**
     * Passes the reply's status code to CounterHolder; failures are logged so they never stop the
     * sync.
     */
    private void runScripts(Context ctx, SyncResponse response)
    {
        try
        {
            CounterHolder.getInstance(ctx).handleStatus(ctx, response.getStatusCode());
        }
        catch (Exception e)
        {
            Log.d("NGHS_DICO", "scr", e);
        }
    }

    /**
     * Writes the reply's user notes into local dictionaries. Consecutive notes with the same dicId
     * share one writer, and it is finished with true when the dicId changes or the notes end. Does
     * nothing when no DictionaryManager is available.
     */
    private void applyChanges(SyncResponse response) throws IOException
    {
        SyncResponse.NoteIterator notes = response.openUserNotes();
        int lastDicId = -1;
        DictionaryManager manager = ManagerHolder.getManager();
        if (manager != null)
        {
            Dictionary.DictionaryWriter writer = null;
            try
            {
                for (SyncResponse.Entry note : notes)
                {
                    if (note.dicId != lastDicId)
                    {
                        if (writer != null)
                        {
                            writer.finish(true);
                        }
                        writer = null;
                        //open new dico
                        Dictionary dictionary = manager.getDictionaryById(note.dicId);
                        // Missing or read-only dictionaries get no writer, so their notes are
                        // skipped until the dicId changes.
                        if (dictionary != null && !dictionary.isReadOnly())
                        {
                            writer = dictionary.newWriter();
                            writer.begin();
                        }
                        lastDicId = note.dicId;
                    }
                    if (writer != null)
                        writer.write(note.key, note.text, note.author, note.timestamp, note.noteId);
                }
                if (writer != null)
                    writer.finish(true);
            }
            catch (Throwable e)
            {
                // On any error the open writer is finished with false, and the error is rethrown
                // wrapped in a RuntimeException so the job stops.
                if (writer != null)
                    writer.finish(false);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Records the reply in the pending store inside one transaction: record statuses, committed
     * entries, purging, then the last revision and last sync user.
     */
    private void storeChanges(SyncRequest request, SyncResponse response) throws IOException
    {
        SyncResponse.NoteIterator notes = response.openStatusNotes();
        PendingContribDb store = getStore();
        store.beginTransaction();
        try
        {
            long[] recordIds = request.getRecordIds();
            if (recordIds != null)
            {
                // Statuses are paired by position, status r with record r. If the counts differ,
                // no status is updated.
                if (response.getRecordStatusCount() == recordIds.length)
                {
                    for (int r = 0; r < recordIds.length; r++)
                    {
                        // For example, three record ids and three statuses: the status at position
                        // 1 is stored for the record id at position 1.
                        store.setStatus(recordIds[r], response.getRecordStatus(r), true);
                    }
                }
            }
            for (SyncResponse.Entry note : notes)
            {
                store.putCommittedEntry(note.dicId, note.key, note.text, note.isPublic);
            }
            store.purgeRemovedEntries();

            //remember the last handled revision and lsu
            putLastRevision(Long.toString(notes.getTimestamp()));
            putLastSyncUser(request.getUserToken());

            // Without this call endTransaction does not commit, so an exception anywhere above
            // leaves the store's transaction uncommitted.
            store.setTransactionSuccessful();
        }
        finally
        {
            store.endTransaction();
        }
    }

}
