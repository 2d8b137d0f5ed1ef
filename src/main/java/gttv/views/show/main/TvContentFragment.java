/*
 * Shows one category's content as a vertical list with an optional channel title. The list is
 * filled straight from one content request, or, for menus of layout 10 or 3, by fetching the
 * sub-menus and then sending one content request per sub-menu. configure must run before the view
 * is created, because onCreateView reads menuId, categoryId and channelTitle. Every request writes
 * into the single contentList that the ContentAdapter was built on, so each change is shown by
 * notifying the adapter rather than by replacing the list. Favourite flags are refreshed on every
 * resume, and loaded images and Glide's memory cache are released when the view is torn down.
 */
package gttv.views.show.main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.content.ContentAdapter;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.api.FavouriteList;
import gttv.views.show.api.MenuList;
import gttv.views.show.util.Logger;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvContentFragment extends Fragment {

    public static final String TAG = TvContentFragment.class.getSimpleName();

    /**
     * Static, so it holds the list of whichever instance last ran initView, and code elsewhere can
     * reach it without a reference to the fragment.
     */
    public static RecyclerView tvContentRecyclerView;

    private TextView titleView;

    private LVCircularSmile loadingView;
    private ContentAdapter adapter;
    private int categoryId;
    private int menuId;
    private ArrayList<ContentObj> contentList;
    private ArrayList<String> tagList;
    /**
     * Empty by default, which makes initView hide the title view.
     */
    private String channelTitle = "";
    /**
     * Shared by all callbacks of one loadContents call and recomputed on each answer. It is true
     * only once every sub-menu request has answered.
     */
    private boolean loadFinished = true;

    public TvContentFragment() {

    }

    /**
     * Only stores the values. They take effect the next time the view is created, so this must be
     * called before the fragment is shown.
     */
    public void configure(int menuId, int categoryId, String channelTitle, ArrayList<String> tagList) {
        this.categoryId = categoryId;
        this.menuId = menuId;
        this.channelTitle = channelTitle;
        this.tagList = tagList;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tv, container, false);

        initView(view);

        // Menus of layout 10 or 3 hold sub-menus; the others hold content directly
        for(int i=0; i< MainNewActivity.allMenus.size(); i++) {
            // The menu is looked up by menuId in the activity's shared menu list, and the first
            // match decides the path and ends the loop. If no entry matches, no request is made
            // and the list stays empty.
            if ((menuId == MainNewActivity.allMenus.get(i).menuId) && ((MainNewActivity.allMenus.get(i).layout != 10) && MainNewActivity.allMenus.get(i).layout != 3)) {
                loadContentList(categoryId);
                break;
            } else if ((menuId == MainNewActivity.allMenus.get(i).menuId) && ((MainNewActivity.allMenus.get(i).layout == 10) || MainNewActivity.allMenus.get(i).layout == 3)){
                loadMenuList(categoryId);
                break;
            }
        }

        return view;
    }

    /**
     * Creates a fresh contentList on every call and builds the adapter on that same list instance.
     * Later clear and add calls therefore show up through notifyDataSetChanged; giving the field a
     * new list elsewhere would leave the adapter on the old one.
     */
    private void initView(View view){

        titleView = view.findViewById(R.id.channel_title);
        tvContentRecyclerView = view.findViewById(R.id.tv_content_recycler_view);

        loadingView = view.findViewById(R.id.circular_smile);

        contentList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new ContentAdapter(getActivity(), contentList);

        tvContentRecyclerView.setLayoutManager(layoutManager);
        tvContentRecyclerView.setNestedScrollingEnabled(false);
        tvContentRecyclerView.setAdapter(adapter);

        // channelTitle must not be null at this point. An empty string hides the title, and any
        // other value is shown.
        if(channelTitle.length()>0){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(channelTitle);
        }else{
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the user's favourites and sets every loaded item's favourite to "Y" or "N". It works
     * on whatever contentList holds when the answer arrives, so on the first resume, items that
     * have not loaded yet get no flag. On failure nothing changes and earlier flags stay.
     */
    private void loadFavourites() {

        new FavouriteList(getContext()) {

            @Override
            protected void onFailure(int code, String message) {
            }

            @Override
            protected void onSuccess(JSONObject response) {

                ContentObj favourite;
                JSONArray favouriteArray = response.optJSONArray("favouriteList");

                int favouriteListLength = favouriteArray.length();

                // An item counts as a favourite only when its contentId and its menu's menuId both
                // equal those of one favourite entry. For example, an item with contentId 7 under
                // menu 2 matches a favourite 7 under menu 2 but not a favourite 7 under menu 5.
                // Each favourite entry is rebuilt as a ContentObj once per item, so the work grows
                // with items times favourites.
                for(int i =0; i < contentList.size(); i++) {

                    boolean isContains = false;

                    for (int j = 0; j < favouriteListLength; j++) {

                        favourite = new ContentObj(favouriteArray.optJSONObject(j));

                        if ((contentList.get(i).contentId == favourite.contentId) && (contentList.get(i).menu.menuId == favourite.menu.menuId)) {
                            isContains = true;
                            break;
                        }
                    }

                    if(isContains){
                        contentList.get(i).favourite = "Y";
                    }else{
                        contentList.get(i).favourite = "N";
                    }
                }

                adapter.notifyDataSetChanged();
            }
        };
    }
    
    /**
     * Requests the sub-menus of cateId and passes them, in response order, to loadContents. On
     * failure only a log line is written.
     */
    private void loadMenuList(final int cateId) {

        final ArrayList<MenuObj> menus = new ArrayList<>();

        new MenuList(getContext(), cateId) {

            @Override
            protected void onFailure(int code, String message) {
                super.onFailure(code, message);
                Logger.logDebug(TAG, "callMenuList onError response : " + message);
            }

            @Override
            protected void onSuccess(JSONObject response) {

                MenuObj menu;

                JSONArray menuArray = response.optJSONArray("menuList");


                for(int i=0; i< menuArray.length(); i++) {
                    menu = new MenuObj(menuArray.optJSONObject(i));
                    menus.add(menu);
                }

                loadContents(menus);
            }
        };
    }


    /**
     * Requests the content of one menu id and replaces contentList with the result. It passes 300
     * in the position where VodContentFragment passes its page size. Whether the request succeeds
     * or fails, the loading animation stops, and the navigation buttons become clickable again
     * when the navigation menu is at position 1 or 4.
     */
    private void loadContentList(int vodId) {

        new ContentListRequest(getActivity(), vodId, -1,"",0, 300) {

            @Override
            protected void onFailure(int code, String message) {
                if(MainNewActivity.navigationMenuView.getPosition() == 1 || MainNewActivity.navigationMenuView.getPosition() == 4) {
                    MainNewActivity.navigationMenuView.setButtonClickable(true);
                }
                loadingView.stopAnimation();
            }

            @Override
            protected void onSuccess(JSONObject response){

                // Cleared inside the callback so that a repeated request replaces earlier items
                // instead of appending to them.
                contentList.clear();

                ContentObj content;

                JSONArray contentListArray = response.optJSONArray("contentList");

                int contentListLength = contentListArray.length();

                for (int i = 0; i < contentListLength; i++) {
                    content = new ContentObj(contentListArray.optJSONObject(i));
                    contentList.add(content);
                }

                // The adapter is notified only while the fragment is attached. contentList is
                // refilled either way.
                if(getActivity() != null) {
                    adapter.notifyDataSetChanged();
                }

                if(MainNewActivity.navigationMenuView.getPosition() == 1 || MainNewActivity.navigationMenuView.getPosition() == 4) {
                    MainNewActivity.navigationMenuView.setButtonClickable(true);
                }
                loadingView.stopAnimation();
            }
        };
    }

    /**
     * Sends one content request per sub-menu at once and appends each answer to contentList in the
     * order the answers arrive. Items are therefore grouped by sub-menu, but the order of the
     * groups follows response timing. Success and failure both mark the request's slot, and
     * whichever answer comes last does the refresh. With an empty menuList no request is sent, so
     * no refresh or stopAnimation call happens.
     */
    private void loadContents(ArrayList<MenuObj> menuList) {

        // One flag per menu request; the view is refreshed once all requests have answered
        final boolean[] loaded = new boolean[menuList.size()];

        // Cleared once, before the requests go out, so that all sub-menu answers build up in one
        // list.
        contentList.clear();

        for (int i = 0; i < menuList.size(); i++) {

            loaded[i] = false;

            final int index = i;

            new ContentListRequest(getActivity(), menuList.get(i).menuId,-1,"", 0, 300) {

                @Override
                protected void onFailure(int code, String message) {

                    Logger.logDebug(TAG, "ContentListAPI message : " + message);

                    // Set to true first, then back to false if any slot is still unanswered. For
                    // example, with three sub-menus where only the first two have answered, slot 2
                    // is false and loadFinished ends up false.
                    loadFinished = true;
                    loaded[index] = true;

                    for (int j = 0; j < loaded.length; j++) {
                        if(loaded[j]==false){
                            loadFinished = false;
                            break;
                        }
                    }

                    Logger.logDebug(TAG, "isLoadFinish : " + loadFinished);

                    if(loadFinished && getActivity() != null) {
                        if(MainNewActivity.navigationMenuView.getPosition() == 1 || MainNewActivity.navigationMenuView.getPosition() == 4) {
                            MainNewActivity.navigationMenuView.setButtonClickable(true);
                        }
                        adapter.notifyDataSetChanged();
                        loadingView.stopAnimation();
                    }
                }

                @Override
                protected void onSuccess(JSONObject response){

                    ContentObj content;

                    JSONArray contentListArray = response.optJSONArray("contentList");

                    loadFinished = true;

                    int contentListLength = contentListArray.length();

                    for (int i = 0; i < contentListLength; i++) {
                        content = new ContentObj(contentListArray.optJSONObject(i));
                        // Each item records categoryId as its menu's parent, not the sub-menu it
                        // was requested for.
                        content.menu.parentMenuId = categoryId;
                        contentList.add(content);
                    }

                    loaded[index] = true;

                    for (int j = 0; j < loaded.length; j++) {
                        if(loaded[j]==false){
                            loadFinished = false;
                            break;
                        }
                    }

                    // Every successful answer blanks the images the adapter has already loaded,
                    // whether or not this answer is the last.
                    if(adapter != null) {
                        for (int k = 0; k < adapter.getLoadedImages().size(); k++) {
                            adapter.getLoadedImages().get(k).setImageDrawable(null);
                        }
                    }

                    // The final refresh also needs the fragment to be attached. If it is detached
                    // when the last answer arrives, the adapter is not notified and the animation
                    // is not stopped here.
                    if(loadFinished && getActivity() != null) {
                        if(MainNewActivity.navigationMenuView.getPosition() == 1 || MainNewActivity.navigationMenuView.getPosition() == 4) {
                            MainNewActivity.navigationMenuView.setButtonClickable(true);
                        }
                        adapter.notifyDataSetChanged();
                        loadingView.stopAnimation();
                    }
                }
            };
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the drawable of every image the adapter has loaded.
        if(adapter != null) {
            if (adapter.getLoadedImages() != null) {
                for (int i = 0; i < adapter.getLoadedImages().size(); i++) {
                    if (adapter.getLoadedImages().get(i).getDrawable() != null) {
                        adapter.getLoadedImages().get(i).setImageDrawable(null);
                    }
                }
            }
        }

        // Glide.with throws on a destroyed activity, so requests are paused and the memory cache
        // is cleared only while the host activity is neither destroyed nor finishing.
        if(getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            Glide.with(getActivity()).pauseAllRequests();
            Glide.get(getActivity()).clearMemory();
        }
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

        // Enables the adapter's last clicked item view again. Favourites are then refreshed on
        // every resume, including the first.
        if(adapter != null) {
            if (adapter.getClickedItemView() != null) {
                adapter.getClickedItemView().setEnabled(true);
            }
        }

        loadFavourites();
    }
}
