/*
 * Shows the personal TV screen: a top row of three tabs, a second row of sub-titles taken from
 * categories, and one shared program list below. onCreateView calls initViews, which builds both
 * rows and starts the favourites, reservation and play-record requests one after another without
 * waiting. Each response fills its own list and draws it only if category still names its tab.
 * Favourites and records pass through showContents (two-column rows) or showGrid (three-column
 * grid), and both fill the shared contents list; reservations go to an EpgAdapter. The two click
 * listeners switch category or sub-title and redraw from lists already loaded.
 */
package gttv.views.show.mytv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.content.SearchLiveContentAdapter;
import gttv.views.show.adapter.content.VodContentAdapter;
import gttv.views.show.adapter.menu.EpgAdapter;
import gttv.views.show.adapter.menu.MenuAdapter;
import gttv.views.show.adapter.title.MenuTitleAdapter;
import gttv.views.show.api.FavouriteList;
import gttv.views.show.api.PlayRecordListRequest;
import gttv.views.show.api.ReservationList;
import gttv.views.show.manager.CenterLayoutManager;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top-row clicks arrive through TabListener as onTabSelected and sub-title clicks through
 * MenuListener as onItemSelected.
 */
public class MyTvFragment extends Fragment implements MenuTitleAdapter.TabListener, MenuAdapter.MenuListener {
    public static final String TAG = MyTvFragment.class.getSimpleName();
    private LVCircularSmile loadingView;
    /**
     * Sub-title labels per top tab, indexed by category: 0 gives {TV, VOD}, 1 gives {TV} and 2
     * gives {TV, VOD}.
     */
    private ArrayList<String[]> categories;
    /**
     * Date header rows, each followed by its program rows, in response order; filled by
     * loadReservation and never cleared here.
     */
    private ArrayList<ProgramObj> reservationItems;
    private EpgAdapter reservationAdapter;
    private RecyclerView menuList, titleList, programList;
    /**
     * menuAdapter drives the top tab row in menuList and titleAdapter the sub-title row in
     * titleList, even though the type names suggest the reverse.
     */
    private MenuTitleAdapter menuAdapter;
    private MenuAdapter titleAdapter;
    private ArrayList<ContentObj> favoriteList;
    /**
     * Play records appended by loadContent; showContentTab filters them into contents on each
     * draw.
     */
    private ArrayList<ContentObj> contentList;
    /**
     * The list actually on screen for tabs 0 and 2; showTab and showContentTab empty it and then
     * refill it on every switch.
     */
    private ArrayList<ContentObj> contents;
    /**
     * Selected top tab: 0 favourites, 1 reservations, 2 records. Response callbacks read it to
     * decide whether to draw.
     */
    private int category = 0;
    private SearchLiveContentAdapter contentAdapter;
    /**
     * Built on the first showGrid call and reused by every later grid draw.
     */
    private VodContentAdapter gridContentAdapter;

    /**
     * Runs the spinner while favourites load; both callbacks stop it. A failure empties
     * favoriteList, so a later showTab draws nothing for this tab.
     */
    private void loadFavorite() {
        loadingView.start();

        new FavouriteList(getActivity()) {
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                favoriteList.clear();
                loadingView.stopAnimation();
            }

            @Override
            protected void onSuccess(JSONObject response) {
                favoriteList.clear();
                JSONArray favoriteArray = response.optJSONArray("favouriteList");
                ContentObj content;

                // favouriteList must be in the response: optJSONArray returns null for a missing
                // key, and length() would then throw.
                for (int i = 0, size = favoriteArray.length(); i < size; i++) {
                    content = new ContentObj(favoriteArray.optJSONObject(i));  // response原始資料
                    // Every favourite is marked favourite Y with sortOrder 1 before it is stored.
                    content.favourite = "Y";
                    content.sortOrder = 1;
                    favoriteList.add(content);
                }
                // Shown only while the favourites tab is open, as the other loads do. showContents
                // only appends to contents, so it is emptied first to drop rows from an earlier tab
                // or response.
                if (category == 0) {
                    contents.clear();
                    showContents(favoriteList);
                }

                loadingView.stopAnimation();
            }
        };
    }

    /**
     * Builds the flat reservation list of date headers and program rows, then wraps it in a new
     * EpgAdapter.
     */
    private void loadReservation() {
        loadingView.start();
        new ReservationList(getActivity()) {
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                loadingView.stopAnimation();
            }

            @Override
            protected void onSuccess(JSONObject response) {
                // 預約列表
                JSONArray reservationArray = response.optJSONArray("reservationList");
                ProgramObj p = null;

                for (int i = 0, size = reservationArray.length(); i < size; i++) {

                    JSONObject item = (JSONObject) reservationArray.opt(i);
                    // The first ten characters of date become the day key shared by the header and
                    // its programs; a date shorter than ten characters makes substring throw.
                    String ref = item.optString("date").substring(0, 10);

                    // date header row
                    p = new ProgramObj(ShowUtils.formatDateWithWeekday(ref));
                    // Headers carry index 0 and the program rows after them index 1, so one list
                    // holds both kinds of row.
                    p.index = 0;
                    p.visible = ShowUtils.isNotPastDate(p.ref);
                    reservationItems.add(p);

                    // 節目列表
                    JSONArray inner = item.optJSONArray("infofmation");
                    for (int j = 0, iSize = inner.length(); j < iSize; j++) {
                        p = new ProgramObj(inner.optJSONObject(j));  // response原始資料
                        // ref is set before selected and visible are computed because isUpcoming
                        // reads p.ref.
                        p.ref = ref;
                        p.index = 1;
                        // parentMenuId takes the program's own menuId.
                        p.parentMenuId = p.menuId;
                        p.reservation = "Y";
                        p.selected = ShowUtils.isInPlaybackWindow(ref, p.startTime, p.endTime);
                        p.visible = ShowUtils.isUpcoming(p.ref, p.startTime);
                        reservationItems.add(p);
                    }
                }
                // Until this runs, reservationAdapter is null; a tab 1 opened before then gets it
                // here, as the records tab does.
                reservationAdapter = new EpgAdapter(getContext(), reservationItems);
                if (category == 1) programList.setAdapter(reservationAdapter);
                loadingView.stopAnimation();
            }
        };
    }

    /**
     * Loads play records without the spinner; each record is marked favourite Y with sortOrder 1,
     * as favourites are.
     */
    private void loadContent() {
        // 取得播放記錄
        new PlayRecordListRequest(getActivity(), 0, 50) {
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray playRecordArray = response.optJSONArray("contentList");
                ContentObj content;

                for (int i = 0, size = playRecordArray.length(); i < size; i++) {
                    content = new ContentObj(playRecordArray.optJSONObject(i));  // response原始資料
                    content.favourite = "Y";
                    content.sortOrder = 1;
                    contentList.add(content);
                }
                // Shown only while the records tab is open; any other tab keeps its own rows.
                if (category == 2) showContentTab(0);
            }
        };
    }

    /**
     * The lists are created before any request starts, so every callback has a list to fill.
     * setupTitles(0) matches the favourites tab that category starts on.
     */
    private void initViews(View view) {
        categories = new ArrayList<>();
        favoriteList = new ArrayList<>();
        contentList = new ArrayList<>();
        reservationItems = new ArrayList<>();
        contents = new ArrayList<>();

        loadingView = view.findViewById(R.id.circular_smile);
        menuList = view.findViewById(R.id.my_tv_menu_recycler);
        titleList = view.findViewById(R.id.my_tv_menu_title_recycler);
        programList = view.findViewById(R.id.my_tv_content_recycler);

        // The order of these arrays must match the top-row labels in setupMenu, since categories
        // is indexed by the same position.
        String[] favouriteTitles = {"TV", "VOD"};
        String[] reservationTitles = {"TV"};
        String[] recordTitles = {"TV", "VOD"};

        categories.add(favouriteTitles);
        categories.add(reservationTitles);
        categories.add(recordTitles);

        setupMenu();
        setupTitles(0);
        loadFavorite();
        loadReservation();
        loadContent();
    }

    /**
     * The three labels map to positions 0, 1 and 2, which onTabSelected reads as favourites,
     * reservations and records.
     */
    private void setupMenu() {
        ArrayList<String> rawItems = new ArrayList<>();
        rawItems.add("收藏");
        rawItems.add("預約");
        rawItems.add("紀錄");

        menuAdapter = new MenuTitleAdapter(getActivity(), this, rawItems, 10);
        menuList.setAdapter(menuAdapter);
        LinearLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setInitialPrefetchItemCount(3);
        menuList.setLayoutManager(layoutManager);
    }

    /**
     * A new adapter is built on each call, so the sub-title row restarts from its first title; the
     * prefetch count equals the number of titles.
     */
    private void setupTitles(int tab) {
        ArrayList<String> rawItems = new ArrayList<>();
        String[] tabs = categories.get(tab);

        for (int i = 0; i < tabs.length; i++) {
            rawItems.add(tabs[i]);
        }
        LinearLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setInitialPrefetchItemCount(tabs.length);

        titleAdapter = new MenuAdapter(getActivity(), rawItems, this);
        titleList.setAdapter(titleAdapter);
        titleList.setLayoutManager(layoutManager);
    }

    /**
     * Records tab: index 0 draws rows and 1 draws the grid. Any other index leaves contents empty
     * and keeps the current adapter.
     */
    private void showContentTab(int index) {
        contents.clear();
        if (index == 0) {
            showContents(contentList);
        } else if (index == 1) {
            showGrid(contentList);
        }
    }

    /**
     * Keeps only items whose menu's parentMenuId is the menuId of a layout-1 entry in allMenus,
     * ordered by allMenus first. Example: allMenus A(layout 1), B(layout 2), C(layout 1) and items
     * with parents C then A give [A item, C item]; an item under B is dropped.
     */
    private void showContents(ArrayList<ContentObj> list) {
        for (int i = 0; i < MainNewActivity.allMenus.size(); i++) {
            if (MainNewActivity.allMenus.get(i).layout == 1) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).menu.parentMenuId == MainNewActivity.allMenus.get(i).menuId) {
                        contents.add(list.get(j));
                    }
                }
            }
        }
        // A fresh two-column adapter over contents is built each call, replacing whatever
        // programList held.
        contentAdapter = new SearchLiveContentAdapter(getContext(), contents, false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        programList.setLayoutManager(layoutManager);
        programList.setAdapter(contentAdapter);
    }

    /**
     * The parameter shadows the field: it is the source list, and this.contents is the target.
     * Output is ordered by specialMenus, then by source order.
     */
    private void showGrid(ArrayList<ContentObj> contents) {
        for (int j = 0; j < MainNewActivity.specialMenus.size(); j++) {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).menu.parentMenuId == MainNewActivity.specialMenus.get(j).menuId) {
                    this.contents.add(contents.get(i));
                }
            }
        }
        // Later calls skip construction and reuse this adapter after contents has been refilled.
        if (gridContentAdapter == null) {
            gridContentAdapter = new VodContentAdapter(getContext(), this.contents, true);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        programList.setAdapter(gridContentAdapter);
        programList.setLayoutManager(layoutManager);
    }

    /**
     * category is set before redrawing, so responses that arrive later draw only if they belong to
     * the new tab.
     */
    @Override
    public void onTabSelected(int position) {
        category = position;
        setupTitles(position);
        if (position == 0) {
            showTab(0);
        } else if (position == 1) {
            // Reservations use a vertical list. reservationAdapter stays null until
            // loadReservation succeeds, and that callback installs it.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            programList.setLayoutManager(layoutManager);
            programList.setAdapter(reservationAdapter);
        } else {
            showContentTab(0);
        }
    }

    /**
     * Sub-title clicks for tab 1 are not handled, since that tab has a single title.
     */
    @Override
    public void onItemSelected(int position) {
        if (category == 0) {
            showTab(position);
        } else if (category == 2) {
            showContentTab(position);
        }
    }

    /**
     * Favourites: index 0 draws rows and 1 draws the grid, both from favoriteList.
     */
    private void showTab(int index) {
        contents.clear();
        if (index == 0) {
            showContents(favoriteList);
        } else if (index == 1) {
            showGrid(favoriteList);
        }
        // Notifies whichever adapter programList holds after the redraw.
        programList.getAdapter().notifyDataSetChanged();
    }

    /**
     * initViews runs before the screen view is tracked, so the lists and requests exist once the
     * view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_tv, container, false);
        initViews(view);
        AppController.getInstance().trackScreenView("個人TV-頻道");
        return view;
    }
}
