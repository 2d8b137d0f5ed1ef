/*
 * Shows three days of programmes for one content item in a tabbed ViewPager. onCreate reads the
 * ids and title from the intent, links the tabs and pager both ways, starts the loading animation
 * and schedules loadData for 300 ms later. loadPrograms requests three days starting today. Its
 * onSuccess turns each day into a list headed by a date entry, sets the selected and visible flags
 * only for today, and only then hands the three lists to an EpgPagerAdapter. The loading animation
 * stops on success, on failure and on pause.
 */
package gttv.views.show.epg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gttv.views.show.BaseActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.epg.EpgPagerAdapter;
import gttv.views.show.api.ProgramListRequest;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramActivity extends BaseActivity {
    public final static String TAG = ProgramActivity.class.getSimpleName();
    /**
     * parentMenuId, menuId and contentId come from the intent extras in onCreate, default to -1,
     * and are stamped onto every loaded program.
     */
    private int parentMenuId;
    private int menuId;
    private int contentId;
    private String title;
    private ViewPager viewPager;
    private EpgPagerAdapter pagerAdapter;
    private LVCircularSmile loadingView;
    /**
     * One list per day, each with a date header at index 0. All three are rebuilt on every
     * successful load.
     */
    private ArrayList<ProgramObj> day0Programs;
    private ArrayList<ProgramObj> day1Programs;
    private ArrayList<ProgramObj> day2Programs;


    private void loadPrograms() {

        // Asks for 3 days of programs, starting from today's date string joined with "-".
        new ProgramListRequest(ProgramActivity.this, contentId, ShowUtils.getDateString("-"), 3) {

            @Override
            protected void onFailure(int statusCode, String message) {
                // On failure only the animation stops, and the pager is left with no adapter.
                loadingView.stopAnimation();
            }


            @Override
            protected void onSuccess(JSONObject response) {
                ProgramObj programObj;
                int previousIndex;
                // The response must hold a dayList with at least three objects, each having a
                // programList. A missing entry makes the opt call return null, and the next call
                // on it throws.
                JSONArray dayList = response.optJSONArray("dayList");
                JSONObject day = dayList.optJSONObject(0);
                JSONArray programList = day.optJSONArray("programList");
                String publishDate = day.optString("date");
                int len = programList.length();
                day0Programs = new ArrayList<>();
                // Index 0 of each day list is a header built from the date, so program i sits at
                // index i + 1.
                day0Programs.add(new ProgramObj(ShowUtils.getDateAfterDays(0)));
                for (int i = 0; i < len; i++) {
                    programObj = new ProgramObj(programList.optJSONObject(i));
                    programObj.parentMenuId = parentMenuId;
                    programObj.menuId = menuId;
                    programObj.contentId = contentId;
                    // Only day 0 sets selected and visible. Programs on days 1 and 2 keep the
                    // values their ProgramObj constructor gave them.
                    programObj.selected = ShowUtils.isTodayAfterTime(publishDate, programObj.startTime);
                    programObj.visible = ShowUtils.isAfterNow(programObj.startTime);
                    programObj.ref = publishDate;
                    programObj.contentName = title;
                    day0Programs.add(programObj);
                    // only the latest selected program keeps its mark
                    if (i > 0 && programObj.selected) {
                        // size() - 2 is the program added just before this one. After adding the
                        // third program (i = 2), size is 4, so index 2 holds the second program.
                        previousIndex = day0Programs.size() - 2;
                        ProgramObj previousProgram = day0Programs.get(previousIndex);
                        previousProgram.selected = false;
                        day0Programs.set(previousIndex, previousProgram);
                    }
                }


                day = dayList.optJSONObject(1);
                programList = day.optJSONArray("programList");
                publishDate = day.optString("date");
                len = programList.length();
                day1Programs = new ArrayList<>();
                // Same steps as day 0 but without the selected and visible flags. The header is
                // the date one day ahead, and two days ahead for the next block.
                day1Programs.add(new ProgramObj(ShowUtils.getDateAfterDays(1)));
                for (int i = 0; i < len; i++) {
                    programObj = new ProgramObj(programList.optJSONObject(i));
                    programObj.parentMenuId = parentMenuId;
                    programObj.menuId = menuId;
                    programObj.contentId = contentId;
                    programObj.ref = publishDate;
                    programObj.contentName = title;
                    day1Programs.add(programObj);

                }

                day = dayList.optJSONObject(2);
                programList = day.optJSONArray("programList");
                publishDate = day.optString("date");
                len = programList.length();
                day2Programs = new ArrayList<>();
                day2Programs.add(new ProgramObj(ShowUtils.getDateAfterDays(2)));
                for (int i = 0; i < len; i++) {
                    programObj = new ProgramObj(programList.optJSONObject(i));
                    programObj.parentMenuId = parentMenuId;
                    programObj.menuId = menuId;
                    programObj.contentId = contentId;
                    programObj.ref = publishDate;
                    programObj.contentName = title;
                    day2Programs.add(programObj);
                }

                // The adapter is set only after all three lists are built, so the pager never
                // shows a partly loaded day.
                pagerAdapter = new EpgPagerAdapter(day0Programs, day1Programs, day2Programs);
                viewPager.setAdapter(pagerAdapter);
                loadingView.stopAnimation();
            }
        };
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit animation is set after super.onBackPressed, so it applies to the
        // finish that call starts. The close button goes through this path too.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);

    }

    private void loadData() {
        loadPrograms();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        parentMenuId = getIntent().getIntExtra("parentMenuId", -1);
        menuId = getIntent().getIntExtra("menuId", -1);
        contentId = getIntent().getIntExtra("contentId", -1);
        title = getIntent().getStringExtra("title");
        TextView titleView = findViewById(R.id.title_view);
        ImageButton closeButton = findViewById(R.id.close_button);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        loadingView = findViewById(R.id.circular_smile);

        titleView.setText(title);
        MediaButtonStyles.tintImageGreen(this, false, closeButton);
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        // Two listeners keep the tabs and pager in step: tapping a tab moves the pager, and
        // swiping the pager moves the tab indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        loadingView.start();
        // A no-argument Handler posts to the current thread's looper, which is the main thread in
        // onCreate, so loadData runs there 300 ms later.
        new Handler().postDelayed(() -> loadData(), 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here also covers a load that is still pending when the screen is left.
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
    }


}
