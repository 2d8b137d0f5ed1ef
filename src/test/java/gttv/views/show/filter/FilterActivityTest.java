package gttv.views.show.filter;

import static gttv.views.show.search.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;

import org.junit.Test;

/** The filter from the main screen's filter button: a main menu, then one of its sub-menus, narrows the contents shown. */
public class FilterActivityTest extends AppTestBase {

    @Test
    public void subMenuNarrowsTheList() {
        signIn("111111");
        MainNewActivity main = openMain();
        main.findViewById(R.id.filter_layout_button).performClick();
        FilterActivity filter = (FilterActivity) startNext(FilterActivity.class);
        RecyclerView groups = filter.findViewById(R.id.filter_group_recycler);
        RecyclerView grid = filter.findViewById(R.id.filter_content_recycler);

        // the first main menu after the home tab, with all of its contents
        waitFor(() -> texts(grid).size() == 4 && texts(groups).contains("免費頻道"));
        assertEquals(asList("新聞一台", "財經新聞台", "綜合娛樂台", "公共資訊台"), texts(grid));

        click(groups, "新聞頻道");
        waitFor(() -> texts(grid).size() == 2);
        assertEquals(asList("新聞一台", "財經新聞台"), texts(grid));

        click(groups, "電影館");
        waitFor(() -> texts(groups).contains("動作電影") && texts(grid).contains("城市追緝"));
        assertEquals(asList("星際旅程", "城市追緝"), texts(grid));
        click(groups, "動作電影");
        waitFor(() -> texts(grid).size() == 1);
        assertEquals(asList("城市追緝"), texts(grid));
        click(groups, "全部");
        waitFor(() -> texts(grid).size() == 2);
    }
}
