/*
 * Full-screen video player that looks up a content item, checks device registration and viewing
 * rights with the backend, and drives up to four players: the main player plus three muted side
 * players for multi-angle live content. Control runs from bindViews, which either plays a direct
 * URL or requests the content info, through the authority check to updateUi, startPlayback and
 * loadStreamUrl, and ends in handleStreamInfo, which starts the players paused; onStateChanged
 * plays them once they report ready. Shared fields such as content, streamInfo, streamUrl,
 * retryCount and playerStatuses link these asynchronous callbacks. Lifecycle methods release the
 * players on stop, may hand playback to PlayerService, and restart the streams on resume.
 */
package gttv.views.show.player;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.material.snackbar.Snackbar;

import gttv.views.show.AppController;
import gttv.views.show.CastActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.ChatAdapter;
import gttv.views.show.adapter.PlayerCardViewAdapter;
import gttv.views.show.adapter.device.DeviceListAdapter;
import gttv.views.show.player.category.CategoryView;
import gttv.views.show.player.epg.EpgView;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.api.ContentInfoRequest;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.api.FavouriteList;
import gttv.views.show.api.MemberDeviceCheck;
import gttv.views.show.api.MemberDeviceList;
import gttv.views.show.api.MemberDeviceRegister;
import gttv.views.show.api.MemberGet;
import gttv.views.show.api.MessageErrorGet;
import gttv.views.show.api.PlayInspectionRequest;
import gttv.views.show.api.PlayRecordInsertRequest;
import gttv.views.show.api.StreamingGet;
import gttv.views.show.api.ViewTimeInsertRequest;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.DeviceLoginObj;
import gttv.views.show.service.object.EventObj;
import gttv.views.show.service.object.MenuObj;
import gttv.views.show.service.object.MessageObj;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.service.object.StreamingObj;
import gttv.views.show.service.play.PlayerService;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.carousel.CardSnapScrollListener;
import gttv.views.show.util.ContentAuthority;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.util.Preferences.AppPrefs;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.view.MarqueeTextView;
import gttv.views.show.view.ShareRelativeLayout;
import gttv.views.show.view.button.FavoriteButtonNew;
import gttv.views.show.view.dialog.MessageDialogBuilder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends CastActivity implements VasExoPlayer.PlaybackCallback, ContentAuthority.AccessCallback {

    public static final String TAG = PlayerActivity.class.getSimpleName();

    private MediaRouteButton liveRouteButton;
    private RelativeLayout topLayout, deviceControlLayout, introLayout;
    private RelativeLayout chatLayout, extensionFunctionLayout;
    private LinearLayout channelLayout;
    private LinearLayout playProgressLayout;
    private VasExoPlayer vasPlayer;
    private MediaRouteButton mediaRouteButton;
    private ImageButton serviceButton, closeButton, backButton, chatIcon;

    private ImageView invalidIcon, sendButton;
    private ImageButton multiIcon;

    private RelativeLayout visionLayout2, visionLayout3, visionLayout4;
    private RecyclerView chatList;
    private EditText chatEdit;

    private MarqueeTextView programNameView;
    /**
     * Cards for the current menu or favourites list. The adapter is built on this same list, so it
     * is cleared and refilled in place, never replaced.
     */
    private ArrayList<ContentObj> cardItems;
    /**
     * Checks preview and play authority. bindViews registers the activity as its callback, so its
     * results arrive in onAuthorityResult.
     */
    ContentAuthority castHelper;

    private TextView visionText1, visionText2, visionText3, visionText4;
    private TextView multiTitle, liveText, durationText;
    private VasExoPlayer leftPlayer, centerPlayer, rightPlayer, tempPlayer;
    private ArrayList<VasExoPlayer> players;
    private ArrayList<TextView> visionTexts;
    private ArrayList<MessageObj> chatMessages;
    private MessageDialogBuilder streamErrorDialog;
    private ChatClient chatClient;
    private Snackbar snackbar;
    /**
     * If this is still true when onStop runs, playback is handed to PlayerService. Exit paths such
     * as onBackPressed, the error dialog's cancel and the type 3 redirect clear it before
     * finishing.
     */
    private boolean keepPlaying = true;

    private RecyclerView deviceRecyclerView, cardRecyclerView;
    private AppCompatImageView deviceAddClose;
    private ImageButton deviceAddPlayer, favoriteMenuButton, categoryButton;
    private ArrayList<DeviceLoginObj> deviceList = new ArrayList<>();
    /**
     * Angle number shown for each of the four player slots, starting as 1 to 4. swapView exchanges
     * entries when streams change slot.
     */
    private ArrayList<Integer> viewNumbers = new ArrayList<>();
    /**
     * One "N" or "Y" flag per started stream, indexed by multi position. handleStreamInfo resets
     * it to one entry, or four for multi-angle live, and onStateChanged marks entries "Y" as they
     * become ready.
     */
    private ArrayList<String> playerStatuses = new ArrayList<>();
    private LinearLayoutManager cardLayoutManager;
    /**
     * Position of the playing content's card. It is set when a card is tapped and when a loaded
     * list pins the current content.
     */
    int currentIndex = 0;
    private SeekBar progressBar;
    private ImageButton epgButton;
    private EpgView epgView;
    private CategoryView categoryView;
    private FavoriteButtonNew favoriteButton;
    private DeviceListAdapter deviceAdapter;
    private Handler hideHandler;

    private ChatAdapter chatAdapter;
    private Timer controlsTimer;
    private PlayerCardViewAdapter cardAdapter;
    private Handler timeoutHandler;
    ContentObj content;
    private TextView menuNameView;

    private ArrayList<View> controlViews;
    /**
     * controlsVisible starts as true, so the setControlsVisible(false) call in bindViews takes its
     * hide branch instead of returning early.
     */
    private boolean controlsVisible = true, isPreview = false;

    /**
     * A retryCount of -1 means retries are off, both at first and after onPause. onStateChanged
     * sets it to 0 once playback starts, and IDLE states and errors then count it up towards 3.
     */
    private int parentMenuId, retryCount = -1;
    /**
     * Offset of the next content page to request, in steps of 300. A value of -1 means no more
     * pages or a favourites list, and the scroll listener then stops loading.
     */
    private int pageOffset;

    private String streamUrl = "";
    /**
     * Set once single-stream playback has started, so that later READY events don't start it
     * again. Either way it blocks a second start; handleStreamInfo clears it for each new stream.
     */
    private boolean errorHandled = false;
    public String parentMenuName = "";
    private StreamingObj streamInfo;
    private MenuObj menu;

    /**
     * Start of the current viewing period in epoch milliseconds. It is reset when playback starts
     * and on resume, and checkStreamLimit measures elapsed time from it.
     */
    private long lastStreamTime;
    /**
     * True while the maximum-viewing-time dialog is waiting for an answer. onResume does not
     * restart the players while it is set.
     */
    private boolean streamLimitReached = false;

    /**
     * Appends an incoming chat message and scrolls to it. chatMessages and chatAdapter exist only
     * after initChat has run.
     */
    private void addChatMessage(JSONObject source) {
        MessageObj message = new MessageObj(source);
        chatMessages.add(message);
        chatAdapter.notifyDataSetChanged();
        chatList.smoothScrollToPosition(chatMessages.size() - 1);
    }

    /**
     * True while the card list shows favourites. Card taps then fetch the content info first, and
     * updateMenuButtons does not reload the category menus.
     */
    boolean showingFavorites = false;

    /**
     * Registers this device for the member and, on a 200 response, reloads the device list.
     * Failures are ignored.
     */
    private void addDevice() {
        new MemberDeviceRegister(this) {
            @Override
            protected void onSuccess(JSONObject data,int responseCode, String responseMessage) {
                if(responseCode == 200){
                    loadDeviceList();
                }
            }

            @Override
            protected void onFailure(int responseCode, String restName) {

            }
        };
    }

    /**
     * Replaces deviceList with the server's allDevice array and attaches the adapter. The adapter
     * was built on the same list, so it shows the new entries.
     */
    private void loadDeviceList() {
        new MemberDeviceList(this) {
            @Override
            protected void onSuccess(JSONObject data) {
                JSONArray devices = data.optJSONArray("allDevice");
                int size = devices.length();
                deviceList.clear();
                for (int i = 0; i < size; i++) {
                    DeviceLoginObj device = new DeviceLoginObj(devices.optJSONObject(i));
                    deviceList.add(device);
                }
                deviceAddPlayer.setVisibility(View.INVISIBLE);
                deviceRecyclerView.setAdapter(deviceAdapter);
            }

            @Override
            protected void onFailure(int responseCode, String restName) {

            }
        };
    }

    /**
     * Asks the server whether this device may stream. If it may, the streaming info for the
     * content, or for the chosen series child, goes to handleStreamInfo; if not, handleDeviceLimit
     * tries to register the device.
     */
    private void loadStreamUrl() {
        new MemberDeviceCheck(this) {
            @Override
            protected void onSuccess(JSONObject data) {
                boolean checked = data.optBoolean("check");
                if (checked) {
                    new StreamingGet(PlayerActivity.this, getContentId(), getStreamingId()) {
                        @Override
                        protected void onSuccess(JSONObject data) {
                            handleStreamInfo(data);
                        }

                        @Override
                        public void onFailure(int responseCode, String message) {
                            onErrorRes(R.string.not_get_video_data);
                        }
                    };
                } else {
                    handleDeviceLimit();
                }
            }

            @Override
            protected void onFailure(int responseCode, String restName) {

            }
        };
    }

    /**
     * Stores the stream and starts it according to its type. Type 3 opens the URL outside the
     * player and closes this screen. Type 5 is live and shows the live overlay, and live content
     * with liveContentType 2 also starts three side streams. Any other type hides the progress row
     * and the chat icon.
     */
    private void handleStreamInfo(JSONObject data) {
        errorHandled = false;
        StreamingObj info = new StreamingObj(data);
        streamInfo = info;
        String url = streamUrl = info.streamingUrl;
        content.tvImageUrl = url;
        // Readiness tracking restarts with a single not-ready entry, slot 0, for the main player.
        playerStatuses.clear();
        playerStatuses.add("N");
        if (streamInfo.type == 3) {
            ShowUtils.openUrl(this, info.streamingUrl);
            // keepPlaying is cleared before finish so that onStop does not hand this stream to
            // PlayerService.
            keepPlaying = false;
            finish();
        } else {
            if (vasPlayer != null) {
                // The main player gets volume 50 and the side players 0, so only the main stream
                // is heard.
                startPlayer(vasPlayer, streamUrl, 50);
                vasPlayer.setTimeline(durationText, progressBar);
                // A disabled SeekBar ignores touches, so the bar only shows progress and the
                // viewer cannot seek.
                progressBar.setEnabled(false);
                multiIcon.setVisibility(View.GONE);
                if (streamInfo.type == 5) {
                    multiTitle.setText(content.name);
                    multiTitle.setVisibility(View.VISIBLE);
                    liveText.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    playProgressLayout.setVisibility(View.VISIBLE);
                    liveRouteButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    setUpCastButton(liveRouteButton, isPreview);
                    // The chat icon appears only when the content has an open chatroom and the
                    // chat client is already connected.
                    if (content.chatroom != null && content.isChattingRoomOpen && chatClient != null && chatClient.isConnected()) {
                        chatIcon.setVisibility(View.VISIBLE);
                    }
                    if (content.liveContentType == 2) {
                        liveRouteButton.setVisibility(View.GONE);
                        multiIcon.setVisibility(View.VISIBLE);
                        visionText1.setVisibility(View.VISIBLE);
                        visionText2.setVisibility(View.VISIBLE);
                        visionText3.setVisibility(View.VISIBLE);
                        visionText4.setVisibility(View.VISIBLE);
                        visionLayout2.setVisibility(View.VISIBLE);
                        visionLayout3.setVisibility(View.VISIBLE);
                        visionLayout4.setVisibility(View.VISIBLE);
                        startPlayer(leftPlayer, info.streamingUrl2, 0);
                        startPlayer(centerPlayer, info.streamingUrl3, 0);
                        startPlayer(rightPlayer, info.streamingUrl4, 0);
                        MediaButtonStyles.tintImageSelected(this, true, multiIcon);
                        // Three more not-ready entries, so onStateChanged waits until all four
                        // streams are ready before starting any of them.
                        playerStatuses.add("N");
                        playerStatuses.add("N");
                        playerStatuses.add("N");
                    }
                } else {
                    playProgressLayout.setVisibility(View.GONE);
                    chatIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops Cast playback if a session is connected, then releases and drops the players
            // and closes the screen without handing playback to PlayerService.
            if (isSessionConnected() && vasPlayer != null) {
                vasPlayer.stopCastPlay();
            }
            cleanup();
            keepPlaying = false;
            finish();
        }
    };

    /**
     * Runs two minutes after scheduleStreamTimeout. It asks the server whether play may continue,
     * then checks the viewing-time limit, and checkStreamLimit schedules the next run when the
     * limit is not reached.
     */
    private Runnable streamTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            new PlayInspectionRequest(PlayerActivity.this, content.contentId, content.streamingId, content.menu.menuId) {
                private void checkStreamLimit() {
                    long elapsed = System.currentTimeMillis() - lastStreamTime;
                    // The limit is read in hours and compared in milliseconds, ten minutes early.
                    // With a limit of 4, the dialog appears once 4 × 3,600,000 − 600,000 =
                    // 13,800,000 ms have passed, that is after 3 hours 50 minutes.
                    if (elapsed >= AppPrefs.getMaxStreamingTime(PlayerActivity.this) * 3600000 - 600000) {
                        keepPlaying = false;
                        streamLimitReached = true;
                        releasePlayers();
                        MessageDialogBuilder dialog = new MessageDialogBuilder(PlayerActivity.this) {
                            @Override
                            public void dismissDialog() {
                                // Exit leaves through onBackPressed, which also clears
                                // keepPlaying.
                                PlayerActivity.this.onBackPressed();
                            }

                            @Override
                            public void onConfirmed() {
                                streamLimitReached = false;
                                // Continue passes the same content back through onAuthorityResult,
                                // which rebuilds the UI. If updateUi reaches startPlayback,
                                // lastStreamTime is reset there and a new viewing period begins.
                                onAuthorityResult(PlayerActivity.this.content, isPreview);
                            }
                        };
                        ShowUtils.setupMessageDialog(dialog, "", PlayerActivity.this.getString(R.string.max_streaming_message),
                                R.string.continue_play, R.string.exit);
                        dialog.setCancelable(false);
                        dialog.showStyledDialog(dialog.create());
                    } else {
                        // Under the limit, the check runs again in two minutes.
                        scheduleStreamTimeout();
                    }
                }

                @Override
                protected void onFailure(int responseCode, String restName) {
                    // A 403 means the server refused further play: the players are released and a
                    // dialog with one button sends the viewer back. Any other failure is handled
                    // like success, with the limit check.
                    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        releasePlayers();
                        MessageDialogBuilder dialog = new MessageDialogBuilder(PlayerActivity.this) {
                            @Override
                            public void onConfirmed() {
                                PlayerActivity.this.onBackPressed();
                            }
                        };
                        ShowUtils.setupMessageDialog(dialog, PlayerActivity.this.getString(R.string.play_inspection_title),
                                PlayerActivity.this.getString(R.string.play_inspection_message), R.string.ok, 0);
                        dialog.setCancelable(false);
                        dialog.create().show();
                    } else {
                        checkStreamLimit();
                    }
                }

                @Override
                protected void onSuccess(JSONObject data) {
                    checkStreamLimit();
                }
            };
        }
    };

    /**
     * Posts the inspection task 120,000 ms (two minutes) ahead, only for non-preview playback with
     * a logged-in user. Pending callbacks are removed first, so at most one check waits at a time.
     * onPause drops the handler, and the next call creates a new one.
     */
    private void scheduleStreamTimeout() {
        if (!isPreview && ShowUtils.isLoggedIn()) {
            if (timeoutHandler == null) {
                timeoutHandler = new Handler();
            } else {
                timeoutHandler.removeCallbacks(streamTimeoutRunnable);
            }
            timeoutHandler.postDelayed(streamTimeoutRunnable, 120000L);
        }
    }

    /**
     * One click handler for the control buttons that setListeners registers. It dispatches on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.close_button:
                case R.id.back_button:
                    onBackPressed();
                    break;
                case R.id.device_add_player:
                    // 添加使用者該裝置
                    String deviceName = Build.MODEL;
                    MessageDialogBuilder dialog = new MessageDialogBuilder(PlayerActivity.this) {
                        @Override
                        public void onConfirmed() {
                            addDevice();
                        }
                    };
                    // The confirmation names the device by Build.MODEL, and confirming it
                    // registers the device through addDevice.
                    ShowUtils.setupMessageDialog(dialog, getString(R.string.device_add), "您確定要新增" + deviceName + "的使用權限", R.string.ok, R.string.cancel);
                    dialog.setCancelable(false);
                    dialog.create().show();
                    break;
                case R.id.chat_icon:
                    if (chatLayout.getVisibility() == View.GONE) {
                        chatLayout.setVisibility(View.VISIBLE);
                        MediaButtonStyles.tintImageSelected(PlayerActivity.this, true, chatIcon);
                    } else {
                        chatLayout.setVisibility(View.GONE);
                        MediaButtonStyles.tintImageSelected(PlayerActivity.this, false, chatIcon);
                    }

                    // Whether chat opens or closes, any visible side player (indices 1 to 3) is
                    // hidden and the multi icon loses its tint.
                    for (int i = 0; i < players.size(); i++) {
                        if (i != 0 && players.get(i).getVideoView().getVisibility() == View.VISIBLE) {
                            MediaButtonStyles.tintImageSelected(PlayerActivity.this, false, multiIcon);
                            setPlayerVisibility(i, View.GONE);
                        }
                    }

                    break;
                case R.id.epg_button:
                    // 點擊節目表事件
                    AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.epg, content.name);
                    showEpg();
                    break;

                case R.id.send_button:
                    String text = chatEdit.getText().toString();
                    // Empty text is not sent, but the field is cleared either way.
                    if (text.length() > 0) {
                        sendChatMessage(text);
                    }
                    chatEdit.setText("");
                    break;
                case R.id.multi_icon:
                    // Chat is closed first. Then each side player is toggled: a visible one is
                    // hidden, and a hidden one is shown only for multi-angle live content
                    // (liveContentType 2). The multi icon tint follows the last player changed.
                    chatLayout.setVisibility(View.GONE);
                    MediaButtonStyles.tintImageSelected(PlayerActivity.this, false, chatIcon);
                    for (int i = 0; i < players.size(); i++) {
                        if (i != 0 && players.get(i).getVideoView().getVisibility() == View.VISIBLE) {
                            setPlayerVisibility(i, View.GONE);
                            MediaButtonStyles.tintImageSelected(PlayerActivity.this, false, multiIcon);
                        } else if (i != 0 && content.liveContentType == 2) {
                            setPlayerVisibility(i, View.VISIBLE);
                            MediaButtonStyles.tintImageSelected(PlayerActivity.this, true, multiIcon);
                        }
                    }
                    break;
                case R.id.service_button:

                    // The service button only toggles the invalid icon.
                    if (invalidIcon.getVisibility() == View.GONE) {
                        invalidIcon.setVisibility(View.VISIBLE);
                    } else {
                        invalidIcon.setVisibility(View.GONE);
                    }

                    break;
                case R.id.device_add_close:
                    // 關閉裝置連線 按鈕
                    new MemberDeviceCheck(PlayerActivity.this) {
                        @Override
                        protected void onSuccess(JSONObject data) {
                            boolean checked = data.optBoolean("check");
                            if (!checked) {
                                deviceControlLayout.setVisibility(View.INVISIBLE);
                                PlayerActivity.this.onBackPressed();
                            } else {
                                deviceControlLayout.setVisibility(View.INVISIBLE);
                                startPlayback();
                            }
                        }

                        @Override
                        protected void onFailure(int responseCode, String restName) {

                        }
                    };

                    break;
            }
        }
    };

    /**
     * Expects all four players to be non-null, which holds until cleanup clears them.
     */
    private void pauseAllPlayers() {
        vasPlayer.onPause();
        leftPlayer.onPause();
        centerPlayer.onPause();
        rightPlayer.onPause();
    }

    /**
     * Tries to register this device after the device check failed. On success the stream is
     * fetched as in loadStreamUrl. Otherwise the inspection timer is stopped, the member's device
     * list is loaded, the main player is paused and the device management panel is shown.
     */
    private void handleDeviceLimit() {

        new MemberDeviceRegister(PlayerActivity.this) {
                    @Override
                    protected void onSuccess(JSONObject data, int responseCode, String responseMessage) {
                        try {
                            // getBoolean throws JSONException when isSuccess is missing; the
                            // exception is only logged, so nothing further happens.
                            if (data.getBoolean("isSuccess"))
                            {
                                new StreamingGet(PlayerActivity.this, getContentId(), getStreamingId()) {
                                    @Override
                                    protected void onSuccess(JSONObject data) {
                                        handleStreamInfo(data);
                                    }

                                    @Override
                                    public void onFailure(int responseCode, String message) {
                                        onErrorRes(R.string.not_get_video_data);
                                    }
                                };
                            } else {
                                // No handler exists in preview, logged out or after onPause.
                                if (timeoutHandler != null)
                                    timeoutHandler.removeCallbacks(streamTimeoutRunnable);
                                new MemberDeviceList(PlayerActivity.this) {

                                    @Override
                                    protected void onSuccess(JSONObject data) {

                                        JSONArray devices = data.optJSONArray("allDevice");
                                        int size = devices.length();
                                        deviceList.clear();
                                        for (int i = 0; i < size; i++) {
                                            DeviceLoginObj device = new DeviceLoginObj(devices.optJSONObject(i));
                                            deviceList.add(device);
                                        }

                                        vasPlayer.onPause();
                                        deviceAddPlayer.setVisibility(View.INVISIBLE);
                                        deviceControlLayout.setVisibility(View.VISIBLE);
                                        deviceRecyclerView.setAdapter(deviceAdapter);
                                    }

                                    @Override
                                    protected void onFailure(int responseCode, String restName) {
                                    }

                                };


                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    protected void onFailure(int responseCode, String restName) {

                    }
                };


    }

    /**
     * Looks up all the views, builds the player and label lists, then starts in one of two ways. A
     * "url" extra plays directly in the main player. Otherwise the "content" extra, or the
     * "contentId" extra, is looked up through ContentInfoRequest, which leads either to the
     * preview authority check or straight to updateUi. Requires API 23.
     */
    @RequiresApi(api = 23)
    private void bindViews() {
        topLayout = findViewById(R.id.top_layout);

        channelLayout = findViewById(R.id.channel_layout);
        playProgressLayout = findViewById(R.id.play_progress_layout);

        deviceControlLayout = findViewById(R.id.devicecontrol_bg);
        extensionFunctionLayout = findViewById(R.id.extension_function_layout);
        chatLayout = findViewById(R.id.chat_layout);
        deviceAddPlayer = findViewById(R.id.device_add_player);
        multiIcon = findViewById(R.id.multi_icon);
        chatIcon = findViewById(R.id.chat_icon);
        sendButton = findViewById(R.id.send_button);
        chatList = findViewById(R.id.chat_list);
        chatEdit = findViewById(R.id.chat_edit);
        deviceAddClose = findViewById(R.id.device_add_close);
        deviceRecyclerView = findViewById(R.id.recycler_view_device);
        programNameView = findViewById(R.id.program_name_view);

        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.close_button);

        // media router button for regular mode
        mediaRouteButton = findViewById(R.id.media_route_button);
        // media router button for multi play
        liveRouteButton = findViewById(R.id.live_route_button);
        invalidIcon = findViewById(R.id.invalid);
        serviceButton = findViewById(R.id.service_button);
        favoriteMenuButton = findViewById(R.id.favorite_menu_button);
        categoryButton = findViewById(R.id.category_button);
        categoryView = findViewById(R.id.category_view);
        epgButton = findViewById(R.id.epg_button);
        epgView = findViewById(R.id.epg_view);
        favoriteButton = findViewById(R.id.favorite_button);
        menuNameView = findViewById(R.id.menu_name_view);
        cardRecyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        players = new ArrayList<>();
        visionLayout2 = findViewById(R.id.vision_layout_2);
        visionLayout3 = findViewById(R.id.vision_layout_3);
        visionLayout4 = findViewById(R.id.vision_layout_4);
        vasPlayer = findViewById(R.id.vas_player);
        leftPlayer = findViewById(R.id.left_player);
        centerPlayer = findViewById(R.id.center_player);
        rightPlayer = findViewById(R.id.right_player);
        multiTitle = findViewById(R.id.multi_title);
        liveText = findViewById(R.id.live_text);
        visionText1 = findViewById(R.id.vision_text_1);
        visionText2 = findViewById(R.id.vision_text_2);
        visionText3 = findViewById(R.id.vision_text_3);
        visionText4 = findViewById(R.id.vision_text_4);
        durationText = findViewById(R.id.duration_text);
        // Created in code rather than taken from the layout. swapView uses it as a spare holder
        // while it exchanges players between views.
        tempPlayer = new VasExoPlayer(this);
        // List order sets the slot indices: 0 is the main player and 1 to 3 are the left, center
        // and right players. setListeners assigns these indices as multi positions.
        players.add(vasPlayer);
        players.add(leftPlayer);
        players.add(centerPlayer);
        players.add(rightPlayer);
        visionTexts = new ArrayList<>();
        visionTexts.add(visionText1);
        visionTexts.add(visionText2);
        visionTexts.add(visionText3);
        visionTexts.add(visionText4);

        float RADIUS = 8;
        // The eight values are four x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the top-right and bottom-left corners get the 8 px radius.
        final float[] roundRadius = new float[]{0, 0, RADIUS, RADIUS, 0, 0, RADIUS, RADIUS};

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadii(roundRadius);
        gd.setColor(ContextCompat.getColor(this, R.color.movieLabel));
        // All four angle labels share one drawable instance.
        visionText1.setBackground(gd);
        visionText2.setBackground(gd);
        visionText3.setBackground(gd);
        visionText4.setBackground(gd);

        viewNumbers.add(new Integer(1));
        viewNumbers.add(new Integer(2));
        viewNumbers.add(new Integer(3));
        viewNumbers.add(new Integer(4));
        introLayout = findViewById(R.id.intro_layout);
        controlViews = new ArrayList<>();
        // setControlsVisible(false) hides every view in this list, but showing the controls brings
        // back only the top and channel layouts.
        controlViews.add(topLayout);
        controlViews.add(channelLayout);
        controlViews.add(epgView);
        controlViews.add(categoryView);

        // Runs while controlsVisible is still true, so the controls start hidden.
        setControlsVisible(false);
        vasPlayer.setIsShowAudioUI(true);
        castHelper = new ContentAuthority();
        castHelper.setCallback(this);

        LinearLayoutManager deviceRecyclerLayoutManager = new LinearLayoutManager(this);
        deviceRecyclerLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        deviceRecyclerView.setLayoutManager(deviceRecyclerLayoutManager);
        deviceAdapter = new DeviceListAdapter(PlayerActivity.this, deviceList, deviceAddPlayer, null);


        // -1 means no id was passed; the content's own id is used in that case.
        int contentId = getIntent().getIntExtra("contentId", -1);
        streamUrl = getIntent().getStringExtra("url");
        // A null extra becomes an empty string so the length checks here and in setListeners can
        // run. setListeners wires the controls only when the string is empty.
        if (streamUrl == null) {
            streamUrl = "";
        }

        if (streamUrl != null && streamUrl.length() > 0) {
            // A direct URL skips the content lookup, authority checks and UI setup, and
            // setListeners registers nothing for it.
            vasPlayer.preparePlayer(streamUrl, isPreview);
            vasPlayer.onResume();
        } else {
            content = getIntent().getParcelableExtra("content");
            if (content != null) {
                parentMenuId = content.menu.parentMenuId;
                parentMenuName = content.menu.menuName;
            }
            if (content != null) {
                programNameView.setText(content.name + "  " + content.description);
            }
            if (content != null && contentId <= -1) {
                contentId = content.contentId;
            }

            if (content != null && content.chatroom != null) {
                new MemberGet(this) {
                    @Override
                    protected void onSuccess(JSONObject response) {

                        if (PlayerActivity.this != null) {
                            JSONObject json = response.optJSONObject("member");
                            // A member with no nickname joins chat as "Guest".
                            String name = json.optString("nickname", "Guest");
                            initChat(name);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String message) {

                    }

                };
            }

            programNameView.setSelected(true);

            MediaButtonStyles.tintImageGreen(PlayerActivity.this, false, backButton);
            MediaButtonStyles.tintImageGreen(PlayerActivity.this, false, favoriteMenuButton);

            MediaButtonStyles.tintImage(PlayerActivity.this, categoryButton);
            MediaButtonStyles.tintImage(PlayerActivity.this, epgButton);

            setUpCastButton(mediaRouteButton, isPreview);

            mediaRouteButton.setVisibility(View.VISIBLE);
            epgView.setVisibility(View.GONE);
            if (AppPrefs.isPlayIntroShown(PlayerActivity.this)) {
                // The intro overlay is dismissed by any touch, in onIntroTouch.
                introLayout.setVisibility(View.VISIBLE);
            }
            cardLayoutManager = new LinearLayoutManager(this);
            cardLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            cardRecyclerView.setLayoutManager(cardLayoutManager);
            cardRecyclerView.addOnScrollListener(new CardSnapScrollListener(PlayerActivity.this));

            cardItems = new ArrayList<>();
            cardAdapter = new PlayerCardViewAdapter(PlayerActivity.this, cardItems);
            cardRecyclerView.setAdapter(cardAdapter);

            // Turns the content id into a full content object. On failure the message is shown as
            // a snackbar that stays until dismissed.
            new ContentInfoRequest(this, contentId) {
                @Override
                protected void onFailure(int responseCode, String message) {
                    onCastMessage(message);
                }

                @Override
                protected void onSuccess(JSONObject response) {
                    JSONArray contentList = response.optJSONArray("contentList");
                    ContentObj item = new ContentObj(contentList.optJSONObject(0));
                    // parentMenuId always comes from the fetched item, even when the intent
                    // supplied the content.
                    parentMenuId = item.menu.parentMenuId;

                    menuNameView.setText(parentMenuName);

                    // Content from the intent takes precedence; the fetched item is used only when
                    // none was passed.
                    if (content == null) {
                        content = item;
                    }

                    // Menus whose parent id equals liveMenuId get no card list.
                    if (item.menu.parentMenuId != AppController.getInstance().liveMenuId) {
                        loadMenuContent();
                    }

                    // With the "check" extra, the preview authority check runs first and reports
                    // back through the registered callback. Otherwise the UI is set up directly.
                    if (getIntent().getBooleanExtra("check", false)) {
                        castHelper.checkPreviewAuthority(PlayerActivity.this, content);
                    } else {
                        updateUi();
                    }
                }
            };
        }
    }

    /**
     * Only menus under the tvMenuId parent show the favourites and category buttons. Categories
     * are not reloaded while the favourites list is on screen.
     */
    private void updateMenuButtons() {
        if (parentMenuId == AppController.getInstance().tvMenuId) {
            categoryView.setVisibility(View.GONE);
            if (content != null && !showingFavorites) {
                categoryView.loadMenus(content.menu.parentMenuId, content.menu.menuId);
            }
            favoriteMenuButton.setVisibility(View.VISIBLE);
            favoriteMenuButton.setOnClickListener(this::onFavoriteMenuClick);
            // The category button also requires the content's own menu to sit directly under the
            // TV menu.
            if (content.menu.parentMenuId == AppController.getInstance().tvMenuId) {
                categoryButton.setVisibility(View.VISIBLE);
            } else {
                categoryButton.setVisibility(View.GONE);
            }
            categoryButton.setOnClickListener(this::onCategoryClick);
        } else {
            favoriteMenuButton.setVisibility(View.GONE);
            categoryButton.setVisibility(View.GONE);
            categoryView.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-in users switch the card list to favourites, which closes and clears the category
     * panel. Other users are sent to the login page.
     */
    @SuppressWarnings("unused")
    private void onFavoriteMenuClick(View view) {
        final boolean loggedIn = ShowUtils.isLoggedIn();
        if (loggedIn) {
            showingFavorites = true;
            MediaButtonStyles.tintImageGreen(PlayerActivity.this, true, favoriteMenuButton);
            categoryView.setVisibility(View.GONE);
            categoryView.clearSelection();
            showFavorites();
        } else {
            ShowUtils.openLoginPage(this);
        }
    }

    @SuppressWarnings("unused")
    private void onCategoryClick(View view) {
        if (categoryView.getVisibility() == View.VISIBLE) {
            hideCategory();
        } else {
            showCategory();
        }
    }

    private void bindFavoriteButton() {
        favoriteButton.bind(this, content, 0, 0);
        // Favourite changes refresh the card list only outside the live menu.
        if (parentMenuId != AppController.getInstance().liveMenuId) {
            favoriteButton.setListener(this::onFavoriteChanged);
        }
    }

    /**
     * Redraws the current card so its favourite mark follows the button. The bounds check skips
     * this when the list is shorter than currentIndex, for example while it is still empty.
     */
    private void onFavoriteChanged(SelectionObj selection) {
        if (currentIndex < cardItems.size()) {
            cardAdapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * Sends only on the keyboard's send action and only while chat is connected. Returning false
     * leaves the editor's default handling in place.
     */
    private boolean onChatEditorAction(TextView textView, int actionId, KeyEvent event) {
        String text = chatEdit.getText().toString();
        if (actionId == EditorInfo.IME_ACTION_SEND && chatClient != null && chatClient.isConnected()) {
            if (text.length() > 0) {
                sendChatMessage(text);
            }
            chatEdit.setText("");
        }
        return false;
    }

    private void onEpgClosed() {
        hideEpg();
    }

    /**
     * Any touch dismisses the intro and records it as seen. Returning false lets the touch
     * continue to other views.
     */
    private boolean onIntroTouch(View view, MotionEvent event) {
        introLayout.setVisibility(View.GONE);
        AppPrefs.setBooleanPref(PlayerActivity.this, "is_show_play_intro", false);
        return false;
    }

    /**
     * Prepares a player for the URL and leaves it visible but paused. Playback begins in
     * onStateChanged once every started stream is ready. The volume is passed to setVolume
     * unchanged.
     */
    private void startPlayer(VasExoPlayer player, String url, int volume) {
        player.setEventListener(this);
        player.loadMediaInfo(content, url);
        player.preparePlayer(url, isPreview);
        player.onResume();
        player.setVisibility(View.VISIBLE);
        player.setVolume(volume);
        player.pausePlayer();
    }

    /**
     * Any change in system UI visibility, such as the bars reappearing, applies immersive mode
     * again.
     */
    private void onSystemUiChanged(int code) {
        hideSystemUi();
    }

    /**
     * Loads the member's favourites into the card list. Only items under the same parent menu as
     * the current content are kept, and the current content is marked as pinned. Setting
     * pageOffset to -1 stops the scroll listener from paging through favourites.
     */
    public void showFavorites() {
        menuNameView.setText("收藏頻道");
        cardLayoutManager.scrollToPosition(0);
        pageOffset = -1;
        new FavouriteList(this) {
            @Override
            protected void onFailure(int responseCode, String message) {
                pageOffset = -1;
            }

            @Override
            protected void onSuccess(JSONObject response) {
                cardItems.clear();
                JSONArray contentListJson = response.optJSONArray("favouriteList");

                int num = contentListJson.length();
                for (int i = 0; i < num; i++) {
                    ContentObj item = new ContentObj(contentListJson.optJSONObject(i));
                    item.favourite = "Y";
                    item.pinFlag = item.contentId == content.contentId ? 1 : 0;
                    if (item.isPinned()) {
                        // cardItems.size() is read before the add, so a kept item lands at exactly
                        // this index.
                        currentIndex = cardItems.size();
                    }
                    if (item.menu.parentMenuId == content.menu.parentMenuId) {
                        cardItems.add(item);
                    }
                }
                cardAdapter.notifyDataSetChanged();
                // The empty message depends on the count returned by the server, not on the number
                // of items kept.
                if (num <= 0) {
                    ShowUtils.showShortMessageRes(PlayerActivity.this, R.string.favorite_empty);
                    menuNameView.setText("");
                }
            }

        };
    }

    /**
     * Series content (type 7) plays the child that statusCode indexes in seriesChildren; other
     * types use their own ids. For example, statusCode 2 selects the third child.
     */
    private int getContentId() {
        return content.type == 7 ? content.seriesChildren.get(content.statusCode).childContentId : content.contentId;
    }

    /**
     * Chooses the streaming id the same way as getContentId, so the two ids always refer to the
     * same child.
     */
    private int getStreamingId() {
        return content.type == 7 ? content.seriesChildren.get(content.statusCode).childStreamingId : content.streamingId;
    }

    /**
     * Slides the program guide out. When the animation ends it hides the guide, resets it to today
     * and hides the controls.
     */
    private void hideEpg() {
        Animation animate = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                epgView.clearAnimation();
                epgView.setVisibility(View.GONE);
                epgView.selectToday();
                setControlsVisible(false);
            }
        };
        animate.setAnimationListener(listener);
        epgView.startAnimation(animate);
    }

    /**
     * Non-preview playback first records the play, starts the viewing-time clock and schedules the
     * two-minute inspection, then fetches the stream. Preview playback only fetches the stream.
     */
    private void startPlayback() {
        if (!isPreview) {
            new PlayRecordInsertRequest(this, content.contentId, content.streamingId, content.menu.menuId);
            lastStreamTime = System.currentTimeMillis();
            scheduleStreamTimeout();
            loadStreamUrl();
        } else {
            loadStreamUrl();
        }
    }

    /**
     * Refreshes the player UI for the current content and loads its error message.
     */
    private void updateUi() {
        programNameView.setText(content.name + "  " + content.description);
        bindFavoriteButton();
        updateMenuButtons();

        if (content.liveContentType == 2) {
            setUpCastButton(liveRouteButton, isPreview);
        } else {
            setUpCastButton(mediaRouteButton, isPreview);
        }

        // A msgError entry becomes the player's banner image, and the controls stay visible with
        // no playback. Only a 404, meaning no message, goes on to startPlayback. Any other failure
        // shows a short message.
        new MessageErrorGet(this, content.contentId) {
            @Override protected void onSuccess(JSONObject data) {
                JSONObject json = data.optJSONObject("msgError");
                EventObj msgObj = new EventObj(json);
                if (vasPlayer != null) {
                    vasPlayer.setImageView(msgObj.imageUrl);
                    vasPlayer.showBanner();
                }

                playProgressLayout.setVisibility(View.GONE);
                setControlsVisible(true);
            }

            @Override protected void onFailure(int responseCode, String restName) {
                if (responseCode == 404) {
                    startPlayback();
                } else {
                    ShowUtils.showSnackbarOrToast(PlayerActivity.this, restName, Snackbar.LENGTH_SHORT);
                }
            }
        };
    }

    /**
     * Shows the controls with a 5 s hide timer and scales the category panel in. The panel becomes
     * visible as the animation starts.
     */
    private void showCategory() {
        setControlsVisible(true);
        scheduleControlsHide(false, 5000);
        Animation animate = AnimationUtils.loadAnimation(this, R.anim.scale_category);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                categoryView.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                categoryView.clearAnimation();
            }
        };
        animate.setAnimationListener(listener);
        categoryView.startAnimation(animate);
    }

    /**
     * Fades the category panel out, then keeps the controls up for another 5 s.
     */
    private void hideCategory() {
        Animation animate = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                categoryView.clearAnimation();
                categoryView.setVisibility(View.GONE);
                setControlsVisible(true);
                scheduleControlsHide(false, 5000);
            }
        };
        animate.setAnimationListener(listener);
        categoryView.startAnimation(animate);
    }

    /**
     * Hides the controls and slides the guide in. Programs load only after the animation ends.
     */
    private void showEpg() {
        setControlsVisible(false);
        epgView.setVisibility(View.VISIBLE);
        Animation animate = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                epgView.clearAnimation();
                epgView.loadPrograms(content);
            }
        };
        animate.setAnimationListener(listener);
        epgView.startAnimation(animate);
    }

    /**
     * Swaps the stream in slot index with the one in slot 0, the main view. The underlying
     * ExoPlayer instances are exchanged between the video views, with tempPlayer as a holder, and
     * the angle labels and numbers are swapped to match. Example: numbers [1,2,3,4] and
     * swapView(2) put label 3 on slot 0 and label 1 on slot 2, leaving [3,2,1,4].
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void swapView(int index) {
        visionTexts.get(index).setText("視角" + viewNumbers.get(0));
        visionTexts.get(0).setText("視角" + viewNumbers.get(index));
        tempPlayer.getVideoView().setPlayer(players.get(index).getVideoView().getPlayer());
        players.get(index).getVideoView().setPlayer(players.get(0).getVideoView().getPlayer());
        players.get(0).getVideoView().setPlayer(tempPlayer.getVideoView().getPlayer());
        players.get(players.get(index).getMultiPosition()).setMultiPosition(index);
        players.get(players.get(0).getMultiPosition()).setMultiPosition(0);
        Integer numberHolder = viewNumbers.get(index);
        viewNumbers.remove(index);
        viewNumbers.add(index, viewNumbers.get(0));
        viewNumbers.remove(0);
        viewNumbers.add(0, numberHolder);
    }

    /**
     * Handles a tap on a player surface. For live streams (type 5) it toggles the extension panel,
     * chat icon and live overlay, and a tap on a side view (index other than 0) swaps that view
     * into the main one. For other streams, or before stream info arrives, it toggles the controls
     * unless the program guide is open, and shown controls hide again after 5 s.
     */
    @Override
    @TargetApi(21)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onAdClick(int index) {

        if (streamInfo != null) {
            ShowUtils.hideKeyboard(this);

            if (streamInfo.type == 5) {
                if (extensionFunctionLayout.getVisibility() == View.VISIBLE) {
                    extensionFunctionLayout.setVisibility(View.GONE);
                } else {
                    extensionFunctionLayout.setVisibility(View.VISIBLE);
                }

                if (content.isChattingRoomOpen || (chatClient != null && !chatClient.isConnected())) {
                    if (chatIcon.getVisibility() == View.VISIBLE) {
                        chatIcon.setVisibility(View.GONE);
                    } else {
                        chatIcon.setVisibility(View.VISIBLE);
                    }
                }

                // Multi-angle live toggles the title overlay together with the multi icon. Other
                // live content also toggles the extension panel with the progress row.
                if (content.liveContentType == 2) {
                    if (multiTitle.getVisibility() == View.VISIBLE) {
                        multiTitle.setVisibility(View.GONE);
                        liveText.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        multiIcon.setVisibility(View.GONE);
                        playProgressLayout.setVisibility(View.GONE);
                    } else {
                        multiTitle.setVisibility(View.VISIBLE);
                        liveText.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                        multiIcon.setVisibility(View.VISIBLE);
                        playProgressLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (playProgressLayout.getVisibility() == View.VISIBLE) {
                        extensionFunctionLayout.setVisibility(View.GONE);
                        playProgressLayout.setVisibility(View.GONE);
                        multiTitle.setVisibility(View.GONE);
                        liveText.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                    } else {
                        extensionFunctionLayout.setVisibility(View.VISIBLE);
                        playProgressLayout.setVisibility(View.VISIBLE);
                        multiTitle.setVisibility(View.VISIBLE);
                        liveText.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                    }

                }


                if (index != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        swapView(index);
                    }
                }

            } else {

                if (epgView != null && epgView.getVisibility() != View.VISIBLE) {
                    setControlsVisible(!controlsVisible);
                    if (controlsVisible) {
                        scheduleControlsHide(false, 5000);
                    }
                }

            }
        } else {

            if (epgView != null && epgView.getVisibility() != View.VISIBLE) {

                setControlsVisible(!controlsVisible);
                if (controlsVisible) {
                    scheduleControlsHide(false, 5000);
                }

            }

        }
    }

    @Override
    public void onBackPressed() {

        // keepPlaying is cleared so that onStop does not start PlayerService. While the guide is
        // open, back only closes the guide.
        keepPlaying = false;

        if (epgView.getVisibility() == View.VISIBLE) {
            hideEpg();
        } else {
            finish();
            // Exit animation: fades in the next screen and slides this one out to the right.
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
        }
    }

    private void initChat(String nickName) {

        // Expects the stored access token to start with "Bearer ". split then leaves the bare
        // token at index 1.
        String[] token = UserPrefs.getAccessToken(AppController.getInstance()).split("Bearer ");
        chatClient = new ChatClient(this, content, nickName, token[1]);
        chatClient.connect();

        chatClient.setMessageListener(new ChatClient.MessageListener() {
            @Override
            public void onMessage(JSONObject source) {
                addChatMessage(source);
            }
        });

        // The message list and adapter are created only once, so a later initChat reuses the
        // existing list.
        if (chatAdapter == null) {
            chatMessages = new ArrayList<>();
            chatMessages.clear();
            chatAdapter = new ChatAdapter(chatMessages);
            chatList.setAdapter(chatAdapter);
        }
    }

    /**
     * Switches the card list from favourites to a category menu and restarts paging at offset 0.
     */
    public void openMenu(MenuObj menu) {
        showingFavorites = false;
        MediaButtonStyles.tintImageGreen(PlayerActivity.this, false, favoriteMenuButton);
        this.menu = menu;
        menuNameView.setText(menu.menuName);
        cardLayoutManager.scrollToPosition(0);
        pageOffset = 0;
        loadMenuContent();
    }

    /**
     * Loads one page of up to 300 cards for menu, falling back to the content's own menu. Offset 0
     * or -1 clears the list first. A non-empty page advances pageOffset by 300, and an empty page
     * or a failure sets it to -1, which stops the scroll listener. Example: a menu of 450 items
     * loads 0–299, then 300–449, then an empty page at 600 ends paging.
     */
    public void loadMenuContent() {
        if (menu == null) {
            menu = content.menu;
        }
        menuNameView.setText(menu.menuName);
        new ContentListRequest(this, menu.menuId, -1, "", pageOffset, 300) {
            @Override protected void onSuccess(JSONObject data) {
                JSONArray contentListJson = data.optJSONArray("contentList");
                int last = contentListJson.length();
                if (pageOffset <= 0) {
                    cardItems.clear();
                }
                for (int i = 0; i < last; i++) {
                    ContentObj item = new ContentObj(contentListJson.optJSONObject(i));
                    item.pinFlag = item.contentId == content.contentId ? 1 : 0;
                    if (item.isPinned()) {
                        // The absolute position is the page offset plus the position within the
                        // page; for example, offset 300 and i 5 give 305.
                        currentIndex = pageOffset + i;
                    }
                    cardItems.add(item);
                }

                boolean endReached = last == 0;
                if (last == 0) {
                    // A menu with no items at all clears the title; an empty later page leaves the
                    // title unchanged.
                    if (pageOffset == 0) {
                        menuNameView.setText("");
                    }
                }
                cardAdapter.notifyDataSetChanged();
                if (endReached) {
                    pageOffset = -1;
                } else {
                    pageOffset += 300;
                }

            }

            @Override protected void onFailure(int responseCode, String restName) {
                pageOffset = -1;
            }
        };
    }

    @Override
    public void onCancel() {
        // Turns off the background hand-off and, except for multi-angle live content, shows the
        // controls for 5 s.
        keepPlaying = false;
        if (content.liveContentType != 2) {
            setControlsVisible(true);
            scheduleControlsHide(false, 5000);
        }
    }

    @Override
    public void onAuthorityResult(ContentObj content, boolean isPreview) {
        // Takes on the content and preview flag from the authority check, then rebuilds the UI,
        // and updateUi can lead to playback.
        this.content = content;
        this.isPreview = isPreview;
        updateUi();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: bindViews must create the views, players and card adapter before
        // setListeners uses them.
        setContentView(R.layout.activity_player);
        setUiVisibilityListener();
        bindViews();
        setListeners();
        hideSystemUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background service, releases the players and, if chat was started, calls
        // keepAlive on the client.
        ShowUtils.playerStarted = false;
        if (vasPlayer != null) {
            Intent intent = new Intent(this, PlayerService.class);
            stopService(intent);
        }
        releasePlayers();
        if (chatClient != null) {
            chatClient.keepAlive();
        }
    }

    /**
     * The share panel's Facebook login reports its result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((ShareRelativeLayout) findViewById(R.id.share_layout)).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets onResume tell a return from pause apart from the first resume after onCreate, where
     * bindViews has already started playback.
     */
    private boolean wasPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        // Setting retryCount to -1 turns off the IDLE retry loop while paused. The inspection
        // handler is dropped so no check fires in the background.
        retryCount = -1;
        setControlsVisible(false);
        if (epgView != null) {
            epgView.stopLoading();
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(streamTimeoutRunnable);
            timeoutHandler = null;
        }
        pauseAllPlayers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the background preference is set, the PlayerService copy of the stream is stopped
        // before local playback resumes.
        if(AppPrefs.isBackground(this)){
            Intent intent = new Intent(this, PlayerService.class);
            stopService(intent);
        }

        if (wasPaused && vasPlayer != null && !streamLimitReached) {
            // Only restart when not streaming through Chromecast and not limited
            if (isPreview) {
                castHelper.verifyPlayAuthority(this, content, null);
            } else {
                lastStreamTime = System.currentTimeMillis();
                // Menus whose name contains "免費" get no inspection timer after a resume.
                if( !parentMenuName.contains("免費")){
                    scheduleStreamTimeout();
                }
                if (!isSessionConnected()) {
                    startPlayer(vasPlayer, streamUrl, 50);
                    vasPlayer.onResume();
                }

                if (!isSessionConnected() && streamInfo != null && streamInfo.type == 5 && content.liveContentType == 2) {
                    startPlayer(leftPlayer, streamInfo.streamingUrl2, 0);
                    startPlayer(centerPlayer, streamInfo.streamingUrl3, 0);
                    startPlayer(rightPlayer, streamInfo.streamingUrl4, 0);
                    leftPlayer.onResume();
                    leftPlayer.setVolume(0.0F);
                    centerPlayer.onResume();
                    centerPlayer.setVolume(0.0F);
                    rightPlayer.onResume();
                    rightPlayer.setVolume(0.0F);
                }
                // With a retry dialog still open, the streams just started are stopped again and
                // the dialog is notified through onNicknameConfirmed.
                if (streamErrorDialog != null) {
                    vasPlayer.onStop();
                    if (streamInfo != null && streamInfo.type == 5 && content.liveContentType == 2) {
                        leftPlayer.onStop();
                        centerPlayer.onStop();
                        rightPlayer.onStop();
                    }
                    streamErrorDialog.onNicknameConfirmed("確認");
                }
            }
        }
        wasPaused = false;
    }

    /**
     * Players are released whenever the screen is no longer visible. onResume starts them again.
     * Left with no deliberate exit, the stream goes on in PlayerService.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayers();
        if (keepPlaying) {
            startService(new Intent(this, PlayerService.class).setAction(PlayerService.PlayerActions.ACTION_START).putExtra("content", content));
        }
    }

    @Override
    public void onPlayerReady() {
        // Dismisses the snackbar that onCastMessage left open, if there is one.
        if (this.snackbar != null) {
            this.snackbar.dismiss();
        }
    }

    @Override
    public void onErrorRes(int resId) {
        onError(getResources().getString(resId));
    }

    @Override
    public void onPlayTimeRecorded(long startTime, long endTime, long playSeconds) {
        // A direct URL has no content to record the time under.
        if (content != null)
            new ViewTimeInsertRequest(this, getContentId(), content.menu.menuId, startTime, endTime, playSeconds);
    }

    /**
     * Starts playback only when every started stream is READY. Each READY marks the reporting slot
     * "Y"; once four entries are all "Y", the four players start together and retryCount returns
     * to 0. With a single entry, the first READY starts the main player and sets errorHandled, so
     * later READY events do nothing. IDLE re-prepares the main stream while retrying is on, and at
     * a count of 3 it shows the placeholder, pauses the player and tracks a stream error.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState, int multiPosition) {
        if (playbackState == Player.STATE_READY && vasPlayer != null && vasPlayer.getPlayer() != null) {
            // Removing and inserting at the same index replaces the entry, so multiPosition must
            // lie within the list, for example 0–3 for multi-angle. Example: [Y,N,Y,N] plus a
            // READY from position 3 gives [Y,N,Y,Y], which still waits for position 1.
            playerStatuses.remove(multiPosition);
            playerStatuses.add(multiPosition, "Y");
            boolean start = true;
            for (int i = 0; i < playerStatuses.size(); i++) {
                if (!playerStatuses.get(i).equals("Y")) {
                    start = false;
                    break;
                }
            }
            if (start && leftPlayer != null && leftPlayer.getPlayer() != null && playerStatuses.size() > 1) {
                if (!errorHandled) {
                    if (playerStatuses.size() > 1) {
                        leftPlayer.startPlayback();
                        centerPlayer.startPlayback();
                        rightPlayer.startPlayback();
                    }
                    vasPlayer.startPlayback();
                    vasPlayer.setPlayerLayoutShow(true);
                    retryCount = 0;
                }
            } else if (playerStatuses.size() == 1) {
                if (!errorHandled) {
                    errorHandled = true;
                    vasPlayer.startPlayback();
                    retryCount = 0;
                }
            }
        }else if (playbackState == Player.STATE_IDLE) {
            // With retryCount 0, each of the next three IDLE events re-prepares the stream. The
            // third one also raises the count to 3, so the placeholder appears in the same call.
            // At -1 nothing is retried.
            if (retryCount != -1 && retryCount < 3) {
                if (vasPlayer != null) {
                    vasPlayer.preparePlayer(streamUrl, isPreview);
                    vasPlayer.onResume();
                }
                retryCount++;
            }

            if (retryCount >= 3) {
                if (vasPlayer != null) {
                    vasPlayer.showPlaceholder();
                    vasPlayer.onPause();
                }
                if (content.liveContentType != 2) {
                    setControlsVisible(true);
                }

                AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.streamError,
                        content.name + " - " + ShowUtils.nowDateTime());
            }
        }
    }


    @Override
    public void onCastMessage(String message) {
        // Replaces any current snackbar with one that shows message until it is dismissed;
        // onPlayerReady dismisses it.
        onPlayerReady();
        snackbar = Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG);
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * The first three errors count up. While no error dialog is open they also restart the
     * streams. From the third error on, a single retry/cancel dialog is shown: cancel closes the
     * screen, and retry restarts all streams and resets the count.
     */
    @Override
    public void onError(String message) {
        if (this.retryCount >= 3) {
            if (this.vasPlayer != null) {
                this.vasPlayer.showPlaceholder();
            }
            if (content.liveContentType != 2) {
                setControlsVisible(true);
            }

            AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.streamError,
                    content.name + " - " + ShowUtils.nowDateTime());
            if (streamErrorDialog != null) {
                return;
            }

            streamErrorDialog = new MessageDialogBuilder(this) {

                @Override
                public void dismissDialog() {
                    super.dismissDialog();
                    keepPlaying = false;
                    finish();
                }

                @Override
                public void onConfirmed() {
                    super.onConfirmed();
                    // Retry restarts the main stream and, for multi-angle live, the three side
                    // streams from streamInfo.
                    if (streamUrl != null) {
                        if (vasPlayer != null) {
                            startPlayer(vasPlayer, streamUrl, 50);
                            vasPlayer.onResume();
                            if (content.liveContentType == 2) {
                                startPlayer(leftPlayer, streamInfo.streamingUrl2, 0);
                                startPlayer(centerPlayer, streamInfo.streamingUrl3, 0);
                                startPlayer(rightPlayer, streamInfo.streamingUrl4, 0);
                                leftPlayer.onResume();
                                centerPlayer.onResume();
                                rightPlayer.onResume();
                            }
                        }

                        PlayerActivity.this.retryCount = 0;
                    }

                    // Cleared on confirm so that a later error can open a new dialog; cancel
                    // finishes the screen instead.
                    streamErrorDialog = null;
                }
            };
            ShowUtils.setupMessageDialog(streamErrorDialog, getString(R.string.remaining_network_title), getString(R.string.remaining_retry),
                    R.string.retry, R.string.cancel);
            streamErrorDialog.setCancelable(false);
            streamErrorDialog.create().show();

        } else {
            if (vasPlayer != null) {
                if (streamErrorDialog == null) {
                    startPlayer(vasPlayer, streamUrl, 50);
                    vasPlayer.onResume();
                    if (content.liveContentType == 2) {
                        startPlayer(leftPlayer, streamInfo.streamingUrl2, 0);
                        startPlayer(centerPlayer, streamInfo.streamingUrl3, 0);
                        startPlayer(rightPlayer, streamInfo.streamingUrl4, 0);
                        leftPlayer.onResume();
                        centerPlayer.onResume();
                        rightPlayer.onResume();
                    }
                }
            }
            // Example: from retryCount 0, three errors raise it to 3 and the next error opens the
            // dialog. From -1 it takes four errors.
            this.retryCount++;
        }
    }

    /**
     * Tracks the Cast event for the content and hands the session to the main player.
     */
    @Override
    protected void onCastSessionStarted(CastSession session) {
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.chromeCast, content.name);
        if (vasPlayer != null) {
            vasPlayer.onCastConnected(session);
        }
    }

    @Override
    protected void onCastSessionEnded() {
        // Returns playback from the Cast device to the main player and dismisses any Cast
        // snackbar.
        if (vasPlayer != null) {
            vasPlayer.onCastDisconnected();
            onPlayerReady();
        }
    }

    /**
     * Builds a CHAT message that carries the text under both the content and message keys, and the
     * JSONException catch only logs. Expects chatClient to be set, which happens in initChat.
     */
    private void sendChatMessage(String text) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "CHAT");
            message.put("content", text);
            message.put("message", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatClient.send(message);
    }

    private void setListeners() {
        // Controls are wired only for content playback. With a direct URL (a non-empty streamUrl),
        // bindViews never creates the card adapter this code uses.
        if (streamUrl.length() <= 0) {
            deviceAddPlayer.setOnClickListener(clickListener);
            deviceAddClose.setOnClickListener(clickListener);

            closeButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            multiIcon.setOnClickListener(clickListener);
            serviceButton.setOnClickListener(clickListener);
            epgButton.setOnClickListener(clickListener);
            chatIcon.setOnClickListener(clickListener);
            sendButton.setOnClickListener(clickListener);
            chatEdit.setOnEditorActionListener((v, actionId, event) -> onChatEditorAction(v, actionId, event));
            findViewById(R.id.share_button).setOnClickListener(v -> {
                ((ShareRelativeLayout) findViewById(R.id.share_layout)).setContentObj(content);
                findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
            });
            vasPlayer.setEventListener(this);

            // Each player gets its slot index as both its ad position and its multi position,
            // matching the order of players.
            for (int i = 0; i < players.size(); i++) {
                setPlayerPosition(players.get(i), i);
            }
            LinearLayoutManager chatLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

            chatList.setLayoutManager(chatLayoutManager);
            epgView.setListener(() -> onEpgClosed());
            cardAdapter.setOnItemClickListener(new CardItemClickListener(PlayerActivity.this));
            cardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // When the last card becomes fully visible and paging is not finished (-1),
                    // the next page is requested. Example: with 300 cards loaded, position 299
                    // fully visible triggers a load at offset 300.
                    int cardIndex = cardItems.size() - 1;
                    if (cardIndex >= 0) {
                        int last = cardLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (last >= cardIndex && pageOffset != -1) {
                            loadMenuContent();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, the 5 s hide timer restarts; while scrolling, the
                    // controls stay visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleControlsHide(false, 5000);
                    } else {
                        setControlsVisible(true);
                    }
                }
            });
            introLayout.setOnTouchListener((v, event) -> onIntroTouch(v, event));
        }
    }

    /**
     * Removes the delayed stop task, turns off the background hand-off, releases the players and
     * drops them. The player fields are null afterwards.
     */
    private void cleanup() {
        if (hideHandler != null) {
            hideHandler.removeCallbacks(stopRunnable);
            hideHandler = null;
        }
        keepPlaying = false;
        releasePlayers();
        vasPlayer = null;
        leftPlayer = null;
        centerPlayer = null;
        rightPlayer = null;
    }

    /**
     * Stops each non-null player both locally and on Cast. The player objects are kept, so
     * startPlayer can prepare them again, as onResume does.
     */
    final void releasePlayers() {
        releasePlayer(vasPlayer);
        releasePlayer(leftPlayer);
        releasePlayer(centerPlayer);
        releasePlayer(rightPlayer);
    }

    private void releasePlayer(VasExoPlayer player) {
        if (player != null) {
            player.onStop();
            player.stopCastPlay();
        }
    }

    private void setPlayerPosition(VasExoPlayer player, int position) {
        player.setAdPlayerPosition(position);
        player.setMultiPosition(position);
    }

    /**
     * Besides the one player's view, it switches all side-view layouts and all four angle labels
     * together, so hiding any side player hides the whole multi-view frame.
     */
    private void setPlayerVisibility(int index, int visible) {
        players.get(index).getVideoView().setVisibility(visible);
        visionLayout2.setVisibility(visible);
        visionLayout3.setVisibility(visible);
        visionLayout4.setVisibility(visible);
        visionText1.setVisibility(visible);
        visionText2.setVisibility(visible);
        visionText3.setVisibility(visible);
        visionText4.setVisibility(visible);
    }

    /**
     * Cancels any pending hide timer first, then returns if the state already matches. Showing
     * fades in the top and channel layouts and schedules a 5 s hide. Hiding removes every visible
     * view in controlViews, including the guide and category panels.
     */
    final void setControlsVisible(boolean visible) {
        if (controlsTimer != null) {
            controlsTimer.cancel();
            controlsTimer = null;
        }
        if (visible == controlsVisible) {
            return;
        }
        controlsVisible = visible;
        if (visible) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            if (topLayout.getVisibility() == View.GONE) {
                topLayout.setVisibility(View.VISIBLE);
                topLayout.startAnimation(fadeIn);
            }
            if (channelLayout.getVisibility() == View.GONE) {
                channelLayout.setVisibility(View.VISIBLE);
                channelLayout.startAnimation(fadeIn);
            }
            scheduleControlsHide(false, 5000);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            for (View control : controlViews) {
                if (control.getVisibility() == View.VISIBLE) {
                    control.setVisibility(View.GONE);
                    control.startAnimation(fadeOut);
                    control.clearAnimation();
                }
            }
        }
    }

    /**
     * A delay of 0 applies the state at once. Otherwise a new Timer replaces any pending one and
     * applies the state after delay ms on the UI thread, because views must not be changed from
     * the Timer's own thread.
     */
    private void scheduleControlsHide(boolean visible, int delay) {
        if (delay == 0) {
            setControlsVisible(visible);
        } else {
            if (controlsTimer != null) {
                controlsTimer.cancel();
                controlsTimer = null;
            }
            controlsTimer = new Timer();
            controlsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> setControlsVisible(visible));
                }
            }, delay);
        }
    }

    private void setUiVisibilityListener() {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiChanged(visibility));
    }

    @SuppressWarnings("deprecation")
    private void hideSystemUi() {
        // Sticky immersive mode is available only from KitKat. Older versions get the same flags
        // without it, so the bars return on user interaction and the visibility listener hides
        // them again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

}
