/*
 * Lists one day's programs for the player. Position 0 is a date header from
 * player_epg_title_list_item showing ref, and later positions are program rows with time, name, a
 * marker shown when the item is selected, and a booking button. A booking change writes "Y" or "N"
 * into the item's reservation and then rebinds only that row. The list is the one handed in by
 * PlayerEpgPagerAdapter and is changed in place.
 */
package gttv.views.show.adapter.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.player.epg.EpgItemHolder;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.ui.MediaButtonStyles;

import java.util.ArrayList;

public class PlayerEpgAdapter extends RecyclerView.Adapter<EpgItemHolder> {
    public static final String TAG = "d";
    private ArrayList<ProgramObj> epgItems;
    private Context context;

    /**
     * The ordinals are the view types (DATE is 0, CONTENT is 1) and also the holder kinds passed
     * to EpgItemHolder.
     */
    private enum PlayerEpgItemType {
        ITEM_TYPE_DATE, ITEM_TYPE_CONTENT;
    }
    
    PlayerEpgAdapter(Context context, ArrayList<ProgramObj> items){
        this.context = context;
        this.epgItems = items;
    }

    @Override
    public EpgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PlayerEpgItemType.ITEM_TYPE_DATE.ordinal()){
            return new EpgItemHolder(
                    0,
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.player_epg_title_list_item, parent, false));
        }
        else{
            return new EpgItemHolder(
                    1,
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.player_edp_content_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(EpgItemHolder holder, int position) {
        // The first element must be the header entry; an empty list binds nothing.
        final ProgramObj programObj = epgItems.get(position);
        if (position == 0){
            holder.titleView.setText(programObj.ref);
        }else{
            holder.timeView.setText(programObj.startTime);
            holder.programNameView.setText(programObj.name);
            holder.nowIconView.setVisibility(programObj.selected? View.VISIBLE : View.GONE);
            holder.bookingButton.bind(context, programObj, holder.getAdapterPosition());

            // Items whose parentMenuId equals liveMenuId get no booking icon or listener. For all
            // other items, the icon follows the reserved state and a tap anywhere on the row acts
            // as a tap on the booking button.
            if (programObj.parentMenuId != AppController.getInstance().liveMenuId) {
                holder.bookingButton.setImageResource(programObj.isReserved()
                        ? 2131230832
                        : 2131231332);
                // The tint is applied after the image and follows the same reserved state.
                MediaButtonStyles.setBookingButtonTint(context, programObj.isReserved(), holder.bookingButton);

                holder.bookingButton.setListener(selectionObj -> onBookingChanged(selectionObj));
                holder.itemView.setOnClickListener(view -> holder.bookingButton.callOnClick());
            } else {
                // Holders are recycled, so clearing the listener stops a live row from keeping the
                // tap handler of a bookable row bound to this holder earlier.
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return epgItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return PlayerEpgItemType.ITEM_TYPE_DATE.ordinal();
        }
        else{
            return PlayerEpgItemType.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    /**
     * selectionObj.index indexes epgItems directly, so it has to be the adapter position given to
     * bind.
     */
    private void onBookingChanged(SelectionObj selectionObj) {
        epgItems.get(selectionObj.index).reservation = (selectionObj.selected ? "Y" : "N");
        notifyItemChanged(selectionObj.index);
    }
}
