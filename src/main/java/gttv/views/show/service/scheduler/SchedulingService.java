/*
 * Runs queued background work on each alarm: it requests the reservation list, keeps the entries
 * dated today, and posts a high-importance notification for each program that ShowUtils reports as
 * starting soon. Tapping a notification opens MainLogin with that program's content and menu ids.
 * onHandleWork blocks on a latch until the request calls onSuccess or onFailure, or until two
 * minutes pass. The latch is needed because JobIntentService treats the work as done once
 * onHandleWork returns.
 */
package gttv.views.show.service.scheduler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import gttv.views.show.MainLogin;
import gttv.views.show.R;
import gttv.views.show.api.ReservationList;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.util.ShowUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SchedulingService extends JobIntentService {
    public static final String TAG = SchedulingService.class.getSimpleName();
    /**
     * JobIntentService needs one fixed job id for all work enqueued for this class.
     */
    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SchedulingService.class, JOB_ID, work);
    }

    /**
     * Builds and posts one notification whose title and text are both the message. From Android O
     * on, the channel is created on every call before posting. Earlier versions use the framework
     * builder with default sound, vibration and lights.
     */
    private void showNotification(String message, int contentId, int menuId) {
        String channelId = getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(message);
            bigTextStyle.bigText(message);

            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, "GtTV", importance);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), channelId)
                            .setContentTitle(message)
                            .setContentText(message)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                            .setContentIntent(createContentIntent(contentId, menuId))
                            .setChannelId(channelId)
                            .setStyle(bigTextStyle)
                            .setAutoCancel(true);
            // The notification id is contentId, so a later notice for the same content replaces
            // the earlier one rather than stacking. The alarm repeats every five minutes, so the
            // same program can be notified again.
            notificationManager.notify(contentId, notificationBuilder.build());
        } else {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(message);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setContentTitle(message)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(createContentIntent(contentId, menuId))
                    .setStyle(bigTextStyle)
                    .setAutoCancel(true);
            notificationManager.notify(contentId, notificationBuilder.build());
        }
    }

    /**
     * Builds the tap action: it opens MainLogin with extras type "alarm", contentId and menuId.
     */
    private PendingIntent createContentIntent(int contentId, int menuId) {
        Intent intent = new Intent(this, MainLogin.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "alarm");
        bundle.putInt("contentId", contentId);
        bundle.putInt("menuId", menuId);

        intent.putExtras(bundle);
        // Extras are not part of Intent equality. With request code 0 and no update flag, an
        // unchanged intent would return the cached PendingIntent with its old extras. A fresh
        // time-based action makes each one distinct.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Constructing ReservationList sends the request; the response is handled in onSuccess,
        // and the work waits for it (or for a failure) before it ends.
        final CountDownLatch answered = new CountDownLatch(1);
        new ReservationList(this) {
            @Override
            protected void onSuccess(final JSONObject responseJSON) {
                JSONArray reservationListJArr = responseJSON.optJSONArray("reservationList");
                JSONArray infoFormationArr;
                JSONObject reservationObj;
                ProgramObj program;
                int i, j, listSize, infoSize;
                listSize = reservationListJArr.length();
                for (i = 0; i < listSize; i++) {
                    reservationObj = (JSONObject) reservationListJArr.opt(i);
                    // Only reservations whose date, in its first ten characters, matches today's
                    // date string as a number are checked. The date field must therefore hold at
                    // least ten characters.
                    if (ShowUtils.parseNumber(reservationObj.optString("date").substring(0, 10)) == ShowUtils.parseNumber(ShowUtils.getDateString(""))) {
                        infoFormationArr = reservationObj.optJSONArray("infofmation");
                        infoSize = infoFormationArr.length();
                        for (j = 0; j < infoSize; j++) {
                            program = new ProgramObj(infoFormationArr.optJSONObject(j));

                            // Each program in today's entry is checked separately, so one
                            // reservation can produce several notifications.
                            if (ShowUtils.isStartingSoon(program.startTime)) {
                                showNotification("您預約的節目\"" + program.name + "\"將於十分鐘內播放", program.contentId, program.menuId);
                            }
                        }
                    }
                }
                // Releases the waiting onHandleWork. If parsing throws before this line, the wait
                // runs to its full timeout.
                answered.countDown();
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                // A failure also releases the wait, so the work ends without retrying.
                answered.countDown();
            }
        };
        try {
            // A 503 opens the maintenance page without an answer, so the wait is bounded.
            answered.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
