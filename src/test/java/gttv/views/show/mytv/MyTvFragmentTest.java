/*
 * Checks the My TV screen opened from the main screen. A favourite added through the API, a live
 * channel that was played and a program booked in the guide must appear under the favourite,
 * booking and history tabs. The favourite and history tabs split into TV and VOD rows, while the
 * bookings tab groups programs under a day header. Statically imported helpers open the screens,
 * click by text and read the shown texts in order. waitForRecord polls the play-record API until
 * the server has stored a play. The second test taps My TV before the menus have loaded and checks
 * that My TV still opens once they arrive.
 */
package gttv.views.show.mytv;

import static gttv.views.show.search.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.FavouriteUpdate;
import gttv.views.show.api.PlayRecordListRequest;
import gttv.views.show.epg.ProgramActivity;
import gttv.views.show.player.PlayerActivity;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My TV from the main screen's button: favourites, bookings and history, each with its TV and VOD rows. */
public class MyTvFragmentTest extends AppTestBase {

    /** Waits until the member's play records, as the app lists them, hold name. */
    private static void waitForRecord(String name) {
        AtomicReference<String> records = new AtomicReference<>("");
        // Keeps at most one request in flight: each poll sends a new request only after the
        // previous one has answered.
        AtomicBoolean asking = new AtomicBoolean();
        waitFor(() -> {
            if (asking.compareAndSet(false, true)) {
                new PlayRecordListRequest(AppController.getInstance(), 0, 50) {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        records.set(response.toString());
                        asking.set(false);
                    }
                };
            }
            // For example, the first poll sends a request and returns false; if that answer lacks
            // the name, the next poll sends again, until an answer contains it.
            return records.get().contains(name);
        });
    }

    @Test
    public void tabsListWhatWasFavouritedBookedAndPlayed() {
        signIn("111111");   // u-1001 holds 新聞一台 as a favourite
        AtomicBoolean added = new AtomicBoolean();
        // Added through the API before the main screen opens, so it appears only if My TV loads
        // favourites from the server.
        new FavouriteUpdate(AppController.getInstance(), 301, "insert", 4, 41) {   // a film, favourited on another device
            @Override
            protected void onSuccess(JSONObject response) {
                added.set(true);
            }
        };
        waitFor(added::get);
        MainNewActivity main = openMain();
        View tvList = openTvList(main);
        row(tvList, "財經新聞台").performClick();
        // The player started from the row is built and closed at once; only the play record it
        // leaves matters.
        startNext(PlayerActivity.class).finish();
        // Waits for the record before opening My TV, so the history tab has the play to list.
        waitForRecord("財經新聞台");
        ProgramActivity guide = openGuide(tvList, "財經新聞台");
        // Books a program from guide page 1, which the bookings tab later dates tomorrow.
        row(guidePage(guide, 1), "收盤分析").findViewById(R.id.booking_button).performClick();
        confirmDialog();
        guide.finish();

        View myTv = openMyTv(main);
        waitFor(() -> find(myTv, "新聞一台") != null);
        // The texts in order are the three tab titles, the TV and VOD sub-tabs, then one row for
        // each item.
        assertEquals(asList("收藏", "預約", "紀錄", "TV", "VOD", "新聞一台"), texts(myTv));
        click(myTv, "VOD");
        waitFor(() -> find(myTv, "星際旅程") != null);
        assertEquals(asList("收藏", "預約", "紀錄", "TV", "VOD", "星際旅程"), texts(myTv));

        click(myTv, "預約");
        waitFor(() -> find(myTv, "收盤分析") != null);
        List<String> shown = texts(myTv);
        // On the bookings tab, index 4 is the day header, which follows only the TV sub-tab, and
        // it must start with tomorrow's ISO date.
        assertTrue(shown.toString(), shown.get(4).startsWith(LocalDate.now().plusDays(1).toString()));
        // A booked row reads as time, program, channel.
        assertEquals(asList("13:30", "收盤分析", "財經新聞台"), shown.subList(5, 8));
        // taken back from its row here, the program goes, and its day with it
        row(myTv, "收盤分析").findViewById(R.id.booking_button).performClick();
        confirmDialog();
        waitFor(() -> find(myTv, "收盤分析") == null);
        // With its only program gone, the day header goes too, leaving just the titles.
        assertEquals(asList("收藏", "預約", "紀錄", "TV"), texts(myTv));

        click(myTv, "紀錄");
        waitFor(() -> find(myTv, "財經新聞台") != null);
        assertEquals(asList("收藏", "預約", "紀錄", "TV", "VOD", "財經新聞台"), texts(myTv));
        click(myTv, "VOD");
        // Only a live channel was played, so the history's VOD side has no rows.
        assertEquals(asList("收藏", "預約", "紀錄", "TV", "VOD"), texts(myTv));

        // bound again, as scrolling binds them, the titles still mark the one tapped
        RecyclerView titles = myTv.findViewById(R.id.my_tv_menu_title_recycler);
        // Rebinds title 1; the waitFor that always succeeds only lets the pending layout run
        // before the holder is read again.
        titles.getAdapter().notifyItemChanged(1);
        waitFor(() -> true);
        titles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_title).performClick();
        // The hovered state of the divider is what marks the selected title.
        assertTrue(titles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_divider).isHovered());
    }

    @Test
    public void myTvTappedBeforeTheMenusArriveWaitsForThem() {
        signIn("111111");
        // The static manager is cleared so that the main screen starts from the state it has when
        // the app launches.
        MainNewActivity.fragmentManager = null;   // as when the app starts
        MainNewActivity main;
        // Holding the server object's lock while the screen is built and the button is tapped
        // makes the tap come before the menus arrive.
        synchronized (server) {   // no answer yet
            main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
            main.findViewById(R.id.my_tv_button).performClick();
        }
        // once they are in, the button opens My TV
        waitFor(() -> MainNewActivity.fragmentManager == main.getSupportFragmentManager());
        openMyTv(main);
    }
}
