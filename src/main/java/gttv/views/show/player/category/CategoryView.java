/*
 * Shows the child menus of a parent menu in a RecyclerView whose adapter is built once over the
 * menus list. loadMenus() fetches the list through MenuList, rebuilds menus in place, pads it to
 * an even length and marks the entry matching the current menu as selected before refreshing the
 * adapter.
 */
package gttv.views.show.player.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.adapter.CategoryAdapter;
import gttv.views.show.api.MenuList;
import gttv.views.show.service.object.MenuObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryView extends FrameLayout {
    public static final String TAG = CategoryView.class.getSimpleName();
    private Context context;
    /**
     * Handed to the adapter in init() and afterwards only cleared and refilled, never reassigned.
     */
    private ArrayList<MenuObj> menus;
    private CategoryAdapter adapter;

    public CategoryView(Context context) {
        super(context);
        init(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.category_view, this);
        menus = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.category_recycler_view);
        // No item animator, so the full-data refreshes below redraw without animation.
        recyclerView.setItemAnimator(null);
        adapter = new CategoryAdapter(context, menus);
        recyclerView.setAdapter(adapter);
    }

    private void setCurrentMenuStyle(int currentMenuId) {
        for (int pos = 0; pos < menus.size(); pos++) {
            // Each entry whose menuId equals currentMenuId gets 1 and every other entry 0, so
            // duplicates of that id are all marked.
            menus.get(pos).selected = menus.get(pos).menuId == currentMenuId ? 1 : 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the entries with the menus under parentMenuId.
     */
    public void loadMenus(int parentMenuId, int currentMenuId) {
        new MenuList(context, parentMenuId) {

            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray menuArray = response.optJSONArray("menuList");
                int arraySize = menuArray.length();
                menus.clear();
                for (int position = 0; position < arraySize; position++) {
                    MenuObj menu = new MenuObj(menuArray.optJSONObject(position));
                    menu.parentMenuId = parentMenuId;
                    // This mark is overwritten by setCurrentMenuStyle() below, which sets every
                    // entry's flag from currentMenuId.
                    if (position == 0) {
                        menu.selected = 1;
                    }
                    menus.add(menu);
                }
                // Pad odd lists with a placeholder entry
                if (arraySize % 2 != 0) {
                    // Example: 5 menus get this dummy with menuId -1, giving 6 entries; 4 menus
                    // stay at 4.
                    MenuObj dummy = new MenuObj();
                    dummy.menuId = -1;
                    menus.add(dummy);
                }
                setCurrentMenuStyle(currentMenuId);
                adapter.notifyDataSetChanged();
            }
        };
    }

    public void clearSelection() {
        adapter.setSelectedIndex(-1);
    }
}
