/*
 * Draws integers in an inclusive range from one shared Random; for example, getNum(3, 5) adds 0, 1
 * or 2 to 3.
 */
package com.galsara.el.util;

import java.util.Random;

public class RandomUntil {
	private static final Random RANDOM = new Random();

	/** min 到 max 之间（含两端）的随机数 */
	public static int getNum(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}
}
