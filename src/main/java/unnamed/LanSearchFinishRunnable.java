package unnamed;

import android.os.Build;
import android.os.Message;

import java.util.HashSet;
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

        owner.lanThread.interrupt();
        owner.lanThread = null;

        owner.wlanThread.interrupt();
        owner.wlanThread = null;

        // An empty result is sent as null, so the receiver gets null rather than an empty set.
        // The receiver gets a copy, so a probe that connects late changes nothing it reads.
        HashSet found;
        synchronized (owner.foundHosts) {
            found = owner.foundHosts.size() == 0 ? null : new HashSet(owner.foundHosts);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            owner.multicastLock.release();
        }

        Message msg = owner.handler.obtainMessage(12, found);
        msg.sendToTarget();
    }

}
