/*
 * Shows a vertical list of titled rows, one per inner list of ContentObj in groups, each row
 * holding its own RecyclerView filled by a child adapter chosen by layoutMode. onCreateViewHolder
 * inflates the row and ContentViewHolder finds its title, more button and nested list.
 * onBindViewHolder clears the row, sets the title from the group's first item's menu name, then
 * hands the group's child adapter to setupRecycler. layoutMode is fixed at construction and
 * applies to every row.
 */
package gttv.views.show.adapter.nested;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.adapter.content.LiveListAdapter;
import gttv.views.show.adapter.content.SearchLiveContentAdapter;
import gttv.views.show.adapter.content.VodContentAdapter;
import gttv.views.show.service.object.ContentObj;

import java.util.ArrayList;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

    private Context context;
    private ArrayList<ArrayList<ContentObj>> groups;
    /**
     * Chooses the child adapter for every row: 0 builds a horizontal list, 2 a vertical grid-style
     * list and 3 a horizontal slide list (see onBindViewHolder).
     */
    private int layoutMode;
    private static String TAG = "ContentAdapter";
    /**
     * Each of these three holds only the child adapter made by the most recent bind in its mode;
     * every bind replaces it, so it does not refer to any particular row.
     */
    public SearchLiveContentAdapter listAdapter;
    public LiveListAdapter gridAdapter;
    public VodContentAdapter slideAdapter;

    public ContentAdapter(Context context , ArrayList<ArrayList<ContentObj>>groups , int layoutMode){
        this.context = context;
        this.groups = groups;
        this.layoutMode = layoutMode;
    }

    /**
     * A new LinearLayoutManager is made on every bind, so each row gets its own scroll state.
     * Nested scrolling is turned off so the row's list does not take scroll gestures from the
     * outer list, and fixed size is off so the inner list may resize to its content.
     */
    private void setupRecycler(ContentViewHolder holder , RecyclerView.Adapter adapter , int orientation){
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(orientation);

        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setHasFixedSize(false);
        holder.recyclerView.setLayoutManager(manager);
    }

    @Override
    public int getItemCount() {
        // One row per group, empty groups included; those show an empty title and no list.
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContentAdapter.ContentViewHolder holder, int position) {
        holder.title.setTextColor(ContextCompat.getColor(context , R.color.tvTime));

        // An empty group, or a mode other than 0, 2 and 3, leaves the row empty, whatever an
        // earlier bind showed in it.
        holder.title.setText("");
        holder.recyclerView.setAdapter(null);
        switch (layoutMode){
            case 2:
            //vertical
                if(groups.size()>0 && groups.get(position).size() > 0)
                {
                    // The title comes from the group's first item, so the whole group is shown
                    // under that one menu name; a fresh LiveListAdapter is built on every bind.
                    holder.title.setText(groups.get(position).get(0).menu.menuName);
                    gridAdapter = new LiveListAdapter(context, groups.get(position));
                    setupRecycler(holder, gridAdapter, RecyclerView.VERTICAL);
                }

                break;
            case 3:
            //horizontal
                if(groups.size()>0 && groups.get(position).size() > 0)
                {
                    holder.title.setText(groups.get(position).get(0).menu.menuName);
                    slideAdapter = new VodContentAdapter(context , groups.get(position), true);
                    setupRecycler(holder , slideAdapter , RecyclerView.HORIZONTAL);
                }
                break;
            case 0:
            //list
                if(groups.size()>0 && groups.get(position).size() > 0) {
                    holder.title.setText(groups.get(position).get(0).menu.menuName);
                    listAdapter = new SearchLiveContentAdapter(context, groups.get(position), true);
                    setupRecycler(holder, listAdapter, RecyclerView.HORIZONTAL);
                }

        }
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_item, parent,false);

        return new ContentViewHolder(itemView);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public TextView moreButton;
        public RecyclerView recyclerView;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content_title);
            moreButton = itemView.findViewById(R.id.more);
            recyclerView = itemView.findViewById(R.id.content_recycler_view);
        }
    }
}
