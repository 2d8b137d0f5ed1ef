/*
 * Lists chat messages, one row per MessageObj, with the sender and the text together in a single
 * TextView. The messages list is held by reference, so rows follow what the caller puts into it
 * once the adapter is notified.
 */
package gttv.views.show.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;
import gttv.views.show.service.object.MessageObj;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    public static final String TAG = "g";
    private final ArrayList<MessageObj> messages;

    public ChatAdapter(ArrayList<MessageObj> messages) {
        this.messages = messages;
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;

        public ChatViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content_view_chat);
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    public long getItemId(int position) {
        // The id comes from the message's hashCode, so two messages with the same hashCode share
        // an id. RecyclerView uses it only when stable ids are enabled.
        return this.messages.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final MessageObj message = this.messages.get(position);

        // A row reads as the sender, a space, a colon, a space, then the message text.
        holder.contentView.setText(message.sender + " : " + message.message);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext())
                                              .inflate(R.layout.chat_list_item, parent, false));
    }
}
