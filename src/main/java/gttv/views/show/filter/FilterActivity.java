package gttv.views.show.filter;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.BaseActivity;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.content.VodContentAdapter;
import gttv.views.show.adapter.filter.FilterAdapter;
import gttv.views.show.adapter.filter.FilterGroupAdapter;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.api.MenuList;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.MenuObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filters contents by menu. Group 0 lists the main menus after the home tab, group 1 "全部" and the
 * sub-menus of the picked main menu. The grid shows the contents of the picked menu, "全部" those
 * of the whole main menu. Group 1 holds only "全部" while its sub-menus load.
 */
public class FilterActivity extends BaseActivity implements FilterAdapter.FilterListener {
    public final static String TAG = FilterActivity.class.getSimpleName();
    private ArrayList<MenuObj> menus, subMenus;
    private ArrayList<ArrayList<String>> groups;
    private FilterGroupAdapter groupAdapter;
    private ArrayList<ContentObj> contents;
    private VodContentAdapter contentAdapter;
    private MenuObj selectedMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ImageButton closeButton = findViewById(R.id.close_button);
        RecyclerView groupList = findViewById(R.id.filter_group_recycler);
        RecyclerView contentList = findViewById(R.id.filter_content_recycler);
        closeButton.setOnClickListener(view -> onBackPressed());

        menus = new ArrayList<>();
        subMenus = new ArrayList<>();
        contents = new ArrayList<>();
        groups = new ArrayList<>();
        ArrayList<String> menuNames = new ArrayList<>();
        ArrayList<String> subMenuNames = new ArrayList<>();
        // allMenus[0] is the home tab, which shows ads only.
        for (int i = 1; i < MainNewActivity.allMenus.size(); i++) {
            menus.add(MainNewActivity.allMenus.get(i));
            menuNames.add(MainNewActivity.allMenus.get(i).menuName);
        }
        subMenuNames.add(getString(R.string.filter_all));
        groups.add(menuNames);
        groups.add(subMenuNames);

        groupAdapter = new FilterGroupAdapter(this, groups, this);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(groupAdapter);

        contentAdapter = new VodContentAdapter(this, contents, false);
        contentList.setLayoutManager(new GridLayoutManager(this, 3));
        contentList.setAdapter(contentAdapter);

        onSelected(0, 0);
    }

    /**
     * type is the group: a main menu reloads the sub-menus and shows its contents; in group 1,
     * position 0 is "全部" and position n the sub-menu n - 1.
     */
    @Override
    public void onSelected(int position, int type) {
        if (type == 0) {
            selectedMenu = menus.get(position);
            loadSubMenus(selectedMenu.menuId);
            loadContents(selectedMenu.menuId);
        } else {
            loadContents(position == 0 ? selectedMenu.menuId : subMenus.get(position - 1).menuId);
        }
    }

    /**
     * Group 1 goes back to "全部" alone, and picks stay off until the sub-menus have answered.
     */
    private void loadSubMenus(int menuId) {
        ArrayList<String> subMenuNames = groups.get(1);
        subMenuNames.subList(1, subMenuNames.size()).clear();
        subMenus.clear();
        groupAdapter.refreshAdapters();
        groupAdapter.setAdaptersEnabled(false);

        new MenuList(this, menuId) {
            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray menuArray = response.optJSONArray("menuList");
                for (int i = 0; menuArray != null && i < menuArray.length(); i++) {
                    MenuObj menu = new MenuObj(menuArray.optJSONObject(i));
                    subMenus.add(menu);
                    subMenuNames.add(menu.menuName);
                }
                groupAdapter.refreshAdapters();
                groupAdapter.setAdaptersEnabled(true);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                groupAdapter.setAdaptersEnabled(true);
            }
        };
    }

    private void loadContents(int menuId) {
        new ContentListRequest(this, menuId, -1, "", 0, 300) {
            @Override
            protected void onSuccess(JSONObject response) {
                contents.clear();
                JSONArray contentArray = response.optJSONArray("contentList");
                for (int i = 0; contentArray != null && i < contentArray.length(); i++) {
                    contents.add(new ContentObj(contentArray.optJSONObject(i)));
                }
                contentAdapter.notifyDataSetChanged();
            }
        };
    }
}
