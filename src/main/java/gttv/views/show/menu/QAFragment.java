/*
 * Lists FAQ entries from QaRequest in a single recycler, with this fragment as the adapter's
 * listener. When the adapter calls onAction, the fragment renames the hosting activity's title and
 * replaces the FAQ list on the same recycler with the user's monthly subscription records in a
 * RecordAdapter.
 */
package gttv.views.show.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.adapter.setting.QaAdapter;
import gttv.views.show.adapter.setting.RecordAdapter;
import gttv.views.show.api.QaRequest;
import gttv.views.show.api.SubscriptionRecordListRequest;
import gttv.views.show.service.object.FirstLayerObj;
import gttv.views.show.service.object.SubscriptionObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAFragment extends Fragment implements QaAdapter.QaListener {
    private static final String TAG = "QAFragment";

    private RecyclerView qaRecycler;
    private RecordAdapter recordAdapter;
    private ArrayList<SubscriptionObj> subscriptionPlans;
    /**
     * Holds this fragment so the anonymous request can pass it to QaAdapter as the listener;
     * inside that request, this refers to the request.
     */
    private QAFragment fragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qa_list, container, false);
        initViews(view);
        loadQaItems();
        return view;
    }

    private void initViews(View view) {
        fragment = this;
        qaRecycler = view.findViewById(R.id.qa_list);
        subscriptionPlans = new ArrayList<>();
    }

    /**
     * Entries are listed in reply order. There is no loading indicator and no failure override
     * here.
     */
    private void loadQaItems() {
        new QaRequest(getContext()) {
            @Override
            protected void onSuccess(JSONObject resp) {
                JSONArray array = resp.optJSONArray("data");
                ArrayList<FirstLayerObj> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    FirstLayerObj item = new FirstLayerObj(array.optJSONObject(i));
                    items.add(item);
                }
                QaAdapter adapter = new QaAdapter(getContext(), items, fragment);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                qaRecycler.setAdapter(adapter);
                qaRecycler.setLayoutManager(manager);
            }
        };
    }

    @Override
    public void onAction() {
        SettingContentActivity.titleView.setText("訂閱取消查詢");
        loadMonthlyPlans();
    }

    /**
     * Only the monthly list is read and every record is tagged type 1. The RecordAdapter, built
     * with true, replaces the FAQ adapter on the same recycler. An empty failure handler leaves
     * the FAQ list in place.
     */
    private void loadMonthlyPlans() {
        new SubscriptionRecordListRequest(getContext(), 0, 300) {
            @Override
            protected void onSuccess(JSONObject resp) {
                subscriptionPlans.clear();
                JSONArray monthly = resp.optJSONArray("subscriptionMonthlyList");
                if (monthly != null) {
                    int count = monthly.length();
                    for (int i = 0; i < count; i++) {
                        SubscriptionObj obj = new SubscriptionObj(monthly.optJSONObject(i));
                        obj.type = 1;
                        subscriptionPlans.add(obj);
                    }
                }
                recordAdapter = new RecordAdapter(getActivity(), subscriptionPlans, true);
                qaRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                qaRecycler.setAdapter(recordAdapter);
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
            }
        };
    }
}
