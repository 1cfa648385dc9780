/*
 * A process-wide singleton that sends integer-coded events to registered listeners. Every method
 * locks the listener Vector, so a listener is added at most once. dispatch calls each listener in
 * registration order while it holds that lock.
 */
package com.a.ui.engine;

import com.util.Log2;
import com.util.LogTag;

import java.util.Vector;

public final class EventBus {
	private static final LogTag tag = Log2.newTag(EventBus.class, 1902674152);
	
	private static final EventBus instance = new EventBus();
	public static final EventBus getInstance() { return instance; }
	
	private final Vector<EventListener> listeners = new Vector<EventListener>();
	private EventBus() {}
	
	public void addListener(EventListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}			
		}
	}
	
	public void removeListener(EventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	public void dispatch(int event, Object src, Object arg) {
		synchronized (listeners) {
			for (EventListener l : listeners) {
				l.onEvent(event, src, arg);
			}			
		}
	}
}
