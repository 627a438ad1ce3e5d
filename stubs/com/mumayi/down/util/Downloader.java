package com.mumayi.down.util;

import com.mumayi.down.bean.DownBean;
import com.mumayi.down.bean.Task;
import com.mumayi.down.listener.DownStatisticsListener;

import java.io.*;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.*;
import java.util.function.Consumer;

/**
 * Replacement for the download library's downloader: fetches the bean's URL over HTTP on its own
 * thread into its save file, resumed with a Range request, then checks the file's MD5.
 */
public class Downloader implements Runnable {

	private final Task task;
	private final boolean resume;
	private final DownStatisticsListener[] listeners;
	private volatile boolean running = true;
	private volatile boolean canceled;
	private volatile HttpURLConnection connection;

	public Downloader(Task task, boolean resume, DownStatisticsListener... listeners) {
		this.task = task;
		this.resume = resume;
		this.listeners = listeners;
	}

	public DownBean getDownBean() { return this.task.getDownBean(); }

	public void start() {
		new Thread(this, "Downloader").start();
	}

	/** Cancels the download; a blocked read ends as the connection closes. */
	public void stop() {
		this.canceled = true;
		HttpURLConnection connection = this.connection;
		if (connection != null)
			connection.disconnect();
	}

	public boolean isStopped() { return !this.running; }

	@Override
	public void run() {
		DownBean bean = getDownBean();
		File file = new File(bean.getSavePath(), bean.getSaveFileName());
		long offset = this.resume ? file.length() : 0;
		boolean again = offset > 0;
		boolean requested = false;
		long done = offset, total = -1;
		Consumer<DownStatisticsListener> end;
		each(l -> l.onDownQueueOffer(this.task));
		each(l -> { if (again) l.onRequestContinueDownStart(this); else l.onRequestDownStart(this); });
		try {
			HttpURLConnection connection = this.connection = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (again)
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code);
			requested = true;
			each(l -> { if (again) l.onRequestContinueDownSuccess(this); else l.onRequestDownSuccess(this); });
			if (code == HttpURLConnection.HTTP_OK)
				done = offset = 0;
			if (offset == 0)
				each(l -> l.onAppDownFirst(this));
			each(l -> l.onDownStart(this));
			total = offset + connection.getContentLengthLong();
			file.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
				bean.setSaveFile(file);
				byte[] buffer = new byte[8192];
				long start = System.currentTimeMillis(), reported = 0;
				for (int n; (n = in.read(buffer)) != -1; ) {
					if (this.canceled)
						throw new IOException("canceled");
					out.write(buffer, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - reported >= 200 || done == total) {
						reported = now;
						int fileSize = (int) total, downSize = (int) done;
						int speed = (int) ((done - offset) * 1000 / Math.max(1, now - start));
						each(l -> l.onDownProgressChange(this, fileSize, downSize, speed));
					}
				}
			}
			if (done < total)
				throw new IOException("connection lost at byte " + done);
			each(l -> l.onVerifyMd5(this));
			boolean good = md5(file).equalsIgnoreCase(bean.getMd5());
			end = l -> { if (good) l.onVerifyMd5Success(this); else l.onVerifyMd5Fail(this); };
		} catch (IOException e) {
			int downSize = (int) done, fileSize = (int) total;
			if (this.canceled)
				end = l -> l.onDownCanceled(this, this.task);
			else if (requested)
				end = l -> l.onDownError(this, downSize, fileSize);
			else
				end = l -> { if (again) l.onRequestContinueDownError(this); else l.onRequestDownError(this); };
		}
		// Stopped before the last callback, so that a listener may start the next download.
		this.running = false;
		each(end);
	}

	private void each(Consumer<DownStatisticsListener> call) {
		for (DownStatisticsListener listener : this.listeners)
			call.accept(listener);
	}

	private static String md5(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				digest.update(buffer, 0, n);
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
