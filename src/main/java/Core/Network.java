package Core;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends text messages (SMS) on a thread of their own. */
public final class Network implements Runnable {

    /** True while a message is being sent. */
    public static boolean busy;
    private final String text;
    private final String number;
    private final Command success;
    private final Command failure;

    private Network(String text, String number, Command success, Command failure) {
        this.text = text;
        this.number = number;
        this.success = success;
        this.failure = failure;
    }

    /** Sends the text to the number, then runs success or failure. */
    public static void sendSms(String text, String number, Command success, Command failure) {
        // busy is set before the thread starts, so the caller sees it at once; run() clears it.
        busy = true;
        new Thread(new Network(text, number, success, failure)).start();
    }

    public void run() {
        boolean sent = false;
        try {
            // Any exception, from opening to sending, leaves sent false and leads to failure.
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(text);
                connection.send(message);
                sent = true;
            } finally {
                connection.close();
            }
        } catch (Exception e) {
        }
        // Locking the canvas runs the command between frames and input events, never during one.
        synchronized (Display.instance) {
            busy = false;
            (sent ? success : failure).execute();
        }
    }
}
