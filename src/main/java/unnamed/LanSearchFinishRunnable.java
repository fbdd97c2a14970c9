package unnamed;

import android.os.Build;
import android.os.Message;

import java.util.concurrent.TimeUnit;

/**
 * Ends a search: it interrupts both probe threads and posts message 12 with the found hosts.
 */
final class LanSearchFinishRunnable implements Runnable {

    private LanSearchThread owner;

    LanSearchFinishRunnable(LanSearchThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Wait up to the search timeout
            owner.latch.await(owner.timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HostProbeThread lt = owner.lanThread;
        HostProbeThread wlt = owner.wlanThread;

        owner.lanThread.interrupt();
        owner.lanThread = null;

        owner.wlanThread.interrupt();
        owner.wlanThread = null;

        // An empty result is sent as null, so the receiver gets null rather than an empty set.
        if (owner.foundHosts.size() == 0) {
            owner.foundHosts = null;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            owner.multicastLock.release();
        }

        Message msg = owner.handler.obtainMessage(12, owner.foundHosts);
        msg.sendToTarget();
    }

}
