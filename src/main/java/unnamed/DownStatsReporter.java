/*
 * Forwards downloader lifecycle callbacks to Umeng analytics. Each reporting callback logs its
 * name through the activity and sends a general MobclickAgent event, and most also send a second
 * event split by package type. The split counts a bean whose data type is "1" as apk and anything
 * else, including a null bean, as mpk. The progress, cancel, sized-error, queue-offer, MD5 verify
 * and MD5 fail callbacks send nothing.
 */
package unnamed;

import com.mumayi.down.bean.DownBean;
import com.mumayi.down.bean.Task;
import com.mumayi.down.listener.DownStatisticsListener;
import com.mumayi.down.util.Downloader;
import com.robotinvader.knightmare2.installhelper.MiniMainActivity;
import com.umeng.analytics.MobclickAgent;

public class DownStatsReporter implements DownStatisticsListener {
	/**
	 * Serves both as the analytics Context and as the logger.
	 */
	final MiniMainActivity activity;

	public DownStatsReporter(MiniMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAppDownFirst(Downloader downloader) {
		this.activity.log("onAppDownFirst");
		MobclickAgent.onEvent( this.activity, "new_app_down");
		DownBean bean = downloader.getDownBean();
		// Example: data type "1" sends new_app_apk_down; data type "2" or a null bean sends
		// new_app_mpk_down.
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_app_apk_down");
		else
			MobclickAgent.onEvent( this.activity, "new_app_mpk_down");
	}

	@Override
	public void onDownCanceled(Downloader downloader, Task task) {

	}

	@Override
	public void onDownError(Downloader downloader, int downSize, int fileSize) {

	}

	@Override
	public void onDownProgressChange(Downloader downloader, int fileSize, int downSize,
			int speed) {

	}

	@Override
	public void onDownQueueOffer(Task task) {

	}

	@Override
	public void onDownStart(Downloader downloader) {
		this.activity.log("onDownStart");
		MobclickAgent.onEvent( this.activity, "new_down_request_down_start");
	}

	@Override
	public void onRequestContinueDownError(Downloader downloader) {
		this.activity.log("onRequestContinueDownError");
		MobclickAgent.onEvent( this.activity, "new_down_request_continue_error");
		if (downloader.getDownBean() != null && downloader.getDownBean().getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_request_continue_error_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_request_continue_error_mpk");
	}

	@Override
	public void onRequestContinueDownStart(Downloader downloader) {
		this.activity.log("onRequestContinueDownStart");
		MobclickAgent.onEvent( this.activity, "new_down_type_continue_start");
		DownBean bean = downloader.getDownBean();
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_type_continue_start_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_type_continue_start_mpk");
	}

	@Override
	public void onRequestContinueDownSuccess(Downloader downloader) {
		this.activity.log("onRequestContinueDownSuccess");
		MobclickAgent.onEvent( this.activity, "new_down_type_continue_success");
		DownBean bean = downloader.getDownBean();
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_type_continue_success_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_type_continue_success_mpk");
	}

	@Override
	public void onRequestDownError(Downloader downloader) {
		this.activity.log("onRequestDownError");
		MobclickAgent.onEvent( this.activity, "new_down_request_down_error");
		if (downloader.getDownBean() != null && downloader.getDownBean().getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_request_down_error_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_request_down_error_mpk");
	}

	@Override
	public void onRequestDownStart(Downloader downloader) {
		this.activity.log("onRequestDownStart");
		MobclickAgent.onEvent( this.activity, "new_down_request_down_start");
	}

	@Override
	public void onRequestDownSuccess(Downloader downloader) {
		this.activity.log("onRequestDownSuccess");
		MobclickAgent.onEvent( this.activity, "new_down_request_down_success");
		DownBean bean = downloader.getDownBean();
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_request_down_success_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_request_down_success_mpk");
	}

	@Override
	public void onRequestSourceStation(Downloader downloader) {
		this.activity.log("onRequestSourceStation");
		MobclickAgent.onEvent( this.activity, "new_down_request_apke");
	}

	@Override
	public void onRequestStandbyDownError(Downloader downloader) {
		this.activity.log("onRequestStandbyDownError");
		MobclickAgent.onEvent( this.activity, "new_down_request_standby_error");
		if (downloader.getDownBean() != null && downloader.getDownBean().getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_request_standby_error_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_request_standby_error_mpk");
	}

	@Override
	public void onRequestStandbyDownStart(Downloader downloader) {
		this.activity.log("onRequestStandbyDownStart");
		MobclickAgent.onEvent( this.activity, "new_down_standby_start");
		DownBean bean = downloader.getDownBean();
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_standby_start_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_standby_start_mpk");

	}

	@Override
	public void onRequestStandbyDownSuccess(Downloader downloader) {
		this.activity.log("onRequestStandbyDownSuccess");
		MobclickAgent.onEvent( this.activity, "new_down_standby_success");
		DownBean bean = downloader.getDownBean();
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_standby_success_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_standby_success_mpk");

	}

	@Override
	public void onVerifyMd5(Downloader downloader) {

	}

	@Override
	public void onVerifyMd5Fail(Downloader downloader) {

	}

	@Override
	public void onVerifyMd5Success(Downloader downloader) {
		this.activity.log("onDownFinishVerifySuccess");
		MobclickAgent.onEvent( this.activity, "new_down_verify_success");
		DownBean bean = downloader.getDownBean();
		if (bean != null && bean.getDataType().equals("1"))
			MobclickAgent.onEvent( this.activity, "new_down_verify_success_apk");
		else
			MobclickAgent.onEvent( this.activity, "new_down_verify_success_mpk");
	}
}
