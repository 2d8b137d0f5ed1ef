/*
 * Runs the app's main tabbed screen. onCreate binds the views, wires the listeners, may schedule
 * an alarm, acts on an alarm or push-notification launch intent, and then requests the top-level
 * menu list. When that list arrives, fragmentManager is set and a tab is chosen, either from a
 * deep-link "parameter" extra or tab 0. selectMenu first calls loadBulletin, which may fetch a
 * note and call selectMenu again; it then swaps the top fragment through the shared transaction
 * field or fills the horizontal submenu recycler. Views, menu lists and the fragment manager sit
 * in public static fields, reassigned on each create and menu load.
 */
package gttv.views.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import gttv.views.show.adapter.MenuAdapter;
import gttv.views.show.api.MenuList;
import gttv.views.show.api.NoteGet;
import gttv.views.show.api.TransactionAuthorizeSuccess;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.billing.BillingActivity;
import gttv.views.show.filter.FilterActivity;
import gttv.views.show.main.MainAdFragment;
import gttv.views.show.main.StreamingFragment;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.menu.SettingMenuEntryActivity;
import gttv.views.show.mytv.MyTvFragment;
import gttv.views.show.search.SearchFragment;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.service.object.NoteObj;
import gttv.views.show.service.scheduler.AlarmReceiver;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;
import gttv.views.show.view.menu.NavigationMenuView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNewActivity extends BillingActivity {

    public static final String TAG = MainNewActivity.class.getSimpleName();
    /**
     * Holds this activity once onCreate runs. The static Glide helpers use it, and trimMemoryIfLow
     * casts it to AppCompatActivity, so it must hold an activity instance and not a plain context.
     */
    public static Context appContext;
    private static AlarmReceiver alarmReceiver;
    /**
     * Set true by onCreate, and by onPause to the login state. onResume reads it to decide whether
     * to open MainLogin.
     */
    public static boolean isActive;
    private Toolbar toolbar;
    private RelativeLayout titleLayout, introLayout, bulletinLayout;
    public static TextView titleView;
    private LinearLayout searchLayout;
    private SearchView searchView;
    private EditText searchEditText;
    private ImageView menuButton, closeSearchImage, bulletinImage, bulletinCancel;
    private ImageButton closeButton, myTvButton;
    private ImageButton filterButton, searchLayoutButton;
    public static NestedScrollView scrollView;
    public static Fragment topFragment, bottomFragment;
    public static FrameLayout topContainer, bottomContainer;
    private RecyclerView menuRecycler;
    private MenuAdapter menuAdapter;
    public static FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private AppBarLayout appBarLayout;
    /**
     * True while the 5G reminder dialog is open. During that time onMenuSelected drops tab
     * changes, so currentIndex keeps the previous tab.
     */
    private boolean isReminderShowing = false;
    private long lastTimestamp = 0;
    /**
     * The tab last picked in the navigation view. Closing search re-selects it, and loadBulletin
     * receives it as its argument.
     */
    private int currentIndex = 0;
    /**
     * Filled by loadMenus. selectMenu and showFragmentForMenu index allMenus by tab position, so
     * tab N uses the Nth menu of the server response. currentSubMenus is replaced on every
     * selectMenu call.
     */
    public static ArrayList<MenuObj> allMenus, secondaryMenus, specialMenus, currentSubMenus;
    /**
     * Written by loadBulletin before it can return early. selectMenu's tab 2 branch compares them
     * right after that call.
     */
    private String today = "", liveDate = "";
    private TextView bulletinText;
    private MessageDialogBuilder remindDialog;
    public static NavigationMenuView navigationMenuView;
    /**
     * Deep-link values from the launch intent. setupMenuRecycler passes them to the first adapter
     * it builds and then clears them.
     */
    private ArrayList<String> parameters;

    /**
     * Tab titles indexed by the selectMenu position, 0 to 4.
     */
    private int[] tabTitleIds = new int[]{
            R.string.main,
            R.string.tv,
            R.string.five_g_zone,
            R.string.vod,
            R.string.addition,
    };

	/**
	 * appContext is assigned before bindViews because bindViews calls trimMemoryIfLow and
	 * ContextCompat.getColor(appContext, ...), which both read it. bindViews must also run before
	 * loadMenus, which uses navigationMenuView. isActive is set only after the menu request has
	 * started.
	 */
	@SuppressLint("MissingPermission")
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = this;
		bindViews();
		setListeners();
		// The alarm is scheduled at most once per process, because alarmReceiver is static.
		if (!AppController.getInstance().getEnabled() && alarmReceiver == null) {
			stopService(getIntent());
			//Set schedule services
			alarmReceiver = new AlarmReceiver();
			alarmReceiver.clearAbortBroadcast();
			Logger.logDebug(TAG, "setAlarm from main ");
			alarmReceiver.scheduleAlarm(this);
		}
		// An "alarm" launch carries menuId and contentId extras, which default to -1 when absent,
		// and starts playback at once.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			if (getIntent().getStringExtra("type").equals("alarm")) {
				int menuId = getIntent().getIntExtra("menuId", -1);
				int contentId = getIntent().getIntExtra("contentId", -1);
				ShowUtils.playFirstContent(this, menuId, contentId, "");
			}
		}
		handleFcmIntent();
		loadMenus();
		isActive = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// isActive ends up equal to the login state. After a logged-out user leaves and returns,
		// onResume therefore sees false and may open MainLogin.
		if (!ShowUtils.isLoggedIn()) {
			isActive = false;
		} else {
			isActive = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Users whose stored type is 1 are not sent to the login page here.
		if (!ShowUtils.isLoggedIn() && Preferences.UserPrefs.getType(AppController.getInstance()) != 1) {
			ShowUtils.openLoginPage(this);
		}
		//檢查有沒有未驗證訂單並進行驗證扣款
		checkPendingPurchase();
		// This needs a pause while logged out (isActive false) and no pending account link. It
		// resets the three intro flags so the intros show again. It then starts MainLogin, which
		// can be in addition to the login page opened above.
		if (!isActive && !ShowUtils.isLoggedIn() && !ShowUtils.needsAccountLink(this)) {
			Preferences.AppPrefs.setBooleanPref(this, "is_showonboarding", true);
			Preferences.AppPrefs.setBooleanPref(this, "is_show_home_intro", true);
			Preferences.AppPrefs.setBooleanPref(this, "is_show_play_intro", true);
			Intent intent = new Intent();
			intent.setClass(this, MainLogin.class);
			startActivity(intent);
		}
		// The My TV icon is reset on every resume, as selectMenu also does.
		MediaButtonStyles.setDefaultIcon(myTvButton);
	}

	@Override
	protected void onTransactionComplete() {
		Logger.logInfo(TAG, "iabPurchaseSuccess");
	}

	/**
	 * The title and search bars start hidden; selectMenu shows the title bar. searchEditText is
	 * the SearchView's own inner text field, found by its search_src_text id so its size and color
	 * can be restyled.
	 */
	private void bindViews() {

		toolbar = findViewById(R.id.tool_bar);
		appBarLayout = findViewById(R.id.app_bar_layout);
		titleLayout = findViewById(R.id.title_layout);
		searchLayout = findViewById(R.id.search_layout);
		closeSearchImage = findViewById(R.id.close_search_img);
		searchView = findViewById(R.id.search_view);
		searchEditText = searchView.findViewById(R.id.search_src_text);
		scrollView = findViewById(R.id.scroll_view);
		topContainer = findViewById(R.id.top_container);
		bottomContainer = findViewById(R.id.bottom_container);
		menuRecycler = findViewById(R.id.menu_recycler);
		titleView = findViewById(R.id.title_view);

		menuButton = findViewById(R.id.menu_button);
		introLayout = findViewById(R.id.intro_layout);
		closeButton = findViewById(R.id.close_button);
		filterButton = findViewById(R.id.filter_layout_button);
		searchLayoutButton = findViewById(R.id.search_layout_button);
		myTvButton = findViewById(R.id.my_tv_button);
		navigationMenuView = findViewById(R.id.navigation_menu_view);
		bulletinLayout = findViewById(R.id.bulletin_layout);
		bulletinImage = findViewById(R.id.bulletin_image);
		bulletinText = findViewById(R.id.bulletin_txt);
		bulletinCancel = findViewById(R.id.bulletin_cancel);
		setSupportActionBar(toolbar);
		titleLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchEditText.setTextSize(14);
		searchEditText.setTextColor(ContextCompat.getColor(appContext, R.color.white));
		// With stop false this either clears Glide's memory cache or resumes paused Glide
		// requests, depending on free heap.
		trimMemoryIfLow(false);
		menuButton.setEnabled(true);
		scrollView.setNestedScrollingEnabled(false);
		scrollView.setSmoothScrollingEnabled(true);
		MediaButtonStyles.tintImageGreen(this, false, closeButton);
		MediaButtonStyles.setDefaultIcon(myTvButton);
	}

	/**
	 * One clickListener serves every button and switches on the view id. Navigation selections go
	 * through onMenuSelected, and touches on the intro overlay go through onIntroTouch.
	 */
	private void setListeners() {
		searchView.setOnQueryTextListener(queryListener);
		closeSearchImage.setOnClickListener(clickListener);
		menuButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		filterButton.setOnClickListener(clickListener);
		searchLayoutButton.setOnClickListener(clickListener);
		myTvButton.setOnClickListener(clickListener);
		navigationMenuView.setListener(this::onMenuSelected);
		introLayout.setOnTouchListener(this::onIntroTouch);
	}

	/**
	 * An empty stored purchase string means there is no pending order. Otherwise the stored
	 * purchase JSON, its orderId and the stored vasc text id go to TransactionAuthorizeSuccess.
	 * Only the success callback clears both stored values, so any other outcome leaves them for
	 * the next onResume to send again.
	 */
	private void checkPendingPurchase() {

		if (Preferences.UserPrefs.getPurchaseInfo(this).equals("")) {

			return;
		}

		try {

			String purchaseInfo = Preferences.UserPrefs.getPurchaseInfo(this);
			String vascTextId = Preferences.UserPrefs.getVascTextId(this);
			// optString gives an empty string when "orderId" is missing. Malformed purchase JSON
			// throws JSONException instead, which is only printed below, and no request is made.
			String orderId = new JSONObject(purchaseInfo).optString("orderId");


			new TransactionAuthorizeSuccess(this, vascTextId, orderId, purchaseInfo) {
				@Override
				protected void onSuccess(JSONObject jsonObject, String message) {

					// 刪除本地 IAP 訂單資訊
					Preferences.UserPrefs.setUserString(MainNewActivity.this, "purchase_info", "");
					Preferences.UserPrefs.setUserString(MainNewActivity.this, "vasc_text_id", "");

					// 顯示訊息
					ShowUtils.showSnackbarOrToast(MainNewActivity.this, message, Toast.LENGTH_SHORT);
				}
			};

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For an "fcm" launch, the parcelable "content" note's sequence picks the action. 1 plays the
	 * redirection menu and content, 2 opens linkUrl in a web page titled with the note's name, and
	 * any other value shows a dialog with the note's image and description.
	 */
	private void handleFcmIntent() {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			if (getIntent().getStringExtra("type").equals("fcm")) {
				final NoteObj noteObject = getIntent().getParcelableExtra("content");

				switch (noteObject.sequence) {
					case 1:

						ShowUtils.playFirstContent(
								this,
								noteObject.redirectionMenuId,
								noteObject.redirectionContentId,
								""
						);
						break;
					case 2:
						ShowUtils.openWebPage(this,noteObject.name, noteObject.linkUrl);
						break;
					default:
						final MessageDialogBuilder notificationDialog = new MessageDialogBuilder(MainNewActivity.this);
						notificationDialog.setTitle(noteObject.name);
						notificationDialog.setupImageMessageView(appContext, noteObject.imageUrl, noteObject.description);
						notificationDialog.setPositiveButton(R.string.ok);
						notificationDialog.showStyledDialog(notificationDialog.create());
						break;
				}
			}
		}
	}

	/**
	 * Tab 2 uses the push_live_date key and every other tab uses push_date. If that stored date
	 * equals today, no note is requested. Example: push_date is today and the tab is 1, so the
	 * method returns; on tab 2 only push_live_date is compared. today and liveDate are refreshed
	 * before either return.
	 */
	private void loadBulletin(final int currentIndex) {
		final String message = Preferences.AppPrefs.getPushMessage(appContext);
		final String date = Preferences.AppPrefs.getPushDate(appContext);
		today = ShowUtils.getDateString("-");

		final String liveMessage = Preferences.AppPrefs.getPushLiveMessage(appContext);
		liveDate = Preferences.AppPrefs.getPushLiveDate(appContext);
		if (today.equalsIgnoreCase(date) && currentIndex != 2) {
			return;
		} else if (today.equalsIgnoreCase(liveDate) && currentIndex == 2) {
			return;
		}

		// A note with a non-empty name is shown in the bulletin overlay. A note with an empty name
		// only stores today's date and runs selectMenu again. Failures are only logged.
		new NoteGet(this) {
			@Override
			public void onFailure(int errorType, final String errorMessage) {
				Logger.logInfo(TAG, "NoteGetAPI onError: " + errorMessage);
			}

			@Override
			protected void onSuccess(JSONObject responseData) {
				final NoteObj noteObject = new NoteObj(responseData.optJSONObject("note"));
				Logger.logInfo(TAG, "message = " + message);
				Logger.logInfo(TAG, "date = " + date);
				Logger.logInfo(TAG, "today = " + today);
				Logger.logInfo(TAG, "name = " + TextUtils.isEmpty(noteObject.name));

				Logger.logInfo(TAG, "message = " + TextUtils.isEmpty(message));
				Logger.logInfo(TAG, "date = " + today.equalsIgnoreCase(date));
				Logger.logInfo(TAG, "liveMessage = " + TextUtils.isEmpty(liveMessage));
				Logger.logInfo(TAG, "liveDate = " + today.equalsIgnoreCase(liveDate));
				// For a named note only tabs 0 and 2 store a date. On tabs 1, 3 and 4 a named note
				// is therefore requested again on every selection.
				if (!TextUtils.isEmpty(noteObject.name)) {
					if (currentIndex == 0) {
						Preferences.AppPrefs.setStringPref(appContext, "push_message", noteObject.description);
						Preferences.AppPrefs.setStringPref(appContext, "push_date", today);
						Preferences.AppPrefs.setStringPref(appContext, "push_url", noteObject.linkUrl);
					}
					if (currentIndex == 2) {
						Preferences.AppPrefs.setStringPref(appContext, "push_live_message", noteObject.description);
						Preferences.AppPrefs.setStringPref(appContext, "push_live_date", today);
						Preferences.AppPrefs.setStringPref(appContext, "push_url", noteObject.linkUrl);
					}
					bulletinLayout.setVisibility(View.VISIBLE);

					Glide.with(MainNewActivity.this)
							.load(noteObject.imageUrl)
							.into(bulletinImage);
					bulletinText.setText(noteObject.description);
					// Dismissing hides the overlay. On tab 2 it re-runs selectMenu, which now
					// finds push_live_date equal to today and goes past its live-date check.
					bulletinCancel.setOnClickListener(view -> {
						bulletinLayout.setVisibility(View.INVISIBLE);
						if (currentIndex == 2)
							selectMenu(currentIndex, false);
					});
					bulletinImage.setOnClickListener(view -> {
						// The image is disabled before the note is handled, so further taps in
						// this code do nothing after the first one.
						bulletinImage.setEnabled(false);
						AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.bulletin, noteObject.name);
						ShowUtils.onNoteClicked(appContext, noteObject, bulletinImage);
					});
				} else {

					if (currentIndex != 2) {
						Preferences.AppPrefs.setStringPref(appContext, "push_message", noteObject.description);
						Preferences.AppPrefs.setStringPref(appContext, "push_date", today);
						Preferences.AppPrefs.setStringPref(appContext, "push_url", noteObject.linkUrl);
					}
					if (currentIndex == 2) {
						Preferences.AppPrefs.setStringPref(appContext, "push_live_message", noteObject.description);
						Preferences.AppPrefs.setStringPref(appContext, "push_live_date", today);
						Preferences.AppPrefs.setStringPref(appContext, "push_url", noteObject.linkUrl);
					}
					// The dates are written before this call, so the nested loadBulletin of any tab
					// sees today's date and returns before requesting another note.
					selectMenu(currentIndex, false);
				}
			}
		};

	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Intent intent;

			// The close-search case clears the query without submitting it and re-selects the
			// current tab, which hides the search bar and shows the title bar again.
			switch (view.getId()) {
				case R.id.close_search_img:
					MainNewActivity.this.searchView.setQuery("", false);
					selectMenu(currentIndex, true);
					break;
				case R.id.menu_button:
					intent = new Intent();
					intent.setClass(MainNewActivity.this, SettingMenuEntryActivity.class);
					startActivity(intent);
					break;
				case R.id.close_button:
					introLayout.setVisibility(View.GONE);
					Preferences.AppPrefs.setBooleanPref(MainNewActivity.this, "is_show_home_intro", false);
					break;
				case R.id.filter_layout_button:
					intent = new Intent();
					intent.setClass(MainNewActivity.this, FilterActivity.class);
					startActivity(intent);
					break;
				case R.id.search_layout_button:
					MediaButtonStyles.setDefaultIcon(myTvButton);
					AppController.getInstance().trackMenuEvent(titleView.getText().toString().trim());
					AppController.getInstance().trackScreenView(titleView.getText().toString().trim());
					// fragmentManager is set only when the menu list has loaded, so search does
					// nothing before then.
					if (fragmentManager == null) {
						return;
					}
					titleLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);

					ImageView searchViewIcon = searchView.findViewById(R.id.search_mag_icon);
					searchViewIcon.setImageDrawable(ContextCompat.getDrawable(MainNewActivity.this.getApplication(), 2131231403));

					// With a query already present, focus moves to the navigation view.
					if (!TextUtils.isEmpty(searchView.getQuery())) {
						navigationMenuView.requestFocus();
					}

					// The new SearchFragment is seeded with the current query text, which is an
					// empty string when nothing was typed.
					SearchFragment searchFragment = new SearchFragment();
					searchFragment.setQuery(String.valueOf(searchView.getQuery()));
					fragmentManager.beginTransaction()
							.replace(R.id.top_container, searchFragment)
							.commitAllowingStateLoss();
					showTopContainer();
					break;
				case R.id.my_tv_button:
					// As for search, the fragment swap waits for fragmentManager.
					if (fragmentManager == null) {
						return;
					}
					MyTvFragment myTvFragment = new MyTvFragment();
					fragmentManager.beginTransaction()
							.replace(R.id.top_container, myTvFragment)
							.commitAllowingStateLoss();
					showTopContainer();
					break;
			}
		}
	};

	/**
	 * Selections made while the 5G reminder is open are dropped entirely.
	 */
	private void onMenuSelected(int index) {
		if (!isReminderShowing) {
			currentIndex = index;
			selectMenu(currentIndex, true);
		}
	}

	private boolean onIntroTouch(View view, MotionEvent motionEvent) {
		introLayout.setVisibility(View.GONE);
		Preferences.AppPrefs.setBooleanPref(MainNewActivity.this, "is_show_home_intro", false);


		// Returning false leaves the touch unconsumed, so it still reaches the views behind the
		// overlay after hiding it.
		return false;
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		// Passes the submitted query to the search fragment when it is shown
		@Override
		public boolean onQueryTextSubmit(String query) {

			// The submit is forwarded only when the top container holds a SearchFragment.
			// Returning false lets the SearchView carry out its default submit handling.
			if (fragmentManager.findFragmentById(R.id.top_container) instanceof SearchFragment) {
				SearchFragment searchFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.top_container);
				searchFragment.onQueryTextSubmit(query);
				navigationMenuView.requestFocus();
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}

	};

	/**
	 * setupMenuRecycler makes the recycler visible again.
	 */
	private void showTopContainer() {
		topContainer.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.GONE);
		menuRecycler.setVisibility(View.GONE);
	}

	public static void pauseGlideRequests() {
		Glide.with(appContext).pauseAllRequests();
	}

	public static void clearGlideMemory() {
		Glide.with(appContext).pauseAllRequests();
		Glide.get(appContext).clearMemory();
	}

	/**
	 * percentage is the share of the maximum heap the runtime has not yet claimed. Example:
	 * maxMemory 512 MB and totalMemory 480 MB give 100 × (1 − 0.9375) = 6.25, which is at most 10.
	 * Then stop false clears Glide's memory cache and stop true only pauses requests. Above 10,
	 * paused requests resume.
	 */
	public static void trimMemoryIfLow(boolean stop) {
		long maxMemory = Runtime.getRuntime().maxMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		float percentage = 100.0F * (1.0F - (float) totalMemory / maxMemory);

		if (percentage <= 10F && !stop) {
			clearGlideMemory();
		} else if (percentage <= 10F && stop) {
			pauseGlideRequests();
		} else if (!((AppCompatActivity) appContext).isDestroyed()) {
			if (Glide.with(appContext).isPaused())
				Glide.with(appContext).resumeRequests();
		}
	}

	/**
	 * The three lists are reset and the navigation buttons disabled until the menu response
	 * arrives. Any failure handling is left to MenuList.
	 */
	private void loadMenus() {
		allMenus = new ArrayList<>();
		secondaryMenus = new ArrayList<>();
		specialMenus = new ArrayList<>();
		navigationMenuView.setButtonClickable(false);
		new MenuList(MainNewActivity.this, -1) {
			@Override
			protected void onSuccess(JSONObject responseData) {
				JSONArray menus = responseData.optJSONArray("menuList");
				int length = menus.length();

				for (int i = 0; i < length; i++) {
					MenuObj menuEntry = new MenuObj(menus.optJSONObject(i));
					// The first menu is always marked enabled.
					if (i == 0) {
						menuEntry.enabledFlag = 1;
					}
					// A menu whose name contains this label is shown as "TV", and its id is kept
					// in tvMenuId.
					if (menuEntry.menuName.contains("旗艦館")) {
						menuEntry.menuName = "TV";
						AppController.getInstance().tvMenuId = menuEntry.menuId;
					}
					// Layout 4 is the one showFragmentForMenu shows with StreamingFragment; its id
					// is stored as liveMenuId.
					if (menuEntry.layout == 4) {
						AppController.getInstance().liveMenuId = menuEntry.menuId;
					}
					allMenus.add(menuEntry);
					// Layout 5 menus keep the parentMenuId that MenuObj parsed, and every other
					// menu becomes its own parent. The deep-link search below matches against this
					// value.
					if (menuEntry.layout != 5) {
						menuEntry.parentMenuId = menuEntry.menuId;
					}
					// Adding secondary menus to their own lists
					if (menuEntry.layout == 3 || menuEntry.layout == 10) {
						secondaryMenus.add(menuEntry);
					}

					// Adding special menus to their own lists
					if (menuEntry.layout == 8 || menuEntry.layout == 11) {
						specialMenus.add(menuEntry);
					}
				}


				navigationMenuView.setButtonClickable(true);

				// This is the only place fragmentManager is assigned. Before it, selectMenu, the
				// search and My TV buttons and back presses stop early.
				fragmentManager = getSupportFragmentManager();
				if (getIntent().hasExtra("parameter")) {
					parameters = getIntent().getStringArrayListExtra("parameter");
					// A "Purchase" scheme opens SettingContentActivity with the first parameter as
					// parentMenuId and position -1, and no tab is selected here.
					if ("Purchase".equals(getIntent().getStringExtra("schemeType"))) {
						Bundle bundle = new Bundle();
						bundle.putInt("parentMenuId", Integer.parseInt(parameters.get(0)));
						bundle.putInt("position", -1);
						bundle.putString("title", "優惠方案");
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(MainNewActivity.this, SettingContentActivity.class);
						startActivity(intent);
					} else {
						// The first menu whose parentMenuId equals the first parameter picks the
						// navigation position: layout 4 gives 2, layouts 3 or 10 give 4, and
						// layouts 8 or 11 give 3. Other layouts, or no match, select nothing.
						int contentMenuId = Integer.parseInt(parameters.get(0));
						for (int index = 0; index < allMenus.size(); index++) {
							if (allMenus.get(index).parentMenuId == contentMenuId) {
								int layout = allMenus.get(index).layout;
								if (layout == 4) {
									navigationMenuView.setSelectAtPosition(2);
								} else if (layout == 3 || layout == 10) {
									navigationMenuView.setSelectAtPosition(4);
								} else if (layout == 8 || layout == 11) {
									navigationMenuView.setSelectAtPosition(3);
								}
								break;
							}
						}
					}
				} else {
					// Without deep-link data, tab 0 opens without animation.
					selectMenu(0, false);
				}
			}
		};
	}

	/**
	 * Each child of menuId is tagged with that parent id. It is added to the local list shown in
	 * the recycler and also appended to currentSubMenus, which selectMenu empties first. On
	 * failure the recycler is hidden and an error dialog shows the server message.
	 */
	private void loadSubMenus(final int menuId) {
		new MenuList(MainNewActivity.this, menuId) {
			@Override
			protected void onFailure(int errorType, final String errorMessage) {
				super.onFailure(errorType, errorMessage);
				menuRecycler.setVisibility(View.GONE);
				MessageDialogBuilder menuDialog = new MessageDialogBuilder(MainNewActivity.this);
				ShowUtils.setupMessageDialog(menuDialog, "取得內容失敗", errorMessage, R.string.ok, 0);
				menuDialog.showDialog(menuDialog.create());
			}

			@Override
			protected void onSuccess(JSONObject responseData) {
				ArrayList<MenuObj> subMenus = new ArrayList<>();
				JSONArray menusArray = responseData.optJSONArray("menuList");


				for (int i = 0; i < menusArray.length(); i++) {
					MenuObj menuObj = new MenuObj(menusArray.optJSONObject(i));
					menuObj.parentMenuId = menuId;
					subMenus.add(menuObj);
					currentSubMenus.add(menuObj);
				}

				setupMenuRecycler(subMenus);
			}
		};
	}

	/**
	 * A new adapter is built on each call, so the recycler always shows only the given list.
	 */
	private void setupMenuRecycler(ArrayList<MenuObj> menuList) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(MainNewActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// parameters is null unless the activity was opened with a "parameter" extra, and only the
		// first menu list is built with it.
		menuAdapter = new MenuAdapter(MainNewActivity.this, menuList, parameters);
		parameters = null;
		menuRecycler.setLayoutManager(layoutManager);
		menuRecycler.setNestedScrollingEnabled(false);
		menuRecycler.setAdapter(menuAdapter);
		menuRecycler.setVisibility(View.VISIBLE);
	}

	public void selectMenu(int position, boolean animate) {

		// loadBulletin runs first because it refreshes today and liveDate, which the tab 2 branch
		// reads below.
		loadBulletin(position);

		currentSubMenus = new ArrayList<>();

		MediaButtonStyles.setDefaultIcon(myTvButton);
		titleView.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		myTvButton.setVisibility(View.VISIBLE);
		searchLayoutButton.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		titleView.setText(tabTitleIds[position]);
		navigationMenuView.setMenuSelectIndex(position);
		MediaButtonStyles.setDefaultIcon(myTvButton);
		trimMemoryIfLow(false);
		AppController.getInstance().trackMenuEvent(titleView.getText().toString().trim());
		AppController.getInstance().trackScreenView(titleView.getText().toString().trim());

		// Only tab 0 leaves the navigation buttons clickable here; the reminder's dismissDialog
		// re-enables them.
		if (position != 0) {
			navigationMenuView.setButtonClickable(false);
		}

		if (fragmentManager == null) {
			return;
		}

		// The transaction is kept in a field because showFragmentForMenu adds its replace to it.
		// Branches that only fill the recycler commit it empty at the end.
		transaction = fragmentManager.beginTransaction();

		if (animate) {
			transaction.setCustomAnimations(R.animator.fragment_right_in, R.animator.fragment_left_out);
		}

		// Positions 0 and 2 swap the top fragment, 1 loads the second menu's children, 3 shows the
		// special menus and 4 the secondary menus.
		switch (position) {
			case 0:
				showFragmentForMenu(position);
				break;
			case 1:
				loadSubMenus(allMenus.get(position).menuId);
				break;
			case 2:
				// When no live note has been recorded today, the first pass returns here
				// uncommitted. loadBulletin's response then stores today as push_live_date and
				// calls selectMenu again, either directly for an unnamed note or when the bulletin
				// is dismissed, and that second pass continues.
				if (!today.equalsIgnoreCase(liveDate)) {
					if (position == 2) {
						return;
					}
				}

				// The reminder appears when the stored show_5g_time is before today's start.
				// Checking its box stores today, which hides it for the rest of the day. The
				// remindDialog null check keeps it to one dialog at a time.
				if (Preferences.AppPrefs.get5gShowTime(this) < ShowUtils.todayMillis()) {
					if (remindDialog == null) {
						isReminderShowing = true;
						remindDialog = new MessageDialogBuilder(this) {
							@Override
							public void onConfirmed() {
								if (getCheckBox().isChecked()) {
									Preferences.AppPrefs.setLongPref(AppController.getInstance(), "show_5g_time", ShowUtils.todayMillis());
								}

								// By the time the user confirms, the outer transaction is already
								// committed, so a fresh one is begun and committed here.
								MainNewActivity.this.transaction = fragmentManager.beginTransaction();
								showFragmentForMenu(position);
								MainNewActivity.this.transaction.commit();
								MainNewActivity.this.isReminderShowing = false;
								MainNewActivity.this.remindDialog = null;
								super.onConfirmed();
							}

							@Override
							public void dismissDialog() {
								MainNewActivity.this.remindDialog = null;
								MainNewActivity.this.isReminderShowing = false;
								navigationMenuView.setButtonClickable(true);
								super.dismissDialog();
							}

						};
						TextView title = new TextView(this);
						title.setTextSize(20);
						title.setTypeface(null, Typeface.BOLD);
						title.setText(R.string.remind_title);
						title.setPadding(40, 20, 0, 0);
						title.setTextColor(ContextCompat.getColor(this, R.color.recordTitle));
						remindDialog.setCustomTitle(title);
						remindDialog.setupReminderView(this);
						remindDialog.setPositiveButton(R.string.ok);
						remindDialog.setNegativeButton(R.string.cancel);
						remindDialog.setCancelable(false);
						remindDialog.showStyledDialog(remindDialog.create());
					}
				} else {
					showFragmentForMenu(position);
				}
				break;
			case 3:
				setupMenuRecycler(specialMenus);
				break;
			case 4:
				setupMenuRecycler(secondaryMenus);
				break;
			case 9:
				loadSubMenus(allMenus.get(position).menuId);
				break;
			case 10:
				setupMenuRecycler(secondaryMenus);
				break;
			case 11:
				setupMenuRecycler(specialMenus);
				break;
		}

		if (!isDestroyed() && !isFinishing()) {
			transaction.commit();
		}
	}

	/**
	 * This needs the transaction field already begun; it only adds a replace that the caller
	 * commits. Layout 4 gets a StreamingFragment. Any other layout gets an autoplaying
	 * MainAdFragment tagged "mainFragment". topFragment is updated either way.
	 */
	private void showFragmentForMenu(int position) {

		if (allMenus.get(position).layout != 4) {
			MainAdFragment mainAdFragment = new MainAdFragment();
			mainAdFragment.setMenuIds(allMenus.get(position).menuId, -1);
			mainAdFragment.setAutoPlay(true);
			topFragment = mainAdFragment;
			transaction.replace(R.id.top_container, mainAdFragment, "mainFragment");
		} else if (allMenus.get(position).layout == 4) {
			StreamingFragment streamingFragment = new StreamingFragment();
			streamingFragment.setMenuId(allMenus.get(position).menuId);
			topFragment = streamingFragment;
			transaction.replace(R.id.top_container, streamingFragment);
		}
		showTopContainer();
	}

	@Override
	public void onBackPressed() {
		// Back presses do nothing until the menus have loaded. On tab 0 the whole task finishes;
		// on any other tab the navigation view is moved back to position 0.
		if (fragmentManager != null) {
			if (navigationMenuView != null && navigationMenuView.getPosition() == 0) {
				finishAffinity();
				super.onBackPressed();
			} else {
				navigationMenuView.setSelectAtPosition(0);
			}
		}
	}

}
