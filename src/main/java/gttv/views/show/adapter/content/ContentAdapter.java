/*
 * Binds a list of ContentObj items into channel_item rows, each showing a thumbnail loaded through
 * Glide, a title, a favourite toggle and a program icon. Tapping a row pauses every Glide request
 * tied to the adapter's context, disables the row, records it as clickedItemView and starts
 * playback through ShowUtils. Tapping the program icon logs an analytics click and then opens that
 * item's EPG page. A favourite change is written back into the caller's contents list as "Y" or
 * "N", and then only that row is rebound. Every thumbnail view that gets bound is collected in
 * loadedImages, which callers can read along with clickedItemView.
 */
package gttv.views.show.adapter.content;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import gttv.views.show.AppController;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.button.FavoriteButtonNew;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder>{

    private static String TAG = "ContentAdapter";

    /**
     * Held as passed in, not copied: favourite edits write into the caller's list, and its size is
     * the item count.
     */
    private ArrayList<ContentObj> contents;
    public Context context;

    /**
     * Holds each thumbnail ImageView once, guarded by the contains check. Holders are recycled, so
     * the list grows with the number of holders created, not with the number of items.
     */
    private List<ImageView> loadedImages;
    /**
     * Null until the first row tap; onItemClicked then sets it to the tapped row.
     */
    private View clickedItemView;

    /**
     * Never reassigned in this class, so each bind writes this value into the hidden program view.
     */
    private String programText = "";

    public ContentAdapter(Context context, ArrayList<ContentObj> contents) {
        this.context = context;
        this.contents = contents;

        loadedImages = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    public List<ImageView> getLoadedImages() {
        return loadedImages;
    }

    public View getClickedItemView() {
        return clickedItemView;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final ContentViewHolder holder, int position) {
        MainNewActivity.trimMemoryIfLow(false);

        // Loads the item's imageUrl as a bitmap with no crossfade. AUTOMATIC lets Glide choose
        // what to cache on disk for each source. The request is tied to the adapter's context, so
        // the pauseAllRequests call in onItemClicked also stops these loads.
        Glide.with(context)
                .asBitmap()
                .dontAnimate()
                .load(contents.get(position).imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.thumbnail);

        holder.programView.setVisibility(View.INVISIBLE);
        holder.titleView.setText(contents.get(position).name);
        // A TextView only runs its marquee while selected. On API 23 and lower the ellipsize is
        // cleared, so long titles are cut off instead of scrolling.
        holder.titleView.setSelected(true);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            holder.titleView.setEllipsize(null);
        }

        holder.programView.setText(programText);

        // onFavoriteChanged uses the SelectionObj.index reported back by this button as an index
        // into contents, so the position passed here must be the item's adapter position.
        holder.favoriteButton.bind(context, contents.get(position), holder.getAdapterPosition(), 1);

        if (!loadedImages.contains(holder.thumbnail)) loadedImages.add(holder.thumbnail);

        holder.favoriteButton.setListener(selection -> onFavoriteChanged(selection));
        // All three listeners are replaced on every bind, so a recycled holder never keeps the
        // previous item's handlers. Each one captures the position as it was at bind time.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, position, view));
        holder.programIcon.setOnClickListener(view -> onProgramIconClicked(position, view));

    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.channel_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ContentViewHolder holder) {
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public TextView titleView;
        public TextView programView;
        public ImageView programIcon;
        public FavoriteButtonNew favoriteButton;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.channel_img);
            titleView = itemView.findViewById(R.id.channel_title);
            programView = itemView.findViewById(R.id.channel_program);
            programIcon = itemView.findViewById(R.id.program_icon);
            favoriteButton = itemView.findViewById(R.id.love_icon);
        }
    }

    /**
     * Disabling the row blocks repeated taps while playback starts. Nothing in this adapter
     * enables the row again.
     */
    private void onItemClicked(final ContentViewHolder holder, int position, final View itemView) {
        Glide.with(context).pauseAllRequests();
        holder.itemView.setEnabled(false);
        clickedItemView = holder.itemView;
        ShowUtils.playVideo(context, contents.get(position));
    }

    /**
     * The analytics event carries the item's name and is logged before the EPG page opens.
     */
    private void onProgramIconClicked(int position, final View itemView) {
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.epg,
                contents.get(position).name);
        ShowUtils.openEpgPage(context, contents.get(position));
    }

    /**
     * Writing the flag into the item means the rebind triggered by notifyItemChanged shows the new
     * state. Only that one row is redrawn.
     */
    private void onFavoriteChanged(SelectionObj selectionObj) {
        contents.get(selectionObj.index).favourite = (selectionObj.selected ? "Y" : "N");
        notifyItemChanged(selectionObj.index);
    }
}
