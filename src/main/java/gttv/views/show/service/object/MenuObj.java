/*
 * Model for one menu entry, built from a server JSON object, filled field by field by ContentObj,
 * or restored from a Parcel. writeToParcel and the CREATOR share one field order. isEnabled and
 * isSelected turn the int flags into booleans.
 */
package gttv.views.show.service.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MenuObj implements Parcelable
{
    public int parentMenuId = -1;			// parent menu id
    public String parentMenuName = "";		// parent menu name
    public int menuId = -1;					// menu id
    public int type = -1;					// menu type
    public int layout = -1;					// menu layout
    public String menuName = "";			// menu name
    public String menuDescription = "";		// menu description
    public String imageUrl = "";			// menu image url
    public int enabledFlag = 0;				// whether this menu is enabled or not
    public String startSellTime;		// start sell time
    public String endSellTime;
    public int selected = 0;				// whether this menu is the selected one in a list

    public MenuObj()
    {

    }

    public boolean isEnabled()
    {
        // Only 1 counts; any other value, including the default 0, reads as false.
        return 1 == enabledFlag;
    }

    public boolean isSelected()
    {
        return 1 == selected;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is the format the CREATOR reads, so both must change together.
        dest.writeInt(menuId);
        dest.writeInt(type);
        dest.writeString(menuName);
        dest.writeString(menuDescription);
        dest.writeString(imageUrl);
        dest.writeString(startSellTime);
        dest.writeString(endSellTime);
        dest.writeInt(parentMenuId);
        dest.writeString(parentMenuName);
        dest.writeInt(enabledFlag);
    }

    /**
     * Reads "name" and "description", not "menuName". Missing ints become 0 instead of -1, and
     * missing sell times become "" rather than the null default. parentMenuId and parentMenuName
     * are not read and keep their defaults.
     */
    public MenuObj(JSONObject jObj)
    {
        if (null == jObj)
            return;

        menuId = jObj.optInt("menuId");
        type = jObj.optInt("type");
        layout = jObj.optInt("layout");
        menuName = jObj.optString("name");
        menuDescription = jObj.optString("description");
        imageUrl = jObj.optString("imageUrl");
        startSellTime = jObj.optString("startSellTime");
        endSellTime = jObj.optString("endSellTime");
    }

    public static final Creator<MenuObj> CREATOR = new Creator<MenuObj>()
    {
        @Override
        public MenuObj createFromParcel(Parcel in)
        {
            // Fields are read in the order writeToParcel writes them; the rest keep their declared
            // defaults.
            MenuObj menu = new MenuObj();
            menu.menuId = in.readInt();
            menu.type = in.readInt();
            menu.menuName = in.readString();
            menu.menuDescription = in.readString();
            menu.imageUrl = in.readString();
            menu.startSellTime = in.readString();
            menu.endSellTime = in.readString();
            menu.parentMenuId = in.readInt();
            menu.parentMenuName = in.readString();
            menu.enabledFlag = in.readInt();
            return menu;
        }

        @Override
        public MenuObj[] newArray(int size)
        {
            return new MenuObj[size];
        }
    };
}
