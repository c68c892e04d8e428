/*
 * A worker thread that serves its owner's two-slot request queue: slot 0 holds the URL, mode, kind
 * and score now being fetched, and slot 1 holds one pending request. Each pass opens slot 0,
 * checks the status and reads the whole body. The finally block closes the stream and connection
 * and hands the body to the store screen, as UTF-8 text in mode 0 or as raw bytes in mode 1. It
 * then shifts slot 1 into slot 0. A stop flag checked after each blocking step ends the thread
 * early.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import Core.Display;

final class HttpThread extends Thread {

    private final ScoreUploader owner;

    HttpThread(ScoreUploader owner) {
        this.owner = owner;
    }

    /**
     * Synchronized on the thread object itself, not on the owner.
     */
    public final synchronized void run() {
        // Every pass ends in the finally block, which shifts the queue, so a continue moves on to
        // the next queued URL and the loop ends once slot 0 is empty.
        while (ScoreUploader.getUrls(owner)[0].length() > 0) {
            // Results go to StoreScreen methods, so the thread ends before the cast if screen 9 is
            // no longer current.
            if (Display.instance.screen.screenId != 9) {
                return;
            }
            StoreScreen store = (StoreScreen) Display.instance.screen;
            byte[] response = null;
            // Set for the duration of a request; the finally block resets it on every exit path.
            owner.running = true;
            try {
                ScoreUploader.setConnection(owner, (HttpConnection) Connector.open(ScoreUploader.getUrls(owner)[0], Connector.READ));
                ScoreUploader.getConnection(owner).setRequestProperty("User-Agent",
                        new StringBuffer().append("J2ME;").append(Config.productName).append("-").append(Display.instance.version).toString());
                // A stop requested while opening returns at once; finally still closes resources
                // and advances the queue, but response is null, so nothing is delivered.
                if (ScoreUploader.getConnection(owner) == null || ScoreUploader.isStopped(owner)) {
                    owner.running = false;
                    ScoreUploader.clearStopped(owner, false);
                    return;
                }
                // Any non-200 status is reported through finishWith, with one message for 404 and
                // another for every other code, and then the next queued request is tried.
                if (ScoreUploader.getConnection(owner).getResponseCode() != HttpConnection.HTTP_OK) {
                    if (ScoreUploader.getConnection(owner).getResponseCode() == HttpConnection.HTTP_NOT_FOUND) {
                        ScoreUploader.finishWith(owner, "Yêu cầu không xác thực!");
                        continue;
                    }
                    ScoreUploader.finishWith(owner, "Máy chủ đang rất bận hoặc không sẵn sàng. Vui lòng thử lại sau!");
                    continue;
                }
                ScoreUploader.setStream(owner, ScoreUploader.getConnection(owner).openInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (ScoreUploader.getStream(owner) == null || ScoreUploader.isStopped(owner)) {
                    owner.running = false;
                    ScoreUploader.clearStopped(owner, false);
                    return;
                }
                int b = -1;
                // Reads one byte at a time until read returns -1 at end of stream.
                while ((b = ScoreUploader.getStream(owner).read()) != -1) {
                    bos.write(b);
                }
                if (ScoreUploader.getStream(owner) == null || ScoreUploader.isStopped(owner)) {
                    owner.running = false;
                    ScoreUploader.clearStopped(owner, false);
                    return;
                }
                // The response is assigned only after a full read, so every earlier exit leaves it
                // null and the finally block delivers nothing.
                response = bos.toByteArray();
                bos.close();
                // On normal completion the continue sends control through finally, which delivers
                // the body, and then on to the next queued request.
                if (ScoreUploader.getStream(owner) != null && !ScoreUploader.isStopped(owner)) {
                    continue;
                }
                // Reached only if a stop arrives after the body is read; finally still delivers
                // it, and the return after the try ends the thread.
                owner.running = false;
                ScoreUploader.clearStopped(owner, false);
            } catch (SecurityException se) {
                ScoreUploader.finishWith(owner, "Không thể kết nối!\nBạn cần cho phép ứng dụng này được phép truy cập mạng!");
                continue;
            } catch (IOException ioe) {
                ScoreUploader.finishWith(owner, "Lỗi truy cập! Vui lòng thử lại sau!");
                continue;
            } catch (Exception ex) {
                // Unexpected exceptions only reset the flags; no message is shown.
                owner.running = false;
                ScoreUploader.clearStopped(owner, false);
                continue;
            } finally {
                try {
                    if (ScoreUploader.getStream(owner) != null) {
                        ScoreUploader.getStream(owner).close();
                    }
                    if (ScoreUploader.getConnection(owner) != null) {
                        ScoreUploader.getConnection(owner).close();
                    }
                } catch (IOException ex) {
                }
                ScoreUploader.setStream(owner, null);
                ScoreUploader.setConnection(owner, null);
                if (response != null) {
                    // Selection uses getMode(owner), while the queue shift below copies entries of
                    // getModes(owner).
                    if (ScoreUploader.getMode(owner) == 0) {
                        try {
                            store.onResponse(ScoreUploader.getKinds(owner)[0], new String(response, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (ScoreUploader.getMode(owner) == 1) {
                        store.onImageLoaded(ScoreUploader.getKinds(owner)[0], response);
                    }
                }
                // Move the queued request, if any, to the front
                if (ScoreUploader.getUrls(owner)[1].length() > 0) {
                    ScoreUploader.getModes(owner)[0] = ScoreUploader.getModes(owner)[1];
                    ScoreUploader.getKinds(owner)[0] = ScoreUploader.getKinds(owner)[1];
                    owner.scores[0] = owner.scores[1];
                    ScoreUploader.getUrls(owner)[0] = ScoreUploader.getUrls(owner)[1];
                    ScoreUploader.getUrls(owner)[1] = "";
                } else {
                    ScoreUploader.getUrls(owner)[0] = "";
                }
                owner.running = false;
                ScoreUploader.clearStopped(owner, false);
            }
            return;
        }
    }
}
