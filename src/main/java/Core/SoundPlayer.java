package Core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound effects, played from /sound/N.wav. Track 0 is the music; play(n) plays effect n once.
 */
public final class SoundPlayer {

    public static SoundPlayer instance;
    /**
     * Tracks 0..5. A higher track throws in start, which is caught, so it stays silent.
     */
    private final Player[] players = new Player[6];
    /**
     * Starts false: nothing plays until setEnabled(true).
     */
    private boolean enabled;
    private int music = -1;
    private int musicLoops;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopAll();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Starts a track; loops -1 repeats it until stopped. It stays the music that play() resumes. */
    public void play(int track, int loops) {
        // Remembered even while disabled, so play() can start it once sound is enabled.
        music = track;
        musicLoops = loops;
        start(track, loops);
    }

    /** Resumes the music. */
    public void play() {
        if (music >= 0) {
            start(music, musicLoops);
        }
    }

    /** Plays a sound effect once. */
    public void play(int track) {
        start(track, 1);
    }

    /** Stops the music. */
    public void stop() {
        if (music >= 0) {
            // Player.stop pauses at the current position, so play() resumes from there.
            stop(music);
        }
    }

    public void stop(int track) {
        try {
            if (players[track] != null) {
                players[track].stop();
            }
        } catch (Exception e) {
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    private void start(int track, int loops) {
        if (!enabled) {
            return;
        }
        try {
            if (players[track] == null) {
                // Each track's player is created once and kept. A missing resource throws, the
                // error is swallowed, and the next play tries again.
                players[track] = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + track + ".wav"), "audio/x-wav");
                players[track].realize();
            }
            // A track already playing is left as it is: it does not restart and its loop count is
            // unchanged.
            if (players[track].getState() != Player.STARTED) {
                players[track].setLoopCount(loops);
                players[track].start();
            }
        } catch (Exception e) {
        }
    }
}
