package unnamed;

/** The download SMS of a store item, from the server. */
final class ServerInfo {

    /**
     * Starts at -1, with an empty SMS text and number, before any SMS is set.
     */
    int itemIndex = -1;
    String smsText = "";
    String smsNumber = "";

    ServerInfo(StoreScreen owner) {
    }
}
