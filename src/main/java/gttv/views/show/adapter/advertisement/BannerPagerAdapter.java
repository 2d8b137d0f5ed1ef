/*
 * Supplies banner pages to a ViewPager, one inflated ad_banner_info view per page, with a rounded
 * image loaded by Glide. In infinite mode the page count is Integer.MAX_VALUE and every page
 * position maps to an item by modulo the item count. The first page created at centerPosition is
 * scaled by the ad_banner_scale dimen and recorded in AdBannerView.selectedPosition. A page click
 * disables it, stores it as selectedView and passes the item to ShowUtils.onAdLayoutClicked. views
 * and images track the pages in the container: instantiateItem adds to them and destroyItem
 * removes from them. setCenterPosition and setInfinite take effect for pages created after they
 * are called.
 */
package gttv.views.show.adapter.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import gttv.views.show.R;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.ADLayoutDetailObj;
import gttv.views.show.view.banner.AdBannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private List<View> views;
	private List<ImageView> images;
	private Context context;
	private List<ADLayoutDetailObj> items;
	private boolean compact;
    private boolean infinite = false;

	public static final String TAG = "d";
	/**
	 * These are reassigned on each instantiateItem, so they point at the page created last.
	 */
	private TextView titleView;
	private TextView detailView;
	private View selectedView;
	private ImageView image;
	/**
	 * One-shot flag. After the center page has been scaled once, later pages at centerPosition
	 * keep their normal scale.
	 */
	private boolean needsInitialScale = true;
	private int centerPosition = 0;

	public BannerPagerAdapter(Context context, List<ADLayoutDetailObj> items, boolean compact){
		this.context = context;
		this.items = items;
		this.compact = compact;
		views = new ArrayList<>();
		images = new ArrayList<>();
	}

	public void setCenterPosition(int centerPosition) {
		this.centerPosition = centerPosition;
	}

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        views.remove(view);
        images.remove(((View) view).findViewById(R.id.ad_img));
    }
	@Override
	public int getCount() {
        // Example: with 5 items in infinite mode, page 12 shows item 12 % 5 = 2.
        return infinite ? Integer.MAX_VALUE : items.size();
	}

	private void handleItemClick(View view, int position, View clickedView){
		this.selectedView = view;
		view.setEnabled(false);
		ShowUtils.onAdLayoutClicked(context,items.get(position  % items.size()),clickedView);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the container attaches the page itself below.
		final View view = inflater.inflate(R.layout.ad_banner_info, null);
		// The tag lets a page be found with findViewWithTag("View" + position).
		view.setTag("View"+position);
		TypedValue scale = new TypedValue();
		// The dimen is read as a raw float with references resolved, and then used as the scale
		// factor.
		context.getResources().getValue(R.dimen.ad_banner_scale,scale,true);
    if(compact)
    		view.setScrollY(5);
    else
        view.setScrollY(10);
    image = view.findViewById(R.id.ad_img);
    titleView = view.findViewById(R.id.content_title);
    detailView = view.findViewById(R.id.content_detail);
	titleView.setVisibility(View.GONE);
	detailView.setVisibility(View.GONE);

	// An empty list skips every step that uses position % items.size(), since modulo by zero would
	// throw ArithmeticException.
	if(items.size() != 0){
    	if(position <= (centerPosition + items.size())
			|| position >= (centerPosition - items.size())
			|| position <= 4) {
			RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().dontAnimate().thumbnail(0.05f);
			// A 5% thumbnail shows first. DATA caches the source data on disk, and
			// RoundedCorners(30) rounds with a 30-pixel radius.
			requestBuilder.load(items.get(position % items.size()).imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA).transform(new RoundedCorners(30)).into(image);
		}
			titleView.setText(items.get(position % items.size()).title);
			detailView.setText(items.get(position % items.size()).content);
			if (needsInitialScale && position == centerPosition) {
					view.setScaleX(scale.getFloat());
					view.setScaleY(scale.getFloat());
					if (compact)
						view.setScrollY(-10);
					else
						view.setScrollY(7);
				// A static field, so it is shared by every AdBannerView.
				AdBannerView.selectedPosition = position;
				needsInitialScale = false;
			}

			// The listener is on the page itself, so both view and clickedView refer to the page.
			view.setOnClickListener(clickedView -> handleItemClick(view, position,clickedView));
	}
	// The lists hold the pages in the container: destroyItem removes a page from both again.
	images.add(image);
	container.addView(view);
    views.add(view);

    return view;
	}

	public View getSelectedView(){
		return selectedView;
	}

	public List<ImageView> getImages(){

		return images;
	}
	@Override
	public float getPageWidth(int position){
		TypedValue pageWidth = new TypedValue();
		// Read on each call. PagerAdapter treats the value as the fraction of the pager's width
		// that one page takes.
		context.getResources().getValue(R.dimen.ad_banner_page_width,pageWidth, true);
		return pageWidth.getFloat();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself.
		return view == object;
	}

    public boolean isInfinite() {
        return infinite;
    }
}
