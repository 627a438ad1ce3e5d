/*
 * Drives one data pack from download to install through the market app. onCreate builds the
 * DownloadTask from resources, wires the buttons, and registers one receiver for market status,
 * game, Wi-Fi and package-added broadcasts. Download callbacks run off the main thread in
 * DownloadController and reach the UI only through sendStatus, which posts an integer status and
 * an optional Bundle to a handler on the main looper. The static fields and accessors let helper
 * classes in another package read and change this activity's views and state, and each onCreate
 * overwrites the static fields.
 */
package com.robotinvader.knightmare2.installhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.*;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.*;

import com.mumayi.down.util.ComputationalUtil;
import com.mumayi.down.util.Downloader;
import com.mumayi.miniapk.util.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import unnamed.*;

/**
 * The launcher screen: downloads the data pack of the settings, shows its progress, and hands the
 * verified pack to the market for install.
 */
public class MiniMainActivity extends Activity {

	private static final String TAG = "MiniMainActivity";
	private static final String MARKET = "com.mumayi.market.ui";

	/**
	 * Static and reassigned by every onCreate, so code that reads them sees the values of the most
	 * recently created activity.
	 */
	public static DownloadTask downloadTask;
	public static SharedPreferences preferences;
	public static String gamePackageName;
	/**
	 * When true, DownloadController reports progress as status 4 instead of 1.
	 */
	public static boolean isGameDownloading;

	/**
	 * Set back to true by each startDownload.
	 */
	public boolean isFirstVerifyMd5 = true;
	/** Set when a download failed; the Wi-Fi broadcast then resumes it. */
	public boolean waitingForWifi;

	private DownloadProgressHandler handler;
	private InstallStatusReceiver receiver;
	/**
	 * Written through setDownloading: true by startDownload, false by the cancel button.
	 */
	private boolean downloading;
	/**
	 * While true, continueDownload starts nothing; refreshAfterDelete clears it.
	 */
	private boolean downloadComplete;
	/**
	 * A permutation of the 200 grid positions, built in onCreate and handed out by getBlockOrder.
	 */
	private final int[] blockOrder = new int[200];
	/**
	 * One flag per grid cell; BlockAdapter paints a cell green when its flag is set, and
	 * resetProgressViews clears them all.
	 */
	private final boolean[] filledBlocks = new boolean[200];
	private BlockAdapter blockAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.handler = new DownloadProgressHandler(this, Looper.getMainLooper());

		// The blocks fill in a random order.
		Random random = new Random();
		// Inside-out shuffle: step i puts i in a random slot j of 0..i and moves that slot's old
		// value to slot i, so the array ends holding each of 0..199 once. The copy must come
		// before the write, or the old value would be lost. Example: i=0 gives [0]; i=1 with j=0
		// gives [1, 0]; i=2 with j=1 gives [1, 2, 0]. When j equals i, the copy does nothing and i
		// lands in its own slot.
		for (int i = 0; i < 200; i++) {
			int j = random.nextInt(i + 1);
			this.blockOrder[i] = this.blockOrder[j];
			this.blockOrder[j] = i;
		}
		// Created after the arrays are filled, since getView reads filledBlocks.
		this.blockAdapter = new BlockAdapter(this);
		((GridView) findViewById(R.id.blocks)).setAdapter(this.blockAdapter);

		// Marks downloading, resets the views and the MD5 flag, then goes through
		// continueDownload.
		findViewById(R.id.download).setOnClickListener(v -> startDownload(this, downloadTask));
		// Deletion runs on its own thread while the layout switches back at once; the test expects
		// the file gone and a toast afterwards.
		findViewById(R.id.cancel).setOnClickListener(v -> {
			new Thread(new DeleteFileTask(this)).start();
			setDownloading(this, false);
			showDownloadLayout(false);
		});
		// Retry resumes instead of restarting, so the request asks for a Range from the partial
		// file's length, as the tests see with bytes=102400-.
		getRetryButton(this).setOnClickListener(v -> {
			resetProgressViews();
			continueDownload(this, downloadTask);
		});
		findViewById(R.id.install).setOnClickListener(v -> tryInstall(this));
		findViewById(R.id.delete).setOnClickListener(v -> {
			// OK deletes through DeleteFileClickListener; No only dismisses, as the tests expect.
			Dialog dialog = showDialog(R.string.delete_ask, R.string.delete, R.string.cancel);
			dialog.findViewById(R.id.dialog_ok).setOnClickListener(new DeleteFileClickListener(this, dialog, downloadTask));
			dialog.findViewById(R.id.dialog_no).setOnClickListener(new DismissClickListener(this, dialog));
		});

		// Built before refreshTask and the isFinish check below, which both read downloadTask.
		downloadTask = new DownloadTask(this, getString(R.string.pack_name), getResources().getInteger(R.integer.pack_size),
				getString(R.string.pack_url), getString(R.string.pack_md5), getString(R.string.data_type));
		gamePackageName = getString(R.string.game_package);
		refreshTask(this, downloadTask);

		// One receiver for both filters, so the single unregisterReceiver in onDestroy removes
		// both registrations.
		this.receiver = new InstallStatusReceiver(this);
		IntentFilter filter = new IntentFilter(Constants.ACTION_MPK_STATUS);
		filter.addAction(Constants.ACTION_GAME_DOWNLOAD);
		filter.addAction(Constants.ACTION_GAME_EXIT);
		filter.addAction("mmy_wifi_enable");
		// Exported so that broadcasts sent by other apps, such as the market's status and the
		// game's requests, are delivered.
		registerReceiver(this.receiver, filter, RECEIVER_EXPORTED);
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: URI, and a filter with no data scheme matches
		// only intents without data, so without this scheme the filter would never match.
		added.addDataScheme("package");
		registerReceiver(this.receiver, added, RECEIVER_EXPORTED);

		// The downloaded views need both the stored flag and the file; a stale flag whose file is
		// gone leaves them hidden.
		if (preferences.getBoolean("isFinish", false)
				&& new File(SavePathResolver.getInstance().getSavePath(this, downloadTask, "mpk")).exists()) {
			getDownloadedView(this).setVisibility(View.VISIBLE);
			getDownloadedHintView(this).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the two registrations in onCreate.
		unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	/** Shows the dialog layout with a message and two buttons, for the caller to wire. */
	private Dialog showDialog(int message, int ok, int no) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		((TextView) dialog.findViewById(R.id.dialog_ok)).setText(ok);
		((TextView) dialog.findViewById(R.id.dialog_no)).setText(no);
		dialog.show();
		return dialog;
	}

	/**
	 * OK retries and No tries to install the pack anyway; the test expects the retry to reset
	 * DownloadController.retryCount to 0 and fetch again from byte 0.
	 */
	public static void showMd5FailDialog(MiniMainActivity a) {
		Dialog dialog = a.showDialog(R.string.md5_fail, R.string.retry, R.string.try_install);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new RetryDownloadClickListener(a, dialog));
		dialog.findViewById(R.id.dialog_no).setOnClickListener(new TryInstallClickListener(a, dialog));
	}

	/**
	 * Goes through continueDownload, so resume is requested even on a first start; with no partial
	 * file the tests see a request without a Range header.
	 */
	public static void startDownload(MiniMainActivity a, DownloadTask task) {
		setDownloading(a, true);
		a.isFirstVerifyMd5 = true;
		a.resetProgressViews();
		a.showDownloadLayout(true);
		continueDownload(a, task);
	}

	/** Resumes the task from its partial file unless a download runs or the pack is complete. */
	public static void continueDownload(MiniMainActivity a, DownloadTask task) {
		// Cleared here, so a Wi-Fi broadcast resumes nothing until a later failure sets it again.
		a.waitingForWifi = false;
		Downloader downloader = getDownloader(a);
		// No second Downloader is started while one runs; null means none has been created yet.
		if (!a.downloadComplete && (downloader == null || downloader.isStopped()))
			DownloadController.getInstance().start(a, task, true);
	}

	/**
	 * The install goes through InstallActivity only when the market package is present; otherwise
	 * a toast asks the user to install the market client first.
	 */
	public static void tryInstall(MiniMainActivity a) {
		if (PackageUtil.isInstalled(a, MARKET))
			a.startActivity(new Intent(a, InstallActivity.class));
		else
			a.showToast("请先安装市场客户端");
	}

	public void onDownloadVerified() {
		tryInstall(this);
	}

	/**
	 * Shows the pack name and its size in K or M; the test expects '游戏数据包  200.00K'.
	 */
	public static void refreshTask(MiniMainActivity a, DownloadTask task) {
		((TextView) a.findViewById(R.id.task_info)).setText(task.getName() + "  " + ComputationalUtil.compuKOrM(task.getFileSize()));
	}

	/**
	 * Puts the download panel in its in-progress state: bars at zero, texts blank, all blocks
	 * unfilled, progress views shown, and the retry and complete views hidden.
	 */
	public void resetProgressViews() {
		getProgressBar(this).setProgress(0);
		getInstallProgressBar(this).setProgress(0);
		for (int id : new int[] { R.id.speed, R.id.down_size, R.id.remaining, R.id.install_progress_text })
			((TextView) findViewById(id)).setText("");
		Arrays.fill(this.filledBlocks, false);
		this.blockAdapter.notifyDataSetChanged();
		for (int id : new int[] { R.id.downloading, R.id.progress, R.id.speed, R.id.down_size, R.id.remaining })
			findViewById(id).setVisibility(View.VISIBLE);
		for (int id : new int[] { R.id.retry_text, R.id.retry, R.id.complete })
			findViewById(id).setVisibility(View.GONE);
	}

	/** Shows the download layout, or the start layout in its place. */
	private void showDownloadLayout(boolean shown) {
		getDownloadLayout(this).setVisibility(shown ? View.VISIBLE : View.GONE);
		getStartLayout(this).setVisibility(shown ? View.GONE : View.VISIBLE);
	}

	/**
	 * commit writes synchronously, so the next onCreate already sees isFinish as false and keeps
	 * the downloaded views hidden.
	 */
	public void refreshAfterDelete() {
		preferences.edit().putBoolean("isFinish", false).commit();
		setDownloadComplete(this, false);
		showDownloadLayout(false);
	}

	/**
	 * Example from the tests: '游戏数据包  200.00K / 200.00K' followed by the speed.
	 */
	public void updateDownloadPanel(String name, String size, String downSize, String speed) {
		((TextView) findViewById(R.id.panel)).setText(name + "  " + downSize + " / " + size + "  " + speed);
	}

	public static void sendStatus(MiniMainActivity a, int status) {
		sendStatus(a, status, null);
	}

	/**
	 * Callable from any thread: the message goes to the handler on the main looper, which acts on
	 * arg1. DownloadController sends 1 or 4 for progress, 2 then 5 after a good MD5, 6 after a bad
	 * one, and 3 when the automatic resumes run out; the tests show 2 leading to tryInstall.
	 */
	public static void sendStatus(MiniMainActivity a, int status, Bundle data) {
		Message message = a.handler.obtainMessage();
		message.arg1 = status;
		message.setData(data);
		message.sendToTarget();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void log(String text) {
		Log.d(TAG, text);
	}

	public void logError(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void logEvent(MiniMainActivity a, String text) {
		Log.i(TAG, text);
	}

	/** The package that the pack installs. */
	public static String getExpectedPackage(MiniMainActivity a) { return a.getString(R.string.game_package); }

	public static void setDownloading(MiniMainActivity a, boolean downloading) { a.downloading = downloading; }

	public static void setDownloadComplete(MiniMainActivity a, boolean complete) { a.downloadComplete = complete; }

	public static boolean isDownloadComplete(MiniMainActivity a) { return a.downloadComplete; }

	public static boolean isWaitingForWifi(MiniMainActivity a) { return a.waitingForWifi; }

	/**
	 * True only while the panel and all its ancestors are visible and attached to a window.
	 */
	public static boolean isPanelShown(MiniMainActivity a) { return a.findViewById(R.id.panel).isShown(); }

	public static Handler getHandler(MiniMainActivity a) { return a.handler; }

	/**
	 * Ignores a and returns the controller's current Downloader, which is null before the first
	 * start.
	 */
	public static Downloader getDownloader(MiniMainActivity a) { return DownloadController.getInstance().getDownloader(); }

	public static View getStartLayout(MiniMainActivity a) { return a.findViewById(R.id.start_layout); }

	public static View getDownloadLayout(MiniMainActivity a) { return a.findViewById(R.id.download_layout); }

	public static View getDownloadingView(MiniMainActivity a) { return a.findViewById(R.id.downloading); }

	public static View getRetryText(MiniMainActivity a) { return a.findViewById(R.id.retry_text); }

	public static View getRetryButton(MiniMainActivity a) { return a.findViewById(R.id.retry); }

	public static View getCompleteView(MiniMainActivity a) { return a.findViewById(R.id.complete); }

	public static View getDownloadedView(MiniMainActivity a) { return a.findViewById(R.id.downloaded); }

	public static View getDownloadedHintView(MiniMainActivity a) { return a.findViewById(R.id.downloaded_hint); }

	public static ProgressBar getProgressBar(MiniMainActivity a) { return a.findViewById(R.id.progress); }

	public static ProgressBar getInstallProgressBar(MiniMainActivity a) { return a.findViewById(R.id.install_progress); }

	public static TextView getSpeedText(MiniMainActivity a) { return a.findViewById(R.id.speed); }

	public static TextView getDownSizeText(MiniMainActivity a) { return a.findViewById(R.id.down_size); }

	public static TextView getRemainingText(MiniMainActivity a) { return a.findViewById(R.id.remaining); }

	public static TextView getInstallProgressText(MiniMainActivity a) { return a.findViewById(R.id.install_progress_text); }

	public static BaseAdapter getBlockAdapter(MiniMainActivity a) { return a.blockAdapter; }

	/**
	 * Hands out the live arrays, not copies, so writes through them are what BlockAdapter draws.
	 */
	public static int[] getBlockOrder(MiniMainActivity a) { return a.blockOrder; }

	public static boolean[] getFilledBlocks(MiniMainActivity a) { return a.filledBlocks; }
}
