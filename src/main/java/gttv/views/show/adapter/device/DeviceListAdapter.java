/*
 * Shows the member's logged-in devices. Each row has the device name, model, last login time, an
 * icon chosen from the model and platform text, a delete button and a rename control. Delete first
 * asks for confirmation, then sends a MemberDeviceDelete request whose success callback removes
 * the row through removeAt. Rename either goes to the RenameCallback set with setEditListener, or
 * edits the name inline and sends a ChangeDeviceNameRequest. The devices list belongs to the
 * caller and is changed in place, while addDeviceButton and emptyView are screen views that
 * removeAt shows or hides.
 */
package gttv.views.show.adapter.device;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.api.ChangeDeviceNameRequest;
import gttv.views.show.api.MemberDeviceDelete;
import gttv.views.show.service.object.DeviceLoginObj;
import gttv.views.show.setting.DeviceListActivity;
import gttv.views.show.setting.RenameCallback;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    /**
     * The only view type this adapter reports; onCreateViewHolder ignores viewType and always
     * inflates device_list_item.
     */
    private static final int VIEW_TYPE_DEVICE = 1;

    public static final String TAG = "c";

    /**
     * Null until setEditListener is called; while it stays null, every row edits its name inline.
     */
    private RenameCallback editListener = null;

    private Context context;
    private ImageButton addDeviceButton;

    /**
     * May be null, and removeAt checks for that before touching it.
     */
    private TextView emptyView;

    private ArrayList<DeviceLoginObj> devices;

    public DeviceListAdapter(Context context, ArrayList<DeviceLoginObj> items, ImageButton addDeviceButton, TextView emptyView) {
        this.context = context;
        this.devices = items;
        this.addDeviceButton = addDeviceButton;
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEVICE;
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        final DeviceLoginObj deviceLogin = devices.get(position);
        holder.nameView.setText(deviceLogin.name);
        holder.contentView.setText("裝置型號：" + deviceLogin.model);
        holder.loginTimeView.setText("上次登入：" + deviceLogin.loginDateTime);

        // The checks are case-sensitive substring tests run in order, so the first match wins. For
        // example, a platform string containing both "Phone" and "Tablet" gets the first drawable.
        // Text that matches nothing gets the fourth drawable. Both model and platform must be
        // non-null.
        String model = deviceLogin.model;
        String platform = deviceLogin.platform;
        if ((model.contains("Phone")) || (platform.contains("Phone"))) {
            holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, 2131230969));
        } else if ((model.contains("Pad")) || (platform.contains("Pad")) || (platform.contains("Tablet"))) {
            holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, 2131230970));
        } else if ((model.contains("TV")) || (platform.contains("TV"))) {
            holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, 2131230971));
        } else {
            holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, 2131230972));
        }

        // The cast requires the context to be an Activity; the screen width in pixels taken from
        // it sizes the cancel button.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        // Inside DeviceListActivity the button spans the width less 20dp; anywhere else it spans
        // half the width less 35dp. For example, on a 1080px screen where 20dp is 60px and 35dp is
        // 105px, that gives 1020px or 435px.
        if (context instanceof DeviceListActivity)
            holder.cancelButton.getLayoutParams().width = width - ShowUtils.dpToPx(context, 20);
        else
            holder.cancelButton.getLayoutParams().width = (width / 2) - ShowUtils.dpToPx(context, 35);

        // The position is captured at bind time, but deleting looks the device up by identity when
        // the response arrives, so a stale position does no harm there.
        holder.cancelButton.setOnClickListener(view -> confirmDelete(position, deviceLogin, view));

        holder.editLayout.setOnClickListener(view -> toggleEditMode(holder, deviceLogin, view));

    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false));
    }


    class DeviceViewHolder extends RecyclerView.ViewHolder {
        LinearLayout editLayout;
        TextView nameView;
        EditText nameEdit;
        TextView contentView;
        TextView loginTimeView;
        ImageView deviceIcon;
        Button cancelButton;
        TextView editLabel;

        DeviceViewHolder(View itemView) {
            super(itemView);

            editLayout = itemView.findViewById(R.id.button_layout_edit);
            nameEdit = itemView.findViewById(R.id.device_edit);
            nameView = itemView.findViewById(R.id.program_name_view);
            editLabel = itemView.findViewById(R.id.tv_edit);
            contentView = itemView.findViewById(R.id.content_view_device);
            loginTimeView = itemView.findViewById(R.id.tv_logintime_device);
            deviceIcon = itemView.findViewById(R.id.image_view);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
        }
    }

    /**
     * The row is removed only when the response's carryOnToDelete is false or absent, since
     * optBoolean returns false for a missing key. Its place is looked up when the answer arrives,
     * as an earlier answer may have removed another row. On failure the list is left unchanged.
     */
    private void deleteDevice(final DeviceLoginObj device, String id) {
        new MemberDeviceDelete(context, id) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                boolean carryOnToDelete = jsonObject.optBoolean("carryOnToDelete");
                if (!carryOnToDelete && devices.contains(device)) {
                    removeAt(devices.indexOf(device));
                }
            }

            @Override
            protected void onFailure(int statusCode, String errorString) {

            }
        };
    }

    /**
     * The label only changes when the response's status field is the string "200". Otherwise, and
     * on failure, the old name stays, even though the edit box has already closed.
     */
    private void renameDevice(String id, final String name, final TextView nameView) {
        new ChangeDeviceNameRequest(context, id, name) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                String statusCode = jsonObject.optString("status");
                if (statusCode.equals("200")) {
                    nameView.setText(name);
                }
            }

            @Override
            protected void onFailure(int statusCode, String errorString) {

            }
        };
    }

    /**
     * The delete request is sent from the builder's onConfirmed callback. The dialog
     * cannot be dismissed with back or an outside tap.
     */
    private void confirmDelete(final int position, final DeviceLoginObj device, final View view) {
        MessageDialogBuilder builder = new MessageDialogBuilder(context) {
            @Override
            public void onConfirmed() {
                // The device's own id is the one sent in the delete request; no list position is
                // involved.
                deleteDevice(device, device.id);
            }
        };

        String title = context.getString(R.string.device_delete);
        String content = "您確定要取消" + device.model + "的使用權限?";
        ShowUtils.setupMessageDialog(builder, title, content, R.string.ok, R.string.cancel);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Setting this switches toggleEditMode for every row, including rows already bound, because
     * the field is read on each tap.
     */
    public void setEditListener(RenameCallback editListener) {
        this.editListener = editListener;
    }

    /**
     * With an editListener (DeviceListActivity and its rename panel) the tap goes to it. Otherwise
     * the first tap swaps the name label for an edit box filled with the current name, and the
     * second tap swaps back and sends the rename.
     */
    private void toggleEditMode(final DeviceViewHolder holder, final DeviceLoginObj device, final View view) {
        if (editListener != null) {
            editListener.onRename(holder.nameView, device.id);
        } else if (holder.nameEdit.getVisibility() == View.GONE) {
            holder.nameView.setVisibility(View.GONE);
            holder.nameEdit.setVisibility(View.VISIBLE);
            // Copies the text currently shown, which may be a name set by an earlier rename rather
            // than device.name.
            holder.nameEdit.setText(holder.nameView.getText());
            holder.editLabel.setText("確認更改");
            holder.nameEdit.requestFocus();
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameEdit.setVisibility(View.GONE);
            // The label is shown again before the server answers; renameDevice updates its text
            // only on success.
            renameDevice(device.id, holder.nameEdit.getText().toString(), holder.nameView);
            holder.editLabel.setText("編輯名稱");
        }
    }

    /**
     * position must be a valid index, or ArrayList throws IndexOutOfBoundsException. deleteDevice
     * passes the index found when its response arrives. Example: going from 2 devices to 1 shows
     * addDeviceButton, and removing the last one also reaches the emptyView branch.
     */
    public void removeAt(int position) {
        devices.remove(position);

        if (devices.size() < 2) {
            addDeviceButton.setVisibility(View.VISIBLE);
        }

        if (devices.size() == 0 && emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // The full notifyDataSetChanged after the removal rebinds every row, so the positions
        // captured by the delete listeners match the shortened list.
        notifyItemRemoved(position);
        notifyDataSetChanged();

        Toast.makeText(context, "此裝置已取消成功", Toast.LENGTH_SHORT).show();
    }

}
