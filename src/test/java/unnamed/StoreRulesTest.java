/*
 * Checks the store's rules below its screens: how StoreScreen.onResponse parses raw answers for
 * each request kind, paging until the reported total, the single waiting slot of a ScoreUploader,
 * encodeUrl and TextInput multi-tap. GameServer starts before Harness so the store's first page
 * can load. Most tests take a fresh StoreScreen from StoreDriver.open and then call its methods
 * directly, and some run an HttpThread on the test thread so its answer is in as soon as run
 * returns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.StoreDriver.get;
import static unnamed.StoreDriver.item;
import static unnamed.StoreDriver.open;
import static unnamed.StoreDriver.until;

import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Core.Harness;
import Core.TextInput;
import server.GameServer;

/** The store's rules: the server's answers as parsed, paging by the total, the loader queue, the search key in the URL, multi-tap. */
class StoreRulesTest {

    /**
     * Base of the absolute icon, screenshot and queued URLs the assertions expect.
     */
    static final String SERVER = "http://scores.example/highscore";

    @BeforeAll
    static void start() throws Exception {
        GameServer.start();
        Harness.start();
    }

    @Test
    void answersAreParsedAfterTheirFirstWord() throws Exception {
        StoreScreen store = open();
        // Kind 0 is a list answer: after the first word, items are split by U+0015, their fields
        // by U+0014, and the text after CR LF is the total, 42. Fields are trimmed, so the
        // download URL loses its spaces and the high-score URL its newline. The two items land at
        // 8 and 9, after the 8 that open loaded.
        store.onResponse((short) 0, "OK Alpha Beta\u0014/?ctrl=GameDetail&id=1\u0014 /?ctrl=Download&id=1 \u0014/?ctrl=HighScore&id=1\n"
                + "\u0014Hay lắm\u00143\u0014" + SERVER + "/?ctrl=Icon&id=1\u0015Gamma\u0014/d\u0014/dl\u0014/hs\u0014Vui\u00142\u0014"
                + SERVER + "/?ctrl=Icon&id=2\r\n42");
        assertEquals(42, StoreScreen.getMainTotal(store));
        StoreItem alpha = item(store, 8);
        assertEquals("Alpha Beta", alpha.name);
        assertEquals("/?ctrl=Download&id=1", alpha.downloadUrl);
        assertEquals("/?ctrl=HighScore&id=1", alpha.highScoreUrl);
        assertEquals(3, alpha.rating);
        assertEquals(SERVER + "/?ctrl=Icon&id=2", StoreItem.getImageUrl(item(store, 9)));

        // Kind 1 fills the detail of detail.item: download count, description, then screenshot
        // URLs between | marks, with the empty ends dropped so two remain.
        DetailPanel detail = (DetailPanel) get(store, "detailPanel");
        detail.item = alpha;
        store.onResponse((short) 1, "OK 321\u0014Mô tả dài\u0014|" + SERVER + "/?ctrl=Shot&id=1&n=1|" + SERVER + "/?ctrl=Shot&id=1&n=2|");
        assertEquals(321, alpha.downloadCount);
        assertEquals("Mô tả dài", detail.description);
        assertEquals(SERVER + "/?ctrl=Shot&id=1&n=2", DetailPanel.getScreenshotUrls(detail)[1]);
        assertEquals(2, detail.screenshots.length);

        // Kind 2 holds high scores, a comma between name and score and U+0014 between entries;
        // each row gets a four-digit rank, so the second reads 0002, Minh, 9800, and a name may
        // contain a space.
        store.onResponse((short) 2, "OK Lan Anh,12500\u0014Minh,9800");
        String[][] scores = (String[][]) get(store, "highScores");
        assertEquals("0002 Minh 9800", String.join(" ", scores[1]));
        assertEquals("Lan Anh", scores[0][1]);

        // Kind 3 with the M: prefix carries the SMS text and number in place of OK.
        store.onResponse((short) 3, "M:TAI NR\u00148777");
        assertEquals("TAI NR", store.serverInfo.smsText);
        assertEquals("8777", store.serverInfo.smsNumber);

        // An R: answer to a list request sets the total to 0 and shows the rest as the status
        // text.
        store.onResponse((short) 0, "R:Hết game.");
        assertEquals(0, StoreScreen.getMainTotal(store));
        assertEquals("Hết game.", get(store, "statusText"));
    }

    @Test
    void pagesAreAskedForUntilTheTotalIsReached() throws Exception {
        StoreScreen store = open();
        // The server's first page holds 8 of its 10 games.
        assertEquals(10, StoreScreen.getMainTotal(store));
        assertEquals(8, StoreScreen.getMainItems(store).size());
        new LeftCommandAction(store).execute(); // the list scrolled to its end
        until(() -> StoreScreen.getMainItems(store).size() == 10 && !store.listLoaders[0].running);
        assertEquals("Chiến Binh Mèo", item(store, 8).name); // page 2 of 8 a page
        // With 10 of 10 in, the same action must not queue a request or set loadingMore.
        new LeftCommandAction(store).execute();
        assertEquals("", ScoreUploader.getUrls(store.listLoaders[0])[0]); // nothing more is asked for
        assertFalse(store.scrollList.loadingMore);
    }

    @Test
    void aLoaderQueuesOneRequestBehindTheRunningOne() throws Exception {
        StoreScreen store = open();
        // While an image, mode 1, is loading, a new request goes into slot 1 without stopping it.
        ScoreUploader loader = new ScoreUploader(store);
        loader.running = true; // an image is loading
        ScoreUploader.getModes(loader)[0] = 1;
        loader.request((short) 0, SERVER + "/?ctrl=Icon&id=1");
        assertEquals(SERVER + "/?ctrl=Icon&id=1", ScoreUploader.getUrls(loader)[1]);
        assertFalse(ScoreUploader.isStopped(loader));

        loader = new ScoreUploader(store);
        loader.running = true; // the download SMS of game 1 is loading
        ScoreUploader.getUrls(loader)[0] = SERVER + "/?ctrl=Download&id=1";
        ScoreUploader.getKinds(loader)[0] = 3;
        loader.submitScore(0, (short) 3, "/?ctrl=Download&id=1"); // the same again: dropped
        assertEquals("", ScoreUploader.getUrls(loader)[1]);
        loader.submitScore(3, (short) 3, "/?ctrl=Download&id=4"); // another: the loading one stops, this one waits
        assertTrue(ScoreUploader.isStopped(loader));
        assertEquals(SERVER + "/?ctrl=Download&id=4", ScoreUploader.getUrls(loader)[1]);
        // scores[1] keeps the first argument of the queued submitScore, 3.
        assertEquals(3, loader.scores[1]);

        // HttpThread.run is called on this thread, so when it returns the waiting request has been
        // sent, its SMS text TAI BTV set, and both URL slots emptied.
        loader.running = false; // the worker, once the running one is done, runs the waiting one
        ScoreUploader.clearStopped(loader, false);
        new HttpThread(loader).run();
        assertEquals("TAI BTV", store.serverInfo.smsText);
        assertEquals("", ScoreUploader.getUrls(loader)[0]);
        assertEquals("", ScoreUploader.getUrls(loader)[1]);

        loader = new ScoreUploader(store);
        loader.running = true; // an image is loading: a list request waits behind it, and is answered as one
        ScoreUploader.getModes(loader)[0] = 1;
        ScoreUploader.getUrls(loader)[0] = SERVER + "/?ctrl=Icon&id=1";
        // A kind 3 request queued behind an image leaves it running, and the run then answers it
        // as kind 3, setting TAI NR.
        loader.submitScore(1, (short) 3, "/?ctrl=Download&id=1");
        assertFalse(ScoreUploader.isStopped(loader));
        loader.running = false;
        new HttpThread(loader).run();
        assertEquals("TAI NR", store.serverInfo.smsText);
    }

    @Test
    void theSearchKeyIsPercentEncodedButLettersAndDigits() throws Exception {
        // encodeUrl is private and static, so it is called by reflection with a null target. Each
        // character but ASCII letters and digits becomes % and two lowercase hex digits: space 20,
        // + 2b, & 26, = 3d, ù f9; null stays null.
        Method encode = StoreScreen.class.getDeclaredMethod("encodeUrl", String.class);
        encode.setAccessible(true);
        assertEquals("dua%20xe%2b2%26k%3d1", encode.invoke(null, "dua xe+2&k=1"));
        assertEquals("R%f9a", encode.invoke(null, "Rùa"));
        assertNull(encode.invoke(null, (Object) null));
    }

    @Test
    void multiTapTakesTheKeysNextLetterUntilAnotherKeyOrAPause() {
        // At most 5 characters in mode 0, letters; the 503 handleKey call finds it full.
        TextInput text = new TextInput("", 5, 0);
        // Key 7 three times gives r, 8 twice u, 2 once a; a different key ends the letter being
        // cycled.
        for (int key : new int[]{7, 7, 7, 8, 8, 2}) {
            text.handleKey(key);
        }
        assertEquals("rua", text.getText());
        // Fifteen updates make the pause after which key 2 starts a new a instead of cycling; key
        // 0 gives a space.
        for (int i = 0; i < 15; i++) {
            text.update();
        }
        text.handleKey(2); // after the pause: a new letter
        text.handleKey(0);
        assertEquals("ruaa ", text.getText());
        text.handleKey(2); // full
        text.handleKey(20); // Xóa
        assertEquals("ruaa", text.getText());

        // Mode 1 takes digits, both as 0 to 9 and as their characters such as '5', and ignores
        // 'x', giving 095.
        TextInput phone = new TextInput("", 11, 1);
        phone.handleKey(0);
        phone.handleKey(9);
        phone.handleKey('x');
        phone.handleKey('5');
        assertEquals("095", phone.getText());
    }
}
