/*
 * Binds ad layout items as channel cards in a RecyclerView, each with a scrolling title and an
 * image whose corners are rounded after loading. onCreateViewHolder inflates one card, and
 * onBindViewHolder fills it, sets its click handler and starts a Glide bitmap load into a target
 * kept on the holder, so the next bind of that holder can clear it. A click disables the card,
 * records it as selectedView and passes the item to ShowUtils.onAdLayoutClicked. The ImageViews of
 * all bound holders are gathered in images for getImages.
 */
package gttv.views.show.adapter.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import gttv.views.show.R;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.ADLayoutDetailObj;

import java.util.ArrayList;
import java.util.List;

public class AdChannelAdapter extends RecyclerView.Adapter<AdChannelAdapter.ChannelViewHolder> {
    public Context context;
    /**
     * Stored as passed in and read by adapter position, so its size is the item count.
     */
    private List<ADLayoutDetailObj> items;
    private List<ImageView> images;
    /**
     * Card clicked last, set in handleItemClick; null until the first click.
     */
    public View selectedView;

    private static String logTag = "ContentAdapter";

    public AdChannelAdapter(Context context, List<ADLayoutDetailObj> items) {
        this.context = context;
        this.items = items;
        this.images = new ArrayList<>();
    }
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        /**
         * Target of the latest load started for this holder, kept so the next bind can cancel it.
         */
        CustomTarget<Bitmap> imageTarget;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.channel_img);
            title = itemView.findViewById(R.id.channel_title);
        }
    }
    /**
     * The card is disabled before the click is handed on, and nothing in this adapter enables it
     * again.
     */
    private void handleItemClick(int position, View view){
        this.selectedView = view;
        selectedView.setEnabled(false);
        ShowUtils.onAdLayoutClicked(context,items.get(position),view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public  List<ImageView> getImages(){
        return images;
    }

    public View getSelectedView(){
        return selectedView;
    }
    @Override
    public void onBindViewHolder(@NonNull final ChannelViewHolder holder, final int position) {
        // Each holder's ImageView is kept once. The list follows bind order, not item order.
        if (!images.contains(holder.image)) images.add(holder.image);
        holder.title.setText(items.get(position).title);
        // A TextView scrolls a marquee only while it is selected, so this starts scrolling if the
        // layout uses marquee ellipsizing.
        holder.title.setSelected(true);
        // M is API 23, so this branch covers API 23 and lower.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            holder.title.setEllipsize(null);		// ellipsize 적용 안됨
        }
        // The lambda keeps the position from this bind, and a rebind of the holder replaces the
        // listener.
        holder.itemView.setOnClickListener(view -> handleItemClick(position,view));
        // Loaded into a CustomTarget rather than straight into the ImageView, so the rounding
        // below is applied to the bitmap itself. The load an earlier bind started for this holder
        // is cleared first, which empties the image until this one arrives.
        Glide.with(context).clear(holder.imageTarget);
        holder.imageTarget = Glide.with(context).asBitmap().load(items.get(position).imageUrl).dontAnimate().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Glide calls this on the main thread, so the view can be set directly.
                holder.image.setImageBitmap(ShowUtils.roundCorners(resource,30));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                holder.image.setImageDrawable(placeholder);
            }
        });
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the card itself; the parent only
        // supplies layout params.
        View contentCard = inflater.inflate(R.layout.ad_channel_item,parent,false);
        return new ChannelViewHolder(contentCard);
    }
}
