package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: writes each reported event id to the log under the tag
 * "MobclickAgent", where a run can read it.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", eventId);
	}
}
