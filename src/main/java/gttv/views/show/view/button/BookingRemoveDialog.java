/*
 * Confirmation dialog for cancelling a booking: confirming logs an analytics click labelled with
 * content and program names and constructs a BookingRemoveCallback with the program's ids and the
 * "delete" action. It keeps the button, app context and selection for the callback's success
 * handling.
 */
package gttv.views.show.view.button;

import android.content.Context;

import gttv.views.show.AppController;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.view.dialog.MessageDialogBuilder;

class BookingRemoveDialog extends MessageDialogBuilder {
    final BookingButton button;
    final ProgramObj program;
    final Context appContext;
    final SelectionObj selection;

    BookingRemoveDialog(BookingButton button, Context context, ProgramObj program, Context appContext, SelectionObj selection) {
        super(context);
        this.button = button;
        this.program = program;
        this.appContext = appContext;
        this.selection = selection;
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void onConfirmed() {
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames
                .removeBooking, program.contentName + "-" + program.name);
        // Same ids as the add path; only the action string differs.
        new BookingRemoveCallback(this, appContext, program.contentId, program.programId,
                program.menuId, "delete", program.parentMenuId);
    }
}
