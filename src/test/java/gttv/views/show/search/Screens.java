package gttv.views.show.search;

import static gttv.views.show.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import gttv.views.show.AppController;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.epg.ProgramActivity;
import gttv.views.show.mytv.MyTvFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The steps the tests of search, filter, My TV, the guide and the buttons share, as a user takes them. */
public final class Screens {

    private Screens() {
    }

    /** The main screen, once its menus have arrived (the static fragmentManager is this screen's). */
    public static MainNewActivity openMain() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        waitFor(() -> MainNewActivity.fragmentManager == main.getSupportFragmentManager());
        return main;
    }

    /** The main screen's TV tab, once its channel list is shown. */
    public static View openTvList(MainNewActivity main) {
        View root = main.getWindow().getDecorView();
        click(main.findViewById(R.id.navigation_menu_view), "TV");
        waitFor(() -> find(root, "財經新聞台") != null && ((View) find(root, "財經新聞台").getParent().getParent()).findViewById(R.id.love_icon) != null);
        // The tab reads the favourites again on resume: its answer lands before a test taps a heart
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        return root;
    }

    /** The program guide that a channel row's program icon opens, once its days have arrived. */
    public static ProgramActivity openGuide(View tvList, String channel) {
        row(tvList, channel).findViewById(R.id.program_icon).performClick();
        ProgramActivity guide = (ProgramActivity) startNext(ProgramActivity.class);
        waitFor(() -> ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter() != null);
        return guide;
    }

    /** Taps the guide's tab of the day days after today and returns its page. */
    public static View guidePage(ProgramActivity guide, int days) {
        int[] tabs = {R.string.epg_today, R.string.epg_tomorrow, R.string.epg_day_after_tomorrow};
        ((View) find(guide.findViewById(R.id.tab_layout), guide.getString(tabs[days]), false).getParent()).performClick();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        String date = LocalDate.now().plusDays(days).toString();
        waitFor(() -> pager.getCurrentItem() == days && page(pager, date) != null);
        return page(pager, date);
    }

    private static View page(ViewPager pager, String date) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> shown = texts(pager.getChildAt(i));
            if (!shown.isEmpty() && shown.get(0).startsWith(date)) return pager.getChildAt(i);
        }
        return null;
    }

    /** The search screen, opened from the main screen's button. */
    public static View openSearch(MainNewActivity main) {
        main.findViewById(R.id.search_layout_button).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.top_container) instanceof SearchFragment);
        return main.findViewById(R.id.top_container);
    }

    /** My TV, opened from the main screen's button. */
    public static View openMyTv(MainNewActivity main) {
        main.findViewById(R.id.my_tv_button).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.top_container) instanceof MyTvFragment);
        return main.findViewById(R.id.top_container);
    }

    /** Taps OK on the dialog shown last and returns its texts. */
    public static List<String> confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return shown;
    }

    /** The texts shown under view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The shown view under root whose text is text (or starts with it). */
    public static View find(View root, String text, boolean prefix) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            String shown = ((TextView) root).getText().toString();
            if (prefix ? shown.startsWith(text) : shown.equals(text)) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text, prefix);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    public static View find(View root, String text) {
        return find(root, text, false);
    }

    /** Taps the shown text under root. */
    public static void click(View root, String text) {
        waitFor(() -> find(root, text) != null);
        find(root, text).performClick();
        waitFor(() -> true);
    }

    /** The list row (a child of a RecyclerView) that shows text. */
    public static View row(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Starts the activity of type that the app asked for last. */
    public static Activity startNext(Class<? extends Activity> type) {
        waitFor(() -> shadowOf(AppController.getInstance()).peekNextStartedActivity() != null);
        Intent next = shadowOf(AppController.getInstance()).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
            next = shadowOf(AppController.getInstance()).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError(type.getSimpleName() + " not started");
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
