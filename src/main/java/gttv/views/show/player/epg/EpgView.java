/*
 * Shows a three-day program guide in a pager, with one tab button per day and a close button.
 * loadPrograms starts the spinner and requests listings for a content item. It turns each day into
 * a list headed by a date entry and hands the three lists to a new pager adapter. Tab taps and
 * page swipes both go through setButtonStyle, which restyles the buttons and records currentPage,
 * so a later reload reopens the same day. Closing is reported only through the listener set with
 * setListener.
 */
package gttv.views.show.player.epg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import gttv.views.show.R;
import gttv.views.show.adapter.epg.PlayerEpgPagerAdapter;
import gttv.views.show.api.ProgramListRequest;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgView extends RelativeLayout implements View.OnClickListener
{
    public static final String TAG = EpgView.class.getSimpleName();
    private Context context = null;
    /**
     * Each day list holds a date header entry at index 0 followed by that day's programs, and is
     * rebuilt on every successful load.
     */
    private ArrayList<ProgramObj> dayOnePrograms = null;
    private ArrayList<ProgramObj> dayTwoPrograms = null;
    private ArrayList<ProgramObj> dayThreePrograms = null;
    private LVCircularSmile circularSmile = null;
    private PlayerEpgPagerAdapter pagerAdapter = null;
    private ViewPager viewPager = null;
    private Button todayButton = null;
    private Button tomorrowButton = null;
    private Button afterButton = null;
    /**
     * Index of the day tab last selected, 0 to 2; it is kept across reloads and restored after the
     * adapter is replaced.
     */
    private int currentPage = 0;
    private OnCloseListener closeListener = null;

    public EpgView(Context context)
    {
        super(context);
        initView(context);
    }

    public EpgView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public EpgView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors funnel here. The layout is inflated into this view itself, so the
     * lookups below find its children, and the context is kept for the color lookups in
     * styleButton.
     */
    private void initView(Context context)
    {
        this.context = context;
        inflate(getContext(), R.layout.epg_view, this);

        ImageButton closeButton = findViewById(R.id.close_button);
        MediaButtonStyles.tintImageGreen(context, false, closeButton);
        closeButton.setOnClickListener(this);

        todayButton = findViewById(R.id.today_button);
        todayButton.setOnClickListener(this);

        tomorrowButton = findViewById(R.id.tomorrow_button);
        tomorrowButton.setOnClickListener(this);

        afterButton = findViewById(R.id.after_button);
        afterButton.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        // Swipes report the new page here, so the tab styling and currentPage follow the pager and
        // not only taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                setButtonStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        circularSmile = findViewById(R.id.circular_smile);
    }

    private void styleButton(Button button, boolean selected)
    {
        // A selected tab gets the selected stroke and white text; the others get the plain stroke
        // and the default EPG text color.
        if(selected)
        {
            button.setBackgroundResource(R.drawable.epg_button_stroke_selected);
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, android.R.color.white);
            button.setTextColor(colorStateList);
        }
        else
        {
            button.setBackgroundResource(R.drawable.epg_button_stroke);
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.epg_button_default_color);
            button.setTextColor(colorStateList);
        }
    }

    /**
     * Index 0 highlights today, 1 highlights tomorrow, and any other value highlights the third
     * button, so exactly one button ends up selected. Running it again with the same index leaves
     * the same state, so calling it from a tap and again from onPageSelected does no harm.
     */
    private void setButtonStyle(int index)
    {
        if(index == 0)
        {
            styleButton(todayButton, true);
            styleButton(tomorrowButton, false);
            styleButton(afterButton, false);
        }
        else if(index == 1)
        {
            styleButton(todayButton, false);
            styleButton(tomorrowButton, true);
            styleButton(afterButton, false);
        }
        else
        {
            styleButton(todayButton, false);
            styleButton(tomorrowButton, false);
            styleButton(afterButton, true);
        }

        // Recorded after styling so loadPrograms can restore this tab when it builds a new
        // adapter.
        currentPage = index;
    }

    public void loadPrograms(ContentObj contentObj)
    {
        // The spinner runs until one of the two callbacks stops it.
        circularSmile.start();
        // The request starts from today's date written with '-' as separator, and its last
        // argument is 3, which matches the three day entries read in onSuccess.
        String dateString = ShowUtils.getDateString("-");
        new ProgramListRequest(context, contentObj.contentId, dateString, 3)
        {
            @Override
            protected void onFailure(int errorCode, String errorMessage)
            {
                circularSmile.stopAnimation();
            }

            @Override
            protected void onSuccess(JSONObject responseObj)
            {
                // The response must hold at least three dayList entries, each with a programList
                // array and a date string; the days are read at indexes 0, 1 and 2.
                JSONArray dayListArray = responseObj.optJSONArray("dayList");
                JSONObject dayObj = dayListArray.optJSONObject(0);
                JSONArray programArray = dayObj.optJSONArray("programList");
                String ref = dayObj.optString("date");
                int length = programArray.length();
                ProgramObj programObj;
                dayOnePrograms = new ArrayList<>();
                // A date header built from today's date goes first, so program i of the response
                // lands at list index i + 1.
                ProgramObj dateObj = new ProgramObj(ShowUtils.getDateAfterDays(0));
                dayOnePrograms.add(dateObj);
                for(int i = 0; i < length; i++)
                {
                    programObj = new ProgramObj(programArray.optJSONObject(i));
                    // Every program is stamped with the day's date and with the content's menu and
                    // identity fields, so each entry carries its context on its own.
                    programObj.ref = ref;
                    programObj.parentMenuId = contentObj.menu.parentMenuId;
                    programObj.menuId = contentObj.menu.menuId;
                    programObj.menuName = contentObj.menu.menuName;
                    programObj.contentId = contentObj.contentId;
                    programObj.contentName = contentObj.name;
                    // Only day one computes selected and visible from the start time; programs on
                    // the later days keep the values ProgramObj gives them.
                    programObj.selected = ShowUtils.isTodayAfterTime(ref, programObj.startTime);
                    programObj.visible = ShowUtils.isAfterNow(programObj.startTime);
                    dayOnePrograms.add(programObj);
                    // only the latest selected program keeps its mark; the previous one is cleared
                    if(i > 0 && programObj.selected)
                    {
                        // Size minus 2 is the entry added just before this one. With the header at
                        // index 0 that is program i - 1, and skipping i = 0 keeps the header from
                        // being touched. If programs 0, 1 and 2 are all flagged, step 1 clears 0
                        // and step 2 clears 1, leaving only 2.
                        int selectedIndex = dayOnePrograms.size() - 2;
                        ProgramObj program = dayOnePrograms.get(selectedIndex);
                        program.selected = false;
                        dayOnePrograms.set(selectedIndex, program);
                    }
                }

                dayListArray = responseObj.optJSONArray("dayList");
                dayObj = dayListArray.optJSONObject(1);
                programArray = dayObj.optJSONArray("programList");
                ref = dayObj.optString("date");
                length = programArray.length();
                dayTwoPrograms = new ArrayList<>();
                // Tomorrow's list uses the same header-then-programs layout but skips the selected
                // and visible computation.
                dateObj = new ProgramObj(ShowUtils.getDateAfterDays(1));
                dayTwoPrograms.add(dateObj);
                for(int i = 0; i < length; i++)
                {
                    programObj = new ProgramObj(programArray.optJSONObject(i));
                    programObj.ref = ref;
                    programObj.parentMenuId = contentObj.menu.parentMenuId;
                    programObj.menuId = contentObj.menu.menuId;
                    programObj.menuName = contentObj.menu.menuName;
                    programObj.contentId = contentObj.contentId;
                    programObj.contentName = contentObj.name;
                    dayTwoPrograms.add(programObj);
                }

                dayListArray = responseObj.optJSONArray("dayList");
                dayObj = dayListArray.optJSONObject(2);
                programArray = dayObj.optJSONArray("programList");
                ref = dayObj.optString("date");
                length = programArray.length();
                dayThreePrograms = new ArrayList<>();
                // The third day follows the same layout, headed by the date two days ahead.
                dateObj = new ProgramObj(ShowUtils.getDateAfterDays(2));
                dayThreePrograms.add(dateObj);
                for(int i = 0; i < length; i++)
                {
                    programObj = new ProgramObj(programArray.optJSONObject(i));
                    programObj.ref = ref;
                    programObj.parentMenuId = contentObj.menu.parentMenuId;
                    programObj.menuId = contentObj.menu.menuId;
                    programObj.menuName = contentObj.menu.menuName;
                    programObj.contentId = contentObj.contentId;
                    programObj.contentName = contentObj.name;
                    dayThreePrograms.add(programObj);
                }

                // A fresh adapter replaces any earlier one on each successful load.
                pagerAdapter = new PlayerEpgPagerAdapter(dayOnePrograms, dayTwoPrograms, dayThreePrograms);
                viewPager.setAdapter(pagerAdapter);
                // Restores the tab chosen before the reload, styling the buttons and moving the
                // pager to that page.
                setButtonStyle(currentPage);
                viewPager.setCurrentItem(currentPage, true);
                circularSmile.stopAnimation();
            }

        };
    }

    /**
     * Lets a caller stop the spinner outside the request callbacks; it does nothing if the spinner
     * view was not found.
     */
    public void stopLoading()
    {
        if(circularSmile != null)
        {
            circularSmile.stopAnimation();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Close only notifies a registered listener; without one the tap does nothing.
        if(view.getId() == R.id.close_button)
        {
            if(closeListener != null)
            {
                closeListener.onClose();
            }
        }
        else if(view.getId() == R.id.today_button)
        {
            // Styles the buttons first, then moves the pager; the onPageSelected that follows
            // restyles to the same index.
            setButtonStyle(0);
            viewPager.setCurrentItem(0, true);
        }
        else if(view.getId() == R.id.tomorrow_button)
        {
            setButtonStyle(1);
            viewPager.setCurrentItem(1, true);
        }
        else if(view.getId() == R.id.after_button)
        {
            setButtonStyle(2);
            viewPager.setCurrentItem(2, true);
        }
    }

    /**
     * Has the same effect as tapping the today button, for callers outside the view.
     */
    public void selectToday()
    {
        setButtonStyle(0);
        viewPager.setCurrentItem(0, true);
    }

    public void setListener(OnCloseListener listener)
    {
        this.closeListener = listener;
    }

    /**
     * The host implements this to react to the close button, which calls it once per tap.
     */
    public interface OnCloseListener
    {
        void onClose();
    }
}
