/*
 * Model for one catalogue content item, built from a server JSON object or rebuilt from a Parcel,
 * carrying nested MenuObj, ContentChatObj, TagObj and ContentSeriesChildObj data. The JSON
 * constructor copies the flat fields, then builds the menu from one of two JSON shapes, followed
 * by the chatroom, the tag list and the series children. writeToParcel and the CREATOR share one
 * field order, with the menu, chatroom and series children stored as nested parcelables. The is*
 * helpers turn the int flags and the favourite string into booleans.
 */
package gttv.views.show.service.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentObj implements Parcelable
{
    /**
     * Values stored in the int flag fields. The is* helpers compare against FLAG_ON, so any value
     * other than 1 reads as false.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public int contentId;										    // content ID
    public int statusCode = 0;                                      // status code
    public int type;                                                // content type
    public String name = "";                                        // content name
    public String description = "";								    // content description
    public String favourite = "N";								    // content is favourite or not
    public String imageUrl = "";									// content image url
    public int streamingId = -1;									// video streaming ID
    public String tvImageUrl = "";								    // content TV image url
    public String needPassword = "";									// whether a password is needed
    public String contentNumber = "";                               // menu content number
    public int liveContentType = 0;                                 // live content type
    public String startDate = "";                                   // live streaming start date
    public String endDate = "";                                     // live streaming end date
    public int concertFlag = 0;                                     // whether this content is a concert
    public String authorizedPlatform = "";                          // authorized platforms
    public String englishName = "";                                 // content english name
    public String runtime = "";                                     // content duration
    public String director = "";                                    // content director
    public String actor = "";                                       // content actor
    public String actress = "";                                     // content actress
    public String releaseYear = "";                                 // content release year
    public String region = "";                                      // content region
    public String trailerStreamingUrl = "";                         // content trailerStreamingUrl
    public String filmRatingSystem = "";                            // content filmRatingSystem
    public String filmGenre = "";                                   // content filmGenre
    public long vodLastActiveTime = 0;                              // content vodLastActiveTime
    public boolean isChattingRoomOpen = false;                      // content is chatting room open
    public int seriesFlag = 0;                                      // whether this content is a series
    /**
     * Null after the no-argument constructor; the JSON constructor creates it for any non-null
     * jObj, empty when the key is absent.
     */
    public ArrayList<ContentSeriesChildObj> seriesChildren;         // series children content id
    public int visibleFlag = 1;                                     // this content is visible or not
    public int pinFlag = 0;                                         // this content is pinned or not
    public int sortOrder = -1;                                      // sort order in menu
    public ArrayList<TagObj> tags;                                  // tags
    public MenuObj menu;                                            // associated menu for this content
    public ContentChatObj chatroom;                                 // chatting room obj
    public int selected = 0;                                        // whether this content is the selected card
    public int hideCatalog = 0;                                     // whether its menu name is hidden in lists

    public ContentObj()
    {

    }

    public boolean isVisible()
    {
        return FLAG_ON == visibleFlag;
    }

    public boolean isSeries()
    {
        return FLAG_ON == seriesFlag;
    }

    public boolean isConcert()
    {
        return FLAG_ON == concertFlag;
    }

    public boolean isFavourite()
    {
        // A substring test, so "Y" or any value containing it counts, while "N" and the ""
        // returned for a missing key do not.
        return favourite.contains("Y");
    }

    public boolean isPinned()
    {
        return FLAG_ON == pinFlag;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This sequence is the wire format that the CREATOR reads back. Inserting, removing or
        // reordering a write needs the same change there, or every later field is misread; the
        // boolean is stored as one byte, 1 or 0.
        dest.writeInt(contentId);
        dest.writeInt(statusCode);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(favourite);
        dest.writeString(imageUrl);
        dest.writeInt(streamingId);
        dest.writeString(tvImageUrl);
        dest.writeInt(concertFlag);
        dest.writeString(contentNumber);
        dest.writeInt(liveContentType);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(authorizedPlatform);
        dest.writeString(englishName);
        dest.writeString(runtime);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(actress);
        dest.writeString(releaseYear);
        dest.writeString(region);
        dest.writeString(trailerStreamingUrl);
        dest.writeString(filmRatingSystem);
        dest.writeString(filmGenre);
        dest.writeLong(vodLastActiveTime);
        dest.writeByte((byte) (isChattingRoomOpen ? 1 : 0));
        // writeParcelable also writes a null marker, so a null menu or chatroom comes back as
        // null.
        dest.writeParcelable(menu, flags);
        dest.writeInt(seriesFlag);
        dest.writeInt(visibleFlag);
        dest.writeInt(pinFlag);
        dest.writeInt(sortOrder);
        dest.writeParcelable(chatroom, flags);
        // writeList writes each ContentSeriesChildObj as a parcelable; a null list comes back as
        // null.
        dest.writeList(seriesChildren);
    }

    /**
     * A null jObj leaves every field at its default, with tags, seriesChildren, menu and chatroom
     * null. For a non-null jObj, tags, seriesChildren and menu are always created, even when the
     * JSON lacks them.
     */
    public ContentObj(JSONObject jObj)
    {
        if (null == jObj)
            return;

        if (null == tags)
            tags = new ArrayList<>();

        if (null == seriesChildren)
            seriesChildren = new ArrayList<>();

        contentId = jObj.optInt("contentId");
        // optInt gives 0 for a missing streamingId, replacing the -1 default.
        streamingId = jObj.optInt("streamingId");
        type = jObj.optInt("type");
        name = jObj.optString("name");
        description = jObj.optString("description");
        imageUrl = jObj.optString("imageUrl");
        // optString returns the text "null" for a JSON null, so the isNull guard maps both absent
        // and null values to "".
        tvImageUrl = !jObj.isNull("tvImageUrl")
                ? jObj.optString("tvImageUrl") : "";
        needPassword = !jObj.isNull("needPassword")
                ? jObj.optString("needPassword") : "";
        favourite = jObj.optString("favourite");
        // The JSON boolean is stored as FLAG_ON or FLAG_OFF; a missing concert key gives FLAG_OFF.
        concertFlag = jObj.optBoolean("concert") ? FLAG_ON : FLAG_OFF;
        contentNumber = jObj.optString("contentNumber");
        liveContentType = jObj.optInt("liveContentType");
        startDate = jObj.optString("startDate");
        endDate = jObj.optString("endDate");
        authorizedPlatform = jObj.optString("authorizedPlatform");
        englishName = jObj.optString("englishName");
        runtime = jObj.optString("runtime");
        director = jObj.optString("director");
        actor = jObj.optString("actor");
        actress = jObj.optString("actress");
        releaseYear = jObj.optString("releaseYear");
        region = jObj.optString("region");
        trailerStreamingUrl = jObj.optString("trailerStreamingUrl");
        filmRatingSystem = jObj.optString("filmRatingSystem");
        filmGenre = jObj.optString("filmGenre");
        vodLastActiveTime = jObj.optLong("vodLastActiveTime");
        isChattingRoomOpen = jObj.optBoolean("isChattingRoomOpen", false);

        menu = new MenuObj();
        // Two JSON shapes are accepted. One is a nested menu object using the keys name,
        // description and layout; the other is flat menu fields on the content itself, named
        // menuName and menuDescription. parentMenuId is read from the content object in both
        // cases.
        if (jObj.optJSONObject("menu") != null)
        {
            menu.parentMenuId = jObj.optInt("parentMenuId");
            JSONObject menuJson = jObj.optJSONObject("menu");
            menu.menuId = menuJson.optInt("menuId");
            menu.menuName = menuJson.optString("name");
            menu.menuDescription = menuJson.optString("description");
            menu.layout = menuJson.optInt("layout");
        }
        else
        {
            menu.menuId = jObj.optInt("menuId");
            menu.menuName = jObj.optString("menuName");
            menu.parentMenuId = jObj.optInt("parentMenuId");
            menu.parentMenuName = jObj.optString("parentMenuName");
            menu.menuDescription = jObj.optString("menuDescription");

            // Sell times are copied only for concert content in the flat shape; otherwise they
            // stay null, which is MenuObj's default.
            if (!jObj.isNull("concert")
                    && jObj.optBoolean("concert"))
            {
                menu.startSellTime = jObj.optString("startSellTime");
                menu.endSellTime = jObj.optString("endSellTime");
            }
        }

        // If contentChatroom is present but is not an object, optJSONObject returns null and the
        // chatroom is created with all its fields null.
        if (!jObj.isNull("contentChatroom"))
        {
            chatroom = new ContentChatObj(jObj.optJSONObject("contentChatroom"));
        }

        // An absent or null value leaves tags empty. getJSONArray throws for a non-array value
        // before clear runs, and a non-object element throws mid-loop, keeping the tags added so
        // far. Either way the trace is printed and parsing continues.
        if (!jObj.isNull("tags"))
        {
            try
            {
                JSONArray array = jObj.getJSONArray("tags");
                tags.clear();
                for (int index = 0; index < array.length(); index++)
                {
                    tags.add(new TagObj(array.getJSONObject(index)));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (!jObj.isNull("contentSeriesChildContents"))
        {
            try
            {
                // Elements are read with optJSONObject, so the only JSONException here comes from
                // a non-array value.
                JSONArray array = jObj.getJSONArray("contentSeriesChildContents");
                seriesChildren.clear();
                for (int index = 0; index < array.length(); index++)
                {
                    seriesChildren.add(new ContentSeriesChildObj(array.optJSONObject(index)));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static final Creator<ContentObj> CREATOR = new Creator<ContentObj>()
    {
        @Override
        public ContentObj createFromParcel(Parcel in)
        {
            // Reads in exactly the order writeToParcel writes; fields it does not read keep the
            // defaults from the no-argument constructor.
            ContentObj cobj = new ContentObj();
            cobj.contentId = in.readInt();
            cobj.statusCode = in.readInt();
            cobj.type = in.readInt();
            cobj.name = in.readString();
            cobj.description = in.readString();
            cobj.favourite = in.readString();
            cobj.imageUrl = in.readString();
            cobj.streamingId = in.readInt();
            cobj.tvImageUrl = in.readString();
            cobj.concertFlag = in.readInt();
            cobj.contentNumber = in.readString();
            cobj.liveContentType = in.readInt();
            cobj.startDate = in.readString();
            cobj.endDate = in.readString();
            cobj.authorizedPlatform = in.readString();
            cobj.englishName = in.readString();
            cobj.runtime = in.readString();
            cobj.director = in.readString();
            cobj.actor = in.readString();
            cobj.actress = in.readString();
            cobj.releaseYear = in.readString();
            cobj.region = in.readString();
            cobj.trailerStreamingUrl = in.readString();
            cobj.filmRatingSystem = in.readString();
            cobj.filmGenre = in.readString();
            cobj.vodLastActiveTime = in.readLong();
            cobj.isChattingRoomOpen = in.readByte() != 0;
            // The class loaders let Parcel find MenuObj, ContentChatObj and ContentSeriesChildObj
            // when rebuilding the nested objects.
            cobj.menu = in.readParcelable(MenuObj.class.getClassLoader());
            cobj.seriesFlag = in.readInt();
            cobj.visibleFlag = in.readInt();
            cobj.pinFlag = in.readInt();
            cobj.sortOrder = in.readInt();
            cobj.chatroom = in.readParcelable(ContentChatObj.class.getClassLoader());
            cobj.seriesChildren = in.readArrayList(ContentSeriesChildObj.class.getClassLoader());
            return cobj;
        }

        @Override
        public ContentObj[] newArray(int size)
        {
            return new ContentObj[size];
        }
    };
}
