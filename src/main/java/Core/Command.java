package Core;

/** An action run later, such as the answer to an SMS sent. */
public interface Command {

    /**
     * Network runs it holding the Display lock, so it cannot interleave with a frame or an input
     * event.
     */
    void execute();
}
