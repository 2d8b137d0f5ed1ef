/*
 * Binds each ContentObj to a tile showing its image and name, and a tap plays it through
 * ShowUtils.playVideo. The layout to inflate is chosen by the constructor: the public one uses the
 * channel tile layout, the protected one lets a subclass supply another layout that must hold the
 * same item_img and item_title ids. In onCreateViewHolder, when fixedWidth is false the tile's
 * width is widened to fill its parent.
 */
package gttv.views.show.adapter.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gttv.views.show.R;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;

/**
 * TV channel tiles: image and name. A tap plays the channel. With fixedWidth a tile keeps the width
 * of its layout, for a row that scrolls sideways; otherwise it fills its grid cell.
 */
public class SearchLiveContentAdapter extends RecyclerView.Adapter<SearchLiveContentAdapter.ContentViewHolder> {

    private Context context;
    private ArrayList<ContentObj> contents;
    private boolean fixedWidth;
    /**
     * Inflated for every tile; findViewById in ContentViewHolder expects item_img and item_title
     * in it.
     */
    private int itemLayout;

    public SearchLiveContentAdapter(Context context, ArrayList<ContentObj> contents, boolean fixedWidth) {
        this(context, contents, fixedWidth, R.layout.search_live_content_item);
    }

    /**
     * Protected so a subclass can keep this binding and click handling and only change the tile
     * layout.
     */
    protected SearchLiveContentAdapter(Context context, ArrayList<ContentObj> contents, boolean fixedWidth, int itemLayout) {
        this.context = context;
        this.contents = contents;
        this.fixedWidth = fixedWidth;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        Glide.with(context).load(contents.get(position).imageUrl).into(holder.thumbnail);
        holder.titleView.setText(contents.get(position).name);
        // The position is captured at bind time, so a tap uses the index from the last bind.
        holder.itemView.setOnClickListener(view -> ShowUtils.playVideo(context, contents.get(position)));
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        if (!fixedWidth) {
            // Only the width is replaced; the height stays as the layout sets it. The layout
            // params exist because the view was inflated against the parent with attachToRoot
            // false.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ContentViewHolder(view);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_img);
            titleView = itemView.findViewById(R.id.item_title);
        }
    }
}
