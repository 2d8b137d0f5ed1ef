/*
 * Walks every settings-menu entry in order, positions 0 to 8, from one menu activity, for member
 * "333333". Each check confirms the screen opened and shows what the test server serves: records,
 * news with its tabs, Q&A, texts, the device list, two plain pages, redeem and refresh. The second
 * test taps notices in the news screen and checks that a linked notice starts a view of its URL
 * while a notice with no link starts nothing. Text is matched by prefix, so a notice body can be
 * found from its first words.
 */
package gttv.views.show.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.setting.DeviceListActivity;

import org.junit.Test;

public class SettingMenuTest extends SettingsTestBase {

    @Test
    public void eachEntryOpensItsScreenWithWhatTheServerServes() {
        MainNewActivity main = mainScreen("333333");
        main.findViewById(R.id.menu_button).performClick();
        SettingMenuEntryActivity menu = next(main);

        Activity records = openEntry(menu, 0);
        waitForText(records, "隨選館月租（電信帳單）");
        assertTrue(shows(records, "訂閱紀錄") && shows(records, "訂閱中"));

        Activity news = openEntry(menu, 1);
        waitForText(news, "演唱會直播開賣");
        click(news, "系統公告");
        waitForText(news, "維護通知");

        Activity qa = openEntry(menu, 2);
        waitForText(qa, "帳號與登入");
        assertTrue(shows(qa, "可以在幾台裝置觀看？"));

        Activity texts = openEntry(menu, 3);
        waitForText(texts, "本服務提供電視頻道");
        click(texts, "隱私權政策");
        waitForText(texts, "我們重視您的隱私。");

        Activity devices = openEntry(menu, 4);
        // Entry 4 is checked by class as well as by content, because it opens DeviceListActivity.
        assertTrue(devices instanceof DeviceListActivity);
        waitForText(devices, "客廳手機");
        assertTrue(shows(devices, "平板") && shows(devices, "裝置型號：Pixel 7"));

        // Positions 5 and 6 show only their titles, and their content_layout stays empty.
        for (int position : new int[]{5, 6}) {
            Activity page = openEntry(menu, position);
            assertTrue(shows(page, position == 5 ? "跨螢服務" : "聯繫客服"));
            assertEquals(0, ((ViewGroup) page.findViewById(R.id.content_layout)).getChildCount());
        }

        Activity redeem = openEntry(menu, 7);
        assertTrue(shows(redeem, "序號兌換") && redeem.findViewById(R.id.redeem_edit).isShown());

        // Refresh reports through a dialog as soon as it opens, before its title is checked.
        Activity refresh = openEntry(menu, 8);
        assertEquals("訂閱紀錄已更新", message(newDialog(null)));
        assertTrue(shows(refresh, "訂閱紀錄重整"));
    }

    @Test
    public void aNoticeOpensItsLinkAndOneWithoutALinkOpensNothing() {
        Activity news = openEntry(mainScreen("333333"), 1);
        click(news, "系統公告");
        click(news, "新版節目表上線");
        // The link travels as the started intent's data string.
        assertEquals("https://www.example.com/news/1", shadowOf(news).getNextStartedActivity().getDataString());

        // This matches the notice body by its opening words; it has no link, so the tap must start
        // nothing and the list stays on screen.
        click(news, "本週日凌晨二點");
        assertNull(shadowOf(news).getNextStartedActivity());
        assertTrue(shows(news, "維護通知"));
    }
}
