/*
 * Lists messages in one of two forms picked at construction: mode 0 shows PromotionObj promotions
 * and any other mode shows NoteObj notes. Each row gets a title, description, date and an optional
 * image that Glide loads into the holder's CustomTarget, and tapping a row opens the item's link
 * through ShowUtils.openUrl. mode decides which of messages and notes is set, and every other
 * method reads that same list, so the list passed in must match the mode.
 */
package gttv.views.show.adapter.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import gttv.views.show.R;
import gttv.views.show.service.object.NoteObj;
import gttv.views.show.service.object.PromotionObj;
import gttv.views.show.util.ShowUtils;

import java.util.ArrayList;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.MessageViewHolder> {

    private Context context;
    private ArrayList<PromotionObj> messages;
    /**
     * 0 selects messages; any other value selects notes. Only the selected list is set.
     */
    private int mode;
    private ArrayList<NoteObj> notes;

    /**
     * The casts are unchecked, so a list of the wrong type for mode fails only later, when an
     * element is read as PromotionObj or NoteObj.
     */
    public MessageRecyclerAdapter(Context context , ArrayList<?> messages, int mode){
        this.context = context;
        this.mode = mode;
        if ( mode == 0){
            this.messages = (ArrayList<PromotionObj>) messages;
        }else{
            this.notes = (ArrayList<NoteObj>) messages;
        }
    }

    /**
     * The link is read from the same list the bind used, at the position captured when the row was
     * bound.
     */
    private void onItemClick(int position , View view){
        String url;
        if ( mode == 0){
            url =  messages.get(position).linkUrl;
        }else{
            url =  notes.get(position).linkUrl;
        }
        ShowUtils.openUrl(context , url);
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public int getItemCount() {
        if (mode == 0){
            return messages.size();
        }
        else{
            return notes.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Promotions show beginDateTime as the date and notes show createDateTime; both put their
        // description in contentView.
        String imgUrl;
        if ( mode == 0 ){
            holder.titleView.setText(messages.get(position).title);
            holder.contentView.setText(messages.get(position).description);
            holder.dateView.setText(messages.get(position).beginDateTime);
            imgUrl = messages.get(position).imageUrl;
        }else{
            holder.titleView.setText(notes.get(position).name);
            holder.contentView.setText(notes.get(position).description);
            holder.dateView.setText(notes.get(position).createDateTime);
            imgUrl = notes.get(position).imageUrl;
        }

        // The load an earlier bind started for this holder is cleared, so it cannot land here.
        Glide.with(context).clear(holder.imageTarget);
        // An empty URL hides both the image and its card. A non-empty one shows them before the
        // load starts and stores the target, so the next bind of this holder can clear it.
        if ( imgUrl.length() > 0) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);
            holder.imageTarget = Glide.with(context).asBitmap().load(imgUrl).dontAnimate()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load hides the image and card, leaving the row with only
                            // its text.
                            super.onLoadFailed(errorDrawable);
                            holder.imageView.setVisibility(View.GONE);
                            holder.cardView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            holder.imageView.setImageBitmap(resource);
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                        }

                        // Runs when the load is cleared, such as by the clear at the top of a
                        // later bind, so the old bitmap stops being shown in this view.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            holder.imageView.setImageDrawable(placeholder);
                        }
                    });
        }else{
            holder.imageView.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        }
        // The position is captured at bind time, and the click uses that value.
        holder.itemView.setOnClickListener(view -> onItemClick(position , view));
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_content_list_item , parent, false );
        return new MessageViewHolder(view);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView dateView;
        public ImageView imageView;
        public TextView contentView;
        public CardView cardView;
        /**
         * Holds the pending or finished Glide target so the next bind can cancel it; null until
         * this holder first loads an image.
         */
        CustomTarget<Bitmap> imageTarget;

        public MessageViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.title_view);
            contentView = itemView.findViewById(R.id.content_view);
            dateView = itemView.findViewById(R.id.date_view);
        }
    }
}
