/*
 * Shows ad items in a list where each row holds a VasExoPlayer, a banner image and a sound toggle.
 * In mode 3, each bind sets the texts, records lastBoundPosition and posts autoPlayTask. That task
 * fetches streaming info for one item at a time through a StreamingGet and prepares that item's
 * player, with AdPlayScheduler holding the next position and the in-flight flag. In other modes
 * the player is prepared at bind time from the item's streamUrl. In both paths item 0 starts muted
 * and becomes currentPosition. The adapter registers itself as each player's callback, so
 * onStateChanged can show the current item's sound icon and onAdClick can route clicks. players
 * and soundIcons are indexed by item position and shared with getPlayer and setSoundIconVisible.
 */
package gttv.views.show.adapter.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Player;

import gttv.views.show.R;
import gttv.views.show.main.ContentDetailActivity;
import gttv.views.show.api.StreamingGet;
import gttv.views.show.player.VasExoPlayer;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.ADLayoutDetailObj;
import gttv.views.show.service.object.StreamingObj;
import gttv.views.show.view.webview.WebViewPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdPlayAdapter extends RecyclerView.Adapter<AdPlayAdapter.PlayViewHolder> implements VasExoPlayer.PlaybackCallback{
    public Context context;
    private List<ADLayoutDetailObj> items;
    /**
     * Index of the item whose player was started, or -1 for none. Starting item 0 sets it to 0,
     * and a click outside mode 3 sets it back to -1.
     */
    private int currentPosition = -1;
    private List<VasExoPlayer> players;
    public List<ImageView> soundIcons;
    /**
     * 3 selects the streaming fetch path and routing by page type, and 2 selects the ad_item
     * layout.
     */
    private int mode;
    /**
     * Set to false when a mode 3 item with page type 3 is clicked.
     */
    public boolean autoPlay = true;
    /**
     * Position of the most recent bind in mode 3, which is the bound the chain advances to.
     * Example: binds of 0, 1 and 2 leave it at 2, so the chain fetches 0, 1 and 2 and then stops.
     */
    private int lastBoundPosition = -1;
    private AdPlayScheduler scheduler;
    private static String logTag = "AdPlayAdapter";
    /**
     * Runs from the scheduler position up to lastBoundPosition, with one request in flight at a
     * time. removeCallbacks drops the delayed posts queued by each bind, so only one chain is
     * active. While a request is loading, the task reposts itself to retry 200 ms later. A failed
     * request ends the chain at its item, until the next bind reposts the task.
     */
    public Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            scheduler.removeCallbacks(autoPlayTask);
            if(!scheduler.isLoading()){
                scheduler.setLoading(true);
                // Only the result callbacks of the request are used here, and they carry the chain
                // on.
                new StreamingGet(context,items.get(scheduler.getPosition()).redirectionContentId,items.get(scheduler.getPosition()).redirectionStreamingId) {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        scheduler.setLoading(false);
                        StreamingObj streaming = new StreamingObj(response);
                        players.get(scheduler.getPosition()).preparePlayer(streaming.streamingUrl,true);
                        // Only item 0 is started, at volume 0. Setting currentPosition lets
                        // onStateChanged show its sound icon once the player is ready.
                        if (scheduler.getPosition()==0){
                            players.get(scheduler.getPosition()).onResume();
                            players.get(scheduler.getPosition()).startPlayback();
                            players.get(scheduler.getPosition()).setVolume(0);
                            currentPosition = 0;
                        }
                        // loading is already false, so the immediate post fetches the next item at
                        // once. The position is not advanced past lastBoundPosition, so a later
                        // bind restarts the chain at the item it stopped on.
                        if(scheduler.getPosition() < lastBoundPosition){
                            scheduler.setPosition(scheduler.position+1);
                            scheduler.post(autoPlayTask);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, String message) {
                        // The position is not advanced, so the next run of the task requests the
                        // same item again.
                        scheduler.setLoading(false);
                    }
                };
            }
            else {
                scheduler.postDelayed(autoPlayTask,200);
            }
        }
    };

    public AdPlayAdapter(Context context, List<ADLayoutDetailObj> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        players = new ArrayList<>();
        soundIcons = new ArrayList<>();

        // The no-argument Handler posts to the looper of the thread that builds the adapter.
        scheduler = new AdPlayScheduler();
    }
    public class PlayViewHolder extends RecyclerView.ViewHolder {
        public VasExoPlayer player;
        public ImageView soundIcon;
        public TextView titleView;
        public TextView contentView;
        /**
         * Target of the latest image load for this holder, cleared on the next bind.
         */
        CustomTarget<Bitmap> imageTarget;

        public PlayViewHolder(@NonNull View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.player);
            soundIcon = itemView.findViewById(R.id.sound_img);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState, int position) {
        // The icon shown is the one at currentPosition, whichever player reported the state
        // change.
        if(playbackState == Player.STATE_READY) {
            if (getCurrentPosition() >= 0){
                setSoundIconVisible(true,getCurrentPosition());
            }
        }
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onErrorRes(int resId) {
    }

    @Override
    public void onPlayTimeRecorded(long timeInMills, long totalTimeInMills, long bufferTimeInMills) {

    }

    @Override
    public void onCastMessage(String message) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Outside mode 3, opens ContentDetailActivity with the item as "contentDetail" and clears the
     * current position. In mode 3 the redirect page type decides the target. Types other than 3
     * and 1 do nothing.
     */
    @Override
    public void onAdClick(int position){
        if(mode != 3) {
            currentPosition =-1;
            Bundle args = new Bundle();
            args.putParcelable("contentDetail", items.get(position));
            args.putInt("contentType",0);

            Intent intent = new Intent();
            intent.putExtras(args);
            intent.setClass(context, ContentDetailActivity.class);
            context.startActivity(intent);
        }
        else if(items.get(position).redirectionPageType == 3) {
            autoPlay = false;
            ShowUtils.onAdLayoutClicked(context, items.get(position), null);
        }
        else if(items.get(position).redirectionPageType == 1) { // 페이지타입 1 => 웹뷰
            Intent intent = new Intent();
            intent.setClass(context, WebViewPlayerActivity.class);
            intent.putExtra("title",items.get(position).title);
            intent.putExtra("webPlayerUrl",items.get(position).redirectionUrl);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        }
    }
    /**
     * Returns null for indices no bind has reached yet. Indices are item positions.
     */
    public VasExoPlayer getPlayer(int position){
        if(position < players.size()) {
            return players.get(position);
        }
        else{
            return null;
        }
    }

    public int getCurrentPosition(){
        return currentPosition;
    }
    @Override
    public void onBindViewHolder(@NonNull final PlayViewHolder holder, final int position) {
        // Nothing is prepared here in mode 3; autoPlayTask prepares the player once the item's
        // streaming info arrives.
        if(mode == 3) {
            holder.titleView.setText(items.get(position).title);
            holder.contentView.setText(items.get(position).content);
            lastBoundPosition = position;
            scheduler.postDelayed(autoPlayTask,200);
        }
        else {
            holder.player.preparePlayer(items.get(position).streamUrl,true);
        }
        // These are set on every bind because a holder is reused for other positions, so the
        // player carries the position of its latest bind.
        holder.player.setEventListener(this);
        holder.player.setAdPlayerPosition(position);
        // Mirrors the start of item 0 in the mode 3 fetch path: the first item plays muted as soon
        // as it is bound.
        if (position==0 && mode != 3){
            holder.player.onResume();
            holder.player.startPlayback();
            holder.player.setVolume(0);
            currentPosition =0;
        }
        // Both lists hold the views last bound at each item position.
        ShowUtils.keepAt(players, position, holder.player);
        ShowUtils.keepAt(soundIcons, position, holder.soundIcon);
        // The load an earlier bind started for this holder is cleared, so it cannot land here.
        Glide.with(this.context).clear(holder.imageTarget);
        holder.imageTarget = Glide.with(this.context).asBitmap().load(items.get(position).imageUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                holder.player.getImageView().setImageBitmap(ShowUtils.roundCorners(resource,30));
                // Item 0 starts playing at bind time, so showBanner is not called for it.
                if(position!=0)
                holder.player.showBanner();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // No placeholder is set on the request, so clearing leaves the image empty.
                holder.player.getImageView().setImageDrawable(placeholder);
            }
        });
        holder.soundIcon.setOnClickListener(view-> {
            // A volume above 0 counts as sound on. Taps switch between 0 and 50 and swap the icon.
            // Example: a muted player at 0 goes to 50 and shows btn_sound_on.
            if (holder.player.getVolume() > 0) {
                holder.player.setVolume(0);
                holder.soundIcon.setImageResource(R.drawable.btn_sound_off);
            } else {
                holder.player.setVolume(50);
                holder.soundIcon.setImageResource(R.drawable.btn_sound_on);
            }
        });

    }

    @NonNull
    @Override
    public PlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentCard;
        // Every mode other than 2, including 3, uses ad_tv_item.
        if(mode == 2) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentCard = inflater.inflate(R.layout.ad_item, parent, false);
        }
        else{
            LayoutInflater inflater = LayoutInflater.from(context);
            contentCard = inflater.inflate(R.layout.ad_tv_item, parent, false);
        }
        return new PlayViewHolder(contentCard);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setSoundIconVisible(boolean display,int position){
        // Positions with no bound icon yet are ignored. INVISIBLE keeps the icon's space in the
        // layout.
        if(position < soundIcons.size()){
            if(display){
                soundIcons.get(position).setVisibility(View.VISIBLE);
            }
            else{
                soundIcons.get(position).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * position is the next item autoPlayTask fetches, and loading is true while a request is in
     * flight. autoPlayTask also reads position directly rather than through the getter.
     */
    public class AdPlayScheduler extends Handler{
        int position = 0;
        boolean loading = false;

        public boolean isLoading() {
            return loading;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

}
