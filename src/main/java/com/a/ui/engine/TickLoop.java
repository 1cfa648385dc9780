/*
 * Runs a frame loop on its own thread. About every 33 ms it fires due delayed callbacks, hands
 * buffered touch pointers to the subclass, calls tick and repaints. Input methods, start and
 * EventBus events stamp the last activity. After two minutes without activity the thread keeps
 * running but skips all frame work until activity returns. Pointers and callbacks are filled from
 * other threads and drained on the loop thread.
 */
package com.a.ui.engine;

import com.ui.render.CanvasAttachable;
import com.ui.render.RenderTarget;
import com.util.Callback;
import com.util.Log2;
import com.util.LogTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

// listens for events, redraws at FPS
public abstract class TickLoop implements EventListener, CanvasAttachable, Runnable {
	private static final LogTag log = Log2.newTag(TickLoop.class, -2013021688);
	private volatile Thread thread;
	private boolean idle;
	private final Vector<TouchEvent> pointers = new Vector();
	private long lastActivity = System.currentTimeMillis();
	private final Vector callbacks = new Vector();
	private final RenderTarget renderTarget;

	public TickLoop(GraphicsEngine e) {
		this.renderTarget = e.createRenderer(this, this);
	}

	public final RenderTarget getRenderTarget() {
		return this.renderTarget;
	}

	public final void start() {
		this.markActive();
		// Only one loop thread is ever made; calling start again just refreshes activity, which
		// also wakes an idle loop.
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
			EventBus.getInstance().addListener(this);
		}

	}

	@Override
	public void run() {
		// stop clears thread, so the loop ends at this check, at most one frame later.
		while(this.thread != null) {
			long start = System.currentTimeMillis();
			boolean idle = start - this.lastActivity > 120000L;
			if (idle != this.idle) {
				this.idle = idle;
			}

			if (!idle) {
				this.runDueCallbacks();
				this.flushTouches();
				this.tick();
				this.renderTarget.repaint();
			}

			// Keeps frames near 33 ms: work taking 10 ms sleeps 23 ms, while work that overruns
			// only yields.
			long waitTime = 33L - (System.currentTimeMillis() - start);
			if (waitTime <= 0L) {
				Thread.yield();
			} else {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ex) {
					break;
				}
			}
		}

		// false is needed because joining from the loop thread would wait on itself.
		this.stop(false);
	}

	@Override
	public void onEvent(int type, Object source, Object arg) {
		if (type == 4) {
			this.markActive();
		}

	}

	public final void stop(boolean wait) {
		EventBus.getInstance().removeListener(this);
		Thread t = this.thread;
		if (t != null) {
			this.thread = null;
			if (wait) {
				try {
					t.join();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}

	}

	protected final boolean isRunning() {
		return this.thread != null;
	}

	public abstract void tick();

	public final void markActive() {
		this.lastActivity = System.currentTimeMillis();
	}

	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * Pointers are keyed by id: a new id adds a TouchEvent and a known id moves it, so several
	 * moves between frames collapse into the latest position.
	 */
	public final void updatePointer(int pointerId, float x, float y) {
		this.markActive();
		TouchEvent p = this.findPointer(pointerId);
		if (p == null) {
			this.pointers.add(TouchEvent.create(pointerId, x, y));
		} else {
			p.setPosition(x, y);
		}

	}

	public boolean onBackPressed() {
		this.markActive();
		return false;
	}

	public boolean onMenuPressed() {
		this.markActive();
		return false;
	}

	private TouchEvent findPointer(int id) {
		synchronized(this.pointers) {
			Iterator i = this.pointers.iterator();

			TouchEvent pointer;
			do {
				if (!i.hasNext()) {
					return null;
				}

				pointer = (TouchEvent)i.next();
			} while(pointer.getId() != id);

			return pointer;
		}
	}

	private void flushTouches() {
		ArrayList<TouchEvent> p = null;
		synchronized(this.pointers) {
			if (!this.pointers.isEmpty()) {
				// The copy and clear happen under the lock, so processTouches runs unlocked while
				// new touches keep arriving.
				p = new ArrayList(this.pointers);
				this.pointers.clear();
			}
		}

		if (p != null) {
			this.processTouches(p);
		}

	}

	public abstract void processTouches(ArrayList<TouchEvent> pending);

	public final void postDelayed(Callback callback, Object o, long delay) {
		// Each entry holds the callback, its argument and the absolute deadline as a Long.
		this.callbacks.addElement(new Object[]{callback, o, System.currentTimeMillis() + delay});
	}

	private void runDueCallbacks() {
		try {
			int i = 0;

			while(i < this.callbacks.size()) {
				Object[] t = (Object[])this.callbacks.elementAt(i);
				if ((Long)t[2] < System.currentTimeMillis()) {
					// The post-decrement cancels the ++i below, so the element shifted into slot i
					// is checked next. A callback is due only once its deadline is strictly in the
					// past.
					this.callbacks.removeElementAt(i--);
					Callback c = (Callback)t[0];
					Object o = t[1];

					try {
						c.call(this, o);
					} catch (Throwable ex) {
						// A failing callback is logged, and the remaining ones still run in this
						// frame.
						Log2.error(log, "error in " + c.getClass().getName() + ".callBack", ex);
					}
				}

				++i;
			}
		} catch (Throwable ex) {
			Log2.error(log, "fatal error in handleCallBacks", ex);
		}

	}
}
