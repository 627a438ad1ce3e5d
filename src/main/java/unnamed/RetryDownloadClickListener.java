/*
 * Dialog button that dismisses the dialog, logs the user's retry choice and sends status 7, which
 * DownloadProgressHandler turns into a fresh download.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

public class RetryDownloadClickListener implements View.OnClickListener {

	final MiniMainActivity activity;
	final Dialog dialog;
	
	public RetryDownloadClickListener(MiniMainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		MiniMainActivity.logEvent(this.activity, "用户选着了重试下载");
		// Reset before status 7 is sent, so the restart begins with the counter at zero.
		DownloadController.retryCount = 0;
    	MiniMainActivity.sendStatus(this.activity, 7);
	}

}
