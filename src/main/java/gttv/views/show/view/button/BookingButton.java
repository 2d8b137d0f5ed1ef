/*
 * Image button that books or cancels a reservation for a program. bind decides visibility and
 * stores a SelectionObj in the view tag; a click checks login, then opens the remove dialog if the
 * selection is booked or the add dialog if it is not. Confirming a dialog creates a callback that,
 * on success, flips the selection flag and notifies the listener. The listener field is
 * package-visible so those callbacks can read it.
 */
package gttv.views.show.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.service.object.SelectionObj;

public class BookingButton extends AppCompatImageButton {
    public static final String TAG = BookingButton.class.getSimpleName();

    public interface BookingListener {
        void onStateChanged(SelectionObj selection);
    }

    /**
     * May be null; the callbacks then skip both the notification and the flag update.
     */
    BookingListener listener;

    public void setListener(BookingListener listener) {
        this.listener = listener;
    }

    /**
     * The same context is passed to the dialog both as its own context and as appContext.
     */
    private void onBookingClicked(Context context, ProgramObj program, View view) {
        if (!ShowUtils.isLoggedIn()) {
            ShowUtils.showLoginRequiredDialog(context, R.string.booking_please_login_message);
            return;
        }

        // This is the object bind stored and the dialogs share, so a callback's change to selected
        // decides which dialog the next click opens.
        SelectionObj selection = (SelectionObj) view.getTag();

        if (selection.selected) {
            BookingRemoveDialog removeDialog = new BookingRemoveDialog(this, context, program, context, selection);
            removeDialog.setTitle(R.string.remove_booking_check_title);
            removeDialog.setMessage(R.string.remove_booking_check_text);
            removeDialog.setPositiveButton(R.string.ok);
            removeDialog.setNegativeButton(R.string.cancel);
            removeDialog.setCancelable(false);
            removeDialog.showStyledDialog(removeDialog.create());
        } else {
            BookingAddDialog addDialog = new BookingAddDialog(this, context, program, context, selection);
            addDialog.setTitle(R.string.booking_check_title);
            // The add dialog shows a booking view built from the program instead of a text
            // message.
            addDialog.setupBookingView(context, program);
            addDialog.setPositiveButton(R.string.ok);
            addDialog.setNegativeButton(R.string.cancel);
            addDialog.setCancelable(false);
            addDialog.showStyledDialog(addDialog.create());
        }
    }

    public BookingButton(Context context) {
        super(context);
    }

    public BookingButton(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public BookingButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }


    /**
     * Hidden, with no click handler, when parentMenuId equals liveMenuId or the program is not
     * visible. Clearing the handler keeps a rebound button from acting on an earlier program.
     */
    public void bind(final Context context, final ProgramObj program, int index) {
        if (program.parentMenuId != AppController.getInstance().liveMenuId && program.visible) {
            this.setVisibility(VISIBLE);

            // A new selection per bind: index identifies the row for the listener, and selected
            // starts from program.isReserved().
            SelectionObj selection = new SelectionObj();
            selection.index = index;
            selection.selected = program.isReserved();
            this.setTag(selection);

            this.setOnClickListener(view -> onBookingClicked(context, program, view));
        } else {
            this.setVisibility(GONE);

            this.setOnClickListener(null);
        }
    }

}
