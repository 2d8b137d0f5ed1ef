package gttv.views.show.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.advertisement.AdChannelAdapter;
import gttv.views.show.adapter.advertisement.AdPlayAdapter;
import gttv.views.show.api.AdLayoutsRequest;
import gttv.views.show.service.object.AdLayoutObj;
import gttv.views.show.util.Logger;
import gttv.views.show.view.banner.AdBannerView;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a menu's ad layouts, each under its title: layout type 1 as a banner carousel, 2 and 3 as
 * autoplaying video lists (AdPlayAdapter mode = the type; 3 fetches each channel's stream), any
 * other as a row of channels. setMenuIds must run before the view is created.
 */
public class MainAdFragment extends Fragment {

    public static final String TAG = MainAdFragment.class.getSimpleName();

    private LVCircularSmile loadingView;
    private LinearLayout adContainer;

    private int parentMenuId = -1;
    private int menuId = -1;
    private boolean autoPlay = true;

    private ArrayList<AdBannerView> bannerViews = new ArrayList<>();
    private ArrayList<AdPlayAdapter> playAdapters = new ArrayList<>();
    private ArrayList<AdChannelAdapter> channelAdapters = new ArrayList<>();

    public MainAdFragment() {
    }

    /**
     * The ads of parentMenuId, or of its sub-menu menuId when that is not -1. A top-level tab
     * (menuId -1) gets the large banner with titles, a sub-menu the compact one.
     */
    public void setMenuIds(int parentMenuId, int menuId) {
        this.parentMenuId = parentMenuId;
        this.menuId = menuId;
    }

    /**
     * false leaves the video ads paused when the fragment resumes.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_ad, container, false);

        loadingView = view.findViewById(R.id.circular_smile);
        adContainer = view.findViewById(R.id.ad_container);
        loadingView.start();

        loadAdLayouts();

        return view;
    }

    private void loadAdLayouts() {

        new AdLayoutsRequest(getActivity(), parentMenuId, menuId) {

            @Override
            protected void onFailure(int code, String message) {
                Logger.logDebug(TAG, "onError message : " + message);
                onLoaded();
            }

            @Override
            protected void onSuccess(JSONObject response) {
                onLoaded();
                // A fragment replaced before the answer has no activity to build views in.
                if (!isAdded()) {
                    return;
                }
                JSONArray adLayouts = response.optJSONArray("adLayouts");
                for (int i = 0; i < adLayouts.length(); i++) {
                    addAdLayout(new AdLayoutObj(adLayouts.optJSONObject(i)));
                }
            }
        };
    }

    private void addAdLayout(AdLayoutObj adLayout) {

        View section = getLayoutInflater().inflate(R.layout.ad_layout_item, adContainer, false);
        TextView titleView = section.findViewById(R.id.ad_layout_title);
        titleView.setText(adLayout.firstLayerAdTitle);

        switch (adLayout.layoutType) {
            case 1:
                AdBannerView bannerView = section.findViewById(R.id.ad_banner);
                bannerView.setVisibility(View.VISIBLE);
                bannerView.init(getActivity(), menuId == -1);
                bannerView.setContentInfo(adLayout.adLayoutDetails);
                bannerViews.add(bannerView);
                break;
            case 2:
            case 3:
                AdPlayAdapter playAdapter = new AdPlayAdapter(getActivity(), adLayout.adLayoutDetails, adLayout.layoutType);
                playAdapter.autoPlay = autoPlay;
                playAdapters.add(playAdapter);
                showList(section, playAdapter);
                break;
            default:
                AdChannelAdapter channelAdapter = new AdChannelAdapter(getActivity(), adLayout.adLayoutDetails);
                channelAdapters.add(channelAdapter);
                showList(section, channelAdapter);
                break;
        }
        adContainer.addView(section);
    }

    private void showList(View section, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = section.findViewById(R.id.ad_recycler);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void onLoaded() {
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
        MainNewActivity.navigationMenuView.setButtonClickable(true);
    }

    /**
     * Banners scroll again and tapped items take taps again. The current video ad plays on unless
     * its adapter's autoPlay is off or a tap left it without a current item.
     */
    @Override
    public void onResume() {
        super.onResume();

        for (AdBannerView bannerView : bannerViews) {
            bannerView.startAutoScroll();
        }
        for (AdChannelAdapter channelAdapter : channelAdapters) {
            if (channelAdapter.getSelectedView() != null) {
                channelAdapter.getSelectedView().setEnabled(true);
            }
        }
        for (AdPlayAdapter playAdapter : playAdapters) {
            if (playAdapter.autoPlay && playAdapter.getCurrentPosition() >= 0 && playAdapter.getPlayer(playAdapter.getCurrentPosition()) != null) {
                playAdapter.getPlayer(playAdapter.getCurrentPosition()).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        for (AdBannerView bannerView : bannerViews) {
            bannerView.stopAutoScroll();
        }
        for (AdPlayAdapter playAdapter : playAdapters) {
            for (int i = 0; playAdapter.getPlayer(i) != null; i++) {
                playAdapter.getPlayer(i).onPause();
            }
        }
    }

    /**
     * Releases the video players. MenuAdapter also calls this directly before it replaces the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        for (AdBannerView bannerView : bannerViews) {
            bannerView.stopAutoScroll();
        }
        for (AdPlayAdapter playAdapter : playAdapters) {
            for (int i = 0; playAdapter.getPlayer(i) != null; i++) {
                playAdapter.getPlayer(i).onStop();
            }
        }
    }
}
