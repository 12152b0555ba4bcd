/*
 * Timer task that stops the owning RecorderImpl's recording when the scheduled maximum duration
 * elapses.
 */
package unnamed;

import java.util.TimerTask;

final class AutoStopTask extends TimerTask {

    private RecorderImpl owner;

    AutoStopTask(RecorderImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.stopRecording();
    }
}
