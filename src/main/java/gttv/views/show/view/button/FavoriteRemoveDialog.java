/*
 * Confirmation dialog for removing a favourite: confirming logs an analytics click with the
 * content name and constructs a FavoriteRemoveCallback with the content and menu ids and the
 * "delete" action. It keeps the button and selection so that the callback can update the icon and
 * the flag.
 */
package gttv.views.show.view.button;

import android.content.Context;

import gttv.views.show.AppController;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.view.dialog.MessageDialogBuilder;

class FavoriteRemoveDialog extends MessageDialogBuilder {
    final FavoriteButtonNew button;
    final ContentObj content;
    final SelectionObj selection;

    FavoriteRemoveDialog(FavoriteButtonNew button, Context context, ContentObj content, SelectionObj selection) {
        super(context);
        this.button = button;
        this.content = content;
        this.selection = selection;
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void onConfirmed() {
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames
                .removeFavorite, content.name);
        // Uses the context stored by the button's bind, which is the same one the dialog was built
        // with.
        new FavoriteRemoveCallback(this, button.context, content.contentId, "delete", content.menu.parentMenuId, content.menu.menuId);
    }
}
