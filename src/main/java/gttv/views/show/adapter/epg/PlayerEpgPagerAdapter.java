/*
 * Supplies a ViewPager with day pages for the player. Each page is a new RecyclerView with a
 * LinearLayoutManager and a PlayerEpgAdapter over that day's list, with no divider decoration.
 * Each page is the view itself: it is added in instantiateItem, matched by identity and removed in
 * destroyItem.
 */
package gttv.views.show.adapter.epg;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import gttv.views.show.service.object.ProgramObj;

import java.util.ArrayList;

/**
 * Always exactly three pages: 0 is today, 1 is tomorrow, and any other position the day after.
 */
public class PlayerEpgPagerAdapter extends PagerAdapter {
    public static final String TAG = "e";

    /**
     * Held as passed in, and each page adapter shares its day's list, so booking changes persist
     * across page rebuilds.
     */
    private ArrayList<ProgramObj> todayItems, tomorrowItems, dayAfterTomorrowItems;

    public PlayerEpgPagerAdapter(ArrayList<ProgramObj> todayItems, ArrayList<ProgramObj> tomorrowItems, ArrayList<ProgramObj> dayAfterTomorrowItems) {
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
        // Built anew for each instantiateItem call, so a page that was destroyed comes back
        // scrolled to the top.
        RecyclerView recyclerView = new RecyclerView(container.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

        if (position == 0){
            recyclerView.setAdapter(new PlayerEpgAdapter(container.getContext(), todayItems));
        }else if (position == 1){
            recyclerView.setAdapter(new PlayerEpgAdapter(container.getContext(), tomorrowItems));
        }else {
            recyclerView.setAdapter(new PlayerEpgAdapter(container.getContext(), dayAfterTomorrowItems));
        }

        // The returned object must be this same view so that isViewFromObject matches it and
        // destroyItem can remove it.
        container.addView(recyclerView); // 将当前的view加入到ViewGroup里
        return recyclerView;
    }
}
