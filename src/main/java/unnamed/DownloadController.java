/*
 * Owns the pack's current Downloader and turns its callbacks into status messages for the
 * activity. start replaces the Downloader with a new one that also reports to DownStatsReporter,
 * and download first stops the old one and deletes the file so that the fetch begins at byte 0.
 * StatusListener handles failures by resuming until retryCount reaches RETRY_LIMIT, then flags the
 * activity as waiting for Wi-Fi and sends status 3. retryCount is static, and nothing in this
 * class resets it.
 */
package unnamed;

import android.os.Bundle;

import com.mumayi.down.listener.DownStatisticsListener;
import com.mumayi.down.util.ComputationalUtil;
import com.mumayi.down.util.Downloader;
import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

import java.io.File;

/**
 * Runs the pack's download and turns its events into the statuses that DownloadProgressHandler shows.
 */
public final class DownloadController {

	private static final DownloadController INSTANCE = new DownloadController();

	/** Automatic resumes after failures so far. */
	public static int retryCount = 0;

	private static final int RETRY_LIMIT = 3;

	/**
	 * volatile so that a Downloader set by start on one thread is seen by getDownloader on
	 * another.
	 */
	private volatile Downloader downloader;

	public static DownloadController getInstance() { return INSTANCE; }

	public Downloader getDownloader() { return this.downloader; }

	/** Downloads the task afresh from byte 0. */
	public void download(MiniMainActivity activity, DownloadTask task) {
		if (this.downloader != null)
			this.downloader.stop();
		// Deleting the partial file first and passing resume false keeps an old partial file from
		// being continued.
		new File(SavePathResolver.getInstance().getSavePath(activity, task, "mpk")).delete();
		start(activity, task, false);
	}

	/** Starts the task, resumed from its partial file when resume is set. */
	public void start(MiniMainActivity activity, DownloadTask task, boolean resume) {
		this.downloader = new Downloader(task, resume, new DownStatsReporter(activity), new StatusListener(activity, task));
		this.downloader.start();
	}

	private final class StatusListener implements DownStatisticsListener {

		final MiniMainActivity activity;
		final DownloadTask task;

		StatusListener(MiniMainActivity activity, DownloadTask task) {
			this.activity = activity;
			this.task = task;
		}

		@Override
		public void onDownProgressChange(Downloader downloader, int fileSize, int downSize, int speed) {
			Bundle b = new Bundle();
			b.putInt("fileSize", fileSize);
			b.putInt("fileDownSize", downSize);
			// Blocks due, 0..200: with fileSize 204800 and downSize 102400, 200 * 102400 / 204800
			// = 100. The long product avoids int overflow once downSize passes 10,737,418 bytes,
			// and a zero fileSize gives 0 instead of dividing by zero.
			b.putInt("selectSize", fileSize > 0 ? (int) (200L * downSize / fileSize) : 0);
			b.putString("downloadSpeed", ComputationalUtil.compuKOrM(speed) + "/s");
			b.putString("downSize", ComputationalUtil.compuKOrM(downSize));
			b.putString("remainingSize", ComputationalUtil.compuKOrM(fileSize - downSize));
			// Whole seconds left: 102400 bytes remaining at a speed of 51200 gives '  2秒'; a zero
			// speed leaves the text empty instead of dividing by zero.
			b.putString("remainingTime", speed > 0 ? "  " + (fileSize - downSize) / speed + "秒" : "");
			MiniMainActivity.sendStatus(this.activity, MiniMainActivity.isGameDownloading ? 4 : 1, b);
		}

		@Override
		public void onVerifyMd5Success(Downloader downloader) {
			// Two messages in order: 2, which the tests show leading to tryInstall, then 5.
			MiniMainActivity.sendStatus(this.activity, 2);
			MiniMainActivity.sendStatus(this.activity, 5);
		}

		@Override
		public void onVerifyMd5Fail(Downloader downloader) {
			MiniMainActivity.sendStatus(this.activity, 6);
		}

		@Override
		public void onRequestDownError(Downloader downloader) {
			fail();
		}

		@Override
		public void onRequestContinueDownError(Downloader downloader) {
			fail();
		}

		@Override
		public void onDownError(Downloader downloader, int downSize, int fileSize) {
			fail();
		}

		/**
		 * With RETRY_LIMIT 3, the first three failures each resume the same task and the fourth
		 * sends status 3, so the tests count four requests before the retry button shows. The
		 * count is shared by every task and start.
		 */
		private void fail() {
			if (retryCount < RETRY_LIMIT) {
				retryCount++;
				start(this.activity, this.task, true);
			} else {
				this.activity.waitingForWifi = true;
				MiniMainActivity.sendStatus(this.activity, 3);
			}
		}
	}
}
