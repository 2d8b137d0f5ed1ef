/*
 * A button for one bottom navigation slot, with its icon drawn above the label and text and icon
 * colors switched between a selected and an unselected look.
 */
package gttv.views.show.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import gttv.views.show.R;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.ShowUtils;

public class MenuItemButton extends AppCompatButton {

    /**
     * Kept for the color lookups in setTintStyle; when NavigationMenuView creates the button, this
     * is a themed wrapper context.
     */
    private Context context;

    public MenuItemButton(Context context) {
        super(context);
        init(context);
    }

    public MenuItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // A zero width with weight 1 gives every button an equal share of a horizontal
        // LinearLayout row; the height comes from a dimension resource.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.navigation_menu_height), 1);
        setLayoutParams(layoutParams);

        setPadding(0, ShowUtils.dpToPx(this.context,8), 0, 0);
        setCompoundDrawablePadding(ShowUtils.dpToPx(this.context, 0));

        // Reads the theme's borderless selectable background; if the theme lacks it, the id falls
        // back to 0, which clears the background.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        int attributeResourceId = typedArray.getResourceId(0, 0);
        setBackgroundResource(attributeResourceId);
        if (typedArray != null){
            typedArray.recycle();
        }
        setTextSize(10);


    }

    /**
     * Unselected text takes a color state list and selected text a single color; the same flag
     * also drives the tint of the compound drawable.
     */
    public void setTintStyle(boolean selected) {

        if(!selected){
            setTextColor(ContextCompat.getColorStateList(context,R.color.green_button_default_color));
        }else {
            setTextColor(ContextCompat.getColor(context,R.color.appGtPhoneLogin));
        }
        MediaButtonStyles.tintCompoundDrawable(context, selected , this , 1);
    }
}
