// Stands in for the StompProtocolAndroid library (package ua.naiksoftware.stomp), which no registry here serves:
// only the members the app calls, written from its callers.
package ua.naiksoftware.stomp.dto;

/**
 * A change of the connection's state: OPENED when the socket opens, CLOSED when it has closed,
 * ERROR (with its exception) when it fails or the server closes it unasked.
 */
public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT
    }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
