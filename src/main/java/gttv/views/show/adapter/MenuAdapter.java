/*
 * Drives a menu whose rows, when tapped or first bound, swap the fragments shown in
 * MainNewActivity's top and bottom containers. State is shared through MainNewActivity's static
 * fields: the fragment manager, the two containers and the current top and bottom fragments, which
 * selectMenuItem tears down, replaces and records. onBindViewHolder picks the initial entry once,
 * either the first row or the row whose parentMenuId matches the first preselected id. It also
 * remembers each bound row's views so onMenuItemClick can move the highlight. selectedIndex and
 * initialSelection carry the selection between binds.
 */
package gttv.views.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.main.MainAdFragment;
import gttv.views.show.main.TvContentFragment;
import gttv.views.show.main.VodContentFragment;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.MenuObj;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private Context context;
    private ArrayList<MenuObj> menuItems;
    /**
     * May be null. When set, its first element must parse as an int, because it is compared with
     * parentMenuId. The list is also handed on to the content fragments.
     */
    private ArrayList<String> preselectedIds;
    private List<View> hoverViews;
    private List<TextView> titleViews;
    private FragmentTransaction transaction;
    /**
     * Index into menuItems of the highlighted entry. It stays 0 until a click or a preselected
     * match changes it.
     */
    private int selectedIndex;
    /**
     * True until the first selection is made, either by a click or by the first bind that loads
     * fragments.
     */
    private boolean initialSelection;

    public MenuAdapter(Context context, ArrayList<MenuObj> menuItems, ArrayList<String> preselectedIds) {
        this.selectedIndex = 0;
        this.context = context;
        this.menuItems = menuItems;
        this.preselectedIds = preselectedIds;
        // Both lists hold the views last bound at each menu position. onMenuItemClick indexes
        // them by menu position.
        this.hoverViews = new ArrayList<View>();
        this.titleViews = new ArrayList<TextView>();
        this.initialSelection = true;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public View dividerView;
        public TextView titleView;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.menu_title);
            this.dividerView = itemView.findViewById(R.id.menu_divider);
        }
    }

    /**
     * i is an index into menuItems. onDestroy is called directly on the previous top and bottom
     * fragments before a new transaction is built. The menu type decides the layout: types 1, 3
     * and 10 show a TvContentFragment in the bottom container only, and 8 puts a MainAdFragment on
     * top with a VodContentFragment below. Type 9 puts the ad on top with a TvContentFragment
     * below, and 11 shows a VodContentFragment alone. Any other type commits nothing.
     */
    private void selectMenuItem(int i) {
        if (MainNewActivity.topFragment != null) {
            MainNewActivity.topFragment.onDestroy();

        }
        if (MainNewActivity.bottomFragment != null) {
            MainNewActivity.bottomFragment.onDestroy();
        }
        this.transaction = MainNewActivity.fragmentManager.beginTransaction();
        final TvContentFragment tvFragment = new TvContentFragment();
        final VodContentFragment vodFragment = new VodContentFragment();
        final MainAdFragment adFragment = new MainAdFragment();

        MainNewActivity.trimMemoryIfLow(true);

        switch (menuItems.get(i).type) {
            case 1:
            case 3:
            case 10:
                // 電視播放器
                if (MainNewActivity.topFragment instanceof MainAdFragment) {
                    // The top container is hidden in this case, so an ad fragment still on top is
                    // paused. It is not removed, and topFragment keeps pointing to it.
                    MainNewActivity.topFragment.onPause();
                }
                // Only type 9 passes the menu's description. Here it is "".
                tvFragment.configure(menuItems.get(i).parentMenuId, menuItems.get(i).menuId, "", preselectedIds);
                MainNewActivity.bottomFragment = tvFragment;
                this.transaction.replace(R.id.bottom_container, tvFragment);
                MainNewActivity.topContainer.setVisibility(View.GONE);
                MainNewActivity.bottomContainer.setVisibility(View.VISIBLE);
                this.transaction.commit();
                break;

            case 8:
                // 影片播放器：播邊廣告
                vodFragment.configure(menuItems.get(i).menuId, preselectedIds);
                adFragment.setMenuIds(menuItems.get(i).parentMenuId, menuItems.get(i).menuId);
                adFragment.setAutoPlay(false);
                // Both static fields are updated so the next selection can destroy these
                // fragments.
                MainNewActivity.topFragment = adFragment;
                MainNewActivity.bottomFragment = vodFragment;
                this.transaction.replace(R.id.top_container, MainNewActivity.topFragment);
                this.transaction.replace(R.id.bottom_container, MainNewActivity.bottomFragment);
                MainNewActivity.topContainer.setVisibility(View.VISIBLE);
                MainNewActivity.bottomContainer.setVisibility(View.VISIBLE);
                this.transaction.commit();
                break;

            case 9:
                // 電視播放器：播邊廣告
                tvFragment.configure(menuItems.get(i).parentMenuId, menuItems.get(i).menuId, menuItems.get(i).menuDescription, preselectedIds);
                adFragment.setMenuIds(menuItems.get(i).parentMenuId, menuItems.get(i).menuId);
                adFragment.setAutoPlay(false);
                MainNewActivity.topFragment = adFragment;
                MainNewActivity.bottomFragment = tvFragment;
                this.transaction.replace(R.id.top_container, MainNewActivity.topFragment);
                this.transaction.replace(R.id.bottom_container, MainNewActivity.bottomFragment);
                MainNewActivity.topContainer.setVisibility(View.VISIBLE);
                MainNewActivity.bottomContainer.setVisibility(View.VISIBLE);
                this.transaction.commit();
                break;

            case 11:
                // 影片播放器
                vodFragment.configure(menuItems.get(i).menuId, preselectedIds);
                MainNewActivity.bottomFragment = vodFragment;
                this.transaction.replace(R.id.bottom_container, MainNewActivity.bottomFragment);
                MainNewActivity.topContainer.setVisibility(View.GONE);
                MainNewActivity.bottomContainer.setVisibility(View.VISIBLE);
                this.transaction.commit();
                break;

            default:
                break;
        }
    }

    private void onMenuItemClick(int i, View v) {
        selectedIndex = i;
        // Clearing initialSelection stops onBindViewHolder from later reselecting the first or the
        // preselected row.
        initialSelection = false;

        // Every remembered row is dimmed, then the tapped one is lit. If the lists hold no entry
        // at i, get(i) throws.
        for (int j = 0; j < hoverViews.size(); j++) {
            hoverViews.get(j).setHovered(false);
            titleViews.get(j).setTextColor(ContextCompat.getColor(context,R.color.sixtyPercentWhite));
        }

        hoverViews.get(i).setHovered(true);
        titleViews.get(i).setTextColor(ContextCompat.getColor(context,R.color.white));

        selectMenuItem(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, final int position) {
        holder.titleView.setText(menuItems.get(position).menuName);
        // The first entry, or the preselected one, is selected and its fragments loaded only on
        // its first bind, unless the user has tapped an entry before. After that, a rebound row
        // only shows whether it is the selected entry.
        if (preselectedIds == null) {
            // Runs once: on the first bind of position 0, that row is lit and its fragments are
            // loaded.
            if (position == 0 && initialSelection) {
                holder.dividerView.setHovered(true);
                holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.white));
                selectMenuItem(position);
                initialSelection = false;
            } else {
                holder.dividerView.setHovered(position == selectedIndex);
                holder.titleView.setTextColor(ContextCompat.getColor(context,position == selectedIndex ? R.color.white : R.color.sixtyPercentWhite));
            }
        } else if (initialSelection && menuItems.get(position).parentMenuId == Integer.parseInt(preselectedIds.get(0))) {
            holder.dividerView.setHovered(true);
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.white));
            selectedIndex = position;
            selectMenuItem(position);
            initialSelection = false;
        } else {
            // While initialSelection is still true no row is lit, so rows bound before the match
            // stay dimmed.
            holder.dividerView.setHovered(!initialSelection && position == selectedIndex);
            holder.titleView.setTextColor(ContextCompat.getColor(context,!initialSelection && position == selectedIndex ? R.color.white : R.color.sixtyPercentWhite));
        }

        // The listener captures this bind's position, which is also the index used into the two
        // view lists.
        holder.titleView.setOnClickListener((view) -> {onMenuItemClick(position, view);} );

        // Stored under position so onMenuItemClick can reach the views of any bound row.
        ShowUtils.keepAt(this.hoverViews, position, holder.dividerView);
        ShowUtils.keepAt(this.titleViews, position, holder.titleView);
    }

    @Override
    @NonNull
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.menu_item, viewGroup, false);
        return new MenuViewHolder(view);
    }
}
