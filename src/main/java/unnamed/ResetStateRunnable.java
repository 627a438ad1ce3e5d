/*
 * Runs 200 ms after a status-7 restart. Through the handler's activity it marks the download as
 * running, resets the progress views, continues the shared task and refreshes it, in that order.
 */
package unnamed;

import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

class ResetStateRunnable implements Runnable {
	
	final DownloadProgressHandler handler;
	
	ResetStateRunnable(DownloadProgressHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		MiniMainActivity.setDownloading(this.handler.activity, true);
		this.handler.activity.resetProgressViews();
		MiniMainActivity.continueDownload(this.handler.activity, MiniMainActivity.downloadTask);
		MiniMainActivity.refreshTask(this.handler.activity, MiniMainActivity.downloadTask);						
	}
}
