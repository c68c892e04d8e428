/*
 * Stand-in for the game's server (http://scores.example/highscore..., SplashScreen.hostName), which cannot be had.
 * A small HTTP server on 127.0.0.1 that the game reaches as its HTTP proxy (http.proxyHost/http.proxyPort): it
 * answers the game info, the store's categories, pages of games (by category or search key), a game's detail,
 * high scores and download SMS, and PNG icons and screenshots, all from stubs/catalogue.txt; "R:" messages where
 * it has nothing, 404 for what it does not know. main() starts it and then MicroEmulator with the arguments given;
 * Enter in its terminal stops it, to see the game without its server.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {

    private static HttpServer server;
    private static String info = "";
    private static final List<String[]> categories = new ArrayList<>();
    private static final List<String[]> games = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.out.println("Server stand-in on 127.0.0.1:" + start() + "; Enter here stops it (the server goes away).");
        Thread enter = new Thread(() -> {
            try {
                int c;
                while ((c = System.in.read()) != -1 && c != '\n') {
                }
                if (c == '\n') {
                    stop();
                    System.out.println("Server stand-in stopped.");
                }
            } catch (IOException e) {
            }
        });
        enter.setDaemon(true);
        enter.start();
        org.microemu.app.Main.main(args);
    }

    /** Starts the server on a free port and makes it the HTTP proxy of this JVM; returns the port. */
    public static int start() throws IOException {
        categories.clear();
        games.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("info")) {
                info = fields[1];
            } else if (fields[0].equals("category")) {
                categories.add(fields);
            } else if (fields[0].equals("game")) {
                games.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return port;
    }

    public static void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "ISO-8859-1"));
                }
            }
        }
        String ctrl = uri.getPath().startsWith("/highscore") ? query.get("ctrl") : null;
        byte[] body = null;
        try {
            body = answer("" + ctrl, query, "http://" + uri.getAuthority() + "/highscore/?ctrl=");
        } catch (RuntimeException e) {
            // a missing or bad parameter, or no such game: not found
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] answer(String ctrl, Map<String, String> query, String base) throws IOException {
        String text;
        switch (ctrl) {
            case "gameinfo":
                text = info;
                break;
            case "ListGameStore":
                text = list(query, base);
                break;
            case "GameDetail": {
                String[] game = game(query);
                StringBuilder shots = new StringBuilder("|");
                for (int i = 1; i <= Integer.parseInt(game[6]); i++) {
                    shots.append(base).append("Shot&id=").append(game[1]).append("&n=").append(i).append('|');
                }
                text = "OK " + game[5] + "\u0014" + game[10] + "\u0014" + shots;
                break;
            }
            case "HighScore": {
                List<String> scores = new ArrayList<>();
                for (String score : game(query)[9].split(";")) {
                    if (score.length() > 0) {
                        scores.add(score);
                    }
                }
                scores.sort((a, b) -> Integer.parseInt(b.split(",")[1]) - Integer.parseInt(a.split(",")[1]));
                text = scores.isEmpty() ? "R:Chưa có điểm cao nào cho game này." : "OK " + String.join("\u0014", scores);
                break;
            }
            case "Download": {
                String[] game = game(query);
                text = game[7].isEmpty() ? "R:Game này chưa có tin nhắn tải về." : "M:" + game[7] + "\u0014" + game[8];
                break;
            }
            case "Icon":
                return png(Integer.parseInt(game(query)[1]), 40, 40);
            case "Shot":
                return png(Integer.parseInt(game(query)[1]) * 7 + Integer.parseInt(query.get("n")), 120, 160);
            default:
                return null;
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The categories, or a page of the games of a category or of a search key, with their total on the last line. */
    private static String list(Map<String, String> query, String base) {
        String cid = query.get("cid");
        String key = query.get("key");
        if (cid == null && key == null) {
            List<String> entries = new ArrayList<>();
            for (String[] category : categories) {
                entries.add(category[1] + "\u0014" + category[2]);
            }
            return "OK " + String.join("\u0015", entries);
        }
        List<String> found = new ArrayList<>();
        for (String[] game : games) {
            if (key == null ? game[2].equals(cid) : plain(game[3]).contains(plain(key.trim()))) {
                found.add(game[3] + "\u0014/?ctrl=GameDetail&id=" + game[1] + "\u0014/?ctrl=Download&id=" + game[1]
                        + "\u0014/?ctrl=HighScore&id=" + game[1] + "\u0014" + game[10] + "\u0014" + game[4]
                        + "\u0014" + base + "Icon&id=" + game[1]);
            }
        }
        int perPage = Integer.parseInt(query.getOrDefault("perpage", "8"));
        int first = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage;
        if (first >= found.size()) {
            return key == null ? "R:Chưa có game nào trong mục này." : "R:Không tìm thấy game nào cho \"" + key + "\".";
        }
        return "OK " + String.join("\u0015", found.subList(first, Math.min(first + perPage, found.size())))
                + "\r\n" + found.size();
    }

    private static String[] game(Map<String, String> query) {
        for (String[] game : games) {
            if (game[1].equals(query.get("id"))) {
                return game;
            }
        }
        throw new IllegalArgumentException("no game " + query.get("id"));
    }

    /** Lower case without accents, so that a key typed on a keypad finds the Vietnamese names. */
    private static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('đ', 'd');
    }

    /** A blank PNG of one colour, chosen by the seed. */
    private static byte[] png(int seed, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(seed * 0.17f % 1, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
