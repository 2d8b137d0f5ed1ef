/*
 * Runs a search and shows the results under four tabs. onQueryTextSubmit stores the query, empties
 * the three group lists and menuListStatus, and then starts searchContents and getProgramInfo.
 * searchContents groups the returned content by menu and sorts the groups into tvGroups,
 * fiveGGroups or vodGroups by parent menu; getMenuList groups content for one menu and sorts by
 * content type. Each content response ends in showContentList, which redraws the open tab.
 * getProgramInfo builds the date-grouped program list and its EpgAdapter, and onTabSelected swaps
 * adapters, holding the spinner on tab 1 until that list exists.
 */
package gttv.views.show.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.nested.ContentAdapter;
import gttv.views.show.adapter.menu.EpgAdapter;
import gttv.views.show.adapter.title.MenuTitleAdapter;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.api.ContentSearchRequest;
import gttv.views.show.api.MenuList;
import gttv.views.show.api.ProgramSearchRequest;
import gttv.views.show.manager.CenterLayoutManager;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results screen with four tabs: tv, program, five_g and vod, in that order. Tabs 0, 2 and
 * 3 show grouped content from tvGroups, fiveGGroups and vodGroups. Tab 1 shows the program
 * list built by getProgramInfo.
 */
public class SearchFragment extends Fragment implements MenuTitleAdapter.TabListener {
    public static final String TAG = SearchFragment.class.getSimpleName();
    private LVCircularSmile loadingView;
    private RecyclerView resultList;
    private RecyclerView tabList;
    private ContentAdapter contentAdapter;
    /**
     * Set by setQuery or onQueryTextSubmit and read by every request as it is built.
     */
    private String query;
    private MenuTitleAdapter tabAdapter;
    private EpgAdapter epgAdapter;
    /**
     * Open tab, 0 to 3 in the order of the tab labels built in initData.
     */
    private int category = 0;
    /**
     * Emptied at the start of each program response before the rows are rebuilt.
     */
    private ArrayList<ProgramObj> programs;
    /**
     * menuId mapped to whether its getMenuList request has finished: false while pending, true
     * after either callback.
     */
    private HashMap<Integer, Boolean> menuListStatus;
    private ArrayList<ArrayList<ContentObj>> tvGroups;   // results for tab 0
    private ArrayList<ArrayList<ContentObj>> fiveGGroups;   // results for tab 2
    private ArrayList<ArrayList<ContentObj>> vodGroups;   // results for tab 3

    /**
     * Fetches content for one menu with the current query and appends the resulting groups to the
     * shared group lists. Both callbacks mark the menu finished and redraw, so the spinner
     * stops on failure too, except on tab 1, whose program list stops it.
     */
    private void getMenuList(int id) {
        loadingView.start();
        new ContentListRequest(getActivity(), id, -1, query, 0, 300) {

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // The entry is removed and then set to true, so a finished menu reads true
                // whichever callback ran.
                menuListStatus.remove(id);
                menuListStatus.put(id, true);
                showContentList();
            }

            @Override
            protected void onSuccess(JSONObject response) {
                menuListStatus.remove(id);
                menuListStatus.put(id, true);

                ArrayList<ArrayList<ContentObj>> groups = new ArrayList<>();
                JSONArray contentArray = response.optJSONArray("contentList");
                ContentObj content;

                // group contents by menu, skipping duplicates
                for (int i = 0, size = contentArray.length(); i < size; i++) {

                    content = new ContentObj(contentArray.optJSONObject(i));
                    boolean isNew = true;
                    int index = -1;

                    for (int j = 0; j < groups.size(); j++) {
                        // Groups are created only when no group matches the menu, so each menuId
                        // has at most one group and every group is non-empty.
                        if (groups.get(j).get(0).menu.menuId == content.menu.menuId) {
                            index = j;
                        }
                        for (int k = 0; k < groups.get(j).size(); k++) {
                            // break leaves only the inner loop; later groups are still scanned so
                            // index can be found.
                            if (content.contentId == groups.get(j).get(k).contentId) {
                                isNew = false;
                                break;
                            }
                        }
                    }

                    if (index != -1 && isNew) {
                        groups.get(index).add(content);
                    } else {
                        if (isNew) {
                            ArrayList<ContentObj> newGroup = new ArrayList<>();
                            newGroup.add(content);
                            groups.add(newGroup);
                        }
                    }
                }

                // A group is placed by the type of its first item: 1 goes to tv, 5 to five_g, and
                // 6 or 7 to vod; other types are not shown. Groups are appended, so results from
                // several menus accumulate.
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.size() != 0) {
                        if (groups.get(i).size() > 0) {
                            if (groups.get(i).get(0).type == 1) {
                                tvGroups.add(groups.get(i));
                            } else if (groups.get(i).get(0).type == 5) {
                                fiveGGroups.add(groups.get(i));
                            } else if (groups.get(i).get(0).type == 6 || groups.get(i).get(0).type == 7) {
                                if (groups.get(i).size() != 0) {
                                    vodGroups.add(groups.get(i));
                                }
                            }
                        }
                    }
                }
                showContentList();
            }
        };
    }

    /**
     * Lists the menus of a category and starts one getMenuList per menu.
     */
    private void getMenus(int category) {
        new MenuList(getActivity(), category) {
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray menuArray = response.optJSONArray("menuList");
                if (menuArray != null) {
                    for (int i = 0; i < menuArray.length(); i++) {
                        MenuObj menu = new MenuObj(menuArray.optJSONObject(i));  // response原始資料
                        // The menu is marked pending before its content request is built, so the
                        // map holds every listed menu.
                        menuListStatus.put(menu.menuId, false);
                        getMenuList(menu.menuId);
                    }
                }
            }
        };
    }

    /**
     * Has no failure override; it stops the spinner only when tab 1 is open at response time.
     */
    private void getProgramInfo() {
        new ProgramSearchRequest(getActivity(), query) {
            @Override
            protected void onSuccess(JSONObject response) {

                programs.clear();
                JSONArray epgArray = response.optJSONArray("programList");
                for (int i = 0, dataSetSize = epgArray.length(); i < dataSetSize; i++) {

                    JSONObject item = (JSONObject) epgArray.opt(i);
                    // Unlike the reservation list, the whole programDate string is the day key.
                    String ref = item.optString("programDate");

                    ProgramObj p = new ProgramObj(ShowUtils.formatDateWithWeekday(ref));
                    p.index = 0;
                    p.visible = ShowUtils.isNotPastDate(p.ref);
                    programs.add(p);

                    // 節目列表
                    JSONArray inner = item.optJSONArray("programInfo");
                    // At most 200 program rows are kept per date: a date with 250 entries adds its
                    // first 200.
                    for (int j = 0, iSize = inner.length(); j < iSize && j < 200; j++) {
                        p = new ProgramObj(inner.optJSONObject(j));  // response原始資料
                        p.ref = ref;
                        p.index = 1;
                        p.parentMenuId = p.menuId;
                        p.reservation = "N";
                        p.selected = ShowUtils.isInPlaybackWindow(ref, p.startTime, p.endTime);
                        p.visible = ShowUtils.isUpcoming(p.ref, p.startTime);
                        programs.add(p);
                    }
                }
                // A new adapter is built on each response. It is installed only if tab 1 is open;
                // otherwise onTabSelected installs it later.
                epgAdapter = new EpgAdapter(getContext(), programs);
                if (category == 1) {
                    resultList.setAdapter(epgAdapter);
                    // Shows the list again after onTabSelected hid it while waiting.
                    resultList.setVisibility(View.VISIBLE);
                    loadingView.stopAnimation();
                }
            }
        };
    }

    /**
     * Redraws the list for the current tab. It runs once per response, and several menu responses
     * can arrive. scrollToPosition and selectTab keep the tab row in line with category. Tab 1
     * gets only the layout manager, which its program list from getProgramInfo uses too.
     */
    private void showContentList() {
        // The vertical layout manager is reset on every call, tab 1 included.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        if (category == 1) {
            return;
        }
        // Wraps the group list for the open tab as it stands after this response.
        contentAdapter = new ContentAdapter(getActivity(), getCategory(category), 0);
        resultList.setAdapter(contentAdapter);
        resultList.setNestedScrollingEnabled(false);
        tabList.scrollToPosition(category);
        tabAdapter.selectTab(category);
        loadingView.stopAnimation();
    }

    /**
     * Returns null for tab 1 and for any other position. onTabSelected reads the size only for
     * tabs other than 1, so positions must stay within 0 to 3.
     */
    private ArrayList<ArrayList<ContentObj>> getCategory(int category) {
        switch (category) {
            case 0:
                return tvGroups;
            case 2:
                return fiveGGroups;
            case 3:
                return vodGroups;
            default:
                return null;
        }
    }

    /**
     * The group lists and menuListStatus must exist before onQueryTextSubmit, which clears them.
     */
    private void initData(View view) {
        tvGroups = new ArrayList<>();
        fiveGGroups = new ArrayList<>();
        vodGroups = new ArrayList<>();
        programs = new ArrayList<>();
        menuListStatus = new HashMap<>();

        loadingView = view.findViewById(R.id.circular_smile);
        tabList = view.findViewById(R.id.menu_title_recycler);
        resultList = view.findViewById(R.id.search_content_recycler_view);

        ArrayList<String> menus = new ArrayList<>();
        menus.add(getActivity().getString(R.string.tv));
        menus.add(getActivity().getString(R.string.program));
        menus.add(getActivity().getString(R.string.five_g));
        menus.add(getActivity().getString(R.string.vod));

        // Label order must match getCategory and category: 0 tv, 1 program, 2 five_g, 3 vod.
        tabAdapter = new MenuTitleAdapter(getActivity(), this, menus, 10);
        tabList.setAdapter(tabAdapter);
        LinearLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setInitialPrefetchItemCount(2);
        tabList.setLayoutManager(layoutManager);
    }

    /**
     * The spinner is stopped first, so one left over from a waiting tab 1 does not carry into
     * another tab. Tab 1 without epgAdapter restarts it and hides the list until getProgramInfo
     * shows it.
     */
    @Override
    public void onTabSelected(int position) {
        category = position;
        ArrayList<ArrayList<ContentObj>> groups = getCategory(category);

        loadingView.stopAnimation();

        if (category == 1) {
            if (epgAdapter != null) {
                resultList.setAdapter(epgAdapter);
            } else {
                loadingView.start();
                resultList.setVisibility(View.GONE);
            }
        } else {
            Logger.logDebug(TAG, "contentList : " + groups.size());
            resultList.setVisibility(View.VISIBLE);
            // A new adapter over the group list as it stands is built on every switch; later
            // responses redraw through showContentList.
            contentAdapter = new ContentAdapter(getActivity(), groups, category);
            resultList.setAdapter(contentAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initData(view);
        AppController.getInstance().trackScreenView("搜尋-頻道");
        return view;
    }

    /**
     * Must run after onCreateView, since the lists and loadingView come from initData.
     */
    public void onQueryTextSubmit(String query) {
        Logger.logInfo(TAG, "onQueryText = " + query);

        this.query = query;
        AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.search, query);

        // The previous query's groups are dropped before the new requests append theirs.
        tvGroups.clear();
        fiveGGroups.clear();
        vodGroups.clear();
        menuListStatus.clear();

        searchContents(query);
        getProgramInfo();
    }

    /**
     * Stores the query without starting a search; the next request built reads it.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * One request for all matching content; the spinner stops in onFailure or in showContentList.
     */
    private void searchContents(String query) {
        loadingView.start();
        new ContentSearchRequest(getActivity(), query) {

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                Logger.logDebug(TAG, "onError response : " + errorMsg);
                loadingView.stopAnimation();
            }

            @Override
            protected void onSuccess(JSONObject response) {

                ArrayList<ArrayList<ContentObj>> groups = new ArrayList<>();
                JSONArray contentArray = response.optJSONArray("contentList");
                ContentObj content;

                // group contents by menu, skipping duplicates
                for (int i = 0, size = contentArray.length(); i < size; i++) {

                    content = new ContentObj(contentArray.optJSONObject(i));
                    boolean isNew = true;
                    int index = -1;

                    for (int j = 0; j < groups.size(); j++) {
                        if (groups.get(j).get(0).menu.menuId == content.menu.menuId) {
                            index = j;
                        }
                        for (int k = 0; k < groups.get(j).size(); k++) {
                            if (content.contentId == groups.get(j).get(k).contentId) {
                                isNew = false;
                                break;
                            }
                        }
                    }

                    if (index != -1 && isNew) {
                        groups.get(index).add(content);
                    } else {
                        if (isNew) {
                            ArrayList<ContentObj> newGroup = new ArrayList<>();
                            newGroup.add(content);
                            groups.add(newGroup);
                        }
                    }
                }

                // Groups are placed by the parentMenuId of their first item. tvMenuId goes to
                // tab 0 and liveMenuId to tab 2. Any other parent goes to tab 3 only if it equals
                // the menuId of a specialMenus entry; the rest are not shown.
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.size() != 0 && groups.get(i).size() > 0) {
                        // tvMenuId and liveMenuId are read from AppController for each group.
                        if (groups.get(i).get(0).menu.parentMenuId == AppController.getInstance().tvMenuId) {
                            tvGroups.add(groups.get(i));
                        } else if (groups.get(i).get(0).menu.parentMenuId == AppController.getInstance().liveMenuId) {
                            fiveGGroups.add(groups.get(i));
                        } else {
                            if (groups.get(i).size() != 0) {
                                // 判斷vod所屬大分類
                                for (int k = 0; k < MainNewActivity.specialMenus.size(); k++) {
                                    if (MainNewActivity.specialMenus.get(k).menuId == groups.get(i).get(0).menu.parentMenuId) {
                                        vodGroups.add(groups.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                showContentList();
            }
        };
    }
}
