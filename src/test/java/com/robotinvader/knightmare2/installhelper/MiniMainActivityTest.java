/*
 * Runs the launcher activity against a local HTTP server on the port of the pack_url resource,
 * which serves SIZE bytes of the fill value and honours open-ended Range requests. The static cut,
 * gate and drop settings make a response pause or end early, so tests can watch a download midway
 * or make it fail, and ranges records each request's Range header. Downloads run on background
 * threads, while handler messages run only when a test idles the main looper, so tests pump it
 * with idleFor and poll with waitFor. setUp resets every setting and the static state of the code
 * under test, because the server and those statics outlive a single test.
 */
package com.robotinvader.knightmare2.installhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.mumayi.down.util.Downloader;
import com.mumayi.miniapk.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import unnamed.*;

/**
 * Runs the launcher activity with a pack of SIZE fill bytes served at the URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniMainActivityTest {

	static final String MARKET = "com.mumayi.market.ui";
	static final int SIZE = 204800;
	static HttpServer server;
	/**
	 * Each request's Range header, or 'null' when it is absent.
	 */
	static final List<String> ranges = new CopyOnWriteArrayList<>();
	/** The server sends the bytes before cut, waits for the gate, then the rest unless it drops them. */
	static volatile int cut;
	static volatile boolean drop;
	static volatile CountDownLatch gate;
	/**
	 * Every byte of the pack; 0 gives the pack that passes the MD5 check here, and 1 gives one
	 * that fails it.
	 */
	static volatile byte fill;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		ranges.clear();
		// Chained assignment: fill becomes 0, and cut takes the same 0.
		cut = fill = 0;
		drop = false;
		// A latch with count 0 lets await return at once, so the body goes out without a pause.
		gate = new CountDownLatch(0);
		DownloadController.retryCount = 0;
		MiniMainActivity.isGameDownloading = false;
		// The first setUp creates the server, and later tests reuse it.
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(this.app.getString(R.string.pack_url)).getPort()), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Strips every non-digit, so 'bytes=102400-' gives 102400; only open-ended ranges
			// parse this way.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// The pause point never falls before from: with cut 1024 and no Range, 1024 bytes go
			// out before the wait; with cut 102400 and from 102400, nothing does.
			int mid = Math.max(from, cut);
			byte[] pack = new byte[SIZE];
			Arrays.fill(pack, fill);
			// The declared length stays SIZE - from even when drop sends less, so the client sees
			// a body that ends short.
			exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
			OutputStream out = exchange.getResponseBody();
			out.write(pack, from, mid - from);
			out.flush();
			try {
				// The five-second timeout keeps a server thread from waiting forever if a test
				// never counts the latch down.
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (!drop)
				out.write(pack, mid, SIZE - mid);
			exchange.close();
		});
		server.start();
	}

	static MiniMainActivity launch() {
		return Robolectric.buildActivity(MiniMainActivity.class).setup().get();
	}

	/**
	 * The first launch supplies the path and the preferences; the second runs onCreate again with
	 * both the file and isFinish present.
	 */
	static MiniMainActivity launchWithFinishedPack() throws IOException {
		File pack = pack(launch());
		pack.getParentFile().mkdirs();
		pack.createNewFile();
		MiniMainActivity.preferences.edit().putBoolean("isFinish", true).commit();
		return launch();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Polls for up to 400 × 25 ms, or 10 s, idling the main looper on each round so that status
	 * messages posted from download threads are handled.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idleFor(0);
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean finished() {
		return MiniMainActivity.preferences.getBoolean("isFinish", false);
	}

	static String text(MiniMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(MiniMainActivity a, int id) {
		return a.findViewById(id).isShown();
	}

	static File pack(MiniMainActivity a) {
		return new File(SavePathResolver.getInstance().getSavePath(a, MiniMainActivity.downloadTask, "mpk"));
	}

	/**
	 * Events logged under the analytics tag, in order.
	 */
	static List<String> events() {
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg).toList();
	}

	/**
	 * Registers a launcher activity for the package so that the code under test can find it and
	 * start it.
	 */
	void install(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	String nextStarted() {
		Intent intent = shadowOf(this.app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void opensWithPackAndAFinishedOne() throws Exception {
		MiniMainActivity a = launch();
		// Name plus size in K: 204800 / 1024 = 200.
		assertEquals("游戏数据包  200.00K", text(a, R.id.task_info));
		assertTrue(shown(a, R.id.download));
		assertFalse(shown(a, R.id.downloaded));
		a = launchWithFinishedPack();
		assertTrue(shown(a, R.id.downloaded) && shown(a, R.id.downloaded_hint));
	}

	@Test
	public void downloadsWithProgress() throws Exception {
		MiniMainActivity a = launch();
		a.findViewById(R.id.download).performClick();
		assertTrue(shown(a, R.id.download_layout));
		waitFor(MiniMainActivityTest::finished);
		assertEquals(SIZE, pack(a).length());
		assertEquals(SIZE, MiniMainActivity.getProgressBar(a).getProgress());
		assertTrue(text(a, R.id.speed).matches("正在下载     速度：.+/s"));
		assertEquals("已下载：200.00K", text(a, R.id.down_size));
		assertTrue(text(a, R.id.remaining).startsWith("剩余:0.00K"));
		assertTrue(text(a, R.id.panel).startsWith("游戏数据包  200.00K / 200.00K"));
	}

	@Test
	public void verifiedPackIsStoredShownAndInstalled() throws Exception {
		MiniMainActivity a = launch();
		a.findViewById(R.id.download).performClick();
		waitFor(() -> shown(a, R.id.complete));
		assertTrue(finished());
		assertEquals(pack(a).getPath(), MiniMainActivity.preferences.getString("mpk_path", null));
		for (boolean filled : MiniMainActivity.getFilledBlocks(a))
			assertTrue(filled);
		// No market is installed here, so the install attempt after a good MD5 ends in the toast.
		assertEquals("请先安装市场客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badMd5OffersRetryFromZeroAndTryInstall() throws Exception {
		fill = 1;
		MiniMainActivity a = launch();
		a.findViewById(R.id.download).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog first = ShadowDialog.getLatestDialog();
		// The next response pauses after 1024 bytes so that the test can see progress
		// mid-download, and a retryCount of 2 lets it check that the retry button resets the
		// count.
		cut = 1024;
		gate = new CountDownLatch(1);
		DownloadController.retryCount = 2;
		first.findViewById(R.id.dialog_ok).performClick();
		assertEquals(0, DownloadController.retryCount);
		// status 7 restarts the download; 200 ms later the views are reset while it runs
		idleFor(0);
		idleFor(200);
		assertTrue(MiniMainActivity.getProgressBar(a).getProgress() < SIZE);
		gate.countDown();
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		// Neither request has a Range header: a retry after a bad MD5 fetches from byte 0.
		assertEquals(List.of("null", "null"), ranges);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
		assertEquals("请先安装市场客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostServerRetriesThenButtonOrWifiResume() throws Exception {
		MiniMainActivity a = launch();
		// With no failure pending, a Wi-Fi broadcast must not start a request.
		a.sendBroadcast(new Intent("mmy_wifi_enable"));
		idleFor(0);
		Thread.sleep(100);
		assertTrue(ranges.isEmpty());

		// Every response stops at 102400 bytes: the first request and three automatic resumes
		// fail, then status 3 shows the retry views.
		cut = SIZE / 2;
		drop = true;
		a.findViewById(R.id.download).performClick();
		waitFor(() -> shown(a, R.id.retry) && shown(a, R.id.retry_text));
		// the first request and three automatic resumes
		assertEquals(4, ranges.size());
		a.findViewById(R.id.retry).performClick();
		// The manual retry makes a fifth request; it fails too and, with retryCount already at 3,
		// shows the retry views again without another automatic resume.
		waitFor(() -> ranges.size() == 5 && shown(a, R.id.retry));
		drop = false;
		// The failure has set the waiting flag, so this broadcast resumes the download and the
		// rest of the pack arrives.
		a.sendBroadcast(new Intent("mmy_wifi_enable"));
		waitFor(MiniMainActivityTest::finished);
		// Every request after the first resumes at the half-way byte.
		assertEquals(Collections.nCopies(5, "bytes=102400-"), ranges.subList(1, 6));
	}

	@Test
	public void cancelDeletesThePartialFile() throws Exception {
		// Clears the Downloader left by an earlier test so that continueDownload's null check lets
		// this download start.
		Field downloader = DownloadController.class.getDeclaredField("downloader");
		downloader.setAccessible(true);
		downloader.set(DownloadController.getInstance(), null);
		MiniMainActivity a = launch();
		// Runs synchronously to remove any pack left by an earlier test.
		new DeleteFileTask(a).run();
		cut = 1024;
		gate = new CountDownLatch(1);
		a.findViewById(R.id.download).performClick();
		waitFor(() -> pack(a).length() > 0);
		a.findViewById(R.id.cancel).performClick();
		assertTrue(shown(a, R.id.start_layout));
		waitFor(() -> "文件删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pack(a).exists());
		// Releases the paused server thread.
		gate.countDown();
	}

	@Test
	public void deleteDialogDeletesOrOnlyCloses() throws Exception {
		MiniMainActivity a = launchWithFinishedPack();
		a.findViewById(R.id.delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_no).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(pack(a).exists());

		a.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertFalse(pack(a).exists());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(a, R.id.downloaded) || shown(a, R.id.downloaded_hint) || finished());
		assertTrue(shown(a, R.id.download));
	}

	@Test
	public void installGoesThroughTheMarketOnceItIsThere() {
		MiniMainActivity a = launch();
		// Status 2 with no market installed ends in the toast and starts nothing.
		MiniMainActivity.sendStatus(a, 2);
		idleFor(0);
		assertEquals("请先安装市场客户端", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		install(MARKET);
		// Once the market is added, the receiver opens it at once and, 1500 ms later, opens
		// InstallActivity, which passes on the stored pack path and closes.
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MARKET)));
		idleFor(0);
		assertEquals(MARKET + ".Main", nextStarted());
		idleFor(1500);
		Intent intent = shadowOf(this.app).getNextStartedActivity();
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, intent).create().get();
		Intent market = shadowOf(this.app).getNextStartedActivity();
		assertEquals(MARKET + ".Main", market.getComponent().getClassName());
		assertEquals(pack(a).getPath(), market.getStringExtra("mpk_path"));
		assertTrue(install.isFinishing());
	}

	@Test
	public void marketStatusForTheStoredPath() {
		MiniMainActivity a = launch();
		MiniMainActivity.preferences.edit().putString("mpk_path", "/pack.mpk").commit();
		// One Intent is reused, and each putExtra replaces the earlier value.
		Intent status = new Intent(Constants.ACTION_MPK_STATUS).putExtra("isFinish", true);
		a.sendBroadcast(status.putExtra("mpk_path", "/other.mpk"));
		idleFor(0);
		// A status for another path changes nothing.
		assertFalse(finished());
		a.sendBroadcast(status.putExtra("mpk_path", "/pack.mpk"));
		idleFor(0);
		assertTrue(finished() && !a.isFinishing());
		// A not-finished status for the stored path clears isFinish and closes the activity.
		a.sendBroadcast(status.putExtra("isFinish", false));
		idleFor(0);
		assertTrue(!finished() && a.isFinishing());
	}

	@Test
	public void gameInstalledOpensMarketThenInstall() {
		MiniMainActivity a = launch();
		install(MARKET);
		install(MiniMainActivity.gamePackageName);
		// The game's arrival records game_install_finish, opens the market after 500 ms, and opens
		// InstallActivity 1000 ms after that.
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MiniMainActivity.gamePackageName)));
		idleFor(0);
		assertTrue(MiniMainActivity.preferences.getBoolean("game_install_finish", false));
		idleFor(500);
		assertEquals(MARKET + ".Main", nextStarted());
		idleFor(1000);
		assertEquals(InstallActivity.class.getName(), nextStarted());
	}

	@Test
	public void gameAsksForTheDownload() throws Exception {
		MiniMainActivity a = launch();
		// The game's request starts the download in game mode, which fills the install progress
		// bar and names the panel after the install module.
		a.sendBroadcast(new Intent(Constants.ACTION_GAME_DOWNLOAD));
		idleFor(0);
		assertTrue(shown(a, R.id.download_layout) && !shown(a, R.id.start_layout));
		waitFor(MiniMainActivityTest::finished);
		assertEquals(SIZE, MiniMainActivity.getInstallProgressBar(a).getProgress());
		// Size and percentage of the finished pack.
		assertEquals("200.00K  100.00%", text(a, R.id.install_progress_text));
		assertTrue(text(a, R.id.panel).startsWith("游戏安装模块  200.00K / 200.00K"));
	}

	@Test
	public void gameExitClosesAfterThreeSeconds() {
		MiniMainActivity a = launch();
		a.sendBroadcast(new Intent(Constants.ACTION_GAME_EXIT));
		// The exit broadcast closes the activity after 3000 ms and not before.
		idleFor(2900);
		assertFalse(a.isFinishing());
		idleFor(100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadEventsReachAnalytics() throws Exception {
		MiniMainActivity a = launch();
		a.findViewById(R.id.download).performClick();
		waitFor(MiniMainActivityTest::finished);
		// The expected events in order: request start and success, the data-type variant, two
		// download events, a second request start, then verification and its variant.
		assertEquals(List.of("new_down_request_down_start", "new_down_request_down_success",
				"new_down_request_down_success_mpk", "new_app_down", "new_app_mpk_down", "new_down_request_down_start",
				"new_down_verify_success", "new_down_verify_success_mpk"), events());
	}

	@Test
	public void apkPacksAreReportedApart() {
		// A task with data type '1' is reported with the _apk suffix after the plain event.
		Downloader apk = new Downloader(new DownloadTask(this.app, "apk", 1, "", "", "1"), true);
		new DownStatsReporter(launch()).onRequestContinueDownError(apk);
		assertEquals(List.of("new_down_request_continue_error", "new_down_request_continue_error_apk"), events());
	}
}
