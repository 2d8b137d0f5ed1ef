/*
 * Lists one day's programs. Position 0 is a date header inflated from title_list_item showing the
 * item's ref, and every later position is a program row with start time, name, a highlighted
 * background when selected, and a booking button. A booking change writes "Y" or "N" into the
 * item's reservation and rebinds that row. The list is the one handed in by the pager that creates
 * this adapter, so edits stay in it.
 */
package gttv.views.show.adapter.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.epg.EpgViewHolder;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.service.object.SelectionObj;

import java.util.ArrayList;

class EpgListAdapter extends RecyclerView.Adapter<EpgViewHolder> {
    public static final String TAG = "f";

    private Context context;
    private ArrayList<ProgramObj> items;

    /**
     * The ordinals are used as view types: DATE is 0 and CONTENT is 1, the same numbers passed to
     * EpgViewHolder as its kind.
     */
    private enum EpgItemType {
        ITEM_TYPE_DATE, ITEM_TYPE_CONTENT;
    }

    EpgListAdapter(Context context, ArrayList<ProgramObj> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return EpgItemType.ITEM_TYPE_DATE.ordinal();
        } else {
            return EpgItemType.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        // The first element must be the header entry, and program entries follow it. An empty list
        // binds nothing.
        final ProgramObj item = items.get(position);
        if (position == 0) {
            holder.titleView.setText(item.ref);
        }
        else {
            holder.rootView.setBackgroundResource(item.selected ? R.color.movieBack : android.R.color.transparent);
            holder.timeView.setText(item.startTime);
            holder.programNameView.setText(item.name);
            holder.channelLayout.setVisibility(View.GONE);
            holder.bookingButton.bind(context, item, holder.getAdapterPosition());

            // The booking icon and listener are set only for items whose parentMenuId differs from
            // liveMenuId.
            if (item.parentMenuId != AppController.getInstance().liveMenuId) {
                holder.bookingButton.setImageResource(item.isReserved() ? 2131230832 : 2131230830);
                holder.bookingButton.setListener(selectionObj -> onBookingChanged(selectionObj));
            }
        }
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EpgItemType.ITEM_TYPE_DATE.ordinal()) {
            return new EpgViewHolder(0,
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.title_list_item, parent, false));
        } else {
            return new EpgViewHolder(1,
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_content_list_item, parent, false));
        }
    }

    /**
     * selectionObj.index is used directly as an index into items, so it has to be the adapter
     * position given to bind.
     */
    private void onBookingChanged(SelectionObj selectionObj) {
        items.get(selectionObj.index).reservation = (selectionObj.selected ? "Y" : "N");
        notifyItemChanged(selectionObj.index);
    }
}
