/*
 * Handles the reservation request that BookingAddDialog sends with the "insert" action. On success
 * it shows a toast and, only when the button has a listener, marks the shared selection as booked
 * and passes the button's tag to that listener.
 */
package gttv.views.show.view.button;

import android.content.Context;

import gttv.views.show.R;
import gttv.views.show.api.ReservationUpdate;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.SelectionObj;

import org.json.JSONObject;

class BookingAddCallback extends ReservationUpdate {
    final BookingAddDialog dialog;

    BookingAddCallback(BookingAddDialog dialog, Context context, int contentId, int programId, int menuId, String action, int parentMenuId) {
        super(context, contentId, programId, menuId, action, parentMenuId);
        this.dialog = dialog;
    }

    @Override
    protected void onSuccess(final JSONObject response) {
        ShowUtils.showShortMessageRes(dialog.appContext, R.string.add_booking_success);
        // Without a listener the selection keeps selected as false even after a successful
        // booking, so the next click offers to book again.
        if (dialog.button.listener != null) {
            dialog.selection.selected = true;
            dialog.button.listener.onStateChanged((SelectionObj) dialog.button.getTag());
        }

    }
}
