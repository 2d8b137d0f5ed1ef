package gttv.views.show.setting;

import android.widget.TextView;

/**
 * Receives the label of the device to rename and the device's id.
 */
public interface RenameCallback {
    void onRename(TextView nameText, String deviceId);
}
