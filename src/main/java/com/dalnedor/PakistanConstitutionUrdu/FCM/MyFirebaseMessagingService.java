/*
 * Turns incoming push data messages into a notification that opens something when tapped.
 * onMessageReceived reads the title, body, type and url entries from the message's data map and
 * passes them to showNotification. showNotification picks the tap target by type, wraps it in a
 * PendingIntent and posts it on a single channel. onNewToken keeps the latest registration token
 * in default shared preferences under "devid" so other code can read it later.
 */
package com.dalnedor.PakistanConstitutionUrdu.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnedor.PakistanConstitutionUrdu.MainActivity;
import com.dalnedor.PakistanConstitutionUrdu.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The type decides the destination: "app" opens MainActivity, "store" treats url as a package
     * name for a store listing, and any other value opens url directly as a link.
     */
    private void showNotification(String title, String body, String type, String url){
        String NAME = "ConstitutionUrdu";

        Intent intent;
        Context local_context = getBaseContext();
        if("app".equals(type)){

            Log.e("err","type is app");
            intent = new Intent(local_context,
                    MainActivity.class);

        }else if("store".equals(type)){
            Log.e("err","type is website");
            try {
                // The market scheme is tried first. When no installed app can handle it,
                // resolveActivity returns null and the thrown exception routes control to the web
                // listing below; for example, url "com.example.app" becomes the https details page
                // for that id.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                if(intent.resolveActivity(local_context.getPackageManager()) == null){
                    throw new ActivityNotFoundException();
                }
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
            }
        }else{

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                local_context, 0, intent, 0);

        // The builder's channel id must equal the channel created below on Android O and later, or
        // the notification is not shown there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(local_context, NAME);

        builder.setSmallIcon(R.drawable.ico_notif);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);

        //Make the notification BigText notification
        builder.setStyle(style);

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setTicker(body);

        NotificationManager notificationManager = (NotificationManager) local_context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists with the same id leaves the existing one in
            // place, so repeating this on every message adds no extra channels.
            NotificationChannel mChannel = new NotificationChannel(
                    NAME, NAME, importance);
            try {
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fixed id of 0 means each new message replaces the notification still showing from the
        // previous one.
        notificationManager.notify(0, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("err","From: " + remoteMessage.getFrom());

        String title=remoteMessage.getData().get("title");
        String body=remoteMessage.getData().get("body");
        String type=remoteMessage.getData().get("type");
        String linkUrl = remoteMessage.getData().get("url");
        Log.e("err",title+" <> body <>"+body);
        showNotification(title,body, type, linkUrl);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("err","s token is refreshed");

        // Each refresh overwrites the previous token stored under the same key.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("devid", token);
        editor.commit();
        editor.apply();
    }
}
