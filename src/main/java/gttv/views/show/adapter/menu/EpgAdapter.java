/*
 * Lists programme entries: entries whose index field is 0 are shown as date headers, and all
 * others as programme rows with a start time, a name, an optional channel line and a booking
 * button. A row's text colours follow its visible and selected flags. When a booking button
 * reports a change, handleChange either marks the entry reserved or removes it from the shared
 * programs list. On removal it also drops a date header that would be left with no programmes,
 * then redraws the list.
 */
package gttv.views.show.adapter.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.epg.EpgViewHolder;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.service.object.SelectionObj;

import java.util.ArrayList;

public class EpgAdapter extends RecyclerView.Adapter<EpgViewHolder> {
    public static final String TAG = "d";

    /**
     * The ordinals serve as the integer view types that RecyclerView passes back to
     * onCreateViewHolder.
     */
    private enum EpgItemType {
        ITEM_TYPE_DATE,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_FOOTER
    }

    private ArrayList<ProgramObj> programs;

    private Context context;

    /**
     * Visible or selected programmes get a white name and epgTvTextColor channel text; the rest
     * use the disabled colour. The time colour is the same in both branches. The content and menu
     * views are only recoloured when their text is non-empty, so an empty field keeps the colour
     * its reused view already had.
     */
    private void applyTextColors(EpgViewHolder holder, ProgramObj program) {
        if (program.visible || program.selected) {
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.tvTime));
            holder.programNameView.setTextColor(ContextCompat.getColor(context, R.color.white));

            if (!TextUtils.isEmpty(program.contentName)) {
                holder.contentNameView.setTextColor(ContextCompat.getColor(context, R.color.epgTvTextColor));
            }

            if (!TextUtils.isEmpty(program.menuName)) {
                holder.menuNameView.setTextColor(ContextCompat.getColor(context, R.color.epgTvTextColor));
            }
        } else {
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.tvTime));
            holder.programNameView.setTextColor(ContextCompat.getColor(context, R.color.epgDisableTextColor));

            if (!TextUtils.isEmpty(program.contentName)) {
                holder.contentNameView.setTextColor(ContextCompat.getColor(context, R.color.epgDisableTextColor));
            }

            if (!TextUtils.isEmpty(program.menuName)) {
                holder.menuNameView.setTextColor(ContextCompat.getColor(context, R.color.epgDisableTextColor));
            }
        }
    }

    public EpgAdapter(Context context, ArrayList<ProgramObj> programs) {
        this.context = context;
        this.programs = programs;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry's own index field, not from the adapter position.
        return programs.get(position).index == 0 ?
                EpgItemType.ITEM_TYPE_DATE.ordinal() :
                EpgItemType.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        if (getItemViewType(position) != EpgItemType.ITEM_TYPE_FOOTER.ordinal()) {
            ProgramObj data = programs.get(position);

            if (getItemViewType(position) == EpgItemType.ITEM_TYPE_DATE.ordinal()) {
                holder.titleView.setText(data.ref);

                if (data.visible) {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.tvTime));
                } else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.tvTime));
                }
            } else {
                holder.menuNameView.setVisibility(View.GONE);
                holder.timeView.setText(data.startTime);
                holder.programNameView.setText(data.name);

                // TextUtils.isEmpty is true for both null and "", and either one hides the whole
                // channel line.
                if (TextUtils.isEmpty(data.menuName)) {
                    holder.channelLayout.setVisibility(View.GONE);
                } else {
                    holder.channelLayout.setVisibility(View.VISIBLE);
                    holder.menuNameView.setText(data.menuName + " : ");
                    holder.contentNameView.setText(data.contentName);
                }

                applyTextColors(holder, data);
                // The button is given the adapter position this holder held at bind time.
                holder.bookingButton.bind(context, data, holder.getAdapterPosition());

                // Programs whose menuId equals liveMenuId get no alarm icon or listener here.
                if (data.menuId != AppController.getInstance().liveMenuId) {
                    holder.bookingButton.setImageResource(data.isReserved() ? R.drawable.ic_active_alarm : R.drawable.ic_alarm);
                    holder.bookingButton.setListener(item -> {
                        handleChange(item);
                    });
                }
            }
        }
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EpgItemType.ITEM_TYPE_DATE.ordinal()) {
            return new EpgViewHolder(0, LayoutInflater.from(parent.getContext()).inflate(R.layout.title_list_item, parent, false));
        } else {
            return new EpgViewHolder(1, LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_content_list_item, parent, false));
        }
    }

    /**
     * item.index is used directly as a position in programs, so it must match the entry's place in
     * the list. With more than two entries, the entry just before the removed one is checked. If
     * it is a date header, and the removed entry is either last or followed by another header,
     * that header would be left empty and is removed too. Example: in [D1, P1, D2, P2], removing
     * P1 (index 1) gives action 2, and the list becomes [D2, P2]. Removing P2 (index 3) instead
     * gives action 1, and the list becomes [D1, P1].
     */
    private void handleChange(SelectionObj item) {
        if (!item.selected) {
            // With two entries or fewer (at most a header and one programme), removing the
            // programme leaves nothing to show, so the whole list is cleared.
            int itemsBeforeLast = 2;
            if (getItemCount() > itemsBeforeLast) {
                // This reads position item.index - 1, so item.index must be at least 1.
                int previousItemType = getItemViewType(item.index - 1);
                int itemType = EpgItemType.ITEM_TYPE_DATE.ordinal();
                int action = 0;

                if (previousItemType == itemType) {
                    // Previous item is a date.
                    if (item.index >= getItemCount() - 1) {
                        // Deleting the last item.
                        action = 1;
                    } else if (getItemViewType(item.index + 1) == itemType) {
                        // Deleting an item in between two dates.
                        action = 2;
                    }
                }

                // action is decided before this removal because removing shifts later entries down
                // by one. After it, item.index - 1 still points at the preceding header.
                programs.remove(item.index);

                if (action == 1) {
                    // Delete the date item.
                    programs.remove(getItemCount() - 1);
                } else if (action == 2) {
                    // Delete the previous date item.
                    programs.remove(item.index - 1);
                }
            } else {
                programs.clear();
            }
            notifyDataSetChanged();
        } else {
            // A selected item is marked reserved with "Y", and only its row is redrawn.
            programs.get(item.index).reservation = "Y";
            notifyItemChanged(item.index);
        }
    }

}
