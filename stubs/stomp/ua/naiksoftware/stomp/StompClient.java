// Stands in for the StompProtocolAndroid library (package ua.naiksoftware.stomp), which no registry here serves:
// only the members the app calls, written from its callers.
package ua.naiksoftware.stomp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.ReplayProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * A STOMP 1.2 client over one OkHttp WebSocket. Frames asked for before the server's CONNECTED
 * (SUBSCRIBE, SEND) wait and go out once it arrives. Each topic() subscription is one STOMP
 * subscription: cancelling it sends UNSUBSCRIBE, and the end of the connection completes it.
 * The end of the connection is CLOSED after disconnect(), ERROR otherwise. The lifecycle replays
 * its events (a few per connection) to a subscriber that comes late.
 */
public class StompClient {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycle = ReplayProcessor.<LifecycleEvent>create().toSerialized();
    private final Map<String, FlowableEmitter<StompMessage>> subscriptions = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private WebSocket webSocket;
    private boolean connected;
    private boolean ended;
    private volatile boolean disconnecting;

    StompClient(String uri) {
        this.uri = uri;
    }

    /**
     * Opens the socket; the STOMP session is up when the server answers CONNECT.
     */
    public void connect() {
        WebSocket socket = HTTP.newWebSocket(new Request.Builder().url(uri).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                // The CONNECT frame always offers heart-beat 0,0, so no heart-beats are agreed and
                // this stub never reports FAILED_SERVER_HEARTBEAT; the real StompClient sets the
                // intervals from withClientHeartbeat and withServerHeartbeat and reports that type
                // when the server's beats stop.
                webSocket.send("CONNECT\naccept-version:1.2\nhost:" + webSocket.request().url().host() + "\nheart-beat:0,0\n\n\0");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                for (String frame : text.split("\0")) {
                    received(frame);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                ended();
                // A close that the server starts, with no disconnect() before it, is reported as
                // ERROR carrying the close code and reason; the real library's OkHttp provider
                // reports CLOSED for every close and ERROR only on failure.
                lifecycle.onNext(disconnecting ? new LifecycleEvent(LifecycleEvent.Type.CLOSED)
                        : new LifecycleEvent(LifecycleEvent.Type.ERROR, new IOException("closed by the server: " + code + " " + reason)));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                ended();
                lifecycle.onNext(disconnecting ? new LifecycleEvent(LifecycleEvent.Type.CLOSED)
                        : new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new IOException(t)));
            }
        });
        synchronized (this) {
            webSocket = socket;
        }
    }

    /**
     * Ends the session (DISCONNECT) and closes the socket; the lifecycle then reports CLOSED.
     */
    public void disconnect() {
        WebSocket socket;
        boolean wasConnected;
        synchronized (this) {
            disconnecting = true;
            wasConnected = connected;
            connected = false;
            socket = webSocket;
        }
        if (socket != null) {
            if (wasConnected) {
                socket.send(frame("DISCONNECT", ""));
            }
            socket.close(1000, null);
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    /**
     * Subscribes to destinationPath for as long as the returned stream is subscribed.
     */
    public Flowable<StompMessage> topic(String destinationPath) {
        return Flowable.create(emitter -> {
            String id = String.valueOf(lastId.incrementAndGet());
            synchronized (StompClient.this) {
                subscriptions.put(id, emitter.serialize());
            }
            emitter.setCancellable(() -> {
                boolean subscribed;
                synchronized (StompClient.this) {
                    subscribed = subscriptions.remove(id) != null;
                }
                if (subscribed) {
                    sendFrame(frame("UNSUBSCRIBE", "", "id", id));
                }
            });
            sendFrame(frame("SUBSCRIBE", "", "id", id, "destination", destinationPath, "ack", "auto"));
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Sends data to destinationPath when subscribed (after CONNECTED, if it has not come yet; not
     * at all once the connection has ended).
     */
    public Completable send(String destinationPath, String data) {
        return Completable.fromAction(() -> sendFrame(frame("SEND", data == null ? "" : data, "destination", destinationPath)));
    }

    private synchronized void sendFrame(String frame) {
        if (connected) {
            webSocket.send(frame);
        } else if (!ended) {
            pending.add(frame);
        }
    }

    private void received(String frame) {
        int start = 0;
        // end-of-lines between frames are the server's heart-beats
        while (start < frame.length() && (frame.charAt(start) == '\n' || frame.charAt(start) == '\r')) {
            start++;
        }
        if (start == frame.length()) {
            return;
        }
        String[] parts = frame.substring(start).split("\r?\n\r?\n", 2);
        String[] lines = parts[0].split("\r?\n");
        String command = lines[0];
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String name = unescape(lines[i].substring(0, colon)), value = lines[i].substring(colon + 1);
                if (!headers.containsKey(name)) {
                    headers.put(name, command.equals("CONNECTED") ? value : unescape(value));
                }
            }
        }
        if (command.equals("CONNECTED")) {
            synchronized (this) {
                connected = !disconnecting;
                if (connected) {
                    for (String waiting : pending) {
                        webSocket.send(waiting);
                    }
                    pending.clear();
                }
            }
        } else if (command.equals("MESSAGE")) {
            FlowableEmitter<StompMessage> emitter;
            synchronized (this) {
                emitter = subscriptions.get(headers.get("subscription"));
            }
            if (emitter != null) {
                emitter.onNext(new StompMessage(parts.length > 1 ? parts[1] : ""));
            }
        }
    }

    private void ended() {
        List<FlowableEmitter<StompMessage>> open;
        synchronized (this) {
            connected = false;
            ended = true;
            pending.clear();
            open = new ArrayList<>(subscriptions.values());
            subscriptions.clear();
        }
        for (FlowableEmitter<StompMessage> emitter : open) {
            emitter.onComplete();
        }
    }

    private static String frame(String command, String body, String... headers) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (int i = 0; i + 1 < headers.length; i += 2) {
            frame.append(escape(headers[i])).append(':').append(escape(headers[i + 1])).append('\n');
        }
        return frame.append('\n').append(body).append('\0').toString();
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
