/*
 * Shows an animated GIF spinner, which every constructor loads into this image view with Glide;
 * show and hide only switch between VISIBLE and GONE.
 */
package gttv.views.show.view.loading;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import gttv.views.show.R;

public class LoadingView extends AppCompatImageView {


    public LoadingView(@NonNull Context context) {
        super(context);
        loadGif();
    }

    public void loadGif() {
        // Glide ties the load to the lifecycle of the view's host and replaces any earlier request
        // made into this view.
        Glide.with(this)
                .asGif()
                .load(R.drawable.loading001)
                .into(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadGif();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadGif();
    }
}
