// Stands in for the StompProtocolAndroid library (package ua.naiksoftware.stomp), which no registry here serves:
// only the members the app calls, written from its callers.
package ua.naiksoftware.stomp.dto;

/**
 * A MESSAGE frame received on a subscribed topic.
 */
public class StompMessage {

    private final String payload;

    public StompMessage(String payload) {
        this.payload = payload;
    }

    /**
     * The frame's body, as the server sent it.
     */
    public String getPayload() {
        return payload;
    }
}
