package gttv.views.show.player;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import f.c.u0.b_2;

import gttv.views.show.service.object.ContentObj;

import k.a.a.x;
import k.a.a.y;
import k.a.a.z.a_2;
import k.a.a.z.d_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes to content.chat.topic on a socket built in connect(), and sends a heartbeat 30 s
 * after the last send.
 */
public class ChatClient {
    private static final String TAG = "ChatKit";
    private Context context;
    private ContentObj content;
    private String username;
    private String token;

    private y socket;
    private MessageListener messageListener;

    private b_2 disposables;
    private Handler handler;
    private Runnable heartbeat;

    public ChatClient(Context context, ContentObj content, String username, String token) {
        this.context = context;
        this.content = content;
        this.username = username;
        this.token = token;

        // A Handler made with no Looper binds to the constructing thread's looper, so build this
        // on a thread that has one.
        handler = new Handler();
    }

    /**
     * Reset heartbeat timer while connected, call this to make sure client won't
     * send heartbeat if some messages have just been sent
     */
    private void resetHeartbeat() {
        if (handler != null && heartbeat != null) {
            // socket must already be set by connect(). Nothing is rescheduled unless socket.g()
            // returns true, so the heartbeat chain then stops until connect() runs again.
            if (socket.g()) {
                handler.removeCallbacks(heartbeat);
                handler.postDelayed(heartbeat, 30000);
            }
        }
    }

    public void keepAlive() {
        if (handler != null && heartbeat != null) {
            if (socket.g()) {
                handler.removeCallbacks(heartbeat);
                handler.postDelayed(heartbeat, 30000);
            }
        }
    }

    /**
     * Send back the message of the subscribed topic to the listener
     */
    private void dispatchMessage(d_2 topicMessage) {
        try {
            JSONObject message = new JSONObject(topicMessage.e());
            if (messageListener != null) {
                messageListener.onMessage(message);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * context must be an AppCompatActivity, or the cast throws; the listener always runs on the UI
     * thread.
     */
    private void onMessage(d_2 topicMessage) throws Exception {
        ((AppCompatActivity) context).runOnUiThread(() -> dispatchMessage(topicMessage));
    }

    /**
     * Resets the timer after sending, so heartbeats repeat every 30 s with no other traffic.
     */
    private void sendHeartbeat() {
        socket.H("", "")
                .H0();

        resetHeartbeat();
    }

    private void handleEvent(a_2 event) throws Exception {
        switch (event.d()) {
            case CLOSED:
                disposeSubscriptions();
                break;
            // Reconnects after 10 s through connect(), which builds a new socket and a new
            // subscription container.
            case ERROR:

                event.a();
                socket.c();
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                };

                Handler h = new Handler();
                h.postDelayed(task, 10000);
                break;
        }
    }

    /**
     * Always leaves an empty container, so subscribeEvents() can add to it.
     */
    private void disposeSubscriptions() {
        if (disposables != null) {
            disposables.l();
        }

        disposables = new b_2();
    }

    private void subscribeEvents() {
        f.c.u0.c_2 subscribe = socket.E().p6(f.c.e1.b_2.c()).p4(f.c.s0.d.a_2.c()).j6(event -> {
            handleEvent(event);
        });

        disposables.b(subscribe);
    }

    @a.a.a_2("CheckResult")
    public void connect() {
        socket = x.b(
                x.a_2.OKHTTP,
                content.chat.serverUrl + "/websocket?contentId=" + content.id +
                        "&username=" + username +
                        "&token=" + token);

        // Subscriptions are reset before subscribing, so events from the previous socket are no
        // longer handled.
        disposeSubscriptions();
        subscribeEvents();
        socket.a();
        socket.N(content.chat.topic).k6(this::onMessage,
                error -> {
                    String message = "Error on subscribe topic : " + error.getMessage();
                });
        // heartbeat must be assigned before resetHeartbeat(), which does nothing while it is null.
        heartbeat = () -> {
            sendHeartbeat();
        };

        resetHeartbeat();
    }

    /**
     * Call only after connect(); socket is null before that.
     */
    public boolean isConnected() {
        return socket.g();
    }

    /**
     * Needs connect() first; the send delays the next heartbeat by a full 30 s.
     */
    public void send(JSONObject message) {
        socket.H(content.chat.sendDestination, message.toString())
                .H0();

        //Put off heartbeat since last message send
        resetHeartbeat();
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface MessageListener {
        void onMessage(JSONObject message);
    }
}
