/*
 * Helpers for strings of '0' and '1' digits: a position-wise maximum of two strings and a count of
 * '1's.
 */
package com.galsara.el.util;

/** 2进制进程获取最大值 **/
public class CaculateOneUtils {
    /**
     * 进制数据获取最大值
     * 
     * @param process1
     *            -二进制数据
     * @param process2
     *            -二进制数据
     * @return 逐位取较大值后的二进制数据
     */
    public static String getProcessValue(String process1, String process2) {
        char[] p1 = process1.toCharArray();
        char[] p2 = process2.toCharArray();
        String result = "";
        // The loop runs over process1's length, so process2 must be at least as long, and any
        // extra characters of process2 are dropped. Example: "0101" and "0011" give "0111".
        for (int i = 0; i < p1.length; i++) {
            if (p1[i] < p2[i]) {
                result += p2[i];

            } else {
                result += p1[i];
            }

        }
        return result;
    }

    /**
     * 二进制 求1出现的个数
     */
    public static int getProcessOneCount(String process) {
        char target = '1';
        int result = 0;
        char[] p = process.toCharArray();
        for (int i = 0; i < p.length; i++) {
            if (p[i] == target) {
                result++;
            }
        }
        return result;

    }
}
