/*
 * Holds the three chatroom URLs, parsed from a JSON object or restored from a Parcel in the order
 * writeToParcel writes them.
 */
package gttv.views.show.service.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ContentChatObj implements Parcelable
{
    public String wsUrl; // WebSocket url
    public String subscribe; // subscribe url
    public String send; // send url
    public ContentChatObj()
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
        dest.writeString(wsUrl);
        dest.writeString(subscribe);
        dest.writeString(send);
    }

    /**
     * A null jObj leaves all three fields null, whereas missing keys give "". ContentObj passes
     * null here when contentChatroom is not a JSON object.
     */
    public ContentChatObj(JSONObject jObj)
    {
        if (null == jObj)
            return;
        wsUrl = jObj.optString("wsUrl", "");
        subscribe = jObj.optString("subscribe", "");
        send = jObj.optString("send", "");
    }

    public static final Creator<ContentChatObj> CREATOR = new Creator<ContentChatObj>()
    {
        @Override
        public ContentChatObj createFromParcel(Parcel in)
        {
            // Reads in the same order as writeToParcel: wsUrl, subscribe, send.
            ContentChatObj cobj = new ContentChatObj();
            cobj.wsUrl = in.readString();
            cobj.subscribe = in.readString();
            cobj.send = in.readString();
            return cobj;
        }

        @Override
        public ContentChatObj[] newArray(int size)
        {
            return new ContentChatObj[size];
        }
    };
}
