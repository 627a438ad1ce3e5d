package com.robotinvader.knightmare2.installhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Asks the market to install the saved pack: starts it with the stored path under "mpk_path", the key
 * that its status broadcast answers with, then closes.
 */
public class InstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.mumayi.market.ui");
		if (intent != null) {
			String path = PreferenceManager.getDefaultSharedPreferences(this).getString("mpk_path", null);
			startActivity(intent.putExtra("mpk_path", path));
		}
		finish();
	}
}
