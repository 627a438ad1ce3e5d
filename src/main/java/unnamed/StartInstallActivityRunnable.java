/*
 * Delayed task posted when the expected game package is added; it starts InstallActivity in a new
 * task from the receiver's activity.
 */
package unnamed;

import android.content.Intent;

import com.robotinvader.knightmare2.installhelper.InstallActivity;

class StartInstallActivityRunnable implements Runnable {

	final InstallStatusReceiver receiver;	
    
    StartInstallActivityRunnable(InstallStatusReceiver receiver) {
		this.receiver = receiver;	
	}

	@Override
	public void run() {
		Intent intent = new Intent(this.receiver.activity, InstallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		receiver.activity.startActivity(intent);
	}

}
