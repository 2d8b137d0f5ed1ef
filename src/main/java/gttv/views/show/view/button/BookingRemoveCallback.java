/*
 * Handles the reservation request that BookingRemoveDialog sends with the "delete" action. On
 * success it shows a toast and, only when the button has a listener, marks the shared selection as
 * not booked and passes the button's tag to that listener.
 */
package gttv.views.show.view.button;

import android.content.Context;

import gttv.views.show.R;
import gttv.views.show.api.ReservationUpdate;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.SelectionObj;

import org.json.JSONObject;

class BookingRemoveCallback extends ReservationUpdate {
    final BookingRemoveDialog dialog;

    BookingRemoveCallback(BookingRemoveDialog dialog, Context context, int contentId, int programId, int menuId, String action, int parentMenuId) {
        super(context, contentId, programId, menuId, action, parentMenuId);
        this.dialog = dialog;
    }

    @Override
    protected void onSuccess(final JSONObject response) {
        ShowUtils.showShortMessageRes(dialog.appContext, R.string.remove_booking_success);
        // Without a listener the selection stays booked even after a successful removal, so the
        // next click again offers removal.
        if (dialog.button.listener != null) {
            dialog.selection.selected = false;
            dialog.button.listener.onStateChanged((SelectionObj) dialog.button.getTag());
        }

    }
}
