/*
 * A panel that inflates its share layout into itself and routes the close, Facebook and LINE
 * buttons through one click listener. Both share paths build a link from the current contentObj's
 * parent menu id, menu id and content id, open the target app, then hide the panel. setContentObj
 * must therefore be called before either button is used. The context passed in is cast to
 * AppCompatActivity for the Facebook calls. When a Facebook login is started, the host has to pass
 * its activity results to onActivityResult so the login can complete.
 */
package gttv.views.show.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import gttv.views.show.R;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.ShowUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareRelativeLayout extends RelativeLayout {
    /**
     * Always this view; the close button and both share methods hide it.
     */
    private ShareRelativeLayout shareContainer;
    private ImageView closeButton;
    private LinearLayout fbShareLayout;
    private LinearLayout lineShareLayout;

    private ContentObj contentObj;
    private Context context;
    /**
     * Created only when a Facebook login is started; onActivityResult does nothing while it is
     * null.
     */
    private CallbackManager fbCallbackManager;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_share_close: {
                    // INVISIBLE hides the panel but keeps its place in the layout.
                    shareContainer.setVisibility(INVISIBLE);
                }
                break;
                case R.id.fb_share_layout: {
                    // Counts as logged in only when a token exists and has not expired.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                    boolean isFbInstalled = ShowUtils.isPackageInstalled(context, "com.facebook.katana");
                    // Installed and logged in shares at once; installed but logged out logs in
                    // first and shares from the handler; not installed shows a toast asking to
                    // install Facebook.
                    if (isFbInstalled && isLoggedIn) {
                        shareToFacebook();
                    } else if (isFbInstalled) {
                        fbCallbackManager = CallbackManager.Factory.create();
                        // The Handler is built on the thread running onClick, so handleMessage and
                        // the share run there too.
                        ShowUtils.loginWithFacebook(fbCallbackManager, (AppCompatActivity) context, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // 800 signals a successful Facebook login
                                if (msg.what == 800) {
                                    shareToFacebook();
                                }
                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        Toast.makeText(context, "請先安裝臉書", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.line_share_layout: {
                    // Same install check as for Facebook, but no login is needed for LINE.
                    if (ShowUtils.isPackageInstalled(context, "jp.naver.line.android")) {
                        shareToLine();
                    } else {
                        Toast.makeText(context, "請先安裝LINE", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    public ShareRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public ShareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(clickListener);
        fbShareLayout.setOnClickListener(clickListener);
        lineShareLayout.setOnClickListener(clickListener);
    }

    public void init(Context context) {
        this.shareContainer = this;

        // Inflating with this as root attaches the share_view children to this layout, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.share_view, this);

        closeButton = findViewById(R.id.img_share_close);
        fbShareLayout = findViewById(R.id.fb_share_layout);
        lineShareLayout = findViewById(R.id.line_share_layout);

        this.context = context;

        bindClickListeners();
    }

    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Forwarded only when a login has been started and the result carries data.
        if (this.fbCallbackManager != null && data != null)
            this.fbCallbackManager.onActivityResult(reqCode, resCode, data);
    }

    public void shareToFacebook() {
        // The quote combines a fixed phrase with the content name; the dialog is shown on the
        // activity cast from the context.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://share.nova-stream.example/content?parentMenuId=" + this.contentObj.menu.parentMenuId + "&menuId=" + this.contentObj.menu.menuId + "&contentId=" + this.contentObj.contentId))
                .setQuote("我正在觀看Nova Stream 的" + this.contentObj.name + "\n推薦給你")
                .build();

        ShareDialog.show((AppCompatActivity) context, content);

        shareContainer.setVisibility(INVISIBLE);
    }

    public void shareToLine() {
        try {
            Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("我正在觀看Nova Stream 的" + this.contentObj.name + "推薦給你" + "\nhttps://share.nova-stream.example/content?parentMenuId=" + this.contentObj.menu.parentMenuId + "&menuId=" + this.contentObj.menu.menuId + "&contentId=" + this.contentObj.contentId, "utf-8"));
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Runs after the attempt whether or not the intent was started.
        shareContainer.setVisibility(INVISIBLE);
    }

    public void setContentObj(ContentObj contentObj) {
        this.contentObj = contentObj;
    }
}
