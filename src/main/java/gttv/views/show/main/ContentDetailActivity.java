package gttv.views.show.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import gttv.views.show.R;
import gttv.views.show.service.object.ADLayoutDetailObj;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.ShowUtils;

import java.text.ParseException;

/**
 * The detail page of the item passed as "contentDetail": a live content (contentType 1, from
 * StreamingAdapter) or an ad (contentType 0, from AdPlayAdapter and ShowUtils.onAdLayoutClicked).
 * It shows the picture, title, start time (content only) and text; the button plays the content,
 * or for an ad the content it links to, under the ad's link button name.
 */
public class ContentDetailActivity extends AppCompatActivity {

    public static final String TAG = ContentDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);

        ImageView imageView = findViewById(R.id.detail_img);
        TextView titleView = findViewById(R.id.detail_title);
        TextView timeView = findViewById(R.id.detail_time);
        TextView contentView = findViewById(R.id.detail_content);
        Button playButton = findViewById(R.id.detail_button);
        findViewById(R.id.back_button).setOnClickListener(view -> onBackPressed());

        if (getIntent().getIntExtra("contentType", 1) == 1) {
            final ContentObj content = getIntent().getParcelableExtra("contentDetail");
            Glide.with(this).load(content.imageUrl).into(imageView);
            titleView.setText(content.name);
            timeView.setText(getString(R.string.detail_time, content.startDate));
            contentView.setText(content.description);
            playButton.setOnClickListener(view -> {
                // Disabled until playback has been decided, as in StreamingAdapter.
                view.setEnabled(false);
                try {
                    ShowUtils.playContent(this, content, view);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        } else {
            final ADLayoutDetailObj ad = getIntent().getParcelableExtra("contentDetail");
            Glide.with(this).load(ad.imageUrl).into(imageView);
            titleView.setText(ad.title);
            timeView.setVisibility(View.GONE);
            contentView.setText(ad.content);
            if (ad.linkButtonName.length() > 0) {
                playButton.setText(ad.linkButtonName);
            }
            playButton.setOnClickListener(view -> ShowUtils.playFirstContent(this, ad.redirectionMenuId, ad.redirectionContentId, ""));
        }
    }
}
