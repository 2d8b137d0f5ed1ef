/*
 * Drives the offers screen that ShowUtils.playVideo opens for a content the member may not play,
 * using the helpers of SettingsTestBase. Each test signs in as a member, asks to play a content,
 * and takes the activity that starts as the offers screen. It then subscribes, follows the
 * credit-card page, attempts an in-app purchase, or switches tabs while plan answers are pending.
 * Playing the same content again afterwards shows whether access changed: PlayerActivity starts
 * when it was granted, SettingContentActivity again when not.
 */
package gttv.views.show.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import gttv.views.show.AppController;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.setting.SubscriptionAdapter;
import gttv.views.show.player.PlayerActivity;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.PaymentPlanObj;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A content the member may not play opens the offers of its menu (ContentAuthority's 400). */
public class PlansTest extends SettingsTestBase {

    @Test
    public void telecomBillPlanSubscribedThenPlayGranted() {
        MainNewActivity main = mainScreen("111111");
        ContentObj concert = content(main, 31, 201);
        Activity plans = offers(main, concert);
        waitForText(plans, "5G直播單場（電信帳單）");
        assertEquals(Color.WHITE, ((TextView) text(plans.getWindow().getDecorView(), "演唱會")).getCurrentTextColor());
        assertFalse(shows(plans, "APP購買"));

        click(plans, "電信帳單");
        // Confirming the dialog sends the subscription; the screen finishes once it succeeds.
        newDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(plans::isFinishing);
        assertEquals("訂閱成功", ShadowToast.getTextOfLatestToast());

        ShowUtils.playVideo(main, concert);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A credit-card plan opens its payment page; the page's answer shows the plans of the menu it names. */
    @Test
    public void creditCardPlanOpensThePaymentPage() {
        MainNewActivity main = mainScreen("222222");
        Activity plans = offers(main, content(main, 41, 301));
        click(plans, "信用卡購買");
        // The payment page is started for a result, so the same intent is the one its answer is
        // delivered with below.
        Intent page = shadowOf(plans).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("message").contains("OnlineVASDeposit.zul?code=CC_VOD_MONTHLY&sid=vod_monthly_card"));

        // The page's answer names the menu through its extras, and the screen then lists that
        // menu's plans.
        Intent answer = new Intent().putExtra("type", 1).putExtra("menuType", 1).putExtra("parentMenuId", 3);
        shadowOf(plans).receiveResult(page, Activity.RESULT_OK, answer);
        waitForText(plans, "5G直播單場（App購買）");
    }

    /** With no store the billing client answers unavailable: the app says so and the transaction ends unpaid. */
    @Test
    public void inAppPurchaseEndsUnpaid() {
        MainNewActivity main = mainScreen("222222");
        ContentObj movie = content(main, 41, 301);
        Activity plans = offers(main, movie);
        waitForText(plans, "隨選館月租（App購買）");
        assertFalse(shows(plans, "電信帳單"));
        click(plans, "APP購買");
        waitFor(() -> "SERVICE_DISCONNECTED".equals(ShadowToast.getTextOfLatestToast()));
        // The server records each transaction; exactly one, marked failed, must exist for this
        // member.
        waitFor(() -> server.transactions().equals(Collections.singletonList("u-1002 33 failed")));
        assertEquals("", UserPrefs.getPurchaseInfo(AppController.getInstance()));

        ShowUtils.playVideo(main, movie);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SettingContentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The plans of a tab left before they answer stay out of the tab picked next; a tab whose plans can't be had says so. */
    @Test
    public void leftTabsPlansStayOutAndAFailedTabSaysSo() throws Exception {
        MainNewActivity main = mainScreen("111111");
        Activity plans = offers(main, content(main, 41, 301));
        waitForText(plans, "隨選館月租");
        RecyclerView list = plans.findViewById(R.id.tv_content_recycler);
        List<String> shownOnAnswer = new ArrayList<>();
        AtomicInteger answers = new AtomicInteger();
        // Counts finished plan/list requests and, at each one, copies the names of the plans the
        // adapter shows, so plans of a left tab arriving late would be caught.
        RequestQueue.RequestEventListener onAnswer = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("plan/list")) {
                answers.incrementAndGet();
                for (PaymentPlanObj plan : ((SubscriptionAdapter) list.getAdapter()).monthlyPlans) shownOnAnswer.add(plan.name);
            }
        };
        AppController.getRequestQueue().addRequestEventListener(onAnswer);
        // Both clicks run while the test holds the server object's lock, so the first tab's
        // request is still pending when the second tab is picked.
        synchronized (server) {   // the 隨選館 plans answer once 電視館 is picked
            click(plans, "隨選館");
            click(plans, "電視館");
        }
        waitFor(() -> answers.get() == 3);
        // No snapshot taken at any answer may contain a plan of the tab that was left.
        assertTrue(shownOnAnswer.toString(), shownOnAnswer.stream().noneMatch(name -> name.startsWith("隨選館")));
        assertTrue(shows(plans, "電視館月租（電信帳單）"));

        offline(() -> {
            click(plans, "隨選館");
            // Waits for two more answers, which must come in even though they fail.
            waitFor(() -> answers.get() == 5);
        });
        AppController.getRequestQueue().removeRequestEventListener(onAnswer);
        // The failed tab shows the services_stopping text, and the previous tab's plans must be
        // gone.
        assertTrue(shows(plans, plans.getString(R.string.services_stopping)));
        assertFalse(shows(plans, "電視館月租"));
    }

    private static Activity offers(MainNewActivity main, ContentObj content) {
        // Playing the refused content starts the offers screen; next turns the started intent into
        // that activity, and its heading confirms which screen it is.
        ShowUtils.playVideo(main, content);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity plans = next(main);
        assertTrue(shows(plans, "優惠方案"));
        return plans;
    }
}
