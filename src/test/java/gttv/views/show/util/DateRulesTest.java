package gttv.views.show.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date rules search and My TV mark their program rows with: a day header of a past day is
 * greyed, a program playing now is highlighted, and only one still to begin can be booked.
 */
@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    @Test
    public void dayHeaders() {
        assertEquals("2026-12-16 週三", ShowUtils.formatDateWithWeekday("2026-12-16"));
        assertFalse(ShowUtils.isNotPastDate(ShowUtils.formatDateWithWeekday(LocalDate.now().minusDays(1).toString())));
        assertTrue(ShowUtils.isNotPastDate(ShowUtils.formatDateWithWeekday(LocalDate.now().toString())));
        assertTrue(ShowUtils.isNotPastDate(ShowUtils.formatDateWithWeekday(LocalDate.now().plusDays(1).toString())));
    }

    @Test
    public void programsPlayingAndToCome() throws InterruptedException {
        // a whole-day program ends at 23:59: wait out that minute, so that today's is still playing
        while (LocalTime.now().getHour() == 23 && LocalTime.now().getMinute() == 59) {
            Thread.sleep(1000);
        }
        String yesterday = LocalDate.now().minusDays(1).toString(), today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();
        assertTrue(ShowUtils.isInPlaybackWindow(today, "00:00", "23:59"));
        assertFalse(ShowUtils.isInPlaybackWindow(yesterday, "00:00", "23:59"));
        assertFalse(ShowUtils.isInPlaybackWindow(tomorrow, "00:00", "23:59"));

        assertTrue(ShowUtils.isOnAirNow(tomorrow, "00:00"));
        assertFalse(ShowUtils.isOnAirNow(today, "00:00"));
        assertFalse(ShowUtils.isOnAirNow(yesterday, "23:59"));
    }
}
