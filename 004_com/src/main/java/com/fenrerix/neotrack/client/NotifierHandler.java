package com.fenrerix.neotrack.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the server's notifications and hands each one to the registered listeners;
 * watchers hear when the notification service is lost.
 */
public abstract class NotifierHandler {

	public interface NotifierListener {
		void notificationServiceEvent(String source, String event, String[] args);
	}

	public interface NotifierConnexionWatcher {
		void notificationServiceLost();
	}

	/**
	 * One event, delivered to every listener of its handler when run.
	 */
	public static class Dispatcher implements Runnable {
		private NotifierHandler handler;
		private String source, event;
		private String[] args;

		public Dispatcher(NotifierHandler handler, String source, String event, String[] args) {
			this.handler = handler;
			this.source = source;
			this.event = event;
			this.args = args;
		}

		public void run() {
			for (NotifierListener l : handler.listeners)
				l.notificationServiceEvent(source, event, args);
		}
	}

	private List<NotifierListener> listeners = new CopyOnWriteArrayList<NotifierListener>();
	private List<NotifierConnexionWatcher> watchers = new CopyOnWriteArrayList<NotifierConnexionWatcher>();

	public abstract boolean isConnected();

	public abstract void disconnect();

	/**
	 * Runs d, on whatever thread the handler delivers its events on.
	 */
	protected abstract void dispatch(Dispatcher d);

	public void addListener(NotifierListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeListeners() {
		listeners.clear();
	}

	/**
	 * Moves every listener to other, as when a reconnection replaces the handler.
	 */
	public void transferListenersTo(NotifierHandler other) {
		for (NotifierListener l : listeners)
			other.addListener(l);
		listeners.clear();
	}

	public void addConnexionWatcher(NotifierConnexionWatcher w) {
		if (!watchers.contains(w))
			watchers.add(w);
	}

	public void removeConnexionWatcher(NotifierConnexionWatcher w) {
		watchers.remove(w);
	}

	protected void connexionLost() {
		for (NotifierConnexionWatcher w : watchers)
			w.notificationServiceLost();
	}
}
