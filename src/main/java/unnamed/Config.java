package unnamed;

/** The game's settings: its name for the server, and what /code.dat and the server give. */
public final class Config {

    public static String productName = "TronThoat";
    /**
     * These three start empty, and nothing in this class fills them.
     */
    public static String smsSyntax = "";
    public static String serverName = "";
    public static String serverCode = "";
}
