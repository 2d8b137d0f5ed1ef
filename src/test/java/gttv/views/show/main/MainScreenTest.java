/*
 * Runs MainNewActivity under Robolectric against the test server of AppTestBase, polling with
 * waitFor until an expected text appears, because the screen fills its tabs asynchronously. Tabs
 * are switched through the navigation view's children, tagged 0 to 4, and menu entries through the
 * rows of menu_recycler. After that, tests check the texts of the whole window and that every
 * navigation child is clickable again. Started activities are read from the application shadow's
 * queue, which openMain clears first so that only intents caused by the action under test are
 * seen. The field main holds the current screen and also records that sign-in already happened.
 */
package gttv.views.show.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.advertisement.BannerPagerAdapter;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.player.PlayerActivity;
import gttv.views.show.player.VasExoPlayer;
import gttv.views.show.service.object.ADLayoutDetailObj;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.view.CircleIndicator;
import gttv.views.show.view.webview.LoginWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen as a member of type 1 (u-1001, TV plan 11) reaches it: its five tabs with what the
 * replacement serves for each, the bulletin, and the extras that open it.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * The bulletin text the test server serves; the bulletin test compares bulletin_txt to it
     * exactly.
     */
    private static final String NOTE = "新版節目表上線，歡迎使用預約功能。";

    /**
     * Null until the first openMain, which signs in only while it is null, so a second openMain in
     * the same test reuses the session.
     */
    private MainNewActivity main;

    @Test
    public void homeTabShowsTheMenuAdsAndAChannelAdPlaysItsChannel() {
        openMain(new Intent());
        assertTrue(texts().containsAll(Arrays.asList("焦點推薦", "免費頻道搶先看", "熱門頻道", "新聞一台", "卡通頻道")));
        assertTrue(navEnabled());

        // 熱門頻道 (page type 3): tapping 新聞一台 plays that channel
        RecyclerView channels = ((View) find(main.findViewById(R.id.ad_container), "熱門頻道").getParent()).findViewById(R.id.ad_recycler);
        VasExoPlayer player = channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player);
        player.getVideoView().getOverlayFrameLayout().performClick();
        // startedPlayer waits for the next started intent and reads its ContentObj from the
        // "content" extra; its id must be the tapped channel's.
        assertEquals(101, startedPlayer().contentId);
    }

    /** Rows bound again, as scrolling longer lists binds them, keep what each position shows. */
    @Test
    public void homeAdsKeepTheirOwnRowsAndPages() {
        openMain(new Intent());
        RecyclerView channels = ((View) find(main.findViewById(R.id.ad_container), "熱門頻道").getParent()).findViewById(R.id.ad_recycler);
        // Rebinding position 1 alone stands in for a scroll that brings the row back.
        channels.getAdapter().notifyItemChanged(1);
        // the channel streams are fetched from 200 ms after a bind
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> adPlayer(channels, 1).getVideoUrl() != null);
        assertEquals("https://prod.streaming.example/live/6601/index.m3u8", adPlayer(channels, 1).getVideoUrl());

        // swiped pages are let go
        ViewPager banner = ((View) find(main.findViewById(R.id.ad_container), "焦點推薦").getParent()).findViewById(R.id.view_pager);
        // Twenty jumps without smooth scrolling; the pager may then hold exactly as many child
        // views as the adapter has images, so pages passed must have been removed rather than
        // kept.
        for (int i = 0; i < 20; i++) {
            banner.setCurrentItem(banner.getCurrentItem() + 1, false);
        }
        assertEquals(banner.getChildCount(), ((BannerPagerAdapter) banner.getAdapter()).getImages().size());
    }

    @Test
    public void bannerIndicatorMarksTheShownPageAndFollowsAddedPages() {
        // the banner's layout and pages, on a pager that doesn't loop, with no indicator set-up first
        View banner = LayoutInflater.from(AppController.getInstance()).inflate(R.layout.ad_banner_view, null);
        CircleIndicator indicator = banner.findViewById(R.id.indicator);
        ViewPager pager = banner.findViewById(R.id.view_pager);
        List<ADLayoutDetailObj> ads = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three ads built from null JSON, since only the number of pages matters to the
            // indicator.
            ads.add(new ADLayoutDetailObj((JSONObject) null));
        }
        pager.setAdapter(new BannerPagerAdapter(AppController.getInstance(), ads, true));
        indicator.setViewPager(pager, false, 0);
        // Right after set-up only the first dot has the selected width.
        assertEquals(Arrays.asList(0), selected(indicator));
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList(1), selected(indicator));

        // A fourth page plus notifyDataSetChanged must grow the indicator to four dots while page
        // 1 stays marked.
        ads.add(new ADLayoutDetailObj((JSONObject) null));
        pager.getAdapter().notifyDataSetChanged();
        assertEquals(4, indicator.getChildCount());
        assertEquals(Arrays.asList(1), selected(indicator));
    }

    @Test
    public void tvTabShowsSubMenusAndTheChannelsOfTheChosenOne() {
        openMain(new Intent());
        // Waits for a channel of the first sub-menu, which the tab loads by itself.
        selectTab(1, "財經新聞台");
        assertTrue(texts().containsAll(Arrays.asList("TV", "新聞頻道", "綜合頻道", "免費頻道", "新聞一台")));
        assertTrue(navEnabled());

        clickMenu(1, "綜合娛樂台");
        // Picking the second sub-menu replaces the channel list, so the first sub-menu's channel
        // must be gone.
        assertFalse(texts().contains("新聞一台"));
        assertTrue(navEnabled());
    }

    @Test
    public void liveTabShowsItsBulletinAndReminderOnceADayThenTheLiveEvents() {
        openMain(new Intent());
        // The bulletin opens with the screen (see the bulletin test) and is closed first, so that
        // the live tab's own bulletin is the next one.
        main.findViewById(R.id.bulletin_cancel).performClick();
        selectTab(2, null);
        // The first visit of the day waits for the bulletin to be closed, then asks about 5G
        waitFor(() -> main.findViewById(R.id.bulletin_layout).isShown());
        // While the bulletin is up, the live events are not yet shown.
        assertFalse(texts().contains("星光演唱會"));
        main.findViewById(R.id.bulletin_cancel).performClick();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        ((CheckBox) find(reminder.getWindow().getDecorView(), "今日不再提醒")).setChecked(true);
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts().contains("職業籃球多視角"));
        assertTrue(texts().containsAll(Arrays.asList("演唱會", "星光演唱會", "夏日音樂節", "多視角直播")));
        assertTrue(navEnabled());

        // Back on the tab the same day: neither the bulletin nor the reminder again
        selectTab(0, "熱門頻道");
        Dialog last = ShadowDialog.getLatestDialog();
        selectTab(2, "職業籃球多視角");
        // The latest dialog being the same, already closed object proves that no new reminder was
        // created.
        assertTrue(ShadowDialog.getLatestDialog() == last && !last.isShowing());
        assertFalse(main.findViewById(R.id.bulletin_layout).isShown());
        assertTrue(navEnabled());
    }

    @Test
    public void vodTabShowsTheSectionsOfEachMenu() {
        openMain(new Intent());
        selectTab(3, "城市追緝");
        assertTrue(texts().containsAll(Arrays.asList("隨選", "電影館", "影集館", "電影館推薦", "本週強檔", "星際旅程", "動作電影")));
        assertTrue(navEnabled());

        clickMenu(1, "家族物語");
        assertTrue(texts().contains("華語劇"));
        assertFalse(texts().contains("星際旅程"));
    }

    @Test
    public void additionTabShowsItsMenusAndTheirChannels() {
        openMain(new Intent());
        // The menu's fragments replace the home ads, which name the same channel
        selectTab(4, "兒童館");
        // the channels of both its sub-menus
        waitFor(() -> texts().containsAll(Arrays.asList("卡通頻道", "幼幼台")));
        assertTrue(texts().contains("加值"));
        assertFalse(texts().contains("熱門頻道"));
        assertTrue(navEnabled());
    }

    @Test
    public void additionTabSendsALoggedOutUserToLogin() {
        // Built without signIn, so the user is logged out; main is set directly and openMain is
        // not used.
        main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        waitFor(() -> texts().contains("熱門頻道"));
        // The screen itself asks for the login on resume; the tab asks again
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        main.findViewById(R.id.navigation_menu_view).findViewWithTag(4).performClick();
        assertEquals(LoginWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> true);
        // The screen stays on the home tab, and the addition tab's menus never load.
        assertTrue(texts().contains("熱門頻道"));
        assertFalse(texts().contains("兒童館"));
    }

    @Test
    public void bulletinShowsOnceADayAndItsTapPlaysTheNoteContent() {
        openMain(new Intent());
        assertTrue(main.findViewById(R.id.bulletin_layout).isShown());
        assertEquals(NOTE, ((TextView) main.findViewById(R.id.bulletin_txt)).getText().toString());
        main.findViewById(R.id.bulletin_image).performClick();
        assertEquals(101, startedPlayer().contentId);

        // main is no longer null, so this second open of the same day reuses the session, and the
        // bulletin must stay hidden.
        openMain(new Intent());
        waitFor(() -> true);
        assertFalse(main.findViewById(R.id.bulletin_layout).isShown());
    }

    @Test
    public void deepLinkParameterSelectsTheTabOfItsMenuOrOpensTheOffers() {
        // The deep link's parameter names a menu of the addition tab, so the screen opens on that
        // tab instead of home and waits for its channel.
        openMain(new Intent().putStringArrayListExtra("parameter", new ArrayList<>(Arrays.asList("6"))), "卡通頻道");
        // the channels of both its sub-menus, the last of which unlocks the navigation
        waitFor(() -> texts().containsAll(Arrays.asList("卡通頻道", "幼幼台")));
        assertTrue(texts().containsAll(Arrays.asList("加值", "兒童館")));
        assertTrue(navEnabled());
        // it preselects once: the next tab loads its first sub-menu
        selectTab(1, "新聞一台");
        assertTrue(navEnabled());

        Intent purchase = new Intent().putStringArrayListExtra("parameter", new ArrayList<>(Arrays.asList("2")))
                .putExtra("schemeType", "Purchase");
        // With schemeType Purchase the parameter goes to SettingContentActivity as parentMenuId,
        // here "2" becomes 2, with position -1 instead of opening a tab.
        main = Robolectric.buildActivity(MainNewActivity.class, purchase).setup().get();
        Intent offers = nextStarted(SettingContentActivity.class);
        assertEquals(2, offers.getIntExtra("parentMenuId", 0));
        assertEquals(-1, offers.getIntExtra("position", 0));
    }

    @Test
    public void aTappedMenuEntryStaysChosenWhenItsRowsAreBoundAgain() {
        // the deep link preselects 影集館, the VOD tab's second entry; the user then taps the first
        openMain(new Intent().putStringArrayListExtra("parameter", new ArrayList<>(Arrays.asList("5"))), "家族物語");
        clickMenu(0, "星際旅程");
        RecyclerView menus = main.findViewById(R.id.menu_recycler);
        // rows bound again, as scrolling a longer menu binds them
        menus.getAdapter().notifyItemRangeChanged(0, 2);
        waitFor(() -> true);
        assertTrue(texts().contains("星際旅程"));
        assertFalse(texts().contains("家族物語"));
        assertTrue(hovered(menus, 0) && !hovered(menus, 1));

        clickMenu(1, "家族物語");
        assertTrue(hovered(menus, 1) && !hovered(menus, 0));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean hovered(RecyclerView menus, int position) {
        // The divider's hovered state is how a menu row shows that it is the chosen entry.
        return menus.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_divider).isHovered();
    }

    private static VasExoPlayer adPlayer(RecyclerView ads, int position) {
        return ads.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.player);
    }

    private void openMain(Intent extras) {
        openMain(extras, "熱門頻道");
    }

    /**
     * Signs in only on the first call, clears the started-activity queue, runs the activity
     * through create, start and resume, then waits until the given text shows.
     */
    private void openMain(Intent extras, String shown) {
        if (main == null) {
            signIn("111111");
        }
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        // setClass changes the passed intent itself so that it targets MainNewActivity, whatever
        // it was built for.
        main = Robolectric.buildActivity(MainNewActivity.class, extras.setClass(AppController.getInstance(), MainNewActivity.class)).setup().get();
        waitFor(() -> texts().contains(shown));
    }

    private void selectTab(int tab, String shown) {
        View button = main.findViewById(R.id.navigation_menu_view).findViewWithTag(tab);
        // Asserting clickability before the click makes a tab still locked by loading fail the
        // test instead of ignoring the click.
        assertTrue(button.isClickable());
        button.performClick();
        // A null text skips the wait, for tabs whose first content is held back behind a bulletin.
        if (shown != null) {
            waitFor(() -> texts().contains(shown));
        }
    }

    private void clickMenu(int position, String shown) {
        RecyclerView menus = main.findViewById(R.id.menu_recycler);
        menus.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_title).performClick();
        waitFor(() -> texts().contains(shown));
    }

    /**
     * True only when every child of the navigation view is clickable; it returns false at the
     * first child that is not, and true for an empty view.
     */
    private boolean navEnabled() {
        ViewGroup nav = main.findViewById(R.id.navigation_menu_view);
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (!nav.getChildAt(i).isClickable()) {
                return false;
            }
        }
        return true;
    }

    /** The indicators drawn at the selected size (4 dp wide; the others are 5). */
    private static List<Integer> selected(CircleIndicator indicator) {
        // Positions are collected in ascending order, so a single marked dot gives a one-element
        // list such as [1].
        List<Integer> on = new ArrayList<>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (indicator.getChildAt(i).getLayoutParams().width == indicator.dpToPx(4)) {
                on.add(i);
            }
        }
        return on;
    }

    private ContentObj startedPlayer() {
        return nextStarted(PlayerActivity.class).getParcelableExtra("content");
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // A one-slot array holds the result because the lambda may only capture effectively final
        // locals; each poll takes the intent off the queue.
        waitFor(() -> (next[0] = shadowOf(AppController.getInstance()).getNextStartedActivity()) != null);
        return next[0];
    }

    private List<String> texts() {
        return texts(main.getWindow().getDecorView());
    }

    static TextView find(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case, so
        // the first match is returned and an empty result fails with the text as message.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return (TextView) found.get(0);
    }
}
