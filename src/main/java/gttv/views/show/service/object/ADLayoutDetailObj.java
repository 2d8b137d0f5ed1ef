/*
 * Model for one advertisement layout entry, filled either from a server JSON object with
 * "ad"-prefixed keys or from a Parcel written by writeToParcel. The JSON constructor also builds
 * the list of TagObj entries. The Parcel path restores the ten title, URL and redirection fields,
 * read back in the same order they are written.
 */
package gttv.views.show.service.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADLayoutDetailObj implements Parcelable
{
    public String title = "";											// title of this AD layout
    public String content = "";											// content of this AD layout
    public String imageUrl = "";										// displayed image
    public String streamUrl = "";										// streaming url
    public String linkButtonName = "";									// name for link button
    public int redirectionPageType = -1;								// redirection page type
    public String redirectionUrl = "";									// redirection url
    public int redirectionMenuId = -1;									// redirection menu id
    public int redirectionContentId = -1;								// redirection content id
    public int redirectionStreamingId = -1;								// redirection streaming id
    public ArrayList<TagObj> tags;                                      // tags

    /**
     * A null jObj leaves every field at its declared default and tags null. Otherwise missing keys
     * read as "" or 0, so an absent adRedirectionMenuId yields 0, not the -1 default.
     */
    public ADLayoutDetailObj(JSONObject jObj)
    {
        if (null == jObj)
            return;

        if (null == tags)
            tags = new ArrayList<>();

        title = jObj.optString("adTitle");
        content = jObj.optString("adContent");
        imageUrl = jObj.optString("adImageUrl");
        streamUrl = jObj.optString("adStreamUrl");
        linkButtonName = jObj.optString("adLinkButtonName");
        redirectionPageType = jObj.optInt("adRedirectionPageType");
        redirectionUrl = jObj.optString("adRedirectionUrl");
        redirectionMenuId = jObj.optInt("adRedirectionMenuId");
        redirectionContentId = jObj.optInt("adRedirectionContentId");
        redirectionStreamingId = jObj.optInt("adRedirectionStreamingId");

        // isNull is true for an absent key or JSON null, either of which leaves tags empty. A
        // non-array value throws before clear runs, and a non-object element stops the loop,
        // keeping the tags already added.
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
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order here is the wire format: the Parcel constructor must read the same types in the
     * same order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(streamUrl);
        dest.writeString(linkButtonName);
        dest.writeInt(redirectionPageType);
        dest.writeString(redirectionUrl);
        dest.writeInt(redirectionMenuId);
        dest.writeInt(redirectionContentId);
        dest.writeInt(redirectionStreamingId);
    }

    protected ADLayoutDetailObj(Parcel in)
    {
        title = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        streamUrl = in.readString();
        linkButtonName = in.readString();
        redirectionPageType = in.readInt();
        redirectionUrl = in.readString();
        redirectionMenuId = in.readInt();
        redirectionContentId = in.readInt();
        redirectionStreamingId = in.readInt();
    }

    /**
     * Android rebuilds instances through this static CREATOR; newArray lets it allocate typed
     * arrays.
     */
    public static final Creator<ADLayoutDetailObj> CREATOR = new Creator<ADLayoutDetailObj>()
    {
        @Override
        public ADLayoutDetailObj createFromParcel(Parcel in)
        {
            return new ADLayoutDetailObj(in);
        }

        @Override
        public ADLayoutDetailObj[] newArray(int size)
        {
            return new ADLayoutDetailObj[size];
        }
    };
}
