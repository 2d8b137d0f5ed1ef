/*
 * Receives Firebase Cloud Messaging traffic: each incoming message becomes a NoteObj held in the
 * note field and is posted as a system notification whose tap opens MainLogin with the note
 * attached, and each new token is saved to user preferences. onMessageReceived must set note and
 * reset imageRetried before showPictureNotification or showTextNotification run, because both read
 * those fields and buildContentIntent parcels note. The picture path loads the image through
 * Glide, blocking on the result, retries once on failure and then falls back to the text path.
 * Notification ids come from a static counter that grows by one per posted notification, so a new
 * notification does not replace an earlier one.
 */
package gttv.views.show.service.google.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gttv.views.show.MainLogin;
import gttv.views.show.R;
import gttv.views.show.service.object.NoteObj;
import gttv.views.show.util.Preferences;

import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class FcmInstanceIDListenerService extends FirebaseMessagingService
{
    public static final String TAG = FcmInstanceIDListenerService.class.getSimpleName();
    /**
     * Static, so it is shared by all instances. The counter starts at 3 and is incremented after
     * every notify call.
     */
    private static int notificationId = 3;
    /**
     * Replaced on each message and read by both show methods and by buildContentIntent.
     */
    private NoteObj note = null;
    /**
     * Allows a single image retry per message; onMessageReceived clears it.
     */
    private boolean imageRetried = false;

    @Override
    public void onDeletedMessages()
    {
        super.onDeletedMessages();
    }

    /**
     * Builds a NoteObj from the message and posts it. title, message and imageUrl prefer the data
     * entry over the remoteMessage.getNotification() value. Nothing is shown when message is empty.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> datas = remoteMessage.getData();

        // Cleared first so that a retry used by an earlier message does not stop this message from
        // retrying.
        imageRetried = false;

        for (String key : datas.keySet())
        {
            datas.get(key);
        }



        // With no data entry and no notification payload, the value is null. The imageUrl fallback
        // is the notification's icon field.
        String title = datas.get("title") == null ? (remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getTitle()) : datas.get("title");
        String message = datas.get("message") == null ? (remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody()) : datas.get("message");
        String imageUrl = datas.get("imageUrl") == null ? (remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getIcon()) : datas.get("imageUrl");
        String linkUrl = null;

        // The order here is reversed: the remoteMessage.getNotification() value wins, then the data
        // entry. With neither, linkUrl is an empty string, never null.
        if(remoteMessage.getNotification() != null && remoteMessage.getNotification().getLink() != null)
            linkUrl = remoteMessage.getNotification().getLink().toString();
        else if(datas.get("linkUrl") == null)
            linkUrl = "";
        else
            linkUrl = datas.get("linkUrl");

        // Absent type gives 0, and absent contentId or menuId gives -1; for example, data
        // {"contentId":"12"} yields contentId 12 and menuId -1. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which escapes this method, and no
        // notification is shown.
        int type = datas.get("type") == null ? 0 : Integer.valueOf(datas.get("type"));
        int contentId = datas.get("contentId") == null ? -1 : Integer.valueOf(datas.get("contentId"));
        int menuId = datas.get("menuId") == null ? -1 : Integer.valueOf(datas.get("menuId"));

        // The type goes into sequence and the ids into the redirection fields; the whole object is
        // later parceled into the tap intent.
        note = new NoteObj(new JSONObject());
        note.name = title;
        note.description = message;
        note.imageUrl = imageUrl;
        note.linkUrl = linkUrl;
        note.sequence = type;
        note.redirectionContentId = contentId;
        note.redirectionMenuId = menuId;

        // Notes with an image try the picture layout first, and showPictureNotification() falls back to showTextNotification() if the image
        // cannot be loaded.
        if (!TextUtils.isEmpty(message))
        {
            if (!TextUtils.isEmpty(imageUrl))
                showPictureNotification();
            else
                showTextNotification();
        }
    }

    @Override
    public void onMessageSent(@NonNull String msgId)
    {
        super.onMessageSent(msgId);
    }

    /**
     * Each new token is stored through saveDeviceToken().
     */
    @Override
    public void onNewToken(@NonNull String token)
    {
        super.onNewToken(token);
        saveDeviceToken(token);
    }

    private void saveDeviceToken(String token)
    {
        // Stored under the key deviceToken, overwriting any previous token.
        Preferences.UserPrefs.setUserString(this, "deviceToken", token);
    }


    private PendingIntent buildContentIntent()
    {
        // The tap action opens MainLogin with extras type "fcm" and the current note as a
        // parcelable under "content".
        Intent goToLauncherIntent = new Intent(this, MainLogin.class);

        Bundle extras = new Bundle();
        extras.putString("type", "fcm");
        extras.putParcelable("content", note);

        goToLauncherIntent.putExtras(extras);
        // A unique action makes each intent differ for matching purposes. With request code 0
        // always used, this keeps a new PendingIntent from resolving to an earlier one and reusing
        // that one's extras.
        goToLauncherIntent.setAction(String.valueOf(System.currentTimeMillis()));
        goToLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, goToLauncherIntent, PendingIntent.FLAG_IMMUTABLE);
        return contentIntent;
    }


    // Shows the note with its image; retries the image load once, then falls back to a text notification
    private void showPictureNotification()
    {
        String channelId = getString(R.string.default_notification_channel_id);

        // Requests a bitmap fitted to 600 by 400 pixels. The get() calls below block this thread
        // until the load finishes or fails.
        Future<Bitmap> futureTarget = Glide.with(getApplicationContext())
                .asBitmap()
                .load(note.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(600, 400);


        // Android 8.0 and later need a notification channel, so this branch creates one before
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  // 8.0以上 Notification.Builder 改  NotificationCompact.Builder
        {
            Bitmap bitmap = null;
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

            // The expanded view shows the description as both its title and its summary; note.name
            // appears only as the collapsed title.
            style.setBigContentTitle(note.description);
            style.setSummaryText(note.description);
            try {
                bitmap = futureTarget.get();
                style.bigPicture(bitmap);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // On the first failure the whole method runs again with a fresh Glide request. A
                // second failure posts the text notification, so each message makes at most two
                // image loads.
                if (imageRetried == false)
                {
                    imageRetried = true;
                    showPictureNotification();
                    return;
                }

                showTextNotification();
                return;
            }


            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);

            // Creating a channel whose id already exists adds no duplicate, so this call runs
            // before every notification.
            NotificationChannel channel = new NotificationChannel(channelId, "GtTV", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(note.name)
                    .setContentText(note.description)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setChannelId(channelId)
                    .setStyle(style)
                    .setContentIntent(buildContentIntent())
                    .setAutoCancel(true);

            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
            notificationId++;
        }
        else
        { // deprecated

            // Before Android 8.0 there is no channel; the framework builder with DEFAULT_ALL takes
            // the channel's place.
            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
            style.setBigContentTitle(note.description);
            style.setSummaryText(note.description);

            try {
                style.bigPicture(futureTarget.get());
            }
            catch (Exception ex) {
                ex.printStackTrace();

                // The same single retry and text fallback as in the 8.0 branch.
                if (imageRetried == false)
                {
                    imageRetried = true;
                    showPictureNotification();
                    return;
                }

                showTextNotification();
                return;
            }


            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(note.name)
                    .setContentText(note.description)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(style)
                    .setContentIntent(buildContentIntent())
                    .setAutoCancel(true)
                    .build();

            notificationManager.notify(notificationId/* ID of notification */, notification);
            notificationId++;
        }
    }




    // Shows the note as a text notification
    private void showTextNotification()
    {
        String channelId = getString(R.string.default_notification_channel_id);
        // title may be null here. onMessageReceived() guarantees only that message is non-empty.
        String message = note.description;
        String title = note.name;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  // 8.0以上 Notification.Builder 改  NotificationCompact.Builder
        {
            // BigTextStyle lets a long message show in full when the notification is expanded.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(message);

            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);

            NotificationChannel channel = new NotificationChannel(channelId, "GtTV", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(buildContentIntent())
                    .setChannelId(channelId)
                    .setStyle(style)
                    .setAutoCancel(true);

            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
            notificationId++;
        }
        else
        { // deprecated

            // Unlike the 8.0 branch, this style sets no big content title.
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(message);

            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(buildContentIntent())
                    .setStyle(style)
                    .setAutoCancel(true)
                    .build();

            notificationManager.notify(notificationId/* ID of notification */, notification);
            notificationId++;
        }
    }
}
