/*
 * Exercises the app's messaging service without the push transport: messages are built with
 * RemoteMessage.Builder, handed to onMessageReceived on a worker thread, and the notifications
 * they post are picked out by comparing the NotificationManager's list before and after. Tapping a
 * notification sends its PendingIntent, builds the recorded MainLogin launch from a parcelled copy
 * of its intent, then builds the main screen that MainLogin in turn asks for. The tests then check
 * that screen's action for the message type: a started activity or a dialog.
 */
package gttv.views.show.service.google.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainLogin;
import gttv.views.show.MainNewActivity;
import gttv.views.show.player.PlayerActivity;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.view.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push messages as the transport hands them to the app's messaging service (no transport can be
 * had here): the notification each one raises, and what the main screen does when it is tapped.
 */
public class PushTest extends AppTestBase {

    @Test
    public void aPushOfEachTypeEndsInTheMainScreensActionForIt() {
        signIn("111111");
        FcmInstanceIDListenerService service = Robolectric.setupService(FcmInstanceIDListenerService.class);

        // 1: plays the linked channel
        tap(receive(service, push("今晚直播", "財經新聞台八點開播", "1").addData("contentId", "102").addData("menuId", "21")));
        // Type 1 takes contentId from the data; the player's content extra must still carry 102
        // after passing through the launcher and the main screen.
        assertEquals(102, ((ContentObj) nextStarted(PlayerActivity.class).getParcelableExtra("content")).contentId);

        // 2: opens the link in a web page
        tap(receive(service, push("活動消息", "演唱會單場開賣", "2").addData("linkUrl", "https://www.example.com/news/2")));
        Intent page = nextStarted(WebViewActivity.class);
        assertEquals("https://www.example.com/news/2", page.getStringExtra("message"));
        assertEquals("活動消息", page.getStringExtra("title"));

        // any other type: the note in a dialog
        tap(receive(service, push("維護通知", "本週日凌晨系統維護", "3")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("維護通知", "本週日凌晨系統維護")));
        // each note kept its own notification
        assertEquals(3, shadowOf(manager()).getAllNotifications().size());
    }

    @Test
    public void aNewTokenGoesWithTheNextTokenRequest() {
        // The token arrives before sign-in, so it has to be held until the sign-in's token request
        // can carry it.
        Robolectric.setupService(FcmInstanceIDListenerService.class).onNewToken("push-token-7");
        signIn("111111");
        String device = server.deviceOf(UserPrefs.getAccessToken(AppController.getInstance()).substring("Bearer ".length()));
        // split takes a regular expression, so the bar is escaped; the push token is the second
        // field of the device record the server kept for the bare access token.
        assertEquals("push-token-7", device.split("\\|")[1]);
    }

    @Test
    public void theNotificationPartFillsWhatTheDataLacksAndItsLinkWins() {
        signIn("111111");
        FcmInstanceIDListenerService service = Robolectric.setupService(FcmInstanceIDListenerService.class);
        // as a message composed with a notification part arrives: its keys travel in the same bundle
        tap(receive(service, new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "新聞快報").addData("gcm.n.body", "財經新聞台特別報導")
                .addData("gcm.n.link", "https://www.example.com/news/3")
                .addData("type", "2").addData("linkUrl", "https://www.example.com/news/old")));
        Intent page = nextStarted(WebViewActivity.class);
        // The notification part's link is used over the data's linkUrl, and its title fills in for
        // the title the data lacks.
        assertEquals("https://www.example.com/news/3", page.getStringExtra("message"));
        assertEquals("新聞快報", page.getStringExtra("title"));
    }

    @Test
    public void aNoteWithoutTextShowsNothingAndOneWhoseImageFailsShowsItsText() {
        FcmInstanceIDListenerService service = Robolectric.setupService(FcmInstanceIDListenerService.class);
        // posted is used here instead of receive, since receive requires exactly one notification
        // and an empty message must post none.
        assertTrue(posted(service, push("空白通知", "", "3")).isEmpty());

        Notification notification = receive(service, push("新片上架", "星際旅程現正熱映", "3").addData("imageUrl", server.url() + "/img/none.jpg"));
        assertEquals("新片上架", notification.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_BIG_TEXT is set by the big-text style, so the message is shown as text when the
        // image can't be used.
        assertEquals("星際旅程現正熱映", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    // ---------------------------------------------------------------- helpers

    private static RemoteMessage.Builder push(String title, String message, String type) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", title).addData("message", message).addData("type", type);
    }

    /** Hands the message to the service on a worker thread, as the transport does; the notification it posts. */
    private static Notification receive(FcmInstanceIDListenerService service, RemoteMessage.Builder message) {
        List<Notification> posted = posted(service, message);
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static List<Notification> posted(FcmInstanceIDListenerService service, RemoteMessage.Builder message) {
        List<Notification> before = shadowOf(manager()).getAllNotifications();
        // The service is called on its own thread as the transport calls it; once the thread has
        // ended, every notification it posted is in the manager.
        Thread worker = new Thread(() -> service.onMessageReceived(message.build()));
        worker.start();
        waitFor(() -> !worker.isAlive());
        // Copied so removeAll changes only this list; removing what was there before leaves just
        // this message's notifications.
        List<Notification> after = new ArrayList<>(shadowOf(manager()).getAllNotifications());
        after.removeAll(before);
        return after;
    }

    /** Taps the notification: the launcher it opens forwards to the main screen, which is opened. */
    private static MainNewActivity tap(Notification notification) {
        // Earlier launches are cleared so the next started intents are only those this tap
        // produces.
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        try {
            // Sending the PendingIntent records its activity launch for the test to start; a
            // cancelled intent fails the test.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // MainLogin receives a parcelled copy so its extras are read as they would be after
        // crossing processes; the launch it records is the main screen, built next.
        Robolectric.buildActivity(MainLogin.class, parcelled(nextStarted(MainLogin.class))).setup();
        return Robolectric.buildActivity(MainNewActivity.class, nextStarted(MainNewActivity.class)).setup().get();
    }

    /** The intent as another process receives it. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
