/*
 * Lists timed content as cards with an image, catalog name, title, description, start time and a
 * star. On bind, each item's start and end dates decide whether the play mask, play icon and live
 * text are shown, and the item's tags become labels in the matching layout. One
 * StreamingClickListener per holder, updated with the bound position, starts playback, toggles a
 * reminder or opens ContentDetailActivity. Reminder state lives in UserPrefs under the contentId
 * as a string. refreshReminders, called from the constructor, reconciles those flags with the
 * reminder status from ShowUtils.
 */
package gttv.views.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import gttv.views.show.R;
import gttv.views.show.main.ContentDetailActivity;

import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.util.ShowUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StreamingAdapter extends RecyclerView.Adapter<StreamingAdapter.StreamingViewHolder> {
    private static String TAG = "StreamingAdapter";
    public Context context;
    private ArrayList<ContentObj> items;
    /**
     * The last play view clicked. It is disabled and then passed to ShowUtils.playContent.
     */
    private View lastClickedView;

    public StreamingAdapter(Context context, ArrayList<ContentObj> items) {
        this.context = context;
        this.items = items;
        // Runs before any bind, so stars drawn later reflect the flags cleared here.
        this.refreshReminders();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public long getItemId(int position) {
        // Uses contentId as the row id. RecyclerView consults it only when stable ids are enabled.
        return this.items.get(position).contentId;
    }

    public class StreamingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created once per holder. Its position field is overwritten on every bind, so all four
         * clickable views act on the holder's current item.
         */
        public StreamingClickListener clickListener;
        public ImageView itemImage;
        public TextView itemTitle, playTimeText, itemContent, liveText, moreText, catalogTitle;
        public View playMask;
        public Button buyButton;
        public ImageView playImage, starImage;
        public RelativeLayout noMaskLayout, maskLayout;

        public StreamingViewHolder(@NonNull View itemView) {
            super(itemView);

            this.noMaskLayout = itemView.findViewById(R.id.img_no_mask_rl);
            this.maskLayout = itemView.findViewById(R.id.img_mask_rl);
            this.catalogTitle = itemView.findViewById(R.id.catalog_title);
            this.liveText = itemView.findViewById(R.id.live_text);
            this.itemImage = itemView.findViewById(R.id.item_img);
            this.playImage = itemView.findViewById(R.id.play_img);
            this.playMask = itemView.findViewById(R.id.play_mask);
            this.itemTitle = itemView.findViewById(R.id.item_title);
            this.moreText = itemView.findViewById(R.id.more_text);
            this.itemContent = itemView.findViewById(R.id.item_content);
            this.playTimeText = itemView.findViewById(R.id.play_time_text);
            this.buyButton = itemView.findViewById(R.id.buy_button);
            this.starImage = itemView.findViewById(R.id.star_img);
            clickListener = new StreamingClickListener();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(@NonNull final StreamingViewHolder holder, final int position) {
        try {
            // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
            // position.
            holder.setIsRecyclable(false);
            // Both dates must match yyyy-MM-dd HH:mm:ss in the default time zone. If either fails
            // to parse, the catch skips the rest of this block, so no live state, labels or image
            // layout are set, but the rest of the bind still runs.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date from = df.parse(items.get(position).startDate);
            Date to = df.parse(items.get(position).endDate);
            Date now = Calendar.getInstance().getTime();
            // The image width is 420 dp converted to pixels and the height wraps the content. The
            // image is centered, with a 5 px top margin.
            final RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(ShowUtils.dpToPx(context, 420), ViewGroup.LayoutParams.WRAP_CONTENT);
            imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            imgParam.setMargins(0, 5, 0, 0);

            // Outside the window, when start is after now or now is after end, the play overlay is
            // hidden, tags go on the unmasked layout and the image takes the fixed width. Inside
            // it, with both ends inclusive, the overlay shows and the fixed size goes to the mask
            // instead.
            if (from.getTime() > now.getTime() || now.getTime() > to.getTime()) {
                holder.liveText.setVisibility(View.GONE);
                holder.playMask.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.GONE);

                for (int i = 0; i < items.get(position).tags.size(); i++) {
                    ShowUtils.addLabel(context, holder.noMaskLayout, items.get(position).tags.get(i), 0, true);
                }
                holder.itemImage.setLayoutParams(imgParam);

            } else {
                holder.liveText.setVisibility(View.VISIBLE);
                holder.playMask.setVisibility(View.VISIBLE);
                holder.playImage.setVisibility(View.VISIBLE);

                for (int i = 0; i < items.get(position).tags.size(); i++) {
                    ShowUtils.addLabel(context, holder.maskLayout, items.get(position).tags.get(i), 0, true);
                }
                holder.playMask.setLayoutParams(imgParam);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Set before the listeners are attached, so clicks act on this position.
        holder.clickListener.position = position;

        Glide.with(this.context).asBitmap().load(this.items.get(position).imageUrl).dontAnimate().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap picture, Transition<? super Bitmap> transition) {
                holder.itemImage.setImageBitmap(picture);
                // The mask is resized 200 ms later to the image view's width and height, so it
                // reads the size after the view has had time to lay out with the new bitmap.
                holder.itemImage.postDelayed(() -> {
                    final RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(holder.itemImage.getWidth(), holder.itemImage.getHeight());
                    holder.playMask.setLayoutParams(imgParam);
                }, 200);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

        });

        // A hideCatalog of 0 shows the menu name. Any other value hides the title but keeps its
        // space.
        if (items.get(position).hideCatalog == 0) {
            holder.catalogTitle.setText(this.items.get(position).menu.menuName);

        } else {
            holder.catalogTitle.setVisibility(View.INVISIBLE);
        }

        // 星號

        if (UserPrefs.getFlag(this.context, String.valueOf(this.items.get(position).contentId))) {
            holder.starImage.setImageResource(R.drawable.star_fill);

        } else {
            holder.starImage.setImageResource(R.drawable.star_empty);
        }
        holder.itemTitle.setText(this.items.get(position).name);
        holder.itemContent.setText(this.items.get(position).description);
        // Drops the last three characters, turning HH:mm:ss into HH:mm. A date of three characters
        // or fewer leaves the text unset.
        if (items.get(position).startDate.length() > 3) {
            holder.playTimeText.setText("開播時間：" + this.items.get(position).startDate.substring(0, this.items.get(position).startDate.length() - 3));
        }

        holder.buyButton.setOnClickListener(holder.clickListener);
        holder.itemImage.setOnClickListener(holder.clickListener);
        holder.starImage.setOnClickListener(holder.clickListener);
        holder.moreText.setOnClickListener(holder.clickListener);
    }

    @Override
    @NonNull
    public StreamingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // 載入轉換XML布局來實作視圖
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.live_content_item, viewGroup, false);

        return new StreamingViewHolder(view);
    }

    public class StreamingClickListener implements View.OnClickListener {
        int position;

        public void onClick(View v) {
            // Views are told apart by id. A view id not listed here does nothing.
            switch (v.getId()) {
                case R.id.buy_button:
                case R.id.item_img:
                    lastClickedView = v;
                    // The view is disabled before playContent runs, and a ParseException from
                    // playContent is only logged.
                    v.setEnabled(false);
                    try {
                        ShowUtils.playContent(context, items.get(this.position), lastClickedView);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.star_img:
                    Intent calIntent = new Intent(Intent.ACTION_EDIT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra("calendar_id", items.get(this.position).contentId);

                    // Toggles the reminder. A set flag is cleared and the reminder is removed and
                    // canceled. An unset flag is set, and a reminder is added when the status is 0
                    // or updated otherwise. notifyDataSetChanged then redraws the star.
                    if (UserPrefs.getFlag(context, String.valueOf(items.get(this.position).contentId))) {
                        UserPrefs.setUserBoolean(context, String.valueOf(items.get(this.position).contentId), false);
                        calIntent.putExtra("eventStatus", 2);
                        ShowUtils.removeReminder(context, items.get(this.position));
                        ShowUtils.cancelReminder(context, items.get(this.position));

                    } else {
                        UserPrefs.setUserBoolean(context, String.valueOf(items.get(this.position).contentId), true);

                        if (ShowUtils.getReminderStatus(context, items.get(this.position)) == 0) {
                            ShowUtils.addReminder(context, items.get(this.position));
                        } else {
                            ShowUtils.updateReminder(context, items.get(this.position));
                        }
                    }
                    notifyDataSetChanged();

                    break;

                case R.id.more_text:
                    Bundle bundle = new Bundle();

                    // The item is cast to Parcelable, so ContentObj must implement it or the cast
                    // throws ClassCastException. contentType 1 is sent along with it.
                    bundle.putParcelable("contentDetail", (Parcelable) items.get(this.position));
                    bundle.putInt("contentType", 1);
                    final Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(context, ContentDetailActivity.class);

                    context.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * For each item whose flag is set, status 2 clears the flag and status 1 updates the reminder.
     * Other status values and unflagged items are left as they are.
     */
    public void refreshReminders() {
        // 有開訂閱提醒的話，重新產生提醒
        for (int i = 0; i < this.items.size(); i++) {
            if (UserPrefs.getFlag(this.context, String.valueOf(this.items.get(i).contentId))) {
                int eventStatus = ShowUtils.getReminderStatus(this.context, this.items.get(i));
                if (eventStatus == 2) {
                    UserPrefs.setUserBoolean(this.context, String.valueOf(this.items.get(i).contentId), false);
                } else if (eventStatus == 1) {
                    ShowUtils.updateReminder(this.context, this.items.get(i));
                }
            }
        }
    }
}
