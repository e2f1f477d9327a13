/*
 * Converts a GCJ-02 longitude and latitude to BD-09 by a small offset in radius and angle plus
 * fixed shifts.
 */
package com.galsara.el.map;

/**
 * 坐标转换工具
 */
public class AMapUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 高德（GCJ-02）坐标转百度（BD-09）坐标
     *
     * @return {lon, lat}
     */
    public static double[] gaoDeToBaidu(double lon, double lat) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        // Longitude comes first in the result, then latitude, the same order as the arguments.
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }
}
