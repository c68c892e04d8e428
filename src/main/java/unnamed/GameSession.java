package unnamed;

import Core.Display;
import Core.SaveData;

/**
 * The run in play, and the saved progress: 7 high scores, the level flags (flags[n - 1] is set when level n
 * is open, flags[levelCount] when the last one is done) and the level reached.
 */
public final class GameSession {

    public static final int levelCount = 15;
    public static int level = 1;
    public static int score;
    public static boolean endless;
    public static boolean resumeGame;
    public static boolean limitReached;
    public static boolean restartRequested;
    static int[] scores = new int[7];
    /**
     * There is one more flag than levels, so flags[levelCount] can mark the last level as done.
     */
    static int[] flags = new int[levelCount + 1];
    static int levelReached;

    /** Reads the saved progress; without saved data everything is 0. */
    static void load() {
        SaveData saveData = Display.instance.saveData;
        saveData.open(false);
        saveData.rewind();
        for (int i = 0; i < scores.length; i++) {
            // Reading past the end gives -1, and Math.max turns it into 0, so missing data reads
            // as nothing saved.
            scores[i] = Math.max(0, saveData.readInt());
        }
        for (int i = 0; i < flags.length; i++) {
            flags[i] = Math.max(0, saveData.readInt());
        }
        levelReached = Math.max(0, saveData.readInt());
    }

    static void save() {
        SaveData saveData = Display.instance.saveData;
        if (saveData.open(true)) {
            // The size is 1 plus 4 bytes per int written: 1 + 4 * (7 + 16 + 1) = 97. The tag 7 is
            // the one the reads look for.
            saveData.writeHeader(1 + 4 * (scores.length + flags.length + 1), (byte) 7);
            for (int i = 0; i < scores.length; i++) {
                saveData.writeInt(scores[i]);
            }
            for (int i = 0; i < flags.length; i++) {
                saveData.writeInt(flags[i]);
            }
            saveData.writeInt(levelReached);
            saveData.close();
        }
    }

    /** The level in play is done: the next one opens. */
    static void completeLevel() {
        // Loading first keeps the flags already saved, so a stale copy in memory does not
        // overwrite them.
        load();
        // Because flags[n - 1] opens level n, flags[level] opens the next level. For the last
        // level it sets flags[levelCount].
        flags[level] = 1;
        save();
    }

    /** Records the score among the high scores and the level reached, and ends the run's score. */
    public static void end() {
        load();
        int rank = scores.length;
        // The scan climbs past every lower score and stops at an equal one, so a tie ranks below
        // the older score.
        while (rank > 0 && scores[rank - 1] < score) {
            rank--;
        }
        // A score below all seven leaves rank at 7 and is dropped.
        if (rank < scores.length) {
            // The lower scores shift down one place, and the lowest falls off the end.
            System.arraycopy(scores, rank, scores, rank + 1, scores.length - rank - 1);
            scores[rank] = score;
        }
        levelReached = Math.max(levelReached, level);
        save();
        score = 0;
    }

    /** Wipes the saved scores, flags and progress, and the run. */
    public static void reset() {
        // Fresh arrays are saved at once, so the wipe persists.
        scores = new int[7];
        flags = new int[levelCount + 1];
        levelReached = 0;
        save();
        score = 0;
        limitReached = false;
        restartRequested = false;
    }
}
