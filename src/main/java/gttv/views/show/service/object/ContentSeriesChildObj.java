/*
 * Pairs a series child's content and streaming IDs, parsed from JSON or restored from a Parcel in
 * the order writeToParcel writes them.
 */
package gttv.views.show.service.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ContentSeriesChildObj implements Parcelable
{
    public int childContentId = 0;         // content ID of the child
    public int childStreamingId = 0;       // streaming ID of the child

    /**
     * jObj must be non-null, since it is read without a check; missing keys give 0.
     */
    public ContentSeriesChildObj(JSONObject jObj)
    {
        childContentId = jObj.optInt("childContentId", 0);
        childStreamingId = jObj.optInt("childStreamingId", 0);
    }

    /**
     * Used by the CREATOR, which then fills both fields from the Parcel.
     */
    public ContentSeriesChildObj()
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
        dest.writeInt(childContentId);
        dest.writeInt(childStreamingId);
    }

    public static final Creator<ContentSeriesChildObj> CREATOR = new Creator<ContentSeriesChildObj>()
    {
        @Override
        public ContentSeriesChildObj createFromParcel(Parcel in)
        {
            ContentSeriesChildObj cobj = new ContentSeriesChildObj();
            cobj.childContentId = in.readInt();
            cobj.childStreamingId = in.readInt();
            return cobj;
        }

        @Override
        public ContentSeriesChildObj[] newArray(int size)
        {
            return new ContentSeriesChildObj[size];
        }
    };
}
