/*
 * Shows a row of title tabs above a content area, and what the tabs and the content hold depends
 * on the "position" argument. Position 0 lists subscription records filtered by kind, 1 switches
 * between news and notes, and 3 shows HTML articles picked by tab. Without a position the fragment
 * runs in plan mode: three tabs map to entries of MainNewActivity.allMenus by layout, and
 * purchasable plans are requested for the chosen menu. Every load is an asynchronous request whose
 * callback refills lists that the content adapter keeps by reference. Tab clicks come back through
 * onTabSelected, which either refilters those lists or starts a new request.
 */
package gttv.views.show.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.title.MenuTitleAdapter;
import gttv.views.show.adapter.setting.MessageRecyclerAdapter;
import gttv.views.show.adapter.setting.RecordAdapter;
import gttv.views.show.adapter.setting.SubscriptionAdapter;
import gttv.views.show.api.CopywritingsRequest;
import gttv.views.show.api.MessageNewsGet;
import gttv.views.show.api.NoteListGet;
import gttv.views.show.api.PlanListRequest;
import gttv.views.show.api.SubscriptionRecordListRequest;
import gttv.views.show.manager.CenterLayoutManager;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.service.object.NoteObj;
import gttv.views.show.service.object.NoticeObj;
import gttv.views.show.service.object.PaymentPlanObj;
import gttv.views.show.service.object.PromotionObj;
import gttv.views.show.service.object.SubscriptionObj;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the adapter's TabListener lets the title adapters report tab clicks straight to
 * onTabSelected, which is also what tabClickListener points to.
 */
public class MenuTitleFragment extends Fragment implements MenuTitleAdapter.TabListener {
    private static String TAG = "MenuTitleFragment";

    private LVCircularSmile loadingView;
    /**
     * This instance's views; initViews sets them, with fresh plan lists below.
     */
    public TextView nullText, contentText;
    private MenuTitleAdapter titleAdapter;
    private RecyclerView titleRecycler;
    private RecordAdapter planAdapter;
    private RecyclerView contentRecycler;
    private MessageRecyclerAdapter messageAdapter;
    /**
     * Set only in plan mode before the first plan request; whichever plan callback runs first,
     * success or failure, clears it and posts the tab highlight, so the highlight is set just
     * once.
     */
    private boolean pendingTabSelect;
    /**
     * In plan mode this is the position in MainNewActivity.allMenus of the menu whose tab is
     * shown; that tab is highlighted once the first plan response arrives and the tabs are laid
     * out.
     */
    private int selectedIndex = 0;
    /**
     * parentMenuId picks which allMenus entry plan mode starts on. menuId is passed as the
     * sub-menu id of plan requests and is reset to -1 once a tab is clicked, which switches
     * loadPlans to filtering by quota type.
     */
    private int parentMenuId, menuId;
    private MenuTitleAdapter.TabListener tabClickListener;
    /**
     * -1 selects plan mode; 0, 1 and 3 select the record, news/notes and article views; any other
     * value leaves only the bare setup from initViews with nothing loaded.
     */
    private int position = -1;
    /**
     * primaryPlans holds plans with quotaType 1 and secondaryPlans all others. The
     * SubscriptionAdapter built in refreshContentAdapter keeps these same list objects, so this
     * class only clears and refills them after initViews.
     */
    public ArrayList<PaymentPlanObj> primaryPlans, secondaryPlans;
    /**
     * subscriptionPlans holds every record from the last subscription reply, tagged with type 1 to
     * 3; filteredPlans is the subset for the current tab and is the list the RecordAdapter shows.
     */
    private ArrayList<SubscriptionObj> subscriptionPlans, filteredPlans;
    /**
     * Article entries in tab order, so a tab index reads its text by the same index.
     */
    private ArrayList<NoticeObj> titleObjs;
    /**
     * fetchMenuPlans appends here in step with primaryPlans, recording the menu each merged plan
     * came from.
     */
    private ArrayList<MenuObj> menuObjs;
    private ArrayList<PromotionObj> newsItems;
    private ArrayList<NoteObj> noteItems;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing keys fall back to -1, so a fragment created without "position" runs in plan
        // mode, and without "parentMenuId" starts on the first layout-1 menu. Arguments must be
        // set before the view is created.
        parentMenuId = getArguments().getInt("parentMenuId", -1);
        menuId = getArguments().getInt("menuId", -1);
        position = getArguments().getInt("position", -1);
        View view = inflater.inflate(R.layout.fragment_setting_menu_content, container, false);
        initViews(view);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews(View view) {
        // Fresh lists on each view creation; the adapters created later hold references to these
        // exact objects.
        primaryPlans = new ArrayList<>();
        secondaryPlans = new ArrayList<>();
        subscriptionPlans = new ArrayList<>();
        filteredPlans = new ArrayList<>();
        titleObjs = new ArrayList<>();
        menuObjs = new ArrayList<>();
        newsItems = new ArrayList<>();
        noteItems = new ArrayList<>();
        nullText = view.findViewById(R.id.null_text);
        contentText = view.findViewById(R.id.content_text);
        contentRecycler = view.findViewById(R.id.tv_content_recycler);
        titleRecycler = view.findViewById(R.id.menu_title_recycler);
        loadingView = view.findViewById(R.id.circular_smile);
        tabClickListener = this::onTabSelected;
        CenterLayoutManager linearLayoutManager = new CenterLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setInitialPrefetchItemCount(2);
        titleRecycler.setLayoutManager(linearLayoutManager);
        // The list is shown and the article text hidden by default; only position 3 swaps them.
        contentRecycler.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
        if (position != -1) {
            switch (position) {
                // Article mode: the text view replaces the list, and the tabs are built from the
                // reply.
                case 3:
                    contentRecycler.setVisibility(View.GONE);
                    contentText.setVisibility(View.VISIBLE);
                    loadQaList(titleRecycler, loadingView);
                    break;
                // Record mode: the tabs are only built once the records arrive.
                case 0:
                    loadSubscriptionPlans(loadingView);
                    break;
                // News mode: two fixed tabs, where onTabSelected loads news for index 0 and notes
                // for any other index; the news list loads at once.
                case 1:
                    ArrayList<String> list = new ArrayList<>();
                    list.add("最新消息");
                    list.add("系統公告");
                    titleAdapter = new MenuTitleAdapter(getActivity(), tabClickListener, list, 15);
                    titleRecycler.setAdapter(titleAdapter);
                    loadNews();
                    break;
            }
        } else {
            // Plan-mode labels; findIndexByType matches tab 0 to layout-1 menus, tab 1 to layout 4
            // and tab 2 to layout 8 or 11.
            ArrayList<String> list = new ArrayList<>();
            list.add("電視館");
            list.add("演唱會");
            list.add("隨選館");
            titleAdapter = new MenuTitleAdapter(getActivity(), tabClickListener, list, 10);
            titleRecycler.setAdapter(titleAdapter);
            titleRecycler.suppressLayout(false);
            pendingTabSelect = true;
            // Without a parent menu, the plans of the first layout-1 menu are requested.
            if (parentMenuId == -1) {
                selectedIndex = 0;
                int index = findIndexByType(0);
                loadPlans(getActivity(), MainNewActivity.allMenus.get(index).menuId, menuId, getPlanTypes());
            } else {
                // The loop has no break, so when several menus share parentMenuId the last one
                // wins; if none matches, selectedIndex keeps 0.
                for (int i = 0; i < MainNewActivity.allMenus.size(); i++) {
                    if (MainNewActivity.allMenus.get(i).menuId == parentMenuId) {
                        selectedIndex = i;
                    }
                }
                loadPlans(getActivity(), MainNewActivity.allMenus.get(selectedIndex).menuId, menuId, getPlanTypes());
            }
        }
    }

    /**
     * Maps a tab index to a position in allMenus: the first menu with layout 1 for type 0, layout
     * 4 for type 1, and layout 8 or 11 for type 2. It returns 0 when no menu matches or the type
     * is anything else. Example: with layouts [4, 1, 8], type 0 gives 1, type 1 gives 0 and type 2
     * gives 2.
     */
    private int findIndexByType(int type) {
        int index = 0;

        switch (type) {
            case 0:
                for (int j = 0; j < MainNewActivity.allMenus.size(); j++) {
                    if (MainNewActivity.allMenus.get(j).layout == 1) {
                        index = j;
                        break;
                    }
                }
                break;
            case 1:
                for (int j = 0; j < MainNewActivity.allMenus.size(); j++) {
                    if (MainNewActivity.allMenus.get(j).layout == 4) {
                        index = j;
                        break;
                    }
                }
                break;
            case 2:
                for (int j = 0; j < MainNewActivity.allMenus.size(); j++) {
                    if (MainNewActivity.allMenus.get(j).layout == 8 || MainNewActivity.allMenus.get(j).layout == 11) {
                        index = j;
                        break;
                    }
                }
                break;
        }
        return index;
    }

    /**
     * The tab findIndexByType maps to a menu: layout 4 is tab 1, layout 8 or 11 tab 2, any other
     * tab 0.
     */
    private int tabOf(MenuObj menu) {
        return menu.layout == 4 ? 1 : menu.layout == 8 || menu.layout == 11 ? 2 : 0;
    }

    /**
     * Called by the title adapter on a tab click, and directly by loadSubscriptionPlans once
     * records arrive; the active mode decides whether it refilters local data or starts a request.
     */
    @Override
    public void onTabSelected(int index) {
        if (position != -1) {
            switch (position) {
                case 0:
                    // Tab i keeps records of type i+1. loadSubscriptionPlans tags them so that tab
                    // 0 shows monthly records, tab 1 pay-per-use records and tab 2 both
                    // redemption-code lists.
                    filterPlans(index, subscriptionPlans);
                    // The first call builds the RecordAdapter on filteredPlans; later calls only
                    // refresh it, since filterPlans changed that list in place. A new layout
                    // manager and the same adapter are set each time.
                    if (contentRecycler.getAdapter() == null) {
                        planAdapter = new RecordAdapter(getActivity(), filteredPlans, false);
                    } else
                        contentRecycler.getAdapter().notifyDataSetChanged();
                    contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    contentRecycler.setAdapter(planAdapter);
                    break;
                case 1:
                    if (index == 0) loadNews();
                    else loadNotes();
                    break;
                case 3:
                    // Tabs padded with blank titles in loadQaList have no entry, so clicking them
                    // leaves the current text.
                    if (index < titleObjs.size())
                        contentText.setText(Html.fromHtml(titleObjs.get(index).content));
                    break;
            }
        } else {
            // Plan mode: the tab index becomes a menu position. menuId is reset to -1 so that
            // later plan requests carry no sub-menu and loadPlans filters by quota type.
            int i = findIndexByType(index);
            selectedIndex = i;
            menuId = -1;
            // Any other menu loads in one request. For layout 8 or 11, every such menu is
            // requested separately and the replies are merged into the lists cleared here.
            if (MainNewActivity.allMenus.get(i).layout != 8 && MainNewActivity.allMenus.get(i).layout != 11)
                loadPlans(getActivity(), MainNewActivity.allMenus.get(i).menuId, menuId, getPlanTypes());
            else {
                menuObjs.clear();
                primaryPlans.clear();
                secondaryPlans.clear();
                for (int j = 0; j < MainNewActivity.allMenus.size(); j++) {
                    if (MainNewActivity.allMenus.get(j).layout == 8 || MainNewActivity.allMenus.get(j).layout == 11)
                        fetchMenuPlans(getActivity(), MainNewActivity.allMenus.get(j), getPlanTypes());
                }
            }
        }
    }

    /**
     * Rebuilds filteredPlans in place, because the RecordAdapter keeps that list, and shows the
     * empty notice when nothing matches. Example: for records of types [1, 1, 3], tab 2 keeps one
     * record and tab 1 keeps none, so the notice appears.
     */
    private void filterPlans(int index, ArrayList<SubscriptionObj> subscriptionPlans) {
        filteredPlans.clear();
        for (int i = 0; i < subscriptionPlans.size(); i++) {
            if (subscriptionPlans.get(i).type == index + 1)
                filteredPlans.add(subscriptionPlans.get(i));
        }
        if (filteredPlans.size() > 0) nullText.setVisibility(View.GONE);
        else {
            nullText.setVisibility(View.VISIBLE);
            nullText.setText("您還沒訂閱任何內容");
        }
    }

    /**
     * Each article becomes a tab titled by its title, and the first one's HTML content is shown at
     * once. Fewer than three entries are padded with blank titles; for example, one entry gives
     * tabs [title, "", ""]. More than three entries are all kept. The parameters are the fields of
     * the same name, passed in by initViews.
     */
    private void loadQaList(RecyclerView titleRecycler, LVCircularSmile loadingView) {
        loadingView.start();
        new CopywritingsRequest(getContext()) {
            @Override
            protected void onSuccess(JSONObject resp) {
                ArrayList<String> list = new ArrayList<>();
                JSONArray array = resp.optJSONArray("data");
                titleObjs.clear();
                for (int i = 0; i < array.length(); i++) {
                    NoticeObj object = new NoticeObj(array.optJSONObject(i));
                    titleObjs.add(object);
                    list.add(titleObjs.get(i).title);
                    if (i == 0) contentText.setText(Html.fromHtml(object.content));
                }
                for (int i = list.size(); i < 3; i++) {
                    list.add("");
                }
                titleAdapter = new MenuTitleAdapter(getActivity(), tabClickListener, list, 10);
                titleRecycler.setAdapter(titleAdapter);
                loadingView.stopAnimation();
            }
        };
    }

    /**
     * A fresh MessageRecyclerAdapter in mode 0 replaces whatever the list showed, so switching
     * tabs never reuses the notes adapter. A failed request only stops the spinner and leaves the
     * previous content.
     */
    private void loadNews() {
        loadingView.start();
        new MessageNewsGet(getContext()) {
            @Override
            protected void onSuccess(JSONObject resp) {
                JSONArray array = resp.optJSONArray("newsList");
                int count = array.length();
                newsItems.clear();
                for (int i = 0; i < count; i++) {
                    PromotionObj promotion = new PromotionObj(array.optJSONObject(i));
                    newsItems.add(promotion);
                }
                messageAdapter = new MessageRecyclerAdapter(getContext(), newsItems, 0);
                contentRecycler.setAdapter(messageAdapter);
                contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                messageAdapter.notifyDataSetChanged();
                loadingView.stopAnimation();
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                loadingView.stopAnimation();
            }
        };
    }

    /**
     * Mirrors loadNews with the note list and adapter mode 1.
     */
    private void loadNotes() {
        loadingView.start();
        new NoteListGet(getContext()) {
            @Override
            protected void onSuccess(JSONObject resp) {
                JSONArray array = resp.optJSONArray("noteList");
                int count = array.length();
                noteItems.clear();
                for (int i = 0; i < count; i++) {
                    NoteObj note = new NoteObj(array.optJSONObject(i));
                    noteItems.add(note);
                }
                messageAdapter = new MessageRecyclerAdapter(getContext(), noteItems, 1);
                contentRecycler.setAdapter(messageAdapter);
                contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                messageAdapter.notifyDataSetChanged();
                loadingView.stopAnimation();
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                loadingView.stopAnimation();
            }
        };
    }

    /**
     * Used only for the layout 8/11 tab: requests one menu's plans with this.menuId, which is -1
     * after a tab click, as the sub-menu. It appends to the shared lists without clearing them,
     * because several of these requests feed the same lists.
     */
    private void fetchMenuPlans(Context context, MenuObj menuObj, String type) {
        int menuId = menuObj.menuId;
        new PlanListRequest(context, -1, menuId, this.menuId, type) {
            @Override
            protected void onSuccess(JSONObject jsonResp, String message) {
                // An answer that lands after the user has picked another tab is dropped.
                if (tabOf(MainNewActivity.allMenus.get(selectedIndex)) != 2) return;
                JSONArray array = jsonResp.optJSONArray("planList");
                // The empty notice is hidden even when this reply has no plans.
                nullText.setVisibility(View.GONE);
                for (int i = 0; i < array.length(); i++) {
                    PaymentPlanObj obj = new PaymentPlanObj(array.optJSONObject(i));
                    int layout = menuObj.layout;
                    // Plans whose quota type does not match the menu layout are skipped
                    if (obj.quotaType == 1 && layout == 4 || obj.quotaType != 1 && layout != 4) {
                    } else {
                        // For the layout 8 or 11 menus this is called with, the filter above keeps
                        // only quotaType 1, so secondaryPlans stays empty on this path.
                        if (obj.quotaType == 1) {
                            // A plan already added from another menu's reply is skipped by planId,
                            // and the first reply to arrive keeps it, along with its menu in
                            // menuObjs. Example: if menus A and B both list plan 7, it shows as
                            // one row.
                            boolean isDuplicate = false;
                            for (int j = 0; j < primaryPlans.size(); j++) {
                                if (obj.planId == primaryPlans.get(j).planId)
                                    isDuplicate = true;
                            }
                            if (!isDuplicate) {
                                primaryPlans.add(obj);
                                menuObjs.add(menuObj);
                            }
                        }
                    }
                }
                refreshContentAdapter();
            }

            @Override
            protected void onFailure(int statusCode, String response) {
                // As in loadPlans: the message, and the emptied lists redrawn.
                if (tabOf(MainNewActivity.allMenus.get(selectedIndex)) != 2) return;
                nullText.setVisibility(View.VISIBLE);
                nullText.setText(response);
                if (contentRecycler.getAdapter() != null)
                    contentRecycler.getAdapter().notifyDataSetChanged();
            }
        };
    }

    /**
     * Requests one menu's plans. Refreshing first redraws the current lists before the reply
     * arrives. Both callbacks clear the lists before filling them, so a reply replaces the earlier
     * content rather than adding to it.
     */
    private void loadPlans(Context context, int menuId, int subMenuId, String types) {
        if (contentRecycler.getAdapter() != null)
            contentRecycler.getAdapter().notifyDataSetChanged();
        new PlanListRequest(context, -1, menuId, subMenuId, types) {
            @Override
            protected void onFailure(int statusCode, String responseString) {
                primaryPlans.clear();
                secondaryPlans.clear();
                nullText.setVisibility(View.VISIBLE);
                nullText.setText(responseString);
                // On the first reply only, the highlight is posted to the title recycler so it
                // runs after the tabs are laid out; tabOf picks the tab from selectedIndex.
                if (pendingTabSelect) {
                    pendingTabSelect = false;
                    titleRecycler.post(() -> titleAdapter.updateHighlight(tabOf(MainNewActivity.allMenus.get(selectedIndex))));
                }
                if (contentRecycler.getAdapter() != null)
                    contentRecycler.getAdapter().notifyDataSetChanged();
            }

            @Override
            protected void onSuccess(JSONObject jsonResp, String message) {
                primaryPlans.clear();
                secondaryPlans.clear();
                JSONArray array = jsonResp.optJSONArray("planList");
                nullText.setVisibility(View.GONE);
                if (pendingTabSelect) {
                    pendingTabSelect = false;
                    titleRecycler.post(() -> titleAdapter.updateHighlight(tabOf(MainNewActivity.allMenus.get(selectedIndex))));
                }
                for (int i = 0; i < array.length(); i++) {
                    PaymentPlanObj obj = new PaymentPlanObj(array.optJSONObject(i));
                    // The requested menu's layout; it stays -1 when the menu is absent, which the
                    // filter treats like any layout other than 4.
                    int layout = -1;
                    if (subMenuId == -1) {
                        for (int j = 0; j < MainNewActivity.allMenus.size(); j++) {
                            if (MainNewActivity.allMenus.get(j).menuId == menuId) {
                                layout = MainNewActivity.allMenus.get(j).layout;
                                break;
                            }
                        }
                    }
                    // Without a menu id, plans whose quota type does not match the menu layout are skipped
                    if (subMenuId == -1) {
                        // Example: for a layout-1 menu, quotaType-1 plans go to primaryPlans and
                        // all others are dropped; for layout 4, only the other quota types remain
                        // and go to secondaryPlans. When a sub-menu id is given, every plan is
                        // kept and split by quota type.
                        if ((obj.quotaType == 1 && layout == 4) || (obj.quotaType != 1 && layout != 4))
                            continue;
                    }
                    if (obj.quotaType == 1) primaryPlans.add(obj);
                    else secondaryPlans.add(obj);
                }
                refreshContentAdapter();
            }
        };
    }

    private void refreshContentAdapter() {
        // The adapter is created once and keeps the lists it was given, so later refreshes
        // depend on those lists being changed in place.
        if (contentRecycler.getAdapter() == null) {
            SubscriptionAdapter adapter = new SubscriptionAdapter(getActivity(), primaryPlans, secondaryPlans);
            contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            contentRecycler.setAdapter(adapter);
        }
        contentRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * A stored user type of 1 requests plan types "1,2", and any other value requests "2,3". It is
     * read on each request, so a changed preference applies from the next load.
     */
    private String getPlanTypes() {
        int type = UserPrefs.getType(AppController.getInstance());
        return type == 1 ? "1,2" : "2,3";
    }

    /**
     * Merges up to four reply lists into subscriptionPlans with type tags: 1 for monthly, 2 for
     * pay-per-use and 3 for both redemption-code lists. Absent lists are skipped. The arguments 0
     * and 300 are passed as they stand.
     */
    private void loadSubscriptionPlans(LVCircularSmile loadingView) {
        loadingView.start();
        new SubscriptionRecordListRequest(getContext(), 0, 300) {
            @Override
            protected void onSuccess(JSONObject resp) {
                subscriptionPlans.clear();

                // Process monthly lease plans
                JSONArray monthly = resp.optJSONArray("subscriptionMonthlyList");
                if (monthly != null) {
                    int count = monthly.length();
                    for (int i = 0; i < count; i++) {
                        SubscriptionObj obj = new SubscriptionObj(monthly.optJSONObject(i));
                        obj.type = 1;
                        subscriptionPlans.add(obj);
                    }
                }

                // Process pay-per-use plans
                JSONArray times = resp.optJSONArray("subscriptionTimesList");
                if (times != null) {
                    int count = times.length();
                    for (int i = 0; i < count; i++) {
                        SubscriptionObj obj = new SubscriptionObj(times.optJSONObject(i));
                        obj.type = 2;
                        subscriptionPlans.add(obj);
                    }
                }

                // Process paid redemption code plans
                JSONArray code = resp.optJSONArray("redeemPayList");
                if (code != null) {
                    int count = code.length();
                    for (int i = 0; i < count; i++) {
                        SubscriptionObj obj = new SubscriptionObj(code.optJSONObject(i));
                        obj.type = 3;
                        subscriptionPlans.add(obj);
                    }
                }

                // Process free redemption code plans
                JSONArray redeemCode = resp.optJSONArray("redeemFreeList");
                if (redeemCode != null) {
                    int count = redeemCode.length();
                    for (int i = 0; i < count; i++) {
                        SubscriptionObj obj = new SubscriptionObj(redeemCode.optJSONObject(i));
                        // Free codes share type 3 with paid codes, so both appear under the third
                        // tab.
                        obj.type = 3;
                        subscriptionPlans.add(obj);
                    }
                }

                loadingView.stopAnimation();

                // Tab order follows the type tags, because filterPlans keeps type index+1.
                ArrayList<String> list = new ArrayList<>();
                list.add("月租");
                list.add("計次");
                list.add("序號");

                titleAdapter = new MenuTitleAdapter(getActivity(), tabClickListener, list, 10);
                titleRecycler.setAdapter(titleAdapter);
                // Shows the first tab's records right away; on failure no tabs are built and the
                // list stays empty.
                onTabSelected(0);
            }

            @Override
            protected void onFailure(int statusCode, String responseString) {
                loadingView.stopAnimation();
            }
        };
    }
}
