package com.tencent.tms.utils;

import java.util.LinkedList;

/**
 * Keeps at most limit entries: an add past the limit drops the oldest. Iterates oldest first.
 */
public class LimitedQueue<E> extends LinkedList<E> {
	/**
	 * limit must not be negative; with a negative limit add empties the list and then removeFirst
	 * throws NoSuchElementException.
	 */
	private final int mLimit;

	public LimitedQueue(int limit) {
		mLimit = limit;
	}

	@Override
	public boolean add(E e) {
		super.add(e);
		while (size() > mLimit) {
			removeFirst();
		}
		// Returns true even when the element just added was dropped, as with limit 0.
		return true;
	}
}
