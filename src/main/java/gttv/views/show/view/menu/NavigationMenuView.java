/*
 * Builds a horizontal bottom navigation bar of MenuItemButtons, one for each title and icon pair,
 * and reports the chosen index to a listener. Each button's tag and child position are both its
 * index, so clicks, hideItem and setSelectAtPosition all address items by that index. Selecting an
 * item untints every button, tints the chosen one and notifies the listener, and the last item is
 * gated on login. setListener must be called before any click or setSelectAtPosition, because the
 * listener is used without a null check.
 */
package gttv.views.show.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;

public class NavigationMenuView extends LinearLayout {

    public static final String TAG = NavigationMenuView.class.getSimpleName();

    private Context context;
    private OnMenuSelectListener listener;
    /**
     * Kept parallel to iconIds: addItems walks the length of titleIds, while the click handler
     * treats the last index of iconIds as the account item.
     */
    private int[] titleIds = {
            R.string.main,
            R.string.tv,
            R.string.five_g,
            R.string.vod,
            R.string.addition
    };
    // 各項目的圖示 drawable 資源 id
    private int[] iconIds = {
            2131231255,
            2131231258,
            2131231254,
            2131231259,
            2131231251
    };
    /**
     * Written only by setMenuSelectIndex and read only by getPosition; clicks do not update it.
     */
    private int selectedIndex = 0;

    private boolean clickable = true;

    public NavigationMenuView(Context context) {
        super(context);
        init(context);
    }

    public NavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void hideItem(int index) {
        // The child index equals the item index because addItems adds buttons in order, and a
        // hidden item keeps its index.
        MenuItemButton chosenButton = (MenuItemButton) this.getChildAt(index);
        chosenButton.setVisibility(GONE);
    }


    public interface OnMenuSelectListener {
        void onMenuSelected(int position);
    }

    public void init(Context context) {
        this.context = context;
        this.setOrientation(HORIZONTAL);
        this.setVerticalGravity(Gravity.BOTTOM);

        this.setBackgroundResource(R.color.appMenu);

        addItems();
    }

    private void onItemClick(View view) {

        // 最後一項 "我的帳號" 在未登入時另外處理
        int itemIndex = ((Integer) view.getTag());
        // The last item opens only when the user is logged in or, below, when the stored user type
        // is 1; otherwise the login page opens and the current selection stays as it was.
        if (itemIndex == (iconIds.length - 1) && !ShowUtils.isLoggedIn()) {

            // 使用者類型為 1 時仍可直接選取
            if(Preferences.UserPrefs.getType(AppController.getInstance()) == 1) {
                clearSelection();
                MenuItemButton button = (MenuItemButton) view;
                button.setTintStyle(true);
                listener.onMenuSelected(iconIds.length - 1);
            }
            else {
                Logger.logInfo(TAG , "我的帳號，登入才可以進入");
                ShowUtils.openLoginPage(context);
            }

        }
        else {
            clearSelection();
            MenuItemButton button = (MenuItemButton) view;
            button.setTintStyle(true);
            listener.onMenuSelected((int) view.getTag());
        }
    }

    private void clearSelection() {
        // Every child is cast to MenuItemButton, so adding a view of any other type to this layout
        // would break these casts.
        for (int i = 0; i < this.getChildCount(); i++) {
            MenuItemButton button = (MenuItemButton) this.getChildAt(i);
            button.setTintStyle(false);
        }
    }

    /**
     * Adds the menu item buttons to the navigation menu.
     */
    public void addItems() {
        int itemCount = titleIds.length;

        // Add menu items to the row
        for (int i = 0; i < itemCount; i++) {
            // Each button gets a themed context, which MenuItemButton keeps for its color lookups.
            MenuItemButton button = new MenuItemButton(new ContextThemeWrapper(context, R.style.ButtonBackgroundTheme));
            button.setTag(i);
            button.setText(titleIds[i]);
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,iconIds[i]), null, null);
            // Item 0 starts tinted as selected, but the listener is not called for it.
            if (i == 0) {
                button.setTintStyle(true);
            } else {
                button.setTintStyle(false);
            }
            button.setOnClickListener(view -> onItemClick(view) );
            this.addView(button);
        }
    }

    public int getPosition() {
        return selectedIndex;
    }

    public void setButtonClickable(boolean isClickable) {
        for (int i = 0; i < this.getChildCount(); i++) {
            MenuItemButton button = (MenuItemButton) this.getChildAt(i);
            button.setClickable(isClickable);
        }
    }

    public void setListener(OnMenuSelectListener listener) {
        this.listener = listener;
    }

    public void setMenuSelectIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Unlike a click, this skips the login check on the last item and always notifies the
     * listener.
     */
    public void setSelectAtPosition(int index) {
        clearSelection();
        MenuItemButton button = (MenuItemButton) this.getChildAt(index);
        button.setTintStyle(true);
        listener.onMenuSelected(index);
    }

}
