/*
 * Dialog button that dismisses the dialog first, then logs the user's choice to try installing and
 * calls the activity's tryInstall.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

public class TryInstallClickListener implements View.OnClickListener {

	final MiniMainActivity activity;
	final Dialog dialog;
	
	public TryInstallClickListener(MiniMainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		MiniMainActivity.logEvent(this.activity, "用户选择了尝试安装");
		MiniMainActivity.tryInstall(this.activity);
	}
	

}
