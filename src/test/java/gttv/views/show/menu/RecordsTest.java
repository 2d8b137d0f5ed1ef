/*
 * Checks how a subscription is cancelled from the Q&A screen, which is entry 2 of the settings
 * menu. A telecom-billed member cancels in the app, and the plan leaves both the Q&A list and the
 * subscription records. Another member confirms the same way but is sent to a web member page
 * instead. Each screen is built from the intent its parent started, so every step must follow the
 * one before.
 */
package gttv.views.show.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import gttv.views.show.MainNewActivity;
import gttv.views.show.view.webview.WebViewActivity;

import org.junit.Test;

public class RecordsTest extends SettingsTestBase {

    /** Q&A's cancel item lists the monthly plans; the cancelled one is gone when the records open again. */
    @Test
    public void subscriptionCancelledAndGoneFromRecords() {
        MainNewActivity main = mainScreen("111111");
        main.findViewById(gttv.views.show.R.id.menu_button).performClick();
        // Builds the settings menu from the intent that the menu button started; the test keeps it
        // to reopen the records later.
        SettingMenuEntryActivity menu = next(main);
        Activity qa = openEntry(menu, 2);
        click(qa, "如何退租？");
        waitForText(qa, "電視館月租（電信帳單）");
        assertTrue(shows(qa, "訂閱取消查詢"));

        click(qa, "退租");
        AlertDialog confirm = newDialog(null);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Passing the confirmation dialog makes the wait skip it, so only the dialog shown after
        // the answer is returned.
        AlertDialog done = newDialog(confirm);
        assertTrue(shadowOf(done).getTitle().toString().startsWith("您已退租成功"));
        waitFor(() -> !shows(qa, "電視館月租（電信帳單）"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the final dialog is dismissed the screen finishes on its own and leaves result
        // code 404 for the menu.
        waitFor(qa::isFinishing);
        assertEquals(404, shadowOf(qa).getResultCode());

        // Results are not delivered automatically here, so the menu is handed the Q&A intent it
        // started for a result, together with the same code.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, 404, null);
        // The menu answers that result by starting the records screen, which then lists no
        // subscription at all.
        Activity records = next(menu);
        waitForText(records, "您還沒訂閱任何內容");
    }

    /** Only telecom members (type 1) cancel in the app; the others get the member page. */
    @Test
    public void otherMembersCancelOnTheMemberPage() {
        MainNewActivity main = mainScreen("333333");
        // This overload presses the main screen's menu button itself before opening entry 2.
        Activity qa = openEntry(main, 2);
        click(qa, "如何退租？");
        click(qa, "退租");
        newDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The web page is started only after the confirmation, so the test polls until an intent
        // is recorded.
        waitFor(() -> shadowOf(qa).peekNextStartedActivity() != null);
        Intent page = shadowOf(qa).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("message").contains("out/memberInfoSetting.jsp?token="));
        // The plan is still listed, because nothing was cancelled in the app.
        assertTrue(shows(qa, "隨選館月租（電信帳單）"));
    }
}
