/*
 * An AlertDialog.Builder with the app's dialog theme that lets callers pick one of several custom
 * bodies: a nickname field, an image with a message, booking details, or a reminder text with a
 * checkbox. Each setup method calls setView, so the last one called before building decides the
 * body. Button clicks go to hook methods that are empty here, such as onConfirmed,
 * onNicknameConfirmed and dismissDialog, so an override decides what a click does. The two show
 * methods display the built dialog only while the activity is not finishing and then recolour its
 * buttons. That recolouring must come after show, since getButton yields the dialog's buttons only
 * once it has been shown.
 */
package gttv.views.show.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import gttv.views.show.R;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.PaymentPlanObj;
import gttv.views.show.service.object.ProgramObj;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;

public class MessageDialogBuilder extends AlertDialog.Builder {
    public static final String TAG = MessageDialogBuilder.class.getSimpleName();

    /**
     * Non-null only after setupNicknameView; that is what switches the positive click to the
     * nickname path.
     */
    private EditText nicknameInput;
    /**
     * Set by setupImageMessageView; setImageLink attaches its click handler to this view, so it
     * must be called afterwards.
     */
    private ImageView messageImage;
    private CheckBox checkBox;
    /**
     * Cast to Activity by both show methods, so it must be an Activity.
     */
    private Context context;

    public MessageDialogBuilder(Context context) {
        super(context, R.style.GtDialogTheme);
        this.context = context;

        // Every dialog gets an OK button by default, wired through onPositiveClick.
        setPositiveButton(R.string.ok);
    }

    public CheckBox getCheckBox() {
        // Null until setupReminderView has run.
        return checkBox;
    }

    /**
     * Empty here; called by a positive click when no nickname field is set.
     */
    public void onConfirmed() {}

    /**
     * Empty here; called by both the negative and the neutral button.
     */
    public void dismissDialog() {}

    public void showDialog(AlertDialog dialog) {
        if(!((Activity)context).isFinishing()) {
            dialog.show();
            styleDialogButtons(dialog);
        }
    }

    public void setPositiveButton(int textResId) {
        // The dialog closes after the click as AlertDialog buttons do, even when onPositiveClick
        // only shows the empty-nickname toast.
        setPositiveButton(textResId, (dialog, which) -> onPositiveClick(dialog, which));
    }

    /**
     * With a nickname field, empty input only shows the hint toast, and any other text goes to
     * onNicknameConfirmed. Without the field, onConfirmed is called instead.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (nicknameInput != null) {
            if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
                Toast.makeText(context, R.string.enter_nickname_hint, Toast.LENGTH_SHORT).show();
            } else {
                onNicknameConfirmed(nicknameInput.getText().toString());
            }
        } else {
            onConfirmed();
        }
    }

    public void onNicknameConfirmed(String nickname) {}

    /**
     * Empty and not called within this class.
     */
    public void onBookingConfirmed(PaymentPlanObj paymentPlanObj, ContentObj channelObj) {}

    /**
     * Empty and not called within this class.
     */
    public void onDismissed() {}

    public void setCancelButton() {
        setNegativeButton(R.string.cancel);
    }

    public void setNeutralButton() {
        // The neutral button also shows the cancel text and, like the negative one, leads to
        // dismissDialog.
        setNeutralButton(R.string.cancel, (dialog, which) -> onNeutralClick(dialog, which));
    }

    public void setNegativeButton(int textResId) {
        setNegativeButton(textResId, (dialog, which) -> onNegativeClick(dialog, which));
    }

    private void onNeutralClick(final DialogInterface dialog, int which) {
        dismissDialog();
    }

    private void onNegativeClick(final DialogInterface dialog, int which) {
        dismissDialog();
    }

    public void setupNicknameView(Context context) {
        FrameLayout layout = new FrameLayout(context);

        nicknameInput = new EditText(context);
        nicknameInput.setHint(R.string.enter_nickname_hint);
        // Prefills the stored nickname so the user can keep it by pressing OK.
        nicknameInput.setText(Preferences.UserPrefs.getNickname(context));
        styleNicknameInput();

        layout.addView(nicknameInput);
        setView(layout);
    }

    public void setupImageMessageView(Context context, String url, String message) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        messageImage = new ImageView(context);

        // The image size comes from dimension resources, with a 12dp gap above it.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.message_image_width),
                context.getResources().getDimensionPixelSize(R.dimen.message_image_height)
        );
        imageLayoutParams.topMargin = ShowUtils.dpToPx(context, 12);
        messageImage.setLayoutParams(imageLayoutParams);
        messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Cache imaging
        Glide.with(context)
                .asBitmap()
                .dontAnimate()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.place_holder_top)
                .error(R.drawable.place_holder_top)
                .transform(new RoundedCorners(30))
                .into(messageImage);

        TextView messageView = new TextView(context);
        // 24dp of padding on each side and 6dp above, none below.
        messageView.setPadding(ShowUtils.dpToPx(context, 24), ShowUtils.dpToPx(context, 6), ShowUtils.dpToPx(context, 24), 0);
        messageView.setText(message);
        messageView.setTextColor(ContextCompat.getColor(context, R.color.messageTextColor));
        messageView.setTextSize(14);

        linearLayout.addView(messageImage);
        linearLayout.addView(messageView);
        setView(linearLayout);
    }

    private void openUrl(String url, View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public void setImageLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Since "https" contains "http", this check passes exactly when the URL contains
            // "https".
            if (url.contains("http") && url.contains("https")) {
                if (messageImage != null) {
                    // Nothing is attached when setupImageMessageView has not run yet, as the image
                    // view is then null.
                    messageImage.setOnClickListener(v -> openUrl(url, v));
                }
            }
        }
    }

    private void styleNicknameInput() {
        if (nicknameInput != null) {
            nicknameInput.setLayoutParams(buildMarginParams(context, 0, 0));
            nicknameInput.setSingleLine(true);
            InputFilter[] filters = new InputFilter[1];
            // Limits the nickname to 10 characters as the user types.
            filters[0] = new InputFilter.LengthFilter(10);
            nicknameInput.setFilters(filters);
            MediaButtonStyles.setCursorColor(nicknameInput, ContextCompat.getColor(context, R.color.textDarkGray));
            // From API 23 the view's own background tint is set; older versions tint the
            // background drawable through DrawableCompat instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nicknameInput.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.textDarkGray));
                nicknameInput.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
            } else {
                final ColorStateList tint = ContextCompat.getColorStateList(context, R.color.textDarkGray);
                final Drawable background = nicknameInput.getBackground();
                if (background != null) {
                    DrawableCompat.setTintList(background, tint);
                    DrawableCompat.setTintMode(background, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    private LinearLayout.LayoutParams buildMarginParams(Context context, float topMargin, float bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The side margins are 64 raw pixels, while top and bottom are converted from dp; with
        // both 0, as styleNicknameInput passes, only the sides have a margin.
        layoutParams.setMargins(64, ShowUtils.floatDpToPx(context, topMargin), 64, ShowUtils.floatDpToPx(context, bottomMargin));
        return layoutParams;
    }

    public void setupBookingView(Context context, ProgramObj programObj) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 22dp left, 9dp top, 16dp right, none below; setupReminderView uses the same padding.
        linearLayout.setPadding(ShowUtils.dpToPx(context, 22), ShowUtils.dpToPx(context, 9), ShowUtils.dpToPx(context, 16), 0);

        TextView channelName = new TextView(context);
        // Each row is a fixed label followed by one programObj field: channel name, program name,
        // the date formatted with its weekday from ref, and the start time.
        styleTextView(channelName, "頻道名稱 : " + programObj.contentName);

        TextView programName = new TextView(context);
        styleTextView(programName, "節目名稱 : " + programObj.name);

        TextView bookingDate = new TextView(context);
        styleTextView(bookingDate, "預約日期 : " + ShowUtils.formatDateWithWeekday(programObj.ref));

        TextView bookingTime = new TextView(context);
        styleTextView(bookingTime, "預約時間 : " + programObj.startTime);

        TextView checkTextView = new TextView(context);
        checkTextView.setTextSize(15);
        checkTextView.setTextColor(ContextCompat.getColor(context, R.color.messageTextColor));
        // A closing prompt in a larger 15sp text below the four detail rows.
        checkTextView.setText(R.string.booking_check_text);
        checkTextView.setPadding(0, ShowUtils.dpToPx(context, 6), 0, 0);

        linearLayout.addView(channelName);
        linearLayout.addView(programName);
        linearLayout.addView(bookingDate);
        linearLayout.addView(bookingTime);
        linearLayout.addView(checkTextView);
        setView(linearLayout);
    }

    private void styleTextView(TextView textView, String text) {
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorBookingText));
        textView.setText(text);
    }

    public void setupReminderView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(ShowUtils.dpToPx(context, 22), ShowUtils.dpToPx(context, 9), ShowUtils.dpToPx(context, 16), 0);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(R.string.set_5g_remind);

        checkBox = new CheckBox(context);
        // Labelled as not reminding again today; the caller reads its state through getCheckBox.
        checkBox.setText("今日不再提醒");

        linearLayout.addView(messageTextView);
        linearLayout.addView(checkBox);
        setView(linearLayout);
    }

    public void showStyledDialog(AlertDialog dialog) {
        if(!((Activity)context).isFinishing()) {
            dialog.show();
            // Unlike showDialog, only the negative button is recoloured, and in gray.
            styleNegativeButton(dialog);
        }
    }

    private void styleDialogButtons(AlertDialog dialog) {
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Negative is orange and neutral gray here.
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.colorOrangePrimary));

        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setTextColor(ContextCompat.getColor(context, R.color.textDarkGray));
    }

    private void styleNegativeButton(AlertDialog dialog) {
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.textDarkGray));
    }
}
