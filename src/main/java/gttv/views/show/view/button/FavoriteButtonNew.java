/*
 * Image button that adds or removes a content item from favourites. bind stores the context, icon
 * style and a SelectionObj tag, sets the icon and installs the click handler. A click checks
 * login; a favourited item goes through a confirmation dialog and FavoriteRemoveCallback, while an
 * unfavourited one is inserted at once through an inline FavouriteUpdate. Both success paths
 * switch the icon, update the selection and notify the listener if one is set.
 */
package gttv.views.show.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.api.FavouriteUpdate;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.SelectionObj;

import org.json.JSONObject;

public class FavoriteButtonNew  extends AppCompatImageButton {
    public static final String TAG = FavoriteButtonNew.class.getSimpleName();

    public interface FavoriteListener {
        void onStateChanged(SelectionObj selection);
    }

    /**
     * Set only in bind; the dialog, the callbacks and the login prompt read it, so bind must run
     * before any click.
     */
    Context context;
    FavoriteListener listener;

    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }
    /**
     * Selects the icon set in setFavoriteIcon: 1 circle, 2 block, any other value the heart icons.
     */
    private int favoriteType = 0;

    private void onFavoriteClicked(ContentObj content, View view) {
        // The tag is read before the login check; it is the object bind stored.
        SelectionObj selection = (SelectionObj) view.getTag();
        if (!ShowUtils.isLoggedIn()) {
            ShowUtils.showLoginRequiredDialog(context, R.string.favorite_please_login_message);
            return;
        }

        if (selection.selected) {
            FavoriteRemoveDialog removeDialog = new FavoriteRemoveDialog(this, context, content, selection);
            removeDialog.setTitle(R.string.remove_favorite_check_title);
            removeDialog.setMessage(R.string.remove_favorite_check_text);
            removeDialog.setPositiveButton(R.string.ok);
            removeDialog.setNegativeButton(R.string.cancel);
            removeDialog.setCancelable(false);
            removeDialog.showStyledDialog(removeDialog.create());
        } else {
            //if logged in
            AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames
                    .addFavorite, content.name);
            // Adding needs no confirmation; unlike the booking callbacks, the selection flag here
            // is set whether or not a listener exists.
            new FavouriteUpdate(context, content.contentId, "insert", content.menu.parentMenuId, content.menu.menuId) {
                @Override
                protected void onSuccess(final JSONObject response) {
                    ShowUtils.showShortMessageRes(FavoriteButtonNew.this.context, R.string.add_favorite_success);
                    setFavoriteIcon(true);
                    selection.selected = true;
                    if (FavoriteButtonNew.this.listener != null) {
                        FavoriteButtonNew.this.listener.onStateChanged((SelectionObj) FavoriteButtonNew.this.getTag());
                    }
                }
            };
        }
    }

    /**
     * Picks the drawable pair by favoriteType, e.g. type 2 with on true shows
     * btn_already_favoraite_block.
     */
    final void setFavoriteIcon(boolean on) {
        if (favoriteType == 1) {
            if (on)
                this.setImageResource(R.drawable.btn_already_favoraite_circle);
            else
                this.setImageResource(R.drawable.btn_favoraite_circle);
        } else if (favoriteType == 2) {
            if (on)
                this.setImageResource(R.drawable.btn_already_favoraite_block);
            else
                this.setImageResource(R.drawable.btn_favoraite_block);
        } else {
            if (on)
                this.setImageResource(R.drawable.btn_heart_red_opened);
            else
                this.setImageResource(R.drawable.btn_heart_white_opened);
        }
    }

    public FavoriteButtonNew(Context context) {
        super(context);
    }

    public FavoriteButtonNew(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public FavoriteButtonNew(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void bind(Context context, final ContentObj content, int index, int favoriteType) {
        this.context = context;
        this.favoriteType = favoriteType;

        // Hidden, with no click handler, when the parent menu name contains the literal "直播館";
        // content.menu must be non-null here.
        if (content.menu.parentMenuName.contains("直播館")) {
            this.setVisibility(GONE);

            this.setOnClickListener(null);
        } else {
            this.setVisibility(VISIBLE);

            SelectionObj selection = new SelectionObj();
            selection.index = index;
            selection.selected = content.isFavourite();
            this.setTag(selection);
            // The icon starts from the same isFavourite() value as the selection flag, keeping
            // them in step.
            setFavoriteIcon(content.isFavourite());

            this.setOnClickListener(view -> onFavoriteClicked(content, view));
        }
    }
}
