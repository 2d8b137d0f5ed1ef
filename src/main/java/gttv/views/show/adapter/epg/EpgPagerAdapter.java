/*
 * Serves a ViewPager whose pages each hold a new RecyclerView with an EpgListAdapter over one
 * day's program list. Pages are built on demand in instantiateItem and removed in destroyItem. The
 * page object is the view itself, which is why isViewFromObject compares by identity.
 */
package gttv.views.show.adapter.epg;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import gttv.views.show.epg.DividerDecoration;
import gttv.views.show.service.object.ProgramObj;

import java.util.ArrayList;

/**
 * Always three pages (today, tomorrow, the day after), each a RecyclerView with a divider between
 * rows. Any position above 1 shows the day after tomorrow.
 */
public class EpgPagerAdapter extends PagerAdapter {
    public static final String TAG = "g";

    /**
     * Held as passed in, and each page adapter works on the same list. Booking edits therefore
     * survive when a page is destroyed and built again.
     */
    private final ArrayList<ProgramObj> todayItems, tomorrowItems, dayAfterTomorrowItems;

    public EpgPagerAdapter(ArrayList<ProgramObj> todayItems, ArrayList<ProgramObj> tomorrowItems, ArrayList<ProgramObj> dayAfterTomorrowItems) {
        this.todayItems = todayItems;
        this.tomorrowItems = tomorrowItems;
        this.dayAfterTomorrowItems = dayAfterTomorrowItems;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { // 判断view和object的对应关系
        return view == object;
    }

    @Override
    public int getCount() { // 获取视图数
        return 3;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);  // 移除指定position的view
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new list and adapter are made every time the pager asks for this page, so a rebuilt
        // page starts at the top.
        RecyclerView recyclerView = new RecyclerView(container.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(container.getContext()));

        if (position == 0){
            recyclerView.setAdapter(new EpgListAdapter(container.getContext(), todayItems));
        }
        else if (position == 1){
            recyclerView.setAdapter(new EpgListAdapter(container.getContext(), tomorrowItems));
        }
        else {
            recyclerView.setAdapter(new EpgListAdapter(container.getContext(), dayAfterTomorrowItems));
        }

        // The object returned must be the very view added here, because isViewFromObject and
        // destroyItem rely on that.
        container.addView(recyclerView); // 将当前的view加入到ViewGroup里
        return recyclerView;
    }
}
