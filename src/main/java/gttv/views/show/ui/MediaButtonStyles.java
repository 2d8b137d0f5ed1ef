/*
 * Static helpers that tint or swap the icons of buttons and image buttons. Most tint methods share
 * one pattern. On API 23 and later they set a tint list and SRC_ATOP mode on the view, so the view
 * keeps its own drawable. On older versions they wrap the current drawable with DrawableCompat,
 * set its tint list, put the wrapped drawable back and request layout. tintImageButton holds that
 * pattern for the EPG and booking icons, and several methods choose a color resource from a
 * selected flag. The class keeps no state.
 */
package gttv.views.show.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.appcompat.view.ContextThemeWrapper;

import gttv.views.show.R;
import gttv.views.show.util.ShowUtils;

import java.lang.reflect.Field;

public class MediaButtonStyles
{
    public static final String TAG = "a";

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    /**
     * Finds the drawable that the MediaRouter library's route button shows when an external route
     * is enabled. It reads the MediaRouteButton styleable through a wrapper themed with
     * Theme_MediaRouter and the mediaRouteButtonStyle attribute.
     */
    public static Drawable getMediaRouteIcon(Context context)
    {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_MediaRouter);
        TypedArray typedArray = wrapper.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable drawable = typedArray.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        if(typedArray != null)
        {
            // The drawable is read before recycling, so returning it afterwards does not depend on
            // the TypedArray.
            typedArray.recycle();
        }

        return drawable;
    }

    /**
     * Wrapping lets the tint apply on platform versions without native drawable tinting, and a
     * null list clears the tint. Callers must install the returned drawable, because the tint is
     * set on the wrapper.
     */
    private static Drawable tintDrawable(Drawable dr, ColorStateList colors)
    {
        dr = DrawableCompat.wrap(dr);
        DrawableCompat.setTintList(dr, colors);
        return dr;
    }

    /**
     * On API 23 and later all of the button's compound drawables are tinted, transparent when
     * selected and default green otherwise, and position is ignored. Below 23 only the drawable at
     * position is tinted, or left untinted when selected, and then put back.
     */
    public static void tintCompoundDrawable(Context context, boolean selected, Button button, int position)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, selected ? android.R.color.transparent : R.color.green_button_default_color);
            button.setCompoundDrawableTintList(colorStateList);
            button.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.green_button_default_color);
            Drawable drawable = button.getCompoundDrawables()[position];
            if(drawable != null)
            {
                // Position 1 is the top slot and is put back on top; any other position is put
                // back in the left slot. Either way setCompoundDrawablesWithIntrinsicBounds clears
                // the other three slots.
                if(position == 1)
                {
                    drawable = tintDrawable(drawable, selected ? null : colorStateList);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
                else
                {
                    drawable = tintDrawable(drawable, selected ? null : colorStateList);
                    button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                button.requestLayout();
            }
        }
    }

    public static void tintBackground(Context context, boolean selected, View view)
    {
        // Below API 23 the background is left unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int resId = selected ? R.color.green_button_selected_color : R.color.transparent_button_default_color;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, resId);
            view.setBackgroundTintList(colorStateList);
            view.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void tintImage(Context context, ImageButton imageButton)
    {
        // The two branches use different colors: the player button color on API 23 and later, and
        // the default green below it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.player_button_color);
            imageButton.setImageTintList(colorStateList);
            imageButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.green_button_default_color);
            Drawable drawable = imageButton.getDrawable();
            if(drawable != null)
            {
                drawable = tintDrawable(drawable, colorStateList);
                imageButton.setImageDrawable(drawable);
                imageButton.requestLayout();
            }
        }
    }

    // Recolors the text cursor through TextView's hidden fields via reflection
    public static void setCursorColor(EditText editText, @ColorInt int color)
    {
        try
        {
            // The cursor resource id is read first, so the platform's own cursor drawable is the
            // one that gets recolored.
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            // SRC_IN keeps the drawable's shape and fills its pixels with the given color.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The editor field holds an array of cursor drawables, and both slots get the same
            // recolored instance.
            Drawable[] drawables = {drawable, drawable};

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            fCursorDrawable.set(editor, drawables);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Selected tints the image the default green and unselected makes it transparent, the reverse
     * of tintImageButton's mapping.
     */
    public static void tintImageSelected(Context context, boolean selected, ImageButton imageButton)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            imageButton.setSelected(true);
            int resId = selected ? R.color.green_button_default_color : R.color.transparent;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, resId);
            imageButton.setImageTintList(colorStateList);
            imageButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            imageButton.setSelected(false);
            int resId = selected ? R.color.green_button_default_color : R.color.transparent;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, resId);
            Drawable drawable = imageButton.getDrawable();
            if(drawable != null)
            {
                drawable = tintDrawable(drawable, colorStateList);
                imageButton.setImageDrawable(drawable);
                imageButton.requestLayout();
            }
        }
    }

    /**
     * Shared by setEpgButtonIcon and setBookingButtonTint. Unselected icons take defaultResId;
     * selected ones are made transparent on API 23 and later, or left untinted below it.
     */
    private static void tintImageButton(Context context, boolean selected, ImageButton imageButton, int defaultResId)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int resId = selected ? android.R.color.transparent : defaultResId;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, resId);
            imageButton.setImageTintList(colorStateList);
            imageButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, defaultResId);
            Drawable drawable = imageButton.getDrawable();
            if(drawable != null)
            {
                drawable = tintDrawable(drawable, (selected ? null : colorStateList));
                imageButton.setImageDrawable(drawable);
                imageButton.requestLayout();
            }
        }
    }

    public static void tintImageGreen(Context context, boolean selected, ImageButton imageButton)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Unselected uses the default green and selected uses the selected green; both
            // branches map the flag the same way.
            int colorId = !selected ? R.color.green_button_default_color : R.color.green_button_selected_color;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorId);
            imageButton.setImageTintList(colorStateList);
            imageButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            int colorId = !selected ? R.color.green_button_default_color : R.color.green_button_selected_color;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorId);
            Drawable drawable = imageButton.getDrawable();
            if(drawable != null)
            {
                drawable = tintDrawable(drawable, colorStateList);
                imageButton.setImageDrawable(drawable);
                imageButton.requestLayout();
            }
        }
    }

    public static void setEpgButtonIcon(Context context, boolean selected, ImageButton imageButton)
    {
        // The icon is swapped first so the tint below applies to the new image; the tint goes
        // through tintImageButton with the EPG green as default.
        imageButton.setImageResource(selected ? 2131231027 : 2131231026);
        tintImageButton(context, selected, imageButton, R.color.epg_green_button_default_color);
    }

    public static void setDefaultIcon(ImageButton imageButton)
    {
        if(ShowUtils.isLoggedIn())
        {
            imageButton.setImageResource(2131231302);
        }
        else
        {
            imageButton.setImageResource(2131231302);
        }
    }

    /**
     * Checks title keywords in a fixed order and the first match wins, so a title matching several
     * groups gets the earliest group's icon. Only the English word is matched case-insensitively,
     * through toLowerCase; the other keywords are compared exactly. A title with no match falls
     * back to the same icon as the second group. The chosen icon goes in the left slot and clears
     * the others, and a null title throws.
     */
    public static void setGenreIcon(Context context, Button button, String title)
    {
        if(title.contains("新聞") || title.toLowerCase().contains("news"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231339), null, null, null);
        }
        else if(title.contains("電視") || title.contains("影劇") || title.contains("戲劇") || title.contains("電影"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231337), null, null, null);
        }
        else if(title.contains("兒童") || title.contains("動漫") || title.contains("動畫") || title.contains("漫畫"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231336), null, null, null);
        }
        else if(title.contains("娛樂") || title.contains("綜藝"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231335), null, null, null);
        }
        else if(title.contains("綜合"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231331), null, null, null);
        }
        else if(title.contains("運動"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231341), null, null, null);
        }
        else if(title.contains("音樂"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231338), null, null, null);
        }
        else if(title.contains("推薦"))
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231340), null, null, null);
        }
        else
        {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, 2131231337), null, null, null);
        }
    }

    /**
     * Booking icons use the shared tint with the booking default color.
     */
    public static void setBookingButtonTint(Context context, boolean selected, ImageButton imageButton)
    {
        tintImageButton(context, selected, imageButton, R.color.player_booking_button_default_color);
    }

    /**
     * Unselected images take the transparent-button default color and selected ones the selected
     * green, on every API level.
     */
    public static void tintImageTransparent(Context context, boolean selected, ImageButton imageButton)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int colorId = !selected ? R.color.transparent_button_default_color : R.color.green_button_selected_color;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorId);
            imageButton.setImageTintList(colorStateList);
            imageButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            int colorId = !selected ? R.color.transparent_button_default_color : R.color.green_button_selected_color;
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorId);
            Drawable drawable = imageButton.getDrawable();
            if(drawable != null)
            {
                drawable = tintDrawable(drawable, colorStateList);
                imageButton.setImageDrawable(drawable);
                imageButton.requestLayout();
            }
        }
    }
}
