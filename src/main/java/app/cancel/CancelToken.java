package app.cancel;

import android.os.CancellationSignal;

/**
 * CancelToken provides ways of cancelling an operation.
 */
public final class CancelToken {
    private Object signal;
    private boolean canceled;
    private boolean cancelling;
    private CancelListener listener;

    /**
     * A listener which provides a callback when an operation is being cancelled.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Caller must hold this object's lock; wait() releases it so cancel() can finish and call
     * notifyAll().
     */
    private void waitForCancelling() {
        while (cancelling) {
            try {
                wait();
            }
            catch (InterruptedException ignored) { }
        }
    }

    /**
     * Cancel the operation.
     * The listener is notified and the signal is cancelled in the caller's thread.
     */
    public void cancel() {
        // The signal and listener are copied under the lock so the callbacks below run without
        // holding it.
        Object signal;
        CancelListener listener;
        synchronized (this) {
            // Only the first call does any work; later calls return at once, so the listener is
            // notified at most once by cancel().
            if (canceled) {
                return;
            }
            canceled = true;
            cancelling = true;
            signal = this.signal;
            listener = this.listener;
        }

        try {
            if (listener != null) {
                listener.onCancel();
            }

            if (signal != null) {
                ((CancellationSignal) signal).cancel();
            }
        } finally {
            // Cleared in finally so a throwing listener cannot leave setListener waiting forever.
            synchronized (this) {
                cancelling = false;
                notifyAll();
            }
        }
    }

    /**
     * Get the reference of this cancelToken's signal so that derived operations can check cancel signal.
     * @return A signal object holding reference
     */
    public Object getSignal() {
        synchronized (this) {
            // The signal is created lazily; a token already cancelled hands out a signal that is
            // already cancelled.
            if (signal == null) {
                signal = new CancellationSignal();

                if (canceled) {
                    ((CancellationSignal) signal).cancel();
                }
            }
            return signal;
        }
    }

    /**
     * Ask this cancelToken whether it has been cancelled.
     * @return boolean
     */
    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    /**
     * Add a listener to the cancelToken so that the same operation can have different aspects of handle depending on who controls
     * this cancelToken.
     * @param listener listener to get notification when this operation is being cancelled.
     */
    public void setListener(CancelListener listener) {
        synchronized (this) {
            // Blocks while cancel() is running its callbacks, so a listener swap never races with
            // the notification in progress.
            waitForCancelling();

            if (this.listener == listener) {
                return;
            }

            this.listener = listener;

            // A listener set after cancellation is still told once, right away.
            if (!canceled || listener == null) {
                return;
            }
        }

        // already cancelled: notify the new listener outside the lock
        listener.onCancel();
    }

}
