// Stand-in for the Appnext SDK (ad services are not rebuilt here): its start-up call, which keeps the context.
package com.appnext.base;

import android.content.Context;

public class Appnext {
	private static Context context;

	public static void init(Context context) {
		Appnext.context = context.getApplicationContext();
	}
}
