package com.mumayi.down.listener;

import com.mumayi.down.bean.Task;
import com.mumayi.down.util.Downloader;

/**
 * Replacement for the download library's listener. The standby and source-station callbacks are for
 * mirrors, which this replacement does not have.
 */
public interface DownStatisticsListener {

	default void onDownQueueOffer(Task task) {}
	default void onRequestDownStart(Downloader downloader) {}
	default void onRequestDownSuccess(Downloader downloader) {}
	default void onRequestDownError(Downloader downloader) {}
	default void onRequestContinueDownStart(Downloader downloader) {}
	default void onRequestContinueDownSuccess(Downloader downloader) {}
	default void onRequestContinueDownError(Downloader downloader) {}
	default void onRequestStandbyDownStart(Downloader downloader) {}
	default void onRequestStandbyDownSuccess(Downloader downloader) {}
	default void onRequestStandbyDownError(Downloader downloader) {}
	default void onRequestSourceStation(Downloader downloader) {}
	default void onAppDownFirst(Downloader downloader) {}
	default void onDownStart(Downloader downloader) {}
	/** Sizes in bytes, speed in bytes a second. */
	default void onDownProgressChange(Downloader downloader, int fileSize, int downSize, int speed) {}
	default void onDownCanceled(Downloader downloader, Task task) {}
	default void onDownError(Downloader downloader, int downSize, int fileSize) {}
	default void onVerifyMd5(Downloader downloader) {}
	default void onVerifyMd5Success(Downloader downloader) {}
	default void onVerifyMd5Fail(Downloader downloader) {}
}
