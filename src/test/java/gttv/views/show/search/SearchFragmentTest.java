/*
 * Drives the search screen as a user does: each test signs in, opens the main screen and its
 * search fragment, then submits a query in the SearchView and reads the result list through the
 * texts it shows. Tabs are switched by tapping their captions in the menu title list, and every
 * step waits for the list to reach the expected content before asserting, since answers from the
 * test server arrive asynchronously.
 */
package gttv.views.show.search;

import static gttv.views.show.search.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.nested.ContentAdapter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Search from the main screen's search button: contents grouped by menu in the tabs TV, 5G and VOD, programs in their own tab. */
public class SearchFragmentTest extends AppTestBase {

    @Test
    public void queryFindsContentsByMenuAndPrograms() {
        signIn("111111");
        MainNewActivity main = openMain();
        openSearch(main);
        SearchView box = main.findViewById(R.id.search_view);
        View tabs = main.findViewById(R.id.menu_title_recycler);
        RecyclerView results = main.findViewById(R.id.search_content_recycler_view);

        // Passing true submits the query as the search button would; the wait is on 公共資訊台 because
        // it is the last text of the expected list, so the whole list is bound before comparing.
        box.setQuery("台", true);
        waitFor(() -> texts(results).contains("公共資訊台"));
        // one group per menu, titled by the menu, in the order the server lists the contents
        assertEquals(asList("新聞頻道", "新聞一台", "財經新聞台", "綜合頻道", "綜合娛樂台", "免費頻道", "公共資訊台"), texts(results));

        click(tabs, "節目");
        // The program tab's list comes in on its own answer, so the wait is on its adapter
        // existing with six items rather than on a shown text.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 6);
        List<String> programs = texts(results);
        // a date header per day, then its programs with their channel
        assertTrue(programs.get(0), programs.get(0).startsWith(LocalDate.now().toString()));
        // texts flattens each row's TextViews in layout order, so indexes 1 to 3 are the time,
        // title and channel of the first program row after the first date header.
        assertEquals(asList("09:00", "台股開盤", "財經新聞台"), programs.subList(1, 4));
        // tomorrow's program can be booked from the results
        View tomorrow = results.findViewHolderForAdapterPosition(3).itemView;
        // Adapter positions count the date headers as items, so this program row is reached
        // through its view holder rather than through a text index.
        assertEquals("台股開盤", ((TextView) tomorrow.findViewById(R.id.program_name_view)).getText().toString());
        assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.booking_button).getVisibility());

        click(tabs, "TV");
        box.setQuery("星", true);
        waitFor(() -> texts(results).isEmpty());
        click(tabs, "5G");
        waitFor(() -> texts(results).contains("星光演唱會"));
        assertEquals("演唱會", texts(results).get(0));
        click(tabs, "隨選");
        waitFor(() -> texts(results).contains("星際旅程"));
        assertEquals(asList("本週強檔", "星際旅程"), texts(results));
        click(tabs, "節目");
        // An item count of zero, rather than a null adapter, shows the program search ran for 星
        // and found nothing.
        waitFor(() -> results.getAdapter().getItemCount() == 0);
    }

    /** The program tab keeps its list when the contents answer; a search that can't reach the server stops its spinner. */
    @Test
    public void programTabKeepsItsListAndAFailedSearchEnds() throws Exception {
        signIn("111111");
        MainNewActivity main = openMain();
        View search = openSearch(main);
        SearchView box = main.findViewById(R.id.search_view);
        View tabs = main.findViewById(R.id.menu_title_recycler);
        RecyclerView results = main.findViewById(R.id.search_content_recycler_view);
        List<Object> listOnAnswer = new ArrayList<>();
        // Volley reports REQUEST_FINISHED only after the answer or error has been delivered to the
        // request, so the adapter recorded is the one left once the contents answer was handled.
        RequestQueue.RequestEventListener onAnswer = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("content/search")) listOnAnswer.add(results.getAdapter());
        };
        AppController.getRequestQueue().addRequestEventListener(onAnswer);

        click(tabs, "節目");
        box.setQuery("台", true);
        waitFor(() -> listOnAnswer.size() == 1 && results.getAdapter() != null && results.getAdapter().getItemCount() == 6);
        // Had the contents answer set its ContentAdapter, it would have replaced the program list
        // under the selected program tab.
        assertFalse(listOnAnswer.get(0) instanceof ContentAdapter);
        assertTrue(texts(results).contains("台股開盤"));

        click(tabs, "TV");
        // A request that fails still fires REQUEST_FINISHED, so the count of two marks the offline
        // query's error as delivered.
        offline(() -> {
            box.setQuery("星", true);
            waitFor(() -> listOnAnswer.size() == 2);
        });
        AppController.getRequestQueue().removeRequestEventListener(onAnswer);
        assertFalse(search.findViewById(R.id.circular_smile).isShown());
    }

    @Test
    public void emptyQuerySearchesNothing() {
        signIn("111111");
        MainNewActivity main = openMain();
        openSearch(main);
        SearchView box = main.findViewById(R.id.search_view);
        RecyclerView results = main.findViewById(R.id.search_content_recycler_view);

        box.setQuery("", true);
        // A full second of wall time passes so that any search started by the empty query could
        // answer and set an adapter; a null adapter means none did.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(results.getAdapter());
    }
}
