package unnamed;

import android.content.Intent;

/**
 * What the agent's command side (ControlHandler) and the application monitor hand to the session.
 */
public interface InputController {
    /** The screen capture permission's answer, from DialogActivity. */
    void onActivityResult(int resultCode, Intent data, int agentId);

    /** An application was started on the phone: its activity (package/class), or its package. */
    void onApplicationStarted(String activityName);

    /** Tells the clients that the session is ending. */
    void sendEndSessionMessage();

    /** Pauses the agent's audio. */
    void pauseAudio();
}
