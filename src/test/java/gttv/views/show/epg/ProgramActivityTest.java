/*
 * Drives the program guide through the helpers of AppTestBase and Screens: it signs in, opens the
 * main screen, the TV list and one channel's guide, then reads the texts and booking buttons of
 * the guide's day pages. One test checks that three consecutive day pages each start with their
 * date and list the same schedule. The other books a program of the next day, finds it in My TV's
 * booking list, and takes it back from a guide opened again. A row's booked state is the selected
 * flag of the SelectionObj tagged onto its booking button.
 */
package gttv.views.show.epg;

import static gttv.views.show.search.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.service.object.SelectionObj;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** The program guide from a channel's program icon: three days, and the booking button on its rows. */
public class ProgramActivityTest extends AppTestBase {

    /**
     * Finds the row by program text and casts its booking button's tag, so the button must carry a
     * SelectionObj by the time this is called.
     */
    private static boolean booked(View page, String program) {
        return ((SelectionObj) row(page, program).findViewById(R.id.booking_button).getTag()).selected;
    }

    @Test
    public void guideShowsThreeDays() {
        signIn("111111");
        ProgramActivity guide = openGuide(openTvList(openMain()), "新聞一台");
        assertEquals("新聞一台", ((TextView) guide.findViewById(R.id.title_view)).getText().toString());

        for (int day = 0; day < 3; day++) {
            View page = guidePage(guide, day);
            List<String> shown = texts(page);
            // LocalDate.toString gives the ISO year-month-day form, so page 1's header must start
            // with tomorrow's date in that form; the header itself is the assertion message.
            assertTrue(shown.get(0), shown.get(0).startsWith(LocalDate.now().plusDays(day).toString()));
            assertEquals(asList("00:00", "深夜新聞", "06:00", "晨間新聞"), shown.subList(1, 5));
            // a program that has begun can no longer be booked; one of a later day can
            assertEquals(day == 0 ? View.GONE : View.VISIBLE, row(page, "深夜新聞").findViewById(R.id.booking_button).getVisibility());
        }
    }

    @Test
    public void bookingToggledOnAndOffSeenInMyTv() {
        signIn("111111");
        MainNewActivity main = openMain();
        ProgramActivity guide = openGuide(openTvList(main), "新聞一台");
        View tomorrow = guidePage(guide, 1);
        assertFalse(booked(tomorrow, "晚間新聞"));
        row(tomorrow, "晚間新聞").findViewById(R.id.booking_button).performClick();
        List<String> dialog = confirmDialog();
        assertTrue(dialog.toString(), dialog.containsAll(asList("頻道名稱 : 新聞一台", "節目名稱 : 晚間新聞", "預約時間 : 18:00")));
        // The button's tag only flips once the booking is applied, so the test polls instead of
        // asserting straight after the dialog.
        waitFor(() -> booked(tomorrow, "晚間新聞"));
        guide.finish();

        View myTv = openMyTv(main);
        click(myTv, "預約");
        waitFor(() -> find(myTv, "晚間新聞") != null);
        List<String> shown = texts(myTv);
        // The first four texts are the tab labels that the last assertion lists, so index 4 is the
        // booking's date header and 5 to 7 are its time, program and channel.
        assertTrue(shown.toString(), shown.get(4).startsWith(LocalDate.now().plusDays(1).toString()));
        assertEquals(asList("18:00", "晚間新聞", "新聞一台"), shown.subList(5, 8));

        // the guide opened again shows the server's booking, and takes it back
        guide = openGuide(openTvList(main), "新聞一台");
        View again = guidePage(guide, 1);
        assertTrue(booked(again, "晚間新聞"));
        row(again, "晚間新聞").findViewById(R.id.booking_button).performClick();
        confirmDialog();
        waitFor(() -> !booked(again, "晚間新聞"));
        guide.finish();

        View after = openMyTv(main);
        click(after, "預約");
        // An empty booking list offers no text to wait for, so the test waits a fixed second of
        // wall time before asserting that only the four tab labels remain.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(asList("收藏", "預約", "紀錄", "TV"), texts(after));
    }
}
