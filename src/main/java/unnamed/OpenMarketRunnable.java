/*
 * Delayed task that launches the market package through PackageUtil, using the Context passed to
 * the broadcast that scheduled it.
 */
package unnamed;

import android.content.Context;

class OpenMarketRunnable implements Runnable {

	final InstallStatusReceiver receiver;
	final Context context;
	
	OpenMarketRunnable(InstallStatusReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		PackageUtil.launchApp(this.context, "com.mumayi.market.ui");
	}

}
