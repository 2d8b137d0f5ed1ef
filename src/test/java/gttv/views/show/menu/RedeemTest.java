/*
 * Checks the redeem screen, which is entry 7 of the settings menu. A known code shows a success
 * message and then appears under the records' code tab, and an unknown code is refused. A code
 * bound to a plan leads on to a web payment page that is started for a result. send types a code,
 * presses send, checks that the field was emptied and returns the dialog that appears.
 */
package gttv.views.show.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.view.webview.WebViewActivity;

import org.junit.Test;

public class RedeemTest extends SettingsTestBase {

    @Test
    public void codeAppliedAndShownInTheRecords() {
        MainNewActivity main = mainScreen("222222");
        main.findViewById(R.id.menu_button).performClick();
        SettingMenuEntryActivity menu = next(main);
        Activity redeem = openEntry(menu, 7);
        AlertDialog result = send(redeem, "paytv30");
        assertEquals("兌換成功：電視館三十天序號", message(result));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The same menu activity is reused, so the records entry opens from the menu that launched
        // the redeem screen.
        Activity records = openEntry(menu, 0);
        // The records screen shows redeemed codes only once this tab, found by its text prefix, is
        // clicked.
        click(records, "序號");
        waitForText(records, "電視館三十天序號");
    }

    @Test
    public void wrongCodeRefused() {
        Activity redeem = openEntry(mainScreen("222222"), 7);
        assertEquals("序號錯誤，請重新輸入", message(send(redeem, "NOSUCH99")));
    }

    /** A code bound to a plan leads on to that plan's payment page. */
    @Test
    public void boundCodeOpensThePaymentPage() {
        Activity redeem = openEntry(mainScreen("222222"), 7);
        AlertDialog result = send(redeem, "BINDTV01");
        // The bound-code notice is compared with the app's own string resource rather than a
        // literal.
        assertEquals(redeem.getString(R.string.redeem_bind_remind), message(result));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The payment page is started for a result, so it is looked for in the started-for-result
        // list and not in the plain one.
        waitFor(() -> shadowOf(redeem).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(redeem).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("message").contains("code=BIND_TV_MONTHLY&sid=tv_monthly_card"));
    }

    /**
     * Waits for any showing dialog and returns it, after asserting that the edit field was cleared
     * on send whatever the outcome.
     */
    private static AlertDialog send(Activity redeem, String code) {
        EditText edit = redeem.findViewById(R.id.redeem_edit);
        edit.setText(code);
        redeem.findViewById(R.id.btn_send).performClick();
        AlertDialog result = newDialog(null);
        assertEquals("", edit.getText().toString());
        return result;
    }
}
