package gttv.views.show.adapter.content;

import android.content.Context;

import gttv.views.show.R;
import gttv.views.show.service.object.ContentObj;

import java.util.ArrayList;

/**
 * VOD posters: the channel tiles of SearchLiveContentAdapter in the poster layout.
 */
public class VodContentAdapter extends SearchLiveContentAdapter {

    public VodContentAdapter(Context context, ArrayList<ContentObj> contents, boolean fixedWidth) {
        super(context, contents, fixedWidth, R.layout.vod_content_item);
    }
}
