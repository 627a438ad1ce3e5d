/*
 * Delayed task, scheduled once the market package is installed and launched, that starts
 * InstallActivity from the receiver's activity with FLAG_ACTIVITY_NEW_TASK.
 */
package unnamed;

import android.content.Intent;

import com.robotinvader.knightmare2.installhelper.InstallActivity;

class StartInstallActivityAfterMarketRunnable implements Runnable {

	final InstallStatusReceiver receiver;	
    
    StartInstallActivityAfterMarketRunnable(InstallStatusReceiver receiver) {
		this.receiver = receiver;	
	}

	@Override
	public void run() {
		Intent intent = new Intent(this.receiver.activity, InstallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		receiver.activity.startActivity(intent);
	}

}
