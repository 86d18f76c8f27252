// Plain stand-in for the Fabric crash-report SDK: it only notes which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	/**
	 * This returns nothing, whereas the SDK's with() returns the Fabric instance.
	 */
	public static void with(Context context, Object... kits) {
		for (Object kit : kits) {
			Log.i("Fabric", "stand-in, not reporting: " + kit.getClass().getSimpleName());
		}
	}
}
