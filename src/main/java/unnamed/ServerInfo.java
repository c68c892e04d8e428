package unnamed;

final class ServerInfo {

    int itemIndex = -1;
    String smsText = "";
    String smsNumber = "";

    ServerInfo(StoreScreen owner) {
    }
}
