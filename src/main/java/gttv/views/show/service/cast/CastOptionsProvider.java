/*
 * Supplies the Cast framework with its options. The receiver application id comes from a string
 * resource, and the media options point both the media notification and the expanded controller at
 * MainLogin. A nested ImagePicker chooses which of a media item's images the Cast UI shows for
 * each kind of request. No extra session providers are offered.
 */
package gttv.views.show.service.cast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import gttv.views.show.MainLogin;
import gttv.views.show.R;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context)
    {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(MainLogin.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(MainLogin.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null tells the framework there are no session providers beyond the Cast one.
        return null;
    }

    private static class ImagePickerImpl extends ImagePicker
    {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, @NonNull ImageHints hints) {

            // Missing metadata or an item without images yields null, so the Cast UI gets no image
            // for this request.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            }
            List<WebImage> images = mediaMetadata.getImages();
            // One image serves every hint. With two or more, the route controller dialog
            // background gets the first and every other image type gets the second. For example,
            // with images [a, b], a dialog-background hint returns a and any other hint returns b.
            if (images.size() == 1) {
                return images.get(0);
            } else {
                if (hints.getType() == IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }
        }
    }
}
