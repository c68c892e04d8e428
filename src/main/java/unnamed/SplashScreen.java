/*
 * Splash screen that also loads server settings. load reads /code.dat into server name, code and
 * token, then requests game info from hostName, sending the token in the User-Agent. A 200 reply
 * that is non-empty and doesn't start with "R:" is parsed the same way and overrides those values;
 * any other outcome turns off MainMenu.moreGamesEnabled. The request runs inside load, so the
 * one-second splash timer starts only after it finishes. update then switches to screen 1.
 */
package unnamed;

import Core.BaseScreen;
import Core.Display;
import Core.GMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {

    private int phase = 0;
    private Image splashImage = null;
    private long startTime;
    private String token;
    public static String hostName = "scores.example";

    public final void load() {
        try {
            // The local code file sets defaults first, so the server reply only replaces them when
            // it parses.
            parseServerInfo(readCode());
            MainMenu.moreGamesEnabled = true;
            String getAdmin = new StringBuffer().append("http://").append(hostName).append("/highscore/?ctrl=gameinfo").toString();
            HttpConnection httpConnection = null;
            InputStream stream = null;
            try {
                httpConnection = (HttpConnection) Connector.open(getAdmin, Connector.READ);
                // The token appended here is the one taken from the third field of the parsed
                // code.
                httpConnection.setRequestProperty("User-Agent", new StringBuffer().append("J2ME;").append(Config.productName).append("-").append(Display.instance.version).append(";").append(token).toString());
                if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                    stream = ((InputConnection) httpConnection).openInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int b = -1;
                    while ((b = stream.read()) != -1) {
                        bos.write(b);
                    }
                    byte[] response = bos.toByteArray();
                    bos.close();
                    String retval = new String(response);
                    // A reply starting with "R:", or an empty one, counts as a failure, the same
                    // as a non-200 status or any exception below.
                    if (!retval.startsWith("R:") && !"".equals(retval)) {
                        parseServerInfo(retval);
                    } else {
                        MainMenu.moreGamesEnabled = false;
                    }
                } else {
                    MainMenu.moreGamesEnabled = false;
                }
            } catch (SecurityException sex) {
                MainMenu.moreGamesEnabled = false;
            } catch (java.io.IOException ioe) {
                MainMenu.moreGamesEnabled = false;
            } catch (Exception ex) {
                MainMenu.moreGamesEnabled = false;
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (httpConnection != null) {
                        httpConnection.close();
                    }
                } catch (IOException e) {
                }
            }
            splashImage = Image.createImage("/jamo.png");
            startTime = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void unload() {
        splashImage = null;
    }

    public final void update() {
        if (phase == 0) {
            // Phase 0 waits until more than 1000 ms have passed since load finished; the next
            // update call then changes to screen 1.
            if (System.currentTimeMillis() - startTime > 1000) {
                phase++;
            }
        } else {
            changeScreen((short) 1);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display.width, Display.height);
        // The clip limits the splash image to the panel rectangle, even though it is centered on
        // the full display.
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        g.drawImage(splashImage, Display.width >> 1, Display.height >> 1,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    private static String readCode() {
        String result = "";
        try {
            InputStream stream = ((Object) GMain.gMidlet).getClass().getResourceAsStream("/code.dat");
            int data = -1;
            // Each byte becomes one char, with newlines, carriage returns and tabs skipped, so the
            // code may span several lines in the resource.
            while ((data = stream.read()) != -1) {
                if (data != '\n' && data != '\r' && data != '\t') {
                    result = new StringBuffer().append(result).append((char) data).toString();
                }
            }
            stream.close();
            result = result.trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void parseServerInfo(String response) {
        if (response.equals("") || response == null) {
            return;
        }
        try {
            // Needs at least three ":"-separated fields; with fewer, reading params[2] throws
            // before any Config field changes, and the catch leaves the earlier values in place.
            String[] params = StringUtil.split(response, ":");
            token = params[2];
            response.indexOf('#');
            if (params.length > 0) {
                response = params[0];
            }
            // First field holds "name#code"
            int aftIdx = response.indexOf('#');
            if (aftIdx > 0 && aftIdx < response.length() - 1) {
                Config.serverName = response.substring(0, aftIdx).trim();
                Config.serverCode = response.substring(aftIdx + 1).trim();
            } else {
                Config.serverName = Config.serverCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
