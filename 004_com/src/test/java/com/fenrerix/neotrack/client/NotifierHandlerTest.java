package com.fenrerix.neotrack.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotifierHandlerTest {

	static class Direct extends NotifierHandler {
		public boolean isConnected() {
			return true;
		}

		public void disconnect() {
		}

		protected void dispatch(Dispatcher d) {
			d.run();
		}

		void event(String source, String event, String... args) {
			dispatch(new Dispatcher(this, source, event, args));
		}

		void lose() {
			connexionLost();
		}
	}

	@Test
	void eventsReachListenersAndFollowThemToANewHandler() {
		Direct old = new Direct(), fresh = new Direct();
		List<String> got = new ArrayList<String>();
		NotifierHandler.NotifierListener l = (source, event, args) -> got.add(source + ":" + event + ":" + String.join(",", args));
		old.addListener(l);
		old.event("120", "frame", "5001");
		old.transferListenersTo(fresh);
		old.event("120", "frame", "5002");
		fresh.event("100", "tree", "121");
		assertEquals(List.of("120:frame:5001", "100:tree:121"), got);
		fresh.removeListeners();
		fresh.event("100", "tree", "122");
		assertEquals(2, got.size());
	}

	@Test
	void lostConnexionReachesWatchers() {
		Direct h = new Direct();
		int[] lost = new int[1];
		NotifierHandler.NotifierConnexionWatcher w = () -> lost[0]++;
		h.addConnexionWatcher(w);
		h.lose();
		h.removeConnexionWatcher(w);
		h.lose();
		assertEquals(1, lost[0]);
	}
}
