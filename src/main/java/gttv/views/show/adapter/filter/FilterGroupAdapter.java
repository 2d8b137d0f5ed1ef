/*
 * Builds one row per group of filter strings, each holding a nested list backed by its own
 * FilterAdapter, plus a loading indicator laid over it. The group's index is passed as the
 * FilterAdapter type, and all nested adapters share one listener, so the listener tells groups
 * apart by that type. Every bind records the new adapter and the holder at the group's index in
 * adapters and holders, and refreshAdapters and setAdaptersEnabled walk those lists.
 */
package gttv.views.show.adapter.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.GroupHolder> {

    private Context context;

    private FilterAdapter.FilterListener listener;

    private ArrayList<FilterAdapter> adapters;

    private ArrayList<GroupHolder> holders;

    /**
     * groups is kept by reference, so callers change its contents in place and then call
     * refreshAdapters to show them.
     */
    public FilterGroupAdapter(Context context, ArrayList<ArrayList<String>> groups, FilterAdapter.FilterListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        this.adapters = new ArrayList<>();
        this.holders = new ArrayList<>();
    }

    private ArrayList<ArrayList<String>> groups;

    @Override
    public int getItemCount(){
        return groups.size();
    }

    public void refreshAdapters() {
        for (int i = 0; i < adapters.size(); i++) {
            // Group 0 is skipped: its adapter is neither refreshed nor reset, so its current
            // selection stays. Every other group goes back to its first entry.
            if (i != 0) {
                adapters.get(i).notifyDataSetChanged();
                adapters.get(i).resetSelection();
            }

            // holders.get(i) matches adapters.get(i) because each bind writes both lists at the
            // row's position.
            updateVisibility(i, holders.get(i));
        }
    }

    // A group with a single entry is still loading: hide its list instead of showing it.
    private void updateVisibility(int position, GroupHolder holder) {
        // Example: a group holding one entry, or none, fails size() > 1 and its list is hidden. A
        // group with two or more entries shows its list and stops the animation. Only group 1
        // starts the animation; other short groups just hide their list.
        if (groups.get(position).size() > 1) {
            holder.list.setVisibility(View.VISIBLE);
            holder.progress.stopAnimation();
        } else {
            holder.list.setVisibility(View.INVISIBLE);

            if (position == 1) {
                holder.progress.start();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Each bind makes a new layout manager and a new FilterAdapter, so a rebound row starts
        // again with its first entry selected.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.list.setLayoutManager(layoutManager);
        FilterAdapter adapter = new FilterAdapter(groups.get(position), position, listener);
        holder.list.setAdapter(adapter);
        updateVisibility(position, holder);
        // Binding a row again replaces its adapter and holder, so the lists stay indexed by group.
        if (position < adapters.size()) { adapters.set(position, adapter); holders.set(position, holder); }
        else { adapters.add(adapter); holders.add(holder); }
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is built in code. The list must be added before the progress view, because
        // GroupHolder reads them by child index.
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        // The indicator is a fixed 100 by 100 pixels, centred in the row, with a 100 pixel top
        // margin. It starts GONE.
        RelativeLayout.LayoutParams fillLayout = new RelativeLayout.LayoutParams(100,100);
        fillLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fillLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        fillLayout.topMargin = 100;

        RecyclerView list = new RecyclerView(this.context);
        LVCircularSmile progress = new LVCircularSmile(context);
        progress.setLayoutParams(fillLayout);
        progress.setVisibility(View.GONE);

        layout.addView(list);
        layout.addView(progress);

        return new GroupHolder(layout);
    }

    public class GroupHolder extends RecyclerView.ViewHolder {

        public RecyclerView list;
        public LVCircularSmile progress;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);

            RelativeLayout layout = (RelativeLayout) itemView;

            // Child 0 is the list and child 1 the indicator, matching the addView order in
            // onCreateViewHolder.
            list = (RecyclerView) layout.getChildAt(0);
            progress = (LVCircularSmile) layout.getChildAt(1);
        }
    }

    /**
     * Only reaches adapters bound so far, and each of those only toggles the labels it has bound.
     */
    public void setAdaptersEnabled(boolean enabled) {
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).setItemsEnabled(enabled);
        }
    }

}
