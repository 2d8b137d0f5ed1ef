package gttv.views.show.player;

import static gttv.views.show.player.ChatTest.ROOM;
import static gttv.views.show.player.ChatTest.chat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The chat after its connection drops: ChatClient connects again 10 s after the error. */
public class ChatReconnectTest extends AppTestBase {

    /** The send key of the chat's keyboard: it sends only while connected and keeps the text otherwise. */
    static BooleanSupplier sendKeyKeeps(PlayerActivity player, String text) {
        EditText edit = player.findViewById(R.id.chat_edit);
        return () -> {
            edit.setText(text);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            return edit.getText().toString().equals(text);
        };
    }

    @Test
    public void aMessageAfterADroppedConnectionArrivesOnceItReconnects() {
        ChatTest.signInWithLivePass();
        MainNewActivity main = ChatTest.liveTab();
        PlayerActivity a = ChatTest.openConcert(main, 1).get(), b = ChatTest.openConcert(main, 2).get();
        a.findViewById(R.id.chat_icon).performClick();
        b.findViewById(R.id.chat_icon).performClick();

        server.dropChatConnections();
        // What is sent before a player learns of the drop is lost; then the send key keeps the text
        waitFor(sendKeyKeeps(a, "還在嗎"));
        waitFor(sendKeyKeeps(b, "在"));
        assertTrue(server.chatSubscribers(ROOM).isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> server.chatSubscribers(ROOM).size() == 2);
        ((EditText) a.findViewById(R.id.chat_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> chat(b).size() == 1);
        assertEquals(Collections.singletonList("小明 : 還在嗎"), chat(b));

        b.findViewById(R.id.send_button).performClick();
        waitFor(() -> chat(a).size() == 2);
        assertEquals(Arrays.asList("小明 : 還在嗎", "小明 : 在"), chat(a));
    }
}
