/*
 * Plays the card a viewer taps in the player's card list. While the activity shows favourites, it
 * first fetches the tapped content's details again and plays the first item returned; otherwise it
 * plays the tapped card as it is. To play, it stops the current players, hides the controls,
 * stores the content and index on the activity, and passes the content to the activity's authority
 * helper.
 */
package gttv.views.show.player;

import gttv.views.show.adapter.PlayerCardViewAdapter;
import gttv.views.show.api.ContentInfoRequest;
import gttv.views.show.service.object.ContentObj;

import org.json.JSONArray;
import org.json.JSONObject;

class CardItemClickListener implements PlayerCardViewAdapter.OnItemClickListener {

    final PlayerActivity activity;

    CardItemClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ContentObj content, int index) {
        if (activity.showingFavorites) {

            new ContentInfoRequest(activity, content.contentId) {
                @Override
                protected void onSuccess(JSONObject response) {
                    JSONArray contentListJson = response.optJSONArray("contentList");
                    // Only the first entry of contentList is used, and the index of the tapped
                    // card is kept as it was.
                    ContentObj item = new ContentObj(contentListJson.optJSONObject(0));
                    playContent(item, index);
                }
            };
        } else {
            playContent(content, index);
        }
    }

    void playContent(ContentObj content, int index) {
         activity.releasePlayers();
         activity.setControlsVisible(false);
         activity.content = content;
         activity.currentIndex = index;
         activity.castHelper.verifyPlayAuthority(activity, activity.content, null);
    }
}
