/*
 * Click listener whose only effect is dismissing the dialog it was built with, leaving activity
 * state untouched.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.robotinvader.knightmare2.installhelper.MiniMainActivity;

public class DismissClickListener implements View.OnClickListener {

	final MiniMainActivity activity;
	final Dialog dialog;
	
	public DismissClickListener(MiniMainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {	
		this.dialog.dismiss();
	}
	

}
