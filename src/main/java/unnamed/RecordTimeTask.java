/*
 * Fires once a second on RecorderImpl's timer, adding 1000 ms to recordTime, reporting it to any
 * listener, and counting ticks.
 */
package unnamed;

import java.util.TimerTask;

final class RecordTimeTask extends TimerTask {
    private RecorderImpl owner;
    RecordTimeTask(RecorderImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.recordTime += 1000;

        if (owner.listener != null) {
            owner.listener.onRecordTimeUpdate(owner.recordTime);
        }

        RecorderImpl.tickCount += 1;
    }
}
