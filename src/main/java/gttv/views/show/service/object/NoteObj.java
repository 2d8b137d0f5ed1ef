/*
 * Model for one note, parsed from a server JSON object whose redirection keys carry a "note"
 * prefix, or restored from a Parcel. The CREATOR reads fields back in the order writeToParcel
 * writes them.
 */
package gttv.views.show.service.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class NoteObj implements Parcelable
{
    public String type = "";
    public String name = "";
    public String description = "";
    public String imageUrl = "";
    public String linkUrl = "";
    public String createDateTime = "";

    public int sequence;									    // sequence
    public int redirectionContentId;							// redirection content id
    public int redirectionMenuId;                             	// redirection menu id
    public int redirectionPageType;                               // redirection page type
    public int redirectionMenuIdCopy;                           // copy of the redirection menu id

    public NoteObj()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is the Parcel format the CREATOR reads back; changing one side without the
        // other shifts every later field.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(createDateTime);
        dest.writeInt(sequence);
        dest.writeInt(redirectionContentId);
        dest.writeInt(redirectionMenuId);
        dest.writeInt(redirectionPageType);
        dest.writeInt(redirectionMenuIdCopy);
    }

    /**
     * A null jObj leaves every field at its default. Otherwise missing strings give "" and missing
     * redirection ints give 0.
     */
    public NoteObj(JSONObject jObj)
    {
        if (null == jObj)
            return;

        type = jObj.optString("type");
        name = jObj.optString("name");
        description = jObj.optString("description");
        imageUrl = jObj.optString("imageUrl");
        linkUrl = jObj.optString("linkUrl");
        createDateTime = jObj.optString("createDateTime");

        redirectionContentId = jObj.optInt("noteRedirectionContentId", 0);
        redirectionMenuId = jObj.optInt("noteRedirectionMenuId", 0);
        redirectionPageType = jObj.optInt("noteRedirectionPageType", 0);
        // Reads the same key as redirectionMenuId, so both start equal: "noteRedirectionMenuId":
        // 12 gives 12 and 12, and an absent key gives 0 and 0.
        redirectionMenuIdCopy = jObj.optInt("noteRedirectionMenuId", 0);
    }

    public static final Creator<NoteObj> CREATOR = new Creator<NoteObj>()
    {
        @Override
        public NoteObj createFromParcel(Parcel in)
        {
            // Reads in the write order; type is not in the Parcel and stays "".
            NoteObj noteObj = new NoteObj();
            noteObj.name = in.readString();
            noteObj.description = in.readString();
            noteObj.imageUrl = in.readString();
            noteObj.linkUrl = in.readString();
            noteObj.createDateTime = in.readString();
            noteObj.sequence = in.readInt();
            noteObj.redirectionContentId = in.readInt();
            noteObj.redirectionMenuId = in.readInt();
            noteObj.redirectionPageType = in.readInt();
            noteObj.redirectionMenuIdCopy = in.readInt();
            return noteObj;
        }

        @Override
        public NoteObj[] newArray(int size)
        {
            return new NoteObj[size];
        }
    };
}
