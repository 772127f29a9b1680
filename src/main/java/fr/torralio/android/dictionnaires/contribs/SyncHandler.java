/*
 * Debounces sync requests on an Android Handler: each scheduleSync replaces any waiting message of
 * type 2 with one due three seconds later, so a burst of calls yields one sync three seconds after
 * the last call. The message carries a weak reference to the application context, and
 * handleMessage passes it to synchronizeNow with requested false. The owner is held weakly too,
 * nothing runs once either reference is cleared, and errors are logged.
 */
package fr.torralio.android.dictionnaires.contribs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class SyncHandler extends Handler
{
    private final WeakReference<ContribSync> owner;

    public SyncHandler(ContribSync owner)
    {
        this.owner = new WeakReference<>(owner);
    }

    public void cancelPending()
    {
        removeMessages(2);
    }

    public void scheduleSync(Context context)
    {
        if (context == null)
            return;
        removeMessages(2);
        sendMessageDelayed(obtainMessage(2, 0, 0, new WeakReference<>(context.getApplicationContext())), 3 *1000);
    }

    @Override
    public void handleMessage(Message msg)
    {
        ContribSync owner = this.owner.get();
        if (owner != null)
        {
            try
            {
                if (msg.what == 2)
                {
                    WeakReference<Context> contextRef = (WeakReference<Context>) msg.obj;
                    Context context = contextRef.get();
                    if (context != null)
                        owner.synchronizeNow(context, false);
                }
                super.handleMessage(msg);
            }
            catch (Throwable th)
            {
                Log.w("NGHS_DICO", "cmls", th);
            }
        }
    }
}
