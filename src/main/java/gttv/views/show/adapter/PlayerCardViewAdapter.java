/*
 * Shows content items as cards, each with a title and a rounded-corner image loaded by Glide. A
 * card click is reported through an optional OnItemClickListener. When one is set, the adapter
 * first marks that item as the only selected one and redraws, then passes the item and its index
 * on. Each holder keeps its current Glide target so a rebind can cancel the earlier load.
 */
package gttv.views.show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import gttv.views.show.R;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.PositionTag;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;

public class PlayerCardViewAdapter extends RecyclerView.Adapter<PlayerCardViewAdapter.PlayerCardViewHolder> {
    public static final String TAG = "PlayerCardViewAdapter";
    private Context context;
    private ArrayList<ContentObj> items;

    public PlayerCardViewAdapter(Context context, ArrayList<ContentObj> items) {
        this.context = context;
        this.items = items;
    }

    class PlayerCardViewHolder extends RecyclerView.ViewHolder {

        final View root;
        final ImageView imageView;
        final TextView titleView;
        /**
         * The Glide target of the most recent bind. It stays null until the first bind.
         */
        CustomTarget<Bitmap> imageTarget;

        PlayerCardViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.imageView = itemView.findViewById(R.id.image_view);
            this.titleView = itemView.findViewById(R.id.title_view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(final PlayerCardViewHolder holder, final int position) {
        final ContentObj item = this.items.get(position);

        holder.titleView.setText(item.name);

        // The image is loaded as a bitmap into a custom target so its corners can be rounded with
        // radius 30 before display. The load an earlier bind started for this holder is cleared
        // first, which empties the view, so a failed load leaves no other item's bitmap.
        Glide.with(context).clear(holder.imageTarget);
        // The load uses Glide's automatic disk cache and no animation. The returned target is kept
        // on the holder so the next bind can clear it.
        holder.imageTarget = Glide.with(context).asBitmap().load(item.imageUrl).dontAnimate().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap picture, Transition<? super Bitmap> transition) {
                holder.imageView.setImageBitmap(ShowUtils.roundCorners(picture, 30));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                holder.imageView.setImageDrawable(placeholder);
            }

        });

        PositionTag tag = new PositionTag();
        // The adapter position at bind time is stored on the card, so handleItemClick can look up
        // the item.
        tag.position = holder.getAdapterPosition();
        holder.root.setTag(tag);
        holder.root.setOnClickListener((view) -> { handleItemClick(view); } );
    }

    public PlayerCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View root = inflater.inflate(R.layout.player_card_view, parent, false);

        return new PlayerCardViewHolder(root);
    }

    private void handleItemClick(View v) {
        final PositionTag tag = (PositionTag) v.getTag();

        // Without a listener a click does nothing, not even a selection change.
        if (listener != null) {
            selectItem(tag.position);
            // The item is read after selectItem has changed only its selected field, so the
            // listener sees it already marked as selected.
            listener.onItemClick(items.get(tag.position), tag.position);
        }
    }

    /**
     * Resets every item to 0 and then sets the item at index to 1, so exactly one item is selected.
     * It then redraws all rows. index must lie in 0..size-1 or get() throws.
     */
    private void selectItem(final int index) {
        for (int i=0 ; i < getItemCount() ; i++) {
            this.items.get(i).selected = 0;
        }
        items.get(index).selected = 1;
        notifyDataSetChanged();
    }

    /**
     * Null until setOnItemClickListener is called. handleItemClick reads it on each click, so it
     * may be set at any time.
     */
    private OnItemClickListener listener;

    /**
     * Passing null turns click handling off.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public interface OnItemClickListener {
        /**
         * index is the adapter position stored when the card was bound.
         */
        void onItemClick(ContentObj item, int index);
    }
}
