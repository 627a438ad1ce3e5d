/*
 * Stops the activity's downloader and polls every second until it reports stopped. It then deletes
 * the file at save path plus file name and posts a result toast through the activity's handler.
 */
package unnamed;

import com.mumayi.down.bean.DownBean;
import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

import java.io.File;

public final class DeleteFileTask implements Runnable {

	final MiniMainActivity activity;

	public DeleteFileTask(MiniMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The message is wrapped in a ToastRunnable so the toast runs on the handler's thread, not the
	 * thread running this task.
	 */
	private void postMessage(String msg){
		MiniMainActivity.getHandler(this.activity).post(new ToastRunnable( this, msg));
	}
	
	@Override
	public void run() {
		if (MiniMainActivity.getDownloader(this.activity) != null)
			MiniMainActivity.getDownloader(this.activity).stop();
		
		// 等待下载停止后再删除文件
		while (MiniMainActivity.getDownloader(this.activity) != null && !MiniMainActivity.getDownloader(this.activity).isStopped()) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				this.activity.logError(e);
			}
		}
		
		DownBean bean = MiniMainActivity.downloadTask.getDownBean();
		// Plain concatenation, so the save path must end with a separator; a directory or absent
		// path gives the not-found message.
		File file = new File(bean.getSavePath() + bean.getSaveFileName());
		if (file.exists() && file.isFile()) {
			file.delete();
			postMessage("文件删除成功");
		} else
			postMessage("指定的文件不存在");
	}
}
