/*
 * Holds the child views of one program-guide row, looking up only the views its row type uses so
 * the adapter can fill them without searching the row again.
 */
package gttv.views.show.player.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.view.button.BookingButton;

public class EpgItemHolder extends RecyclerView.ViewHolder
{
    public final View itemView;
    public TextView titleView = null;
    public TextView timeView = null;
    public TextView programNameView = null;
    public BookingButton bookingButton = null;
    public ImageView nowIconView = null;

    public EpgItemHolder(int viewType, View view)
    {
        super(view);
        itemView = view;
        // Type 0 rows carry only a title; type 1 rows carry time, name, booking and now-icon
        // views; for any other type every view field stays null.
        if(viewType == 0)
        {
            titleView = view.findViewById(R.id.title_view);
        }
        else if(viewType == 1)
        {
            timeView = view.findViewById(R.id.time_view);
            programNameView = view.findViewById(R.id.program_name_view);
            bookingButton = view.findViewById(R.id.booking_button);
            nowIconView = view.findViewById(R.id.now_icon_view);
        }
    }
}
