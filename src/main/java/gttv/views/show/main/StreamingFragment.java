/*
 * Shows the live contents of one menu as a vertical list. Creating the view starts the loading
 * animation, asks for calendar access when writing is not yet granted, and sends one
 * ContentListRequest for menuId. Either answer stops the loader and makes the main navigation
 * clickable again. Only a success while the fragment is still attached fills the RecyclerView with
 * a StreamingAdapter.
 */
package gttv.views.show.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.StreamingAdapter;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.Logger;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live list of a menu (the layout-4 tab) through StreamingAdapter. setMenuId must run
 * before the view is created. The starred items' reminders live in the device calendar, so the
 * fragment asks for calendar access when it opens.
 */
public class StreamingFragment extends Fragment {

    public static final String TAG = StreamingFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private LVCircularSmile loadingView;
    /**
     * Stays -1 if setMenuId is never called, and is passed to the request unchanged.
     */
    private int menuId = -1;

    public StreamingFragment() {
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_streaming, container, false);

        loadingView = view.findViewById(R.id.circular_smile);
        recyclerView = view.findViewById(R.id.streaming_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list does not take part in nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        loadingView.start();

        // Only WRITE_CALENDAR is checked, the same test ShowUtils uses before touching reminders,
        // but both calendar permissions are requested together.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
        }

        // Runs on every view creation, so returning to this fragment loads the list again.
        loadContents();

        return view;
    }

    private void loadContents() {

        // -1 and "" leave out the content id and keyword, as ShowUtils.playFirstContent describes.
        new ContentListRequest(getActivity(), menuId, -1, "", 0, 300) {

            @Override
            protected void onFailure(int code, String message) {
                Logger.logDebug(TAG, "onError message : " + message);
                onLoaded();
            }

            @Override
            protected void onSuccess(JSONObject response) {
                // Runs before the isAdded check, so the loader and navigation are reset even when
                // the fragment has already left.
                onLoaded();
                // A detached fragment has no activity to build the adapter with, so the list is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                ArrayList<ContentObj> contentList = new ArrayList<>();
                JSONArray contentListArray = response.optJSONArray("contentList");
                for (int i = 0; i < contentListArray.length(); i++) {
                    contentList.add(new ContentObj(contentListArray.optJSONObject(i)));
                }
                // Built on the loaded list, so the adapter resyncs the starred reminders at once.
                recyclerView.setAdapter(new StreamingAdapter(getActivity(), contentList));
            }
        };
    }

    private void onLoaded() {
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
        // This runs on failure too, so a failed load never leaves the navigation unclickable.
        MainNewActivity.navigationMenuView.setButtonClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Null when onPause comes before any view was created.
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
    }
}
