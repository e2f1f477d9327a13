/*
 * Turns a chosen dot list into a string by appending each number in order with no separator; an
 * empty list gives an empty string.
 */
package com.galsara.el.lock;

import java.util.List;

public class LockUtils {

	/** 手势编号依次拼接, 无分隔符: [1,5,9] -> "159" */
	public static String listToString(List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : list) {
			sb.append(i);
		}
		return sb.toString();
	}
}
