/*
 * Keeps a STOMP-over-WebSocket chat connection for one piece of content and passes each message
 * from the chatroom topic, parsed as JSON, to a MessageListener on the UI thread. connect() builds
 * the socket from the content's wsUrl plus contentId, username and token query parameters, hooks
 * lifecycle events, subscribes to the topic and starts a heartbeat that every send(), keepAlive()
 * or heartbeat pushes back 30 s. A lifecycle ERROR disconnects and calls connect() again after 10
 * s. connect() must run before isConnected() or send(), since they use socket without a null
 * check.
 */
package gttv.views.show.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import gttv.views.show.service.object.ContentObj;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes to content.chatroom.subscribe on a socket built in connect(), and sends a heartbeat 30 s
 * after the last send.
 */
public class ChatClient {
    private static final String TAG = "ChatKit";
    private Context context;
    private ContentObj content;
    private String username;
    private String token;

    /**
     * Replaced by each connect(), so a reconnect after an error works on a new client rather than
     * the disconnected one.
     */
    private StompClient socket;
    private MessageListener messageListener;

    /**
     * Holds the lifecycle subscription; disposeSubscriptions() recreates it, so it is never null
     * once connect() has run.
     */
    private CompositeDisposable disposables;
    private Handler handler;
    private Runnable heartbeat;

    public ChatClient(Context context, ContentObj content, String username, String token) {
        this.context = context;
        this.content = content;
        this.username = username;
        this.token = token;

        // Handler() binds to the looper of the constructing thread, so the heartbeat runs there
        // and the client must be built on a thread with a looper, such as the main thread.
        handler = new Handler();
    }

    /**
     * Reset heartbeat timer while connected, call this to make sure client won't
     * send heartbeat if some messages have just been sent
     */
    private void resetHeartbeat() {
        if (handler != null && heartbeat != null) {
            // socket must already be set by connect(). Nothing is rescheduled unless socket.isConnected()
            // returns true, so the heartbeat chain then stops until connect() runs again.
            if (socket.isConnected()) {
                handler.removeCallbacks(heartbeat);
                handler.postDelayed(heartbeat, 30000);
            }
        }
    }

    /**
     * Public twin of resetHeartbeat() that callers use to postpone the heartbeat; before connect()
     * heartbeat is null and it does nothing.
     */
    public void keepAlive() {
        if (handler != null && heartbeat != null) {
            if (socket.isConnected()) {
                handler.removeCallbacks(heartbeat);
                handler.postDelayed(heartbeat, 30000);
            }
        }
    }

    /**
     * Send back the message of the subscribed topic to the listener
     */
    private void dispatchMessage(StompMessage topicMessage) {
        try {
            // A payload that is not valid JSON is printed and dropped; with no listener set,
            // parsed messages are dropped too.
            JSONObject message = new JSONObject(topicMessage.getPayload());
            if (messageListener != null) {
                messageListener.onMessage(message);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * context must be an AppCompatActivity, otherwise the cast throws when the first message
     * arrives.
     */
    private void onMessage(StompMessage topicMessage) throws Exception {
        ((AppCompatActivity) context).runOnUiThread(() -> dispatchMessage(topicMessage));
    }

    private void sendHeartbeat() {
        // Followed by resetHeartbeat(), so each heartbeat queues the next one 30 s later while the
        // socket reports connected.
        socket.send("", "")
                .subscribe();

        resetHeartbeat();
    }

    private void handleEvent(LifecycleEvent event) throws Exception {
        switch (event.getType()) {
            // Disposing also ends this lifecycle subscription, so later events go unhandled until
            // connect() subscribes again.
            case CLOSED:
                disposeSubscriptions();
                break;
            case ERROR:

                event.getException();
                // The reconnect waits 10 s on a Handler for the current thread, which is the main
                // thread because lifecycle events are observed on AndroidSchedulers.mainThread().
                socket.disconnect();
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

    private void disposeSubscriptions() {
        if (disposables != null) {
            disposables.dispose();
        }

        disposables = new CompositeDisposable();
    }

    private void subscribeEvents() {
        Disposable subscription = socket.lifecycle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            handleEvent(event);
        });

        disposables.add(subscription);
    }

    @SuppressLint("CheckResult")
    public void connect() {
        socket = Stomp.over(
                Stomp.ConnectionProvider.OKHTTP,
                content.chatroom.wsUrl + "/websocket?contentId=" + content.contentId +
                        "&username=" + username +
                        "&token=" + token);

        // Must come before subscribeEvents(), which adds to the disposables container that is
        // still null on the first connect().
        disposeSubscriptions();
        subscribeEvents();
        socket.connect();
        socket.topic(content.chatroom.subscribe).subscribe(this::onMessage,
                error -> {
                });
        // Assigned before resetHeartbeat() below, which does nothing while heartbeat is null.
        heartbeat = () -> {
            sendHeartbeat();
        };

        resetHeartbeat();
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public void send(JSONObject message) {
        socket.send(content.chatroom.send, message.toString())
                .subscribe();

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
