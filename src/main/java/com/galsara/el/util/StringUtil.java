/*
 * Small string helpers; StringFilter removes literal occurrences, not regex matches, and expects
 * non-null text.
 */
package com.galsara.el.util;

public class StringUtil {

	/** 去掉 text 中所有的 remove */
	public static String StringFilter(String text, String remove) {
		return text.replace(remove, "");
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
