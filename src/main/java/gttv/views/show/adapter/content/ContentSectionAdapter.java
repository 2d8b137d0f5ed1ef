/*
 * Turns a list of content groups into vertical rows, each a title above a horizontal RecyclerView
 * that gets a new CardAdapter on every bind. getItemViewType decides whether a row is featured
 * from its first item alone, and onBindViewHolder uses that same answer twice: to choose the title
 * text and to tell CardAdapter which card layout to inflate. The groups and headerMenus lists are
 * held, not copied, so changes the caller makes to them show up once the adapter is notified.
 */
package gttv.views.show.adapter.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import gttv.views.show.R;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;

/**
 * Outer list of the VOD tab. Each row is one group of ContentObj with a title and a horizontal list.
 * The group of the layout-12 menus (its items carry menu.layout 12) is the featured row, titled
 * with the names of headerMenus and shown with wide images. A tap plays the item.
 */
public class ContentSectionAdapter extends RecyclerView.Adapter<ContentSectionAdapter.SectionViewHolder> {

    /**
     * Both types inflate the same row layout; the type only changes the title and the card layout
     * inside the row.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_FEATURED = 1;

    private Activity activity;
    private ArrayList<ArrayList<ContentObj>> groups;
    private ArrayList<MenuObj> headerMenus;

    public ContentSectionAdapter(Activity activity, ArrayList<ArrayList<ContentObj>> groups, ArrayList<MenuObj> headerMenus) {
        this.activity = activity;
        this.groups = groups;
        this.headerMenus = headerMenus;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<ContentObj> group = groups.get(position);
        // An empty group is a plain section, so get(0) is reached only when an item exists; a
        // group whose first item has menu.layout 12 is featured whatever its later items carry.
        return (group.size() > 0 && group.get(0).menu.layout == 12) ? TYPE_FEATURED : TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        ArrayList<ContentObj> group = groups.get(position);

        // A group whose content has not arrived yet shows no title.
        if (group.size() == 0) {
            // Rows are recycled, so the other branches set the title visible again.
            holder.title.setVisibility(View.GONE);
        } else if (getItemViewType(position) == TYPE_FEATURED) {
            // With header menus named "A" and "B" the title reads "A、B"; an empty headerMenus
            // leaves the title blank but visible.
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < headerMenus.size(); i++) {
                names.add(headerMenus.get(i).menuName);
            }
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(TextUtils.join("、", names));
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(group.get(0).menu.menuName);
        }

        // A new layout manager and card adapter on every bind means a recycled row starts scrolled
        // back to its first card.
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        holder.recyclerView.setLayoutManager(manager);
        // The inner list does not take part in nested scrolling, so the vertical scroll of the
        // outer list is not handed to it.
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setAdapter(new CardAdapter(group, getItemViewType(position) == TYPE_FEATURED));
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used here: featured and plain rows share one layout.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.content_section_item, parent, false);
        return new SectionViewHolder(itemView);
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content_title);
            recyclerView = itemView.findViewById(R.id.content_recycler_view);
        }
    }

    /**
     * The cards of one row: a poster, or a wide image in the featured row, and the name.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
        private ArrayList<ContentObj> contents;
        private boolean featured;

        CardAdapter(ArrayList<ContentObj> contents, boolean featured) {
            this.contents = contents;
            this.featured = featured;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // final so the click listener below captures this bound item.
            final ContentObj content = contents.get(position);
            // Loaded as a static bitmap without a transition animation, with Glide choosing the
            // disk cache strategy.
            Glide.with(activity)
                    .asBitmap()
                    .dontAnimate()
                    .load(content.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holder.image);
            holder.name.setText(content.name);
            // The tap plays the item captured at bind time through ShowUtils.playVideo.
            holder.itemView.setOnClickListener(view -> ShowUtils.playVideo(activity, content));
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // featured is fixed for the whole adapter, so every card in one row uses the same
            // layout.
            View view = LayoutInflater.from(activity)
                    .inflate(featured ? R.layout.content_featured_card : R.layout.content_card, parent, false);
            return new CardViewHolder(view);
        }
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.card_image);
            name = itemView.findViewById(R.id.card_name);
        }
    }
}
