/*
 * Sets a repeating wakeup alarm that broadcasts back to this same receiver, and hands each
 * matching broadcast to SchedulingService as queued work. scheduleAlarm must be called once to
 * start the cycle, and the "alarm program" action links the two halves.
 */
package gttv.views.show.service.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gttv.views.show.util.ShowUtils;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * 5 * 60 * 1000 = 300000 ms, so the alarm repeats every five minutes.
     */
    private static final int DELAY_MS = 5 * 60 * 1000; //ms

    public void scheduleAlarm(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("alarm program");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, ShowUtils.currentTimestamp(), DELAY_MS, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("alarm program")) {
            SchedulingService.enqueueWork(context, intent);
        }
    }
}
