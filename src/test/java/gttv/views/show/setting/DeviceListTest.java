/*
 * Exercises the device list screen, opened as settings entry 4 from a signed-in main screen, and
 * checks both what it shows and what the server holds, read through serverDevices. The first test
 * starts with no devices and adds, renames and deletes this device. The second starts with two,
 * checks that the add button hides at two, that a delete asks first, and that two deletes
 * confirmed before either answer arrives both take effect.
 */
package gttv.views.show.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.api.MemberDeviceList;
import gttv.views.show.menu.SettingsTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceListTest extends SettingsTestBase {

    @Test
    public void thisDeviceAddedRenamedAndDeleted() {
        // The cast holds because entry 4 opens the device list.
        DeviceListActivity devices = (DeviceListActivity) openEntry(mainScreen("111111"), 4);
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // The adapter is only there once the list has loaded, so the count is read after waiting
        // for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        devices.findViewById(R.id.img_addevice).performClick();
        newDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("您的裝置已新增,將可開始頻道播放", ShadowToast.getTextOfLatestToast());
        // The screen and the server agree: one device on each.
        assertEquals(1, serverDevices().size());

        click(devices, "編輯名稱");
        assertEquals(View.VISIBLE, devices.findViewById(R.id.editname_bgrl).getVisibility());
        ((EditText) devices.findViewById(R.id.et_editname)).setText(" 書房手機 ");
        devices.findViewById(R.id.edit_confirm).performClick();
        waitForText(devices, "書房手機");
        // After confirming, the edit panel is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, devices.findViewById(R.id.editname_bgrl).getVisibility());
        assertEquals("[書房手機]", serverDevices().toString());

        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        click(devices, "取消裝置");
        newDialog(added).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // A confirmed delete empties both the list and the server.
        assertEquals("此裝置已取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverDevices().isEmpty());
    }

    /** Two devices hide the add button; a confirmed delete brings it back, and adding fills the second place again. */
    @Test
    public void atMostTwoDevicesAndDeleteAsksFirst() {
        DeviceListActivity devices = (DeviceListActivity) openEntry(mainScreen("333333"), 4);
        View add = devices.findViewById(R.id.img_addevice);
        waitForText(devices, "客廳手機");
        // With two devices the add button isn't shown.
        assertFalse(add.isShown());

        click(devices, "取消裝置");
        AlertDialog ask = newDialog(null);
        // Cancelling the question leaves both devices on the server.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("[客廳手機, 平板]", serverDevices().toString());

        click(devices, "取消裝置");
        AlertDialog sure = newDialog(ask);
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With one device left, the add button shows again.
        waitFor(add::isShown);
        assertEquals("[平板]", serverDevices().toString());

        add.performClick();
        newDialog(sure).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Adding fills the second place, so the button hides again.
        waitFor(() -> !add.isShown());
        assertEquals(2, serverDevices().size());

        // both deleted before either answer has arrived
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // Deletes rows 0 and 1 and confirms each without waiting, so the second request goes out
        // while the first is still unanswered.
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_cancel).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(serverDevices().isEmpty());
    }

    /** The names of the member's devices, as the server now holds them. */
    private static List<String> serverDevices() {
        // A separate request reads the server's list, so the screen is checked against the server
        // rather than against itself.
        AtomicReference<JSONArray> found = new AtomicReference<>();
        new MemberDeviceList(gttv.views.show.AppController.getInstance()) {
            @Override
            protected void onSuccess(JSONObject response) {
                found.set(response.optJSONArray("allDevice"));
            }
        };
        waitFor(() -> found.get() != null);
        List<String> names = new ArrayList<>();
        // Names keep the order of allDevice, which the string comparisons in the tests rely on.
        for (int i = 0; i < found.get().length(); i++) {
            names.add(found.get().optJSONObject(i).optString("name"));
        }
        return names;
    }
}
