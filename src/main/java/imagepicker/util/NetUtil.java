/*
 * Classifies the active network as none, Wi-Fi, another non-mobile type, or a mobile generation
 * read from its subtype.
 */
package imagepicker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型判断
 */
public class NetUtil {

	/**
	 * @return -1 无网络，1 WIFI，2 2G，3 3G，4 4G（及以上），0 其他连接
	 */
	public static int GetNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like no network and yields -1.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Wi-Fi returns 1 whatever its subtype.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Types other than Wi-Fi and mobile, such as Ethernet, return 0 before the subtype is
		// read.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 4;
		default:
			// UMTS、EVDO、HSPA 等，以及未知的移动网络，按 3G 计
			return 3;
		}
	}
}
