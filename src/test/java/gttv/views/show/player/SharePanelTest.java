package gttv.views.show.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.FacebookActivity;

import gttv.views.show.AppTestBase;
import gttv.views.show.R;
import gttv.views.show.view.ShareRelativeLayout;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The live player's share panel: the link of the content on screen, by LINE or Facebook. */
public class SharePanelTest extends AppTestBase {

    static final String LINK = "/content?parentMenuId=3&menuId=31&contentId=201";

    @Test
    public void theSharePanelBuildsTheLinkOfTheContentShown() {
        ChatTest.signInWithLivePass();
        PlayerActivity player = ChatTest.openConcert(ChatTest.liveTab(), 0).get();
        ShareRelativeLayout panel = player.findViewById(R.id.share_layout);
        assertFalse(panel.isShown());
        player.findViewById(R.id.share_button).performClick();
        assertTrue(panel.isShown());

        // LINE, on a phone that has it: its link scheme with the text and the link of the concert
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(player.getPackageManager()).installPackage(line);
        panel.findViewById(R.id.line_share_layout).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String uri = intent.getDataString(), text = URLDecoder.decode(uri.substring(uri.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        assertTrue(uri.startsWith("line://msg/text/"));
        assertTrue(text.contains("的星光演唱會推薦給你\nhttps://") && text.endsWith(LINK));
        assertFalse(panel.isShown());

        // Facebook: with no Facebook app the panel asks for it
        player.findViewById(R.id.share_button).performClick();
        panel.findViewById(R.id.fb_share_layout).performClick();
        assertEquals("請先安裝臉書", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isShown());

        // With the Facebook app, a user not logged in to Facebook is asked to log in first
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(player.getPackageManager()).installPackage(facebook);
        panel.findViewById(R.id.fb_share_layout).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
