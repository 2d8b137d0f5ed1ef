// Stands in for the StompProtocolAndroid library (package ua.naiksoftware.stomp), which no registry here serves:
// only the members the app calls, written from its callers.
package ua.naiksoftware.stomp;

/**
 * Builds a STOMP client for a WebSocket URL.
 */
public class Stomp {

    public enum ConnectionProvider {
        OKHTTP
    }

    /**
     * The client is only built here: its connect() opens the socket.
     */
    public static StompClient over(ConnectionProvider connectionProvider, String uri) {
        return new StompClient(uri);
    }
}
