/*
 * Reacts to install and download broadcasts for the activity, testing actions in a fixed order so
 * the first matching branch wins. It syncs the finish flag for a matching mpk path and opens the
 * market and install screen once the expected game package is added. It also relaunches the market
 * after it is installed, starts the game download, finishes the activity after a game exit, and
 * resumes a download waiting for Wi-Fi.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.mumayi.miniapk.util.Constants;
import com.robotinvader.knightmare2.installhelper.MiniMainActivity;
import com.umeng.analytics.MobclickAgent;

public final class InstallStatusReceiver extends BroadcastReceiver {

	final MiniMainActivity activity;

	public InstallStatusReceiver(MiniMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (Constants.ACTION_MPK_STATUS.equals(action)) {
			String receivePath = intent.getStringExtra("mpk_path");
			String savePath = MiniMainActivity.preferences.getString("mpk_path", null);
			// Only a broadcast whose path equals the stored path counts; a false status also
			// closes the activity.
			if (receivePath != null && savePath != null && savePath.equals(receivePath)) {
				boolean isFinish = intent.getBooleanExtra("isFinish", false);
				if (isFinish) {
					MiniMainActivity.preferences.edit().putBoolean("isFinish", isFinish).commit();
				} else {
					MiniMainActivity.preferences.edit().putBoolean("isFinish", isFinish).commit();
					this.activity.finish();
				}
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && null != MiniMainActivity.gamePackageName
				&& MiniMainActivity.gamePackageName.equals(MiniMainActivity.getExpectedPackage(this.activity)) && PackageUtil.isInstalled(this.activity, MiniMainActivity.gamePackageName)) {
			MiniMainActivity.preferences.edit().putBoolean("game_install_finish", true).commit();
			
			// The market opens after 500 ms; the install screen follows after a delay PackageUtil
			// computes for the market package.
			new Handler().postDelayed(new OpenMarketRunnable(this, context), 500L);
			new Handler().postDelayed(new StartInstallActivityRunnable(this), PackageUtil.getLaunchDelay(context, "com.mumayi.market.ui"));
				
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && MiniMainActivity.isDownloadComplete(this.activity)) {
			// The data string is the package: URI, so the check below uses contains rather than
			// equals.
			String packageName = intent.getDataString();
			this.activity.log("packageName = " + packageName);
			if (null != MiniMainActivity.downloadTask && null != packageName && packageName.contains("com.mumayi.market.ui")) {

				MobclickAgent.onEvent(context, "install_market_finsih");
				if (PackageUtil.isInstalled(this.activity, "com.mumayi.market.ui")) {
					// 市场已安装，直接启动
					PackageUtil.launchApp(context, "com.mumayi.market.ui");
					new Handler().postDelayed(new StartInstallActivityAfterMarketRunnable(this), PackageUtil.getLaunchDelay(context, "com.mumayi.market.ui"));
				}
			}
		} else if (Constants.ACTION_GAME_DOWNLOAD.equals(action)) {
			MiniMainActivity.isGameDownloading = true;
			MiniMainActivity.startDownload(this.activity, MiniMainActivity.downloadTask);
			MiniMainActivity.getDownloadLayout(this.activity).setVisibility(View.VISIBLE);
			MiniMainActivity.getStartLayout(this.activity).setVisibility(View.GONE);
		} else if (action.equals(Constants.ACTION_GAME_EXIT)) {
			new Handler().postDelayed(new FinishActivityRunnable(this), 3000L);
		} else if (action.equals("mmy_wifi_enable")) {
			// Resumes only while the activity waits for Wi-Fi, so repeated broadcasts during a
			// download do nothing.
			if (MiniMainActivity.isWaitingForWifi(this.activity)) {
				MiniMainActivity.continueDownload(this.activity, MiniMainActivity.downloadTask);
			}
		}
	}
}
