/*
 * Applies download status messages to the activity's views on the given looper, switching on
 * msg.arg1. Code 1 updates the main progress bar, texts and block grid, and 2 records a verified
 * finish once. Code 3 shows the retry state, 4 updates the install-module progress, and 5 fills
 * every block and shows the completed view. Code 6 opens the MD5 failure dialog, and 7 restarts
 * the download and schedules a state reset. Any other arg1 goes only to the base handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.mumayi.down.util.ComputationalUtil;
import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

import java.text.DecimalFormat;

public final class DownloadProgressHandler extends Handler {
	
	final MiniMainActivity activity;
	
	/**
	 * Always two decimals with at least one integer digit: 42.5 prints as "42.50".
	 */
	private DecimalFormat decimalFormat = null;

	public DownloadProgressHandler(MiniMainActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
		this.decimalFormat = new DecimalFormat("#####0.00");
	}

	@Override
	public void handleMessage(Message msg) {

		// The status code travels in arg1, not what, so senders must set arg1.
		switch (msg.arg1) {
		case 1:
			int fileSize, fileDownSize;
			Bundle b = msg.getData();
			String downloadSpeed;
			String downSize;
			String remainingTime;
			String remainingSize;
			int[] blockOrder;
			int maxNumber;

			downloadSpeed = b.getString("downloadSpeed");
			downSize = b.getString("downSize");
			remainingTime = b.getString("remainingTime");
			remainingSize = b.getString("remainingSize");
			// Count of blockOrder entries to mark filled; it must not exceed blockOrder's length.
			maxNumber = b.getInt("selectSize");

			fileDownSize = b.getInt("fileDownSize", 0);
			// Defaults of 0 done and 100 total keep the bar valid when the bundle lacks sizes.
			fileSize = b.getInt("fileSize", 100);

			MiniMainActivity.getProgressBar(this.activity).setMax(fileSize);
			MiniMainActivity.getProgressBar(this.activity).setProgress(fileDownSize);

			MiniMainActivity.getSpeedText(this.activity).setText("正在下载     速度：" + downloadSpeed);
			MiniMainActivity.getDownSizeText(this.activity).setText("已下载：" + downSize);
			MiniMainActivity.getRemainingText(this.activity).setText("剩余:" + remainingSize + remainingTime);
			blockOrder = MiniMainActivity.getBlockOrder(this.activity);

			// Blocks fill in blockOrder sequence, not by index: with maxNumber 3 and order
			// {7,2,9}, blocks 7, 2 and 9 fill. Flags are never cleared here, so the grid only
			// grows.
			for (int i = 0; i < maxNumber; i++) {
				MiniMainActivity.getFilledBlocks(this.activity)[blockOrder[i]] = true;
			}
			MiniMainActivity.getBlockAdapter(this.activity).notifyDataSetChanged();

			//开始MainActivity对特定面板更新
			if (MiniMainActivity.isPanelShown(this.activity))
				this.activity.updateDownloadPanel(
						MiniMainActivity.downloadTask.getName(), 
						ComputationalUtil.compuKOrM(MiniMainActivity.downloadTask.getFileSize()),
						downSize, 
						downloadSpeed);

			
			break;

		case 2:
			MiniMainActivity.logEvent(this.activity, "isFirstVerifyMd5 = " + this.activity.isFirstVerifyMd5);
			// The flag stops a repeated verify message from writing preferences and calling
			// onDownloadVerified again; it is cleared only after both.
			if (this.activity.isFirstVerifyMd5) {

				MiniMainActivity.setDownloading(this.activity, false);
				MiniMainActivity.setDownloadComplete(this.activity, true);
				// The stored mpk_path is what InstallStatusReceiver compares against the path in
				// status broadcasts.
				MiniMainActivity.preferences.edit().putBoolean("isFinish", true).putString("mpk_path", SavePathResolver.getInstance().getSavePath(this.activity, MiniMainActivity.downloadTask, "mpk"))
						.commit();
				this.activity.onDownloadVerified();

				this.activity.isFirstVerifyMd5 = false;
			}

			break;
		case 3:

			MiniMainActivity.getProgressBar(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getSpeedText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getDownSizeText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getRemainingText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getCompleteView(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getDownloadingView(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getRetryText(this.activity).setVisibility(View.VISIBLE);
			MiniMainActivity.getRetryButton(this.activity).setVisibility(View.VISIBLE);

			break;
		case 4:

			Bundle b2 = msg.getData();
			downloadSpeed = b2.getString("downloadSpeed");
			downSize = b2.getString("downSize");

			fileSize = b2.getInt("fileSize", 100);
			fileDownSize = b2.getInt("fileDownSize", 0);
			if (null != MiniMainActivity.getInstallProgressBar(this.activity) && MiniMainActivity.getInstallProgressText(this.activity) != null) {
				MiniMainActivity.getInstallProgressBar(this.activity).setMax(fileSize);
				MiniMainActivity.getInstallProgressBar(this.activity).setProgress(fileDownSize);

				// The float cast avoids integer division: 512 of 2048 gives 25.00%. A fileSize of
				// 0 yields Infinity or NaN text, not an exception.
				String percent = this.decimalFormat.format((float) fileDownSize / fileSize * 100) + "%";

				MiniMainActivity.getInstallProgressText(this.activity).setText(downSize + "  " + percent);
			}

			// Here the panel gets a fixed module name and this message's fileSize, not
			// downloadTask's size.
			if (MiniMainActivity.isGameDownloading)
				this.activity.updateDownloadPanel("游戏安装模块", ComputationalUtil.compuKOrM(fileSize),

						downSize, downloadSpeed);
			break;

		case 5:
			// Requires blockOrder and the filled flags to hold at least 200 entries; marking the
			// first 200 fills the grid.
			for (int i = 0; i < 200; i++) {
				MiniMainActivity.getFilledBlocks(this.activity)[MiniMainActivity.getBlockOrder(this.activity)[i]] = true;
			}
			MiniMainActivity.getBlockAdapter(this.activity).notifyDataSetChanged();
			MiniMainActivity.getProgressBar(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getSpeedText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getDownSizeText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getRemainingText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getRetryText(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getRetryButton(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getDownloadingView(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getCompleteView(this.activity).setVisibility(View.VISIBLE);

			break;
		case 6:
			MiniMainActivity.logEvent(this.activity, "创建MD5验证失败对话框");
			MiniMainActivity.showMd5FailDialog(this.activity);
			break;
		case 7:
			// isFinish is cleared first so the old file is no longer recorded as complete while
			// the new download runs.
			MiniMainActivity.preferences.edit().putBoolean("isFinish", false).commit();
			// 重新下载
			DownloadController.getInstance().download(this.activity, MiniMainActivity.downloadTask);

			// 重置状态
			MiniMainActivity.getHandler(this.activity).postDelayed(new ResetStateRunnable(this), 200L);
			break;
		}
		// Every case, handled or not, ends in the base handleMessage.
		super.handleMessage(msg);
	}
}
