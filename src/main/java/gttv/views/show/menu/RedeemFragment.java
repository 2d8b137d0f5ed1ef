/*
 * Takes a code typed by the user, submits it with RedeemApplyRequest and, if that succeeds, asks
 * RedeemCheckBindingPlan whether the code is tied to a plan. Each outcome ends in a
 * non-cancellable dialog whose text travels in the message field. When the code is bound,
 * confirming that dialog starts a subscription through ShowUtils with details from the check
 * reply. Both requests read the code field, so it must still hold the code until the dialog clears
 * it.
 */
package gttv.views.show.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import gttv.views.show.R;
import gttv.views.show.api.RedeemApplyRequest;
import gttv.views.show.api.RedeemCheckBindingPlan;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;
import gttv.views.show.view.loading.LVCircularSmile;

import org.json.JSONObject;

public class RedeemFragment extends Fragment {

    private LVCircularSmile loadingView;
    private EditText codeEdit;
    private Button sendButton;
    /**
     * Dialog text carried between steps: the apply failure text, the apply success message, or the
     * binding reminder string.
     */
    private String message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_redeem, container, false);
        loadingView = view.findViewById(R.id.circular_smile);
        codeEdit = view.findViewById(R.id.redeem_edit);
        sendButton = view.findViewById(R.id.btn_send);
        codeEdit.requestFocus();
        setupListeners();
        return view;
    }

    private void onSendClicked(View btn) {
        loadingView.start();
        submitCode();
    }

    /**
     * Reads the code at send time. On success it goes on to checkRedeemBinding, which reads the
     * field again; the field still holds the code because only showResultDialog clears it.
     */
    private void submitCode() {
        new RedeemApplyRequest(getActivity(), codeEdit.getText().toString()) {
            @Override
            protected void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
                loadingView.stopAnimation();
                message = responseString;
                showResultDialog(false, null);
            }

            @Override
            protected void onSuccess(JSONObject resp, int statusCode, String message) {
                loadingView.stopAnimation();
                RedeemFragment.this.message = message;
                checkRedeemBinding();
            }
        };
    }

    /**
     * Both a failed check and a non-binding reply show the dialog with message still holding the
     * apply step's reply.
     */
    private void checkRedeemBinding() {
        new RedeemCheckBindingPlan(getActivity(), codeEdit.getText().toString()) {
            @Override
            protected void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
                Logger.logDebug(ShowUtils.TAG, "onError message : " + responseString);
                loadingView.stopAnimation();
                showResultDialog(false, null);
            }

            @Override
            protected void onSuccess(JSONObject resp, int statusCode, String message) {
                // optBoolean gives false when the key is missing, so a reply without the flag
                // leads to the plain dialog.
                Boolean isBindingPlan = resp.optBoolean("isBindingPlan");
                if (isBindingPlan) {
                    RedeemFragment.this.message = getString(R.string.redeem_bind_remind);
                    showResultDialog(isBindingPlan, resp);
                } else {
                    showResultDialog(false, null);
                }
            }
        };
    }

    private void setupListeners() {
        sendButton.setOnClickListener(btn -> onSendClicked(btn));
        // Returning true for D-pad right consumes that key, so focus cannot move rightward off the
        // button; other keys are passed on.
        sendButton.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /**
     * The dialog is non-cancellable, so only its confirm closes it. The code field is cleared as
     * soon as the dialog is shown. success and a non-null result go together; only the binding
     * path passes both.
     */
    private void showResultDialog(boolean success, JSONObject result) {
        MessageDialogBuilder builder = new MessageDialogBuilder(getActivity()) {
            @Override
            public void onConfirmed() {
                super.onConfirmed();
                // Confirming the binding reminder subscribes with the name, sid and page code
                // taken from the check reply, then clears the field again.
                if (success) {
                    loadingView.stopAnimation();
                    String name = result.optString("name");//商品名稱
                    String planId = result.optString("sid");
                    String pageCode = result.optString("gtRedirectBindingPageCpmpCode");

                    ShowUtils.subscribeMemberPlan(getActivity(), name, planId, pageCode);
                    codeEdit.setText("");
                }
            }
        };
        ShowUtils.setupMessageDialog(builder, "", message, R.string.ok, 0);
        builder.setCancelable(false);
        builder.create().show();
        codeEdit.setText("");
    }

}
