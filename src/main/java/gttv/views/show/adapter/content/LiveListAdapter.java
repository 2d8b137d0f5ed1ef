/*
 * Binds each ContentObj of the list to a row showing its image, name and formatted start time. The
 * click listener disables the tapped row and passes the content and that view to
 * ShowUtils.playContent, which decides what happens next; a ParseException that playContent
 * declares is caught here and only printed.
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

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Live (5G) rows: image, name and start time. A tap plays the content within its broadcast window.
 */
public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.LiveViewHolder> {

    private Context context;
    private ArrayList<ContentObj> contents;

    public LiveListAdapter(Context context, ArrayList<ContentObj> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LiveViewHolder holder, int position) {
        Glide.with(context).load(contents.get(position).imageUrl).into(holder.thumbnail);
        holder.titleView.setText(contents.get(position).name);
        // startDate is passed unchanged as the argument of the live_start_time string resource.
        holder.timeView.setText(context.getString(R.string.live_start_time, contents.get(position).startDate));
        // As the live tab's rows: the tapped row waits for the play authority and the broadcast window
        holder.itemView.setOnClickListener(view -> {
            // Disabled before the call so further taps on this row are ignored while playContent
            // works; the same view is handed to playContent.
            view.setEnabled(false);
            try {
                // The lambda reads the list with the position from bind time, so it depends on the
                // row being rebound whenever the list changes.
                ShowUtils.playContent(context, contents.get(position), view);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
    }

    @NonNull
    @Override
    public LiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_list_item, parent, false);
        return new LiveViewHolder(view);
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public TextView timeView;

        public LiveViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_img);
            titleView = itemView.findViewById(R.id.item_title);
            timeView = itemView.findViewById(R.id.play_time_text);
        }
    }
}
