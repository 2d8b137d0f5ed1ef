/*
 * Covers VodPlayerActivity's device panel for member 333333, who is at the device limit. In the
 * first round the panel is closed without freeing a device, and the screen finishes with no
 * player. In the second round addThisDevice from VodPlayerTest frees a device and adds this one,
 * and closing the panel starts stream 3301. names reads each row's title after scrolling it into
 * view.
 */
package gttv.views.show.player;

import static gttv.views.show.player.VodPlayerTest.VOD;
import static gttv.views.show.player.VodPlayerTest.addThisDevice;
import static gttv.views.show.player.VodPlayerTest.player;
import static gttv.views.show.player.VodPlayerTest.tap;
import static gttv.views.show.player.VodPlayerTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppTestBase;
import gttv.views.show.R;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * u-1003 has the VOD plan and already its two devices: the player's device check shows the panel
 * of its devices instead of playing.
 */
public class VodDeviceLimitTest extends AppTestBase {

    @Test
    public void aMemberAtTheDeviceLimitFreesOneInThePanelOrLeaves() {
        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class, tap("333333", 0, "星際旅程")).setup().get();
        View panel = vod.findViewById(R.id.devicecontrol_bg);
        waitFor(panel::isShown);
        // The add button stays invisible until a device has been cancelled.
        assertEquals(View.INVISIBLE, vod.findViewById(R.id.device_add_player).getVisibility());
        assertEquals("[客廳手機, 平板]", names(vod).toString());
        // Closed with both devices kept: the player is left
        vod.findViewById(R.id.device_add_close).performClick();
        waitFor(vod::isFinishing);
        assertTrue(player(vod) == null);

        VodPlayerActivity again = Robolectric.buildActivity(VodPlayerActivity.class, tap("333333", 0, "星際旅程")).setup().get();
        waitFor(again.findViewById(R.id.devicecontrol_bg)::isShown);
        addThisDevice(again);
        // The first listed device, 客廳手機, is gone, and this device appears under its model
        // robolectric after 平板.
        assertEquals("[平板, robolectric]", names(again).toString());
        again.findViewById(R.id.device_add_close).performClick();
        waitFor(() -> player(again) != null);
        assertEquals(VOD + "3301/index.m3u8", url(player(again)));
        assertTrue(!again.findViewById(R.id.devicecontrol_bg).isShown());
    }

    /** The names of the listed devices, each scrolled into view. */
    private static List<String> names(VodPlayerActivity vod) {
        RecyclerView list = vod.findViewById(R.id.recycler_view_device);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            // Scrolling first lets rows beyond the screen get a holder, since
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            names.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.program_name_view)).getText().toString());
        }
        return names;
    }
}
