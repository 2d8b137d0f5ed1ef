/*
 * Lists the member's registered devices. The user can rename one in an inline edit panel, or
 * register the current device after confirming a dialog. onCreate binds the views and wires the
 * listeners, then loads the list through MemberDeviceList; a successful registration reloads it.
 * The devices list is shared with DeviceListAdapter, so it is refilled in place and the adapter
 * notified. The rename panel works on the label and id captured by the adapter's edit callback.
 */
package gttv.views.show.setting;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.BaseActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.device.DeviceListAdapter;
import gttv.views.show.api.ChangeDeviceNameRequest;
import gttv.views.show.api.MemberDeviceList;
import gttv.views.show.api.MemberDeviceRegister;
import gttv.views.show.service.object.DeviceLoginObj;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;
import gttv.views.show.view.loading.LVCircularSmile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity {
    public static final String TAG = DeviceListActivity.class.getSimpleName();

    /**
     * Static, so it belongs to the class rather than to one screen; each onCreate reassigns it
     * through initViews.
     */
    private static ImageButton addDeviceButton;

    private RelativeLayout editLayout;
    private EditText nameEditText;
    private TextView cancelButton, confirmButton;
    private ImageButton backButton;

    /**
     * Id of the device being renamed. It is set by the row edit callback and read when the confirm
     * button is pressed.
     */
    private String deviceId;

    private RecyclerView recyclerView;
    private DeviceListAdapter deviceAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<DeviceLoginObj> devices = new ArrayList<>();
    /**
     * Row label of the device being renamed; it is updated only after the server confirms the new
     * name.
     */
    private TextView nameText;
    private TextView deviceTitle;
    private LVCircularSmile loadingView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.edit_cancel:
                    editLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.edit_confirm:
                    // The panel hides at once, before the server answers. The label changes later,
                    // and only on success.
                    String name = nameEditText.getText().toString().trim();
                    renameDevice(deviceId, name);
                    editLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.img_addevice:
                    // The device model name is shown in the confirmation text, and addDevice runs
                    // only after the user confirms.
                    String modelName = Build.MODEL;

                    MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(DeviceListActivity.this) {
                        @Override
                        public void onConfirmed() {
                            addDevice();
                        }
                    };
                    ShowUtils.setupMessageDialog(messageDialogBuilder, getString(R.string.device_add), "您確定要新增" + modelName + "的使用權限", R.string.ok, R.string.cancel);
                    messageDialogBuilder.setCancelable(false);
                    messageDialogBuilder.create().show();
                    break;
                case R.id.back_button:
                    onBackPressed();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Shows the loading animation, then requests the device list. Both onSuccess and onFailure
     * stop the animation, and onSuccess refills the shared list.
     */
    private void loadDevices() {
        loadingView.start();

        new MemberDeviceList(this) {
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                loadingView.stopAnimation();
            }

            @Override
            protected void onSuccess(final JSONObject responseJSON) {
                int size;
                JSONArray deviceArr;
                DeviceLoginObj deviceObj;
                deviceArr = responseJSON.optJSONArray("allDevice");
                size = deviceArr.length();
                // Clearing first means a reload after addDevice replaces the rows instead of
                // appending duplicates. It must stay the same list instance the adapter holds.
                devices.clear();
                for (int i = 0; i < size; i++) {
                    deviceObj = new DeviceLoginObj(deviceArr.optJSONObject(i));
                    devices.add(deviceObj);
                }
                // Exactly two devices hides the add button: for example, a response with two
                // entries makes it invisible.
                if (devices.size() == 2) {
                    addDeviceButton.setVisibility(View.INVISIBLE);
                }
                // The title appears once at least one device is returned.
                if (devices.size() > 0) {
                    deviceTitle.setVisibility(View.VISIBLE);
                }

                recyclerView.setAdapter(deviceAdapter);
                deviceAdapter.notifyDataSetChanged();

                loadingView.stopAnimation();
            }
        };
    }

    /**
     * Sends the new name for the device. Only a response whose "status" string is "200" updates
     * the captured row label, and failures are ignored.
     */
    private void renameDevice(String deviceId, final String newName) {
        new ChangeDeviceNameRequest(this, deviceId, newName) {
            @Override
            protected void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            protected void onSuccess(final JSONObject responseJSON) {
                if (responseJSON.optString("status").equals("200")) {
                    responseJSON.optString("message");
                    nameText.setText(newName);

                }
            }
        };
    }

    private void initViews() {
        editLayout = findViewById(R.id.editname_bgrl);
        nameEditText = findViewById(R.id.et_editname);
        cancelButton = findViewById(R.id.edit_cancel);
        confirmButton = findViewById(R.id.edit_confirm);
        deviceTitle = findViewById(R.id.device_title);
        loadingView = findViewById(R.id.circular_smile);

        addDeviceButton = findViewById(R.id.img_addevice);
        backButton = findViewById(R.id.back_button);
        recyclerView = findViewById(R.id.recycler_view);

        MediaButtonStyles.tintImageGreen(this, false, backButton);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        // The adapter gets the same devices list plus the add button and title views.
        deviceAdapter = new DeviceListAdapter(this, devices, addDeviceButton, deviceTitle);
        // A row's edit button opens the rename panel for that device.
        deviceAdapter.setEditListener((label, id) -> {
            // The label and id stored here are what the confirm button later passes to
            // renameDevice.
            nameText = label;
            deviceId = id;
            nameEditText.setText(label.getText());
            editLayout.setVisibility(View.VISIBLE);
        });

    }

    /**
     * One shared listener dispatches by view id. initViews must run first, because these fields
     * are null until it does.
     */
    private void setListeners() {
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        addDeviceButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

    }

    /**
     * Registers the current device. When "isSuccess" is true, it shows a toast and reloads the
     * list. getBoolean throws JSONException if the key is missing or not a boolean; that case is
     * only printed.
     */
    private void addDevice() {
        new MemberDeviceRegister(this) {

            @Override
            protected void onSuccess(final JSONObject responseJSON, int statusCode, String errorMsg) {
                try {
                    Boolean isSuccess = responseJSON.getBoolean("isSuccess");
                    if (isSuccess) {
                        Toast.makeText(DeviceListActivity.this, "您的裝置已新增,將可開始頻道播放", Toast.LENGTH_SHORT).show();
                        loadDevices();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {

            }
        };
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fades in the screen below while this one slides out to the right.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout is set before views are looked up, listeners are wired to
        // the found views, and loading runs last because its callbacks touch loadingView,
        // recyclerView and the adapter.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_limits);
        initViews();
        setListeners();

        loadDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the loading animation when the screen leaves the foreground.
        if (loadingView != null) {
            loadingView.stopAnimation();
        }

    }
}
