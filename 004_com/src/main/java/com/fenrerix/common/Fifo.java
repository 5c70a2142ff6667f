/*
 * Queue in arrival order built on Vector: put appends at the end, get takes from index 0.
 */
package com.fenrerix.common;

import java.util.Vector;

public class Fifo<E> extends Vector<E> {

	private static final long serialVersionUID = 1L;

	public Fifo() {
	}

	public boolean empty() {
		return isEmpty();
	}

	/**
	 * Throws when the queue is empty, as firstElement does.
	 */
	public E peek() {
		return firstElement();
	}

	public synchronized E get() {
		Object item = firstElement();
		removeElementAt(0);
		return (E) item;
	}

	public Object put(E item) {
		addElement(item);
		return item;
	}
}
