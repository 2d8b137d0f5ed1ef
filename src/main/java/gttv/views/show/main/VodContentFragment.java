/*
 * Shows a category's VOD content as sections in a vertical list. It fetches the category's menus
 * and gives each menu whose layout is not 12 its own content group. All layout-12 menus share one
 * group, and those menus are kept as headers. The groups are then filled with one content request
 * per menu. With 16 or more menus, only the first half is requested at first and the second half
 * on the first scroll. configure must run before the view is created, because initView starts
 * loading with categoryId.
 */
package gttv.views.show.main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.content.ContentSectionAdapter;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.api.MenuList;
import gttv.views.show.util.Logger;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodContentFragment extends Fragment {

    public static final String TAG = VodContentFragment.class.getSimpleName();

    /**
     * Static, so it holds the list of whichever instance last ran initView.
     */
    public static RecyclerView vodRecyclerView;

    private LVCircularSmile loadingView;

    private ContentSectionAdapter adapter;
    private LinearLayoutManager layoutManager;

    private int categoryId;
    // Position of the first featured (layout 12) menu; all featured menus share one content group
    private int featuredIndex = -1;
    /**
     * Menu count divided by two, rounded down. The split is used only when this exceeds 7, that is
     * from 16 menus on. For example, 17 menus give 8: a first half of menus 0 to 7 and a second
     * half of menus 8 to 16.
     */
    private int halfMenuCount;
    private ArrayList<MenuObj> allMenus;
    /**
     * subList views backed by allMenus, so allMenus must not change size while these views are in
     * use.
     */
    private List<MenuObj> firstHalfMenus;
    private List<MenuObj> secondHalfMenus;
    /**
     * Menus of any layout but 12, in the same order as their groups. A menu's index here is its
     * group index, shifted up by one once the menu lies after the featured group.
     */
    private ArrayList<MenuObj> contentMenus;
    private ArrayList<MenuObj> featuredMenus;
    private ArrayList<MenuObj> firstMenus;
    private ArrayList<MenuObj> pendingMenus;
    private ArrayList<MenuObj> headerMenus;

    /**
     * One item list per section, shared with the adapter. The groups are created only in
     * loadMenus, so loadContents must not run before them.
     */
    private ArrayList<ArrayList<ContentObj>> contentGroups;

    private ArrayList<ContentObj> currentGroup;
    private ArrayList<String> tagList;

    /**
     * Set once the second half has been requested, so that it is requested at most once.
     */
    private boolean scrollLoaded;

    public VodContentFragment() {
    }

    public void configure(int categoryId, ArrayList<String> tagList) {
        this.categoryId = categoryId;
        this.tagList = tagList;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vod, container, false);

        initView(view);

        return view;
    }

    private void initView(View view){

        vodRecyclerView = view.findViewById(R.id.vod_content_recycler_view);

        loadingView = view.findViewById(R.id.circular_smile);

        contentGroups = new ArrayList<>();
        allMenus = new ArrayList<>();
        firstMenus = new ArrayList<>();
        pendingMenus = new ArrayList<>();
        contentMenus = new ArrayList<>();
        featuredMenus = new ArrayList<>();
        headerMenus = new ArrayList<>();

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new ContentSectionAdapter(getActivity(), contentGroups, headerMenus);

        vodRecyclerView.setLayoutManager(layoutManager);
        vodRecyclerView.setNestedScrollingEnabled(false);
        vodRecyclerView.setAdapter(adapter);

        scrollLoaded = false;
        featuredIndex = -1;

        setupScrollListener();

        loadMenus(categoryId);
    }

    /**
     * Returns 15 items per request, or 300 when categoryId matches a menu in
     * MainNewActivity.specialMenus.
     */
    private int getPageSize(){

        int pageSize = 15;

        for(int i=0; i< MainNewActivity.specialMenus.size(); i++){
            if(MainNewActivity.specialMenus.get(i).menuId == categoryId){
                pageSize = 300;
                break;
            }
        }

        return pageSize;
    }

    // Loads the second half of the menus on the first scroll
    private void setupScrollListener() {
        vodRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!scrollLoaded) {

                    // With 15 or fewer menus, every menu was already requested, so a scroll starts
                    // nothing and the listener stays attached.
                    if(halfMenuCount > 7) {
                        scrollLoaded = true;
                        vodRecyclerView.removeOnScrollListener(this);
                        for (int i = 0; i < secondHalfMenus.size(); i++) {
                            // If the first featured menu lies in the first half, loadMenus already
                            // requested the second-half featured menus, so they are skipped here.
                            // Otherwise all featured menus are in the second half and are
                            // requested now. With no featured menu, featuredIndex is -1 and there
                            // is nothing to skip.
                            if(featuredIndex < halfMenuCount) {
                                if (secondHalfMenus.get(i).layout != 12)
                                    pendingMenus.add(secondHalfMenus.get(i));
                            } else {
                                pendingMenus.add(secondHalfMenus.get(i));
                            }
                        }
                        loadContents(pendingMenus);
                    }
                }
            }
        });
    }

    private void loadMenus(int cateId) {

        new MenuList(getContext(), cateId) {

            @Override
            protected void onFailure(int code, String message) {
                super.onFailure(code, message);
            }

            @Override
            protected void onSuccess(JSONObject response) {

                contentGroups.clear();

                MenuObj menu;

                JSONArray menuArray = response.optJSONArray("menuList");

                halfMenuCount = menuArray.length() / 2;

                for(int i=0; i< menuArray.length(); i++) {
                    menu = new MenuObj(menuArray.optJSONObject(i));
                    menu.parentMenuId = cateId;
                    allMenus.add(menu);

                    // Menus with layouts 5, 12, 5, 12, 5 give featuredIndex 1 and four groups:
                    // group 0 for menu 0, group 1 shared by menus 1 and 3, group 2 for menu 2, and
                    // group 3 for menu 4. The first featured menu's position equals its group
                    // index, because every menu before it has its own group.
                    if(menu.layout != 12) {
                        currentGroup = new ArrayList<>();
                        contentGroups.add(currentGroup);
                        contentMenus.add(menu);
                    } else {
                        headerMenus.add(menu);
                        if(featuredIndex == -1) {
                            featuredIndex = i;
                            currentGroup = new ArrayList<>();
                            contentGroups.add(currentGroup);
                        }
                    }
                }

                // Notified before any content arrives, so the empty sections and headers can
                // already be laid out.
                adapter.notifyDataSetChanged();

                if(halfMenuCount > 7) {

                    firstMenus.clear();

                    firstHalfMenus = allMenus.subList(0, halfMenuCount);
                    secondHalfMenus = allMenus.subList(halfMenuCount, allMenus.size());

                    for (int i = 0; i < firstHalfMenus.size(); i++) {
                        firstMenus.add(firstHalfMenus.get(i));
                    }

                    for(int i =0; i < secondHalfMenus.size(); i++) {

                        if(secondHalfMenus.get(i).layout == 12) {
                            featuredMenus.add(secondHalfMenus.get(i));
                        }
                    }

                    // When the featured group sits in the first half, the second-half featured
                    // menus are requested at once, so the shared group fills without waiting for a
                    // scroll. Featured menus in the first half are part of firstMenus.
                    if(featuredIndex < halfMenuCount && featuredMenus.size()>0){
                        loadContents(featuredMenus);
                    }

                    loadContents(firstMenus);

                } else {
                    loadContents(allMenus);
                }

            }
        };
    }

    /**
     * Sends one request per menu at once and appends each answer's items to that menu's group in
     * arrival order. Failures are only logged. Each success enables nested scrolling, re-enables
     * the navigation buttons at navigation position 3, and notifies the adapter.
     */
    private void loadContents(final ArrayList<MenuObj> menuList) {

        final boolean[] loaded = new boolean[menuList.size()];

        for(int i = 0 ; i < menuList.size(); i++) {

            loaded[i] = false;
            final int index = i;

            new ContentListRequest(getActivity(), menuList.get(i).menuId,-1, "",0, getPageSize()) {

                @Override
                protected void onFailure(int code, String message) {
                    Logger.logDebug(TAG, "onError message : " + message);
                }

                @Override
                protected void onSuccess ( final JSONObject response){

                    vodRecyclerView.setNestedScrollingEnabled(true);

                    if (MainNewActivity.navigationMenuView.getPosition()== 3) {
                        MainNewActivity.navigationMenuView.setButtonClickable(true);
                    }

                    loaded[index] = true;

                    ContentObj content;
                    JSONArray contentListArray = response.optJSONArray("contentList");
                    int contentListLength = contentListArray.length();

                    int menuIndex = 0;

                    for (int i = 0; i < contentListLength; i++) {
                        content = new ContentObj(contentListArray.optJSONObject(i));
                        // Each item carries the layout of the menu it was requested for.
                        content.menu.layout = menuList.get(index).layout;
                        if(menuList.get(index).layout != 12) {
                            for (int j = 0; j < contentMenus.size(); j++) {
                                if(contentMenus.get(j).menuId == menuList.get(index).menuId) {
                                    // With the layouts above, menu 4 is contentMenus[2]. Its
                                    // position 4 in allMenus, whichever list asked for it, is past
                                    // featuredIndex 1, so it goes to group 3.
                                    if (allMenus.indexOf(menuList.get(index)) > featuredIndex && featuredIndex != -1) {
                                        menuIndex = j + 1;
                                    } else {
                                        menuIndex = j;
                                    }
                                    break;
                                }
                            }
                            contentGroups.get(menuIndex).add(content);
                        } else {
                            // Items of every layout-12 menu go into the one featured group, in the
                            // order the answers arrive.
                            contentGroups.get(featuredIndex).add(content);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            };
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pauses Glide requests through the application context, then calls the activity's
        // trimMemoryIfLow with false, and finally clears Glide's memory cache through the host
        // activity.
        Glide.with(MainNewActivity.appContext).pauseAllRequests();

        MainNewActivity.trimMemoryIfLow(false);

        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(loadingView != null) {
            loadingView.stopAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
