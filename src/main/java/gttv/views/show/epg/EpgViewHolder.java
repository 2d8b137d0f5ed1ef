/*
 * Holds the views of one EPG list row and picks which views to look up by view type.
 */
package gttv.views.show.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.view.button.BookingButton;

public class EpgViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView = null;
    public TextView timeView = null;
    public TextView programNameView = null;
    public LinearLayout channelLayout = null;
    public TextView menuNameView = null;
    public TextView contentNameView = null;
    public BookingButton bookingButton = null;
    public final View rootView;


    public EpgViewHolder(int viewType, View itemView) {
        super(itemView);
        this.rootView = itemView;
        // View type 0 is a header with only a title, and type 1 is a program row. For any other
        // type, and for the fields a type doesn't use, the references stay null, so binding code
        // must check the type first.
        if (viewType == 0) {
            titleView = itemView.findViewById(R.id.title_view);
        } else if (viewType == 1) {
            timeView = itemView.findViewById(R.id.time_view);
            programNameView = itemView.findViewById(R.id.program_name_view);
            channelLayout = itemView.findViewById(R.id.channel_layout);
            menuNameView = itemView.findViewById(R.id.menu_name_view);
            contentNameView = itemView.findViewById(R.id.content_name_view);
            bookingButton = itemView.findViewById(R.id.booking_button);
        }
    }


}
