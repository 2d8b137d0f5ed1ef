/*
 * Decides whether a content item may be played or previewed, and then starts it.
 * verifyPlayAuthority and checkPreviewAuthority skip the server check for menus whose name
 * contains 免費. Otherwise, for a logged-in user, they construct an AuthorityPlayRequest whose
 * success leads on to checkPlayable or dispatchAuthority, and whose failure leads to
 * handleAuthError. checkPlayable compares the current time with the content's start and end dates
 * before dispatching. dispatchAuthority records an analytics event, then passes the content to the
 * callback if one is set, or plays it through ShowUtils.
 */
package gttv.views.show.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.api.AuthorityPlayRequest;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.view.dialog.MessageDialogBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ContentAuthority
{
    public interface AccessCallback
    {
        void onAuthorityResult(ContentObj content, boolean isPreview);
        void onCancel();
    }

    public static final String TAG = "e";
    /**
     * Static, so it is shared by all instances. verifyPlayAuthority sends its request only while
     * this is true. checkPreviewAuthority sets it to false, and both dispatchAuthority and
     * handleAuthError set it back to true.
     */
    private static boolean     authChecking = true;

    /**
     * Set by each public entry point; handleAuthError reads its menu ids in the 400 case.
     */
    private ContentObj currentContent;
    /**
     * When null, dispatchAuthority plays the content directly.
     */
    private AccessCallback callback;

    private void dispatchAuthority(Context context, ContentObj contentObj, boolean isPreview) {

        authChecking = true;

        if(isPreview) {
            AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.preview, contentObj.name);
        }
        else {
            AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.play, contentObj.name);
        }

        if(callback == null)
            ShowUtils.playContent(context, contentObj, isPreview);
        else
            callback.onAuthorityResult(contentObj, isPreview);
    }

    private void handleAuthError(Context context, int statusCode, String message) {
        // Status 400 opens SettingContentActivity on the current content's menu, with position -1
        // and a fixed title. Status 403 opens the login page. Any other status shows the server
        // message as a long toast. Every branch resets authChecking to true.
        if(statusCode == 400) {

            Bundle args = new Bundle();
            args.putInt("parentMenuId", currentContent.menu.parentMenuId);
            args.putInt("menuId", currentContent.menu.menuId);
            args.putInt("position", -1);
            args.putString("title", "優惠方案");

            Intent intent = new Intent();
            intent.putExtras(args);
            intent.setClass(context, SettingContentActivity.class);
            context.startActivity(intent);
            authChecking = true;
        }
        else {
            if (statusCode == 403)
            {
                ShowUtils.openLoginPage(context);
                authChecking = true;
            }
            else {
                authChecking = true;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }



    public void verifyPlayAuthority(final Context context, final ContentObj obj, final View view)
    {
        this.currentContent = obj;

        // Free menus skip the request. A logged-in user goes straight to checkPlayable, while a
        // logged-out user gets no playback from this call; only the view is re-enabled.
        if(obj.menu.menuName.contains("免費")) {

            if(view != null) view.setEnabled(true);

            if(ShowUtils.isLoggedIn()) {
                checkPlayable(context, obj, view);
            }

            return;
        }



        // For a non-free menu, a logged-out user gets nothing from this method, and the view is
        // left as it is.
        if(ShowUtils.isLoggedIn()) {

            // A play check made while a preview request from checkPreviewAuthority is still
            // pending is dropped here.
            if (!authChecking)  return;

            authChecking = true;

            // Both overrides re-enable the view before passing the result on.
            new AuthorityPlayRequest(context, obj.contentId, obj.streamingId, obj.menu.menuId)
            {
                @Override
                protected void onFailure(int statusCode, String message) {

                    Logger.logDebug(TAG, "authorityPlayStatus.onError (statusCode/message): " + statusCode + "/" + message);
                    if(view != null) view.setEnabled(true);

                    handleAuthError(context, statusCode, message);
                }

                @Override
                protected void onSuccess(JSONObject response) {
                    if(view != null) {
                        view.setEnabled(true);
                    }
                    checkPlayable(context, obj, view);
                }
            };
        }
    }



    public void checkPreviewAuthority(final Context context, final ContentObj obj)
    {
        Logger.logInfo(TAG, "checkAuthorityPreview " + obj.name);
        this.currentContent = obj;
        // Keeps verifyPlayAuthority from sending requests until this check dispatches or fails.
        authChecking = false;

        // Free menus and logged-out users both dispatch without a request. The logged-out case is
        // marked as a preview, while a free menu or a successful request dispatches as full play.
        if(obj.menu.menuName.contains("免費")) {
            dispatchAuthority(context, obj, false);
            return;
        }

        if (ShowUtils.isLoggedIn())
        {
            new AuthorityPlayRequest(context, obj.contentId, obj.streamingId, obj.menu.menuId) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    handleAuthError(context, statusCode, message);
                }

                @Override
                protected void onSuccess(JSONObject response) {
                    dispatchAuthority(context, obj, false);
                }
            };
        }
        else {
            dispatchAuthority(context, obj, true);
        }
    }



    public void checkPlayable(final Context context, final ContentObj content, final View view) {
        Logger.logInfo(TAG, "checkAuthorityPlay " + authChecking + ", " + content.name);

        // Type 5 content is tracked under the playFiveG event; all other types are tracked under
        // play.
        if(content.type == 5) {
            AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.playFiveG, content.name);
        }
        else {
            AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.play, content.name);
        }

        this.currentContent = content;

        Logger.logInfo(TAG, "checkIsLogin = " + ShowUtils.isLoggedIn());

        // An empty startDate dispatches at once. Otherwise both dates are parsed as yyyy-MM-dd
        // HH:mm:ss. Before the start a not-started dialog appears, at or after the end an ended
        // dialog appears, and only in between does playback dispatch. For example, start 10:00,
        // end 11:00 and now 10:30 dispatches.
        if(content.startDate.length() > 0) {

            Date startDate = null;
            Date endDate = null;
            Date curDate = null;

            try {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                startDate = f.parse(content.startDate);
                endDate = f.parse(content.endDate);

                curDate = Calendar.getInstance().getTime();

                if(curDate.getTime() < endDate.getTime()) {
                    if(curDate.getTime() < startDate.getTime()) {
                        MessageDialogBuilder builder = new MessageDialogBuilder(context)
                        {
                            @Override
                            public void onConfirmed() {
                                super.onConfirmed();
                            }
                        };

                        builder.setTitle("此節目尚未開播");
                        builder.setPositiveButton(R.string.ok);

                        builder.showStyledDialog(builder.create());

                        if(view != null) view.setEnabled(true);
                    }
                    else {
                        dispatchAuthority(context, content, false);
                    }
                }
                else {

                    MessageDialogBuilder builder = new MessageDialogBuilder(context);

                    builder.setTitle("本節目已播畢");
                    builder.setPositiveButton(R.string.ok);

                    builder.showStyledDialog(builder.create());

                    if(view != null) view.setEnabled(true);
                }

            } catch (ParseException e) {
                // An unparsable date only prints the stack trace: nothing is dispatched and the
                // view is not re-enabled.
                e.printStackTrace();
            }
        }
        else {
            dispatchAuthority(context, content, false);
        }
    }




    /**
     * When set, results go to this callback instead of starting default playback.
     */
    public void setCallback(AccessCallback callback) {
        this.callback = callback;
    }
}
