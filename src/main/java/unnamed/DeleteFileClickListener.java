/*
 * Handles a dialog button that deletes a downloaded package. It dismisses the dialog, deletes the
 * bean's save file, or else the file at the resolved "mpk" path. It then shows a success toast,
 * hides both downloaded views and asks the activity to refresh. Any exception skips those steps
 * and instead logs the error and shows a file-not-found toast.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.mumayi.down.bean.DownBean;
import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

import java.io.File;

public class DeleteFileClickListener implements View.OnClickListener {

	final MiniMainActivity activity;
	final Dialog dialog;
	final DownloadTask task;
	
	public DeleteFileClickListener(MiniMainActivity activity, Dialog dialog, DownloadTask task) {
		this.activity = activity;
		this.dialog = dialog;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		
		DownBean bean = this.task.getDownBean();
		try {
			// The else branch runs when the bean or its save file is null; a missing file there is
			// skipped quietly and success is still reported.
			if (bean != null && bean.getSaveFile() != null) {
				// 下载对象带有保存文件时直接删除
				bean.getSaveFile().delete();
			} else {
				String filePath = SavePathResolver.getInstance().getSavePath(this.activity, this.task,  "mpk");
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
				
			this.activity.showToast("删除成功");
			MiniMainActivity.getDownloadedView(this.activity).setVisibility(View.GONE);
			MiniMainActivity.getDownloadedHintView(this.activity).setVisibility(View.GONE);
			this.activity.refreshAfterDelete();
		} catch (Exception e) {
			this.activity.logError(e);
			this.activity.showToast("指定的文件不存在");
		}
	}

}
