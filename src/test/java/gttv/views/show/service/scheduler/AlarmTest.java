package gttv.views.show.service.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainLogin;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.ProgramListRequest;
import gttv.views.show.api.ReservationUpdate;
import gttv.views.show.epg.ProgramActivity;
import gttv.views.show.player.PlayerActivity;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.ShowUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The booked-program alarm: the main screen schedules it, each alarm has the scheduling work read
 * the member's bookings, and a program about to start raises a notification that plays its channel.
 */
public class AlarmTest extends AppTestBase {

    @Test
    public void aBookedProgramAboutToStartIsNotifiedAndItsNotificationPlaysItsChannel() throws Exception {
        addProgram(101, 5, "晚間快報");
        signIn("111111");
        bookInTheGuide();

        // The main screen schedules the alarm at its first start in a process
        resetAlarm();
        launch(new Intent(AppController.getInstance(), MainLogin.class));
        AlarmManager alarms = (AlarmManager) AppController.getInstance().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        alarm.operation.send();
        waitFor(() -> true);
        JobScheduler jobs = (JobScheduler) AppController.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(SchedulingService.JOB_ID);
        assertEquals(SchedulingService.class.getName(), job.getService().getClassName());

        runWork();
        Notification notification = shadowOf(notifications()).getNotification(101);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("晚間快報"));
        assertEquals(21, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("menuId", -1));

        // Tapping it opens the launcher, which hands the alarm to a new main screen of the running app
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        notification.contentIntent.send();
        launch(nextStarted(MainLogin.class));
        assertEquals(101, ((ContentObj) nextStarted(PlayerActivity.class).getParcelableExtra("content")).contentId);
    }

    @Test
    public void onlyTodaysBookingsStartingWithinTenMinutesAreNotified() throws Exception {
        addProgram(102, 12, "盤後速報");
        addProgram(103, 5, "電影預告");
        signIn("111111");
        book(102, 0, "盤後速報");    // starts in twelve minutes
        book(103, 1, "電影預告");    // tomorrow, in five minutes
        book(104, 0, null);         // on air now
        runWork();
        NotificationManager manager = notifications();
        assertNull(shadowOf(manager).getNotification(102));
        assertNull(shadowOf(manager).getNotification(103));
        assertNull(shadowOf(manager).getNotification(104));
    }

    @Test
    public void aRefusedListEndsTheWorkWithoutNotifying() throws Exception {
        // logged out: the list is refused
        runWork();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Adds a program to the channel's daily guide, starting minutes from now on this same day. */
    private static void addProgram(int contentId, int minutes, String name) throws Exception {
        while (LocalTime.now().isAfter(LocalTime.of(23, 59 - minutes))) {
            Thread.sleep(1000);
        }
        server.addProgram(contentId, inMinutes(minutes), name);
    }

    private static String inMinutes(int minutes) {
        return LocalTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** Books 晚間快報 of today with its booking button in 新聞一台's program guide. */
    private static void bookInTheGuide() {
        Intent guide = new Intent(AppController.getInstance(), ProgramActivity.class).putExtra("parentMenuId", 2)
                .putExtra("menuId", 21).putExtra("contentId", 101).putExtra("title", "新聞一台");
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, guide).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View[] row = new View[1];
        waitFor(() -> (row[0] = todaysRow(pager, "晚間快報")) != null);
        row[0].findViewById(R.id.booking_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String booked = activity.getString(R.string.add_booking_success);
        waitFor(() -> booked.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row of the named program on the page the guide shows first (today). */
    private static View todaysRow(ViewPager pager, String name) {
        ArrayList<View> found = new ArrayList<>();
        pager.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View row : found) {
            while (((View) row.getParent()).getParent() != pager) {
                row = (View) row.getParent();
            }
            if (((View) row.getParent()).getLeft() == pager.getScrollX()) {
                return row;
            }
        }
        return null;
    }

    /**
     * Books a program of the channel's guide (day 0 today), the one on air now when name is null,
     * with the request the booking button sends.
     */
    private static void book(int contentId, int day, String name) {
        JSONObject[] program = new JSONObject[1];
        new ProgramListRequest(AppController.getInstance(), contentId, ShowUtils.getDateString("-"), 3) {
            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray programs = response.optJSONArray("dayList").optJSONObject(day).optJSONArray("programList");
                for (int i = 0; i < programs.length(); i++) {
                    JSONObject p = programs.optJSONObject(i);
                    String now = inMinutes(0);
                    if (name == null ? p.optString("startDateTime").compareTo(now) <= 0 && p.optString("endDateTime").compareTo(now) > 0
                            : p.optString("name").equals(name)) {
                        program[0] = programs.optJSONObject(i);
                    }
                }
            }
        };
        waitFor(() -> program[0] != null);
        AtomicInteger done = new AtomicInteger();
        new ReservationUpdate(AppController.getInstance(), contentId, program[0].optInt("programId"), program[0].optInt("menuId"),
                "insert", program[0].optInt("parentMenuId")) {
            @Override
            protected void onSuccess(JSONObject response) {
                done.set(1);
            }
        };
        waitFor(() -> done.get() == 1);
    }

    /** Runs the scheduling work on a worker thread, as the job's processor does; returns when it ends. */
    private static void runWork() throws InterruptedException {
        SchedulingService service = Robolectric.setupService(SchedulingService.class);
        Thread worker = new Thread(() -> service.onHandleWork(new Intent("alarm program")));
        worker.start();
        long end = System.currentTimeMillis() + 15000;
        while (worker.isAlive()) {
            assertTrue("the work ends once answered", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(5);
        }
    }

    /** The main screen schedules the alarm only at its first start in a process: drop the one earlier tests left. */
    private static void resetAlarm() throws Exception {
        Field receiver = MainNewActivity.class.getDeclaredField("alarmReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }

    private static void launch(Intent launcher) {
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        Robolectric.buildActivity(MainLogin.class, launcher).setup();
        Robolectric.buildActivity(MainNewActivity.class, nextStarted(MainNewActivity.class)).setup();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
