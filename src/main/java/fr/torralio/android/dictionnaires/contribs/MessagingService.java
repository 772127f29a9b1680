/*
 * Receives Firebase Cloud Messaging callbacks. Data messages with a non-empty payload go to
 * NotificationHandler; a new registration token is stored as the global revision and forces a sync
 * through the shared ContribSync. Sent, deleted and send-error callbacks do nothing.
 */
package fr.torralio.android.dictionnaires.contribs;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.dictionary.NotificationHandler;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService
{
    private final NotificationHandler pushHandler = new NotificationHandler();

    @Override
    public void onMessageSent(String msgId)
    {
    }

    @Override
    public void onDeletedMessages()
    {
    }

    @Override
    public void onSendError(String msgId, Exception ex)
    {
    }

    @Override
    public void onMessageReceived(RemoteMessage msg)
    {
        Map<String, String> data = msg.getData();
        if (!data.isEmpty())
        {
            pushHandler.handleMessage(this, data);
        }
    }

    @Override
    public void onNewToken(String token)
    {
        ContribSync sync = ContribSyncHolder.getInstance();
        sync.putGlobalRevision(token);
        // Passing true sets forceSync, so the next synchronize does not skip the job.
        sync.synchronizeASAP(this, true);
    }

}
