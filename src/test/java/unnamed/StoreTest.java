/*
 * Plays the store through keys and taps on a 240x320 Display with GameServer running: the splash's
 * game info, the lists, search, detail, high scores and the SMS jobs. Orders 1 and 2 run first on
 * the fresh app; the tests with no @Order come next, each reopening the store with
 * StoreDriver.open, and the MAX_VALUE one runs last because it stops the server. Keys are raw
 * codes: -2 moves down, -3 and -4 to the previous and next tab, -5 selects, -6 and -7 are the left
 * and right soft keys.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.StoreDriver.get;
import static unnamed.StoreDriver.item;
import static unnamed.StoreDriver.message;
import static unnamed.StoreDriver.open;
import static unnamed.StoreDriver.until;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.cldc.sms.Connection;

import Core.Display;
import Core.Harness;
import server.GameServer;

/** The store's jobs, played through GMain and StoreScreen by keys and taps, with the server stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoreTest {

    // The on-screen keyboard of a 240x320 screen: 5 rows of 37 pixels from y 135, letter keys 24 wide
    static final int ROW1 = 190, ROW2 = 227, LAST_ROW = 301;

    @BeforeAll
    static void start() throws Exception {
        // The server starts before the app so the splash can reach it.
        GameServer.start();
        Harness.start();
    }

    @Test
    @Order(1)
    void splashReadsTheGameInfoFromTheServer() throws Exception {
        // With the server up the splash yields TT02 and enables more games, unlike MenuTest.
        until(() -> Display.instance.screen instanceof MainMenu);
        assertEquals("TRONTHOAT", Config.serverName);
        assertEquals("TT02", Config.serverCode);
        assertTrue(MainMenu.moreGamesEnabled);
    }

    @Test
    @Order(2)
    void gameKhacOpensTheStoreAndBackClosesItIntoTheOptionsMenu() throws Exception {
        Harness.key(-7); // the sound prompt
        Harness.frames(5);
        Harness.key(-7); // options
        Harness.frames(5);
        // Three -2 presses move from the first options row to the fourth, whose -5 opens the
        // store.
        for (int i = 0; i < 3; i++) {
            Harness.key(-2);
            Harness.frames(2);
        }
        Harness.key(-5);
        assertTrue(Display.instance.screen instanceof StoreScreen);
        until(() -> StoreScreen.getMainItems((StoreScreen) Display.instance.screen).size() == 8);
        // -7 leaves the store once its first 8 games are in, and the menu comes back at state 3,
        // the options menu.
        Harness.key(-7);
        until(() -> Display.instance.screen instanceof MainMenu);
        assertEquals(3, MainMenu.screenState);
    }

    @Test
    void categoryTabsByKeysAndByTouch() throws Exception {
        StoreScreen store = open();
        // -4 moves to the next category, where the server reports 3 games; the tap at x 200, y 60
        // then picks a tab with 2.
        Harness.key(-4);
        until(() -> StoreScreen.getMainTotal(store) == 3 && StoreScreen.getMainItems(store).size() == 3);
        assertEquals("Xếp Kim Cương", item(store, 0).name);
        Harness.tap(200, 60); // the third tab shown
        until(() -> StoreScreen.getMainTotal(store) == 2 && StoreScreen.getMainItems(store).size() == 2);
        assertEquals("Bóng Đá Đường Phố", item(store, 0).name);
    }

    @Test
    void listShowsTheGamesAndLoadsMorePagesAsItScrolls() throws Exception {
        StoreScreen store = open();
        assertEquals(8, StoreScreen.getMainItems(store).size());
        StoreItem first = item(store, 0);
        assertEquals("Ninja Rùa", first.name);
        assertEquals(5, first.rating);
        assertTrue(StoreItem.getDescriptionLines(first).length > 1);
        assertEquals(40, first.icon.getWidth()); // the server's icon, no longer the blank one
        // Five 180-pixel drags up from y 300 scroll the list to its end, which asks for page 2 and
        // brings the count to 10.
        for (int i = 0; i < 5; i++) {
            Display.instance.pointerPressed(120, 300);
            Display.instance.pointerDragged(120, 200);
            Display.instance.pointerDragged(120, 120);
            Display.instance.pointerReleased(120, 120);
            Harness.frames(1);
        }
        until(() -> StoreScreen.getMainItems(store).size() == 10);
        assertEquals("Thành Cổ", item(store, 9).name);
    }

    @Test
    void searchWithTheOnScreenKeyboardAndCancelIt() throws Exception {
        StoreScreen store = open();
        // -6 opens search, and after 20 frames the soft key bar is visible.
        Harness.key(-6);
        Harness.frames(20);
        assertTrue(store.softKeyBar.isVisible());
        Harness.tap(72, ROW2); // d
        Harness.tap(156, ROW1); // u
        Harness.tap(24, ROW2); // a
        assertEquals("dua", store.searchField.getText());
        // The Search key sends the typed key, two results come back, and countText quotes it.
        Harness.tap(210, LAST_ROW); // Search
        until(() -> StoreScreen.getSearchItems(store).size() == 2);
        assertEquals("Có 2 kết quả được tìm thấy cho \"dua\"", store.countText);
        assertEquals("Đua Xe Địa Hình", ((StoreItem) StoreScreen.getSearchItems(store).elementAt(0)).name);
        Harness.tap(100, 45); // the search field shows the keyboard again
        Harness.tap(30, LAST_ROW); // Cancel
        // Cancel leaves the search tab, hides the bar and clears the private searchMode.
        assertFalse(store.inSearchTab);
        assertFalse(store.softKeyBar.isVisible());
        assertEquals(Boolean.FALSE, get(store, "searchMode"));
    }

    @Test
    void searchWithTheKeypad() throws Exception {
        StoreScreen store = open();
        // Without a pointer the keypad types: 55, 56 and 50 are the characters 7, 8 and 2,
        // multi-tapped into rua as in StoreRulesTest; the finally block restores touch for later
        // tests.
        Display.hasPointer = false;
        try {
            for (int key : new int[]{55, 55, 55, 56, 56, 50}) { // r u a
                Harness.key(key);
            }
            Harness.key(-5);
            until(() -> StoreScreen.getSearchItems(store).size() == 1);
            assertEquals("Ninja Rùa", ((StoreItem) StoreScreen.getSearchItems(store).elementAt(0)).name);
            assertEquals("Có 1 kết quả được tìm thấy cho \"rua\"", store.countText);
        } finally {
            Display.hasPointer = true;
        }
    }

    @Test
    void detailWithScreenshotsThenItsHighScores() throws Exception {
        StoreScreen store = open();
        // -5 opens the first game's detail; the wait ends once its third screenshot is in at 160
        // pixels high.
        Harness.key(-5);
        DetailPanel detail = (DetailPanel) get(store, "detailPanel");
        until(() -> detail.screenshots != null && detail.screenshots[2].getHeight() == 160);
        assertEquals(12840, detail.item.downloadCount);
        assertTrue(detail.description.startsWith("Ninja Rùa băng qua"));
        // The high scores come as rows of rank, name and score, three of them here.
        Harness.key(-5); // Điểm cao
        until(() -> {
            try {
                return get(store, "highScores") != null;
            } catch (Exception e) {
                return false;
            }
        });
        String[][] scores = (String[][]) get(store, "highScores");
        assertEquals("0001 Lan 12500", String.join(" ", scores[0]));
        assertEquals(3, scores.length);
        Harness.key(-5); // back to the detail
        // subScreen 1 is the detail the last -5 returns to.
        assertEquals((short) 1, get(store, "subScreen"));
    }

    @Test
    void downloadSmsIsSentAndRefusedUnpaid() throws Exception {
        StoreScreen store = toDownload();
        Harness.key(-6); // < Tải
        until(() -> Connection.lastText != null && store.messageBox.timer != 0);
        assertEquals("sms://8777", Connection.lastAddress);
        assertEquals("TAI NR", Connection.lastText);
        assertEquals("Gửi tin nhắn để download game không thành công.", message(store));
    }

    @Test
    void giftToAFriendChecksTheNumberThenSendsTheSms() throws Exception {
        StoreScreen store = toDownload();
        Harness.key(-5); // Tặng bạn
        assertTrue(store.softKeyBar.isVisible());
        // The five digits 09123 make a number the gift screen refuses; after -5 closes that
        // message, five more make 0912345678, sent after the SMS text.
        typeDigits("09123");
        Harness.key(-5);
        assertTrue(message(store).startsWith("Số điện thoại không đúng!"));
        Harness.key(-5); // the message goes
        typeDigits("45678");
        Connection.lastText = null;
        Harness.key(-5);
        until(() -> Connection.lastText != null && store.messageBox.timer != 0);
        assertEquals("TAI NR 0912345678", Connection.lastText);
        assertEquals("Không gửi được tin nhắn. Vui lòng kiểm tra lại.", message(store));
    }

    @Test
    @Order(Integer.MAX_VALUE) // it stops the server
    void serverMessagesAndHttpErrorsShow() throws Exception {
        StoreScreen store = open();
        // Four -4 presses reach a category with no games, which answers with only a status text.
        for (int i = 0; i < 4; i++) {
            Harness.key(-4);
        }
        until(() -> {
            try {
                return "Chưa có game nào trong mục này.".equals(get(store, "statusText"));
            } catch (Exception e) {
                return false;
            }
        });
        // listLoaders[2] sends kind 2 to a path the server refuses; its message waits for OK at
        // timer -1, and -5 closes it.
        store.listLoaders[2].submitScore(0, (short) 2, "/?ctrl=Nothing"); // a request the server does not know
        until(() -> store.messageBox.timer == -1); // show() lays the text out, then keeps it until OK
        assertEquals("Yêu cầu không xác thực!", message(store));
        Harness.key(-5);
        // With the server stopped, -3 asks for the previous tab and the failed request shows the
        // access error.
        GameServer.stop();
        Harness.key(-3); // the previous tab, with no server
        until(() -> store.messageBox.timer != 0);
        assertEquals("Lỗi truy cập! Vui lòng thử lại sau!", message(store));
    }

    /** The download screen of the first game, with its SMS from the server. */
    private static StoreScreen toDownload() throws Exception {
        // -5 opens the first game's detail, five frames let it show, and -6 asks the server for
        // its download SMS; lastText is cleared so only the next SMS is checked.
        StoreScreen store = open();
        Harness.key(-5);
        Harness.frames(5);
        Harness.key(-6); // Tải
        until(() -> store.serverInfo.smsNumber.length() > 0);
        Connection.lastText = null;
        return store;
    }

    /**
     * Each character goes in as its key code, '9' as 57, the way keypad digits arrive.
     */
    private static void typeDigits(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            Harness.key(digits.charAt(i));
        }
    }
}
