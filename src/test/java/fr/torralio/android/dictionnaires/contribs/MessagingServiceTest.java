/*
 * Robolectric tests that feed push payloads to MessagingService as string bundles and check what
 * each key leads to: the posted notification and the search screen it opens, dropping of repeated
 * message ids and of version-gated messages, the reset of the sync time, the HTTP ack ping and the
 * stored token. Each test builds its own service after the shared store is reopened on the current
 * application.
 */
package fr.torralio.android.dictionnaires.contribs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.search.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification service: size() counts the notifications posted so far,
     * and cancelAll() on the real manager empties it.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private MessagingService service;

    @Before
    public void setUp() {
        // The holder outlives each test's application: reopen its store on this one.
        ContribSyncHolder.getStore().close();
        ContribSyncHolder.getStore().open(app);
        service = Robolectric.buildService(MessagingService.class).create().get();
    }

    /**
     * Arguments alternate key and value, so ("mid", "m1", "title", "t") gives the bundle {mid=m1,
     * title=t}; an odd count throws when reading pairs[i + 1].
     */
    private void receive(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void notificationOpensTheSearchScreenOnTheWordOfItsDicUrl() {
        receive("title", "New words", "message", "Chat was defined", "url", "dic://12/chat");

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("ncuip", n.getChannelId());
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppHelper.findSearchClass().getName(), intent.getComponent().getClassName());
        assertEquals(12, intent.getIntExtra("dicID", -1));
        assertEquals("chat", intent.getStringExtra("keyword"));
    }

    @Test
    public void repeatedIdsAndOtherVersionsAreDroppedAndStaleIdsPurged() {
        // Days since the epoch, ms divided by 86,400,000; the "old" id stored 21 days back must be
        // purged once a message arrives.
        int today = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000));
        SharedPreferences ids = app.getSharedPreferences("gcmsh", 0);
        ids.edit().putInt("old", today - 21).commit();
        receive("mid", "m1", "title", "t", "message", "m");
        assertEquals(1, notifications.size());
        assertEquals(today, ids.getInt("m1", -1));
        assertFalse(ids.contains("old"));
        // Clears the shadow so that zero notifications afterwards proves the repeated "m1" was
        // dropped.
        app.getSystemService(NotificationManager.class).cancelAll();
        receive("mid", "m1", "title", "t", "message", "m");
        assertEquals(0, notifications.size());

        // The manifest's versionCode is 1.
        receive("ifvergt", "1", "title", "t", "message", "m");
        // With versionCode 1, the value 1 drops the message and 0 lets it show: only versions
        // greater than the value get it.
        assertEquals(0, notifications.size());
        receive("ifvergt", "0", "title", "t", "message", "m");
        assertEquals(1, notifications.size());
    }

    @Test
    public void upcntMakesTheNextSyncDue() {
        // A non-zero sync time, so reading 0 afterwards shows "upcnt" reset it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("uctwtm", 1234L).commit();
        receive("type", "none", "upcnt", "3");
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(app).getLong("uctwtm", -1));
    }

    @Test
    public void ackPingsItsUrl() throws Exception {
        // Port 0 lets the system pick a free port, read back for the ack url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch hit = new CountDownLatch(1);
        server.createContext("/ack", exchange -> {
            // Code 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            hit.countDown();
        });
        server.start();
        try {
            receive("type", "ack", "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ack?id=7");
            // Waits up to ten seconds, since the handler runs on the server's own thread.
            assertTrue(hit.await(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when the await fails.
            server.stop(0);
        }
    }

    @Test
    public void newTokenBecomesTheGlobalRevision() {
        service.onNewToken("tok-42");
        assertEquals("tok-42", ContribSyncHolder.getInstance().getGlobalRevision());
    }
}
