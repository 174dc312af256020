/*
 * Keeps one shared Toast reference: setToast cancels any earlier toast before storing the new one,
 * and cancelToast cancels and clears it.
 */
package com.dalvevio.weswitch.network;

import android.widget.Toast;

public class ToastMaster {
	private static Toast sToast = null;

	private ToastMaster() {
	}

	public static void setToast(Toast toast) {
		if (null != sToast) {
			sToast.cancel();
		}
		sToast = toast;
	}

	public static void cancelToast() {
		if (null != sToast) sToast.cancel();
		sToast = null;
	}
}
