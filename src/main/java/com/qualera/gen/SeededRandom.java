/*
 * Keeps one 48-bit state seeded from two ints; each next call advances it and maps its upper bits
 * into the asked range.
 */
package com.qualera.gen;

/**
 * Repeatable number generator for Scrambler: the same two seeds always give the same sequence.
 */
public class SeededRandom {
	private long state;

	public SeededRandom(int seed1, int seed2) {
		state = (((long) seed1) << 32) ^ (seed2 & 0xffffffffL) ^ 0x5DEECE66DL;
	}

	/** Returns a number from min (inclusive) to max (exclusive). */
	public int next(int min, int max) {
		state = (state * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		int bits = (int) (state >>> 17);
		// max must exceed min, because the modulo divides by their difference.
		return min + (int) ((bits & 0x7fffffffL) % (max - min));
	}
}
