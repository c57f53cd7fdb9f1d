/*
 * A fixed-size circular char buffer: start indexes the oldest char, and length counts the chars
 * held, growing up to the capacity and then staying there.
 */
package com.mivorio.dev86290.app218177;

/**
 * Keeps the last chars appended, up to its capacity; older ones are overwritten.
 */
final class CharRingBuffer {
	private final char[] chars;
	private int start = 0;
	private int length = 0;

	CharRingBuffer(int capacity) {
		this.chars = new char[capacity];
	}

	void append(char c) {
		if (length < chars.length) {
			chars[(start + length) % chars.length] = c;
			length++;
		} else {
			// When the buffer is full, the new char replaces the oldest one at start and start
			// moves on, so appending 'abc' with capacity 2 leaves "bc".
			chars[start] = c;
			start = (start + 1) % chars.length;
		}
	}

	/**
	 * Compares the newest chars with the suffix.
	 */
	boolean endsWith(String suffix) {
		int n = suffix.length();
		if (n > length) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (chars[(start + length - n + i) % chars.length] != suffix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The chars kept, oldest first.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars[(start + i) % chars.length]);
		}
		return sb.toString();
	}
}
