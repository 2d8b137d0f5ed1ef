/*
 * Confirmation dialog for booking a program: confirming logs an analytics click and constructs a
 * BookingAddCallback with the program's ids and the "insert" action. It keeps the button, app
 * context and selection so that the callback can reach them when the request succeeds.
 */
package gttv.views.show.view.button;

import android.content.Context;

import gttv.views.show.AppController;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.view.dialog.MessageDialogBuilder;

class BookingAddDialog extends MessageDialogBuilder {
    final BookingButton button;
    final ProgramObj program;
    final Context appContext;
    final SelectionObj selection;

    BookingAddDialog(BookingButton button, Context context, ProgramObj program, Context appContext, SelectionObj selection) {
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
        // The label joins content and program names with a dash, e.g. "Show" and "Ep1" give
        // "Show-Ep1".
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames
                .addBooking, program.contentName + "-" + program.name);
        // Only constructs the callback; the object's own superclass handles the request and calls
        // onSuccess.
        new BookingAddCallback(this, appContext, program.contentId, program.programId,
                program.menuId, "insert", program.parentMenuId);
    }
}
