package gttv.views.show.setting;

import android.widget.TextView;

/**
 * Receives the label to update and the new name to show in it.
 */
public interface RenameCallback {
    void onRename(TextView nameText, String newName);
}
