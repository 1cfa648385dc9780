/*
 * Runs callbacks off the caller's thread, in enqueue order, on a single worker that exists only
 * while the queue holds work. enqueue adds a callback and parameter pair and starts the worker if
 * none runs; run drains the queue one element at a time and clears the worker on exit.
 * enqueueDelayed bypasses the queue: each call sleeps on its own new thread, so delayed callbacks
 * can run alongside queued ones.
 */
package com.util;

import java.util.Vector;

public final class CallbackQueue implements Runnable {

    static final LogTag TAG = Log2.newTag(CallbackQueue.class, -1217660942);

    final static CallbackQueue INSTANCE = new CallbackQueue();

    /**
     * Holds Object[] pairs of callback and parameter, oldest first.
     */
    private final Vector queue = new Vector();

    /**
     * Read and written under this instance's lock; null means no drain is running.
     */
    private Thread worker;

    public static CallbackQueue getInstance() {
        return INSTANCE;
    }

    private CallbackQueue() {
        // an instance is used
    }

    public synchronized void enqueue(final Callback callback, final Object param) {
        this.queue.addElement(new Object[] { callback, param });
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    public void enqueueDelayed(final Callback callback, final Object param, final long delay) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    callback.call(INSTANCE, param);
                } catch (final Throwable t) {
                    Log2.error(TAG, "error in " + callback.getClass().getName() + ".callBack", t);
                }
            }
        }).start();
    }

    public void run() {
        try {
            while (!this.queue.isEmpty()) {
                final Object[] data = (Object[])this.queue.elementAt(0);
                this.queue.removeElementAt(0);
                final Callback callback = (Callback)data[0];
                final Object param = data[1];
                // A failing callback is logged and the loop goes on with the next one.
                try {
                    callback.call(this, param);
                } catch (final Throwable t) {
                    Log2.error(TAG, "error in " + callback.getClass().getName() + ".callBack", t);
                }
            }
        } catch (final Throwable t) {
            Log2.error(TAG, "fatal error in CallBacker", t);
        } finally {
            // Cleared on every exit so that a later enqueue starts a fresh worker; an element added
            // after the loop found the queue empty gets one at once.
            synchronized (this) {
                this.worker = null;
                if (!this.queue.isEmpty()) {
                    this.worker = new Thread(this);
                    this.worker.start();
                }
            }
        }
    }
}
