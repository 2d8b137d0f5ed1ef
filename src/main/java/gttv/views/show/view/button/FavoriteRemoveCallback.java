/*
 * Handles the favourite removal request that FavoriteRemoveDialog sends with the "delete" action.
 * On success it shows a toast with the button's context, switches the icon to the not-favourite
 * drawable, clears the shared selection flag and, if a listener is set, passes the button's tag to
 * it.
 */
package gttv.views.show.view.button;

import android.content.Context;

import gttv.views.show.R;
import gttv.views.show.api.FavouriteUpdate;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.SelectionObj;

import org.json.JSONObject;

class FavoriteRemoveCallback extends FavouriteUpdate {
    final FavoriteRemoveDialog dialog;

    FavoriteRemoveCallback(FavoriteRemoveDialog dialog, Context context, int contentId, String action, int parentMenuId, int menuId) {
        super(context, contentId, action, parentMenuId, menuId);
        this.dialog = dialog;
    }

    @Override
    protected void onSuccess(final JSONObject response) {
        ShowUtils.showShortMessageRes(dialog.button.context, R.string.remove_favorite_success);
        dialog.button.setFavoriteIcon(false);
        // The flag is cleared even without a listener, so the next click performs an add instead
        // of opening this dialog.
        dialog.selection.selected = false;
        if (dialog.button.listener != null) {
            dialog.button.listener.onStateChanged((SelectionObj) dialog.button.getTag());
        }
    }
}
