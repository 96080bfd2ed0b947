/*
 * Calls the messaging service's callbacks directly under Robolectric and checks the results: each
 * push message must post exactly one notification whose tap intent depends on the message type,
 * and a new token must be stored in the default preferences under devid.
 */
package com.dalnedor.PakistanConstitutionUrdu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalnedor.PakistanConstitutionUrdu.FCM.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages and the messaging token (jobs 9 and 10). */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * JUnit builds a new test instance per test, so each test gets a freshly created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private Notification receive(String type, String url) {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("title", "Amendment")
                .addData("body", "The 26th amendment is in.").addData("type", type).addData("url", url).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one posted notification is required on every call, so a second message in one
        // test must replace the first, as the store and link test relies on.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static Intent tapIntent(Notification notification) {
        // Robolectric keeps the intent a PendingIntent was built from, so the tap target can be
        // read without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void appMessageIsPostedAndOpensTheApp() {
        Notification notification = receive("app", "");
        assertEquals("ConstitutionUrdu", notification.getChannelId());
        assertEquals("Amendment", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The 26th amendment is in.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapIntent(notification).getComponent().getClassName());
    }

    @Test
    public void storeAndLinkMessagesOpenTheirPages() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = storeApp.activityInfo.name = "com.example.store";
        // Registers an app for this exact market intent so it resolves; the test then expects the
        // store message's tap to open that link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // For a store message, url carries the package name, which must end up as a market details
        // link.
        assertEquals(store.getData(), tapIntent(receive("store", "com.example.app")).getData());
        Intent link = tapIntent(receive("news", "https://example.com/news"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/news"), link.getData());
    }

    @Test
    public void newTokenIsKeptAsDevid() {
        service.onNewToken("token-123");
        // A null default makes a token that was never stored fail the comparison.
        assertEquals("token-123", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("devid", null));
    }
}
