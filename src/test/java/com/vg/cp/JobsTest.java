/*
 * Robolectric tests that run the ad and banner code against a MockWebServer which serves files
 * from stubs/server and logs each request with its Range header. until idles the main looper in 20
 * ms steps so that worker threads and posted callbacks can finish, and it fails after about 5 s.
 * The tests cover rotating ad dialogs, the detail page and its back stack, a resumed download tied
 * to the network type, install reporting, and banner placement and scheduling.
 */
package com.vg.cp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.vg.cp.a.CpItem;
import com.vg.cp.c.CpStore;
import com.vg.cp.d.*;
import com.vg.cp.ui.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quasavan.a.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Dispatcher threads append while the test thread reads, so the list must tolerate concurrent
	 * use.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private final MockWebServer server = new MockWebServer();
	private int finished;

	private void serve() throws Exception {
		server.setDispatcher(new Dispatcher() {
			public MockResponse dispatch(RecordedRequest request) {
				String range = request.getHeader("Range");
				requests.add(request.getPath() + (range == null ? "" : " " + range));
				MockResponse response = new MockResponse();
				try {
					// The request path picks the stub file, and a missing file falls to the 404
					// branch.
					byte[] body = Files.readAllBytes(Paths.get("stubs/server", request.getRequestUrl().encodedPath()));
					// All non-digits are stripped, so "bytes=1024-" gives 1024.
					int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
					// A request from byte 0 is cut off mid-body, so every download must resume at
					// least once to finish.
					if ("bytes=0-".equals(range)) {
						response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
					} else if (from > 0) {
						body = Arrays.copyOfRange(body, from, body.length);
						response.setResponseCode(206);
					}
					return response.setBody(new Buffer().write(body));
				} catch (Exception e) {
					return response.setResponseCode(404);
				}
			}
		});
		for (String key : new String[] {"VG_CP_URL", "BM_URL"}) {
			// Both base URLs in the meta-data point at the mock server.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.vg.cp").applicationInfo.metaData.putString(key, server.url("/").toString());
		}
	}

	private void until(BooleanSupplier done) throws Exception {
		// At most 250 rounds of 20 ms; each round runs whatever the worker threads have posted to
		// the main looper.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private String ad(int n) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/cp")), "UTF-8")).getString(n);
	}

	private DetailActivity open(String message) throws Exception {
		serve();
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("message", message)).setup().get();
		// Done either when a bad message finishes the activity or when the page is up with all
		// screenshots decoded.
		until(() -> activity.isFinishing() || activity.currentView != null && loaded(activity));
		return activity;
	}

	private boolean loaded(DetailActivity activity) {
		// Child 3 of the page is the gallery: icon 0, name 1, button 2, gallery 3, description 4,
		// grid 5.
		ImageAdapter shots = (ImageAdapter) ((ImageGallery) page(activity, 3)).getAdapter();
		return shots.getCount() > 0 && !shots.bitmaps().contains(null);
	}

	private View page(DetailActivity activity, int child) {
		// currentView is the frame, holding a scroll view, which holds the page.
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) activity.currentView).getChildAt(0)).getChildAt(0)).getChildAt(child);
	}

	private Dialog show(Activity host, int type) throws Exception {
		// The earlier latest dialog is kept so the wait ends only on a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		VgCpManager.getInstance().showCp(host, type);
		until(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private String opened(Activity host, View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CpItem item = new CpItem();
		// The message extra of the started detail intent tells which ad was opened.
		item.parse(shadowOf(host).getNextStartedActivity().getStringExtra("message"));
		return item.d;
	}

	@Test
	public void showCpShowsTheAdsInTurnAndOpensTheirPage() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		serve();
		VgCpManager manager = VgCpManager.getInstance();
		manager.setVId(host, "v1");
		manager.setChlId(host, "c1");
		Dialog full = show(host, VgCpManager.CP_WINDOW_FULL);
		// Set after the first dialog is up, yet its later dismissal is still counted.
		manager.setOnFinishShowCpReceiver(() -> finished++);
		// The first request is the ad list, carrying the two ids just set.
		assertEquals("/cp?v=v1&c=c1", requests.get(0));
		assertEquals("Red", opened(host, ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0)));

		// Start 1 of 2 is expected to pick the second ad, Green, and leave no further ad to show.
		manager.setCpPosition(2, 1);
		assertTrue(manager.canShowNextCp());
		AlertDialog dialog = (AlertDialog) show(host, VgCpManager.CP_DIALOG);
		assertEquals("Green", shadowOf(dialog).getTitle());
		assertEquals("Green", opened(host, dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertFalse(manager.canShowNextCp());

		server.shutdown();
		// With the server down the list is empty, so the third finish comes from that run alone.
		VgCpManager.showDialog(host);
		// Three finishes: the full window and the Green dialog, both dismissed by their clicks,
		// and the empty run.
		until(() -> finished == 3);
	}

	private boolean back(DetailActivity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void detailPageShowsPicturesOtherAdsAndGoesBack() throws Exception {
		DetailActivity activity = open(ad(0));
		ViewGroup first = (ViewGroup) activity.currentView;
		ImageGallery gallery = (ImageGallery) page(activity, 3);
		assertEquals(2, gallery.getCount());
		MyGridView grid = (MyGridView) page(activity, 5);
		// Opening the page is expected to store the ad with x = 1 and send that to the record
		// endpoint.
		until(() -> requests.contains("/record?e=1&x=1"));
		assertEquals(1, CpStore.record(activity, "com.example.red").x);

		// A tap on screenshot 1 puts a full gallery over the page as the frame's second child,
		// selected at 1.
		gallery.performItemClick(null, 1, 1);
		assertEquals(1, ((ImageGallery) first.getChildAt(1)).getSelectedItemPosition());
		// Back first closes the overlay and leaves the page in place.
		assertTrue(back(activity));
		assertEquals(1, first.getChildCount());
		// The grid leaves out the open ad, so row 1 is expected to be Blue.
		grid.performItemClick(null, 1, 1);
		until(() -> activity.currentView != first && loaded(activity));
		assertEquals("Blue", ((TextView) page(activity, 1)).getText());
		back(activity);
		assertSame(first, activity.currentView);
		back(activity);
		// Back from the first page finishes the activity.
		assertTrue(activity.isFinishing());

		// A message that isn't JSON is expected to finish the activity at once.
		assertTrue(open("not json").isFinishing());
	}

	private void network(String type, boolean fresh) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, 0, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set directly on the NetworkInfo, since the shadow factory takes no
		// name.
		ReflectionHelpers.setField(info, "mTypeName", type);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null : info);
		if (fresh) {
			// With fresh true, CpReceiver's lastCheckTime is cleared before the broadcast; the
			// test below expects a broadcast without that clearing to start nothing.
			ReflectionHelpers.setStaticField(CpReceiver.class, "lastCheckTime", 0L);
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadResumesOnTheRightNetworkAndInstalls() throws Exception {
		network("WIFI", true);
		DetailActivity activity = open(ad(1));
		TextView button = (TextView) page(activity, 2);
		button.performClick();
		CpTask task = CpRegistry.get().task("app.apk");
		// The first request, from byte 0, is cut off, so progress stops at half of the 2048 bytes.
		until(() -> button.getText().equals("下载中 50%"));
		until(() -> {
			// WIFI broadcasts are repeated until a resumed request finishes the file.
			network("WIFI", true);
			return task.bytesLeft() == 0;
		});
		// The resume asks from byte 1024, the length already on disk.
		assertTrue(requests.contains("/app.apk bytes=1024-"));
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(2048, new File(installer.getData().getPath()).length());
		// onDone stores state 3 for the downloaded ad.
		assertEquals(3, CpStore.download(app, "com.example.green").x);

		// The w.apk task remembers WIFI and m.apk remembers MOBILE, because each task keeps the
		// type current at its creation.
		CpRegistry.get().task("w.apk");
		network("MOBILE", false);
		CpRegistry.get().task("m.apk");
		network(null, true);
		network("MOBILE", false);
		Thread.sleep(300);
		// A MOBILE broadcast without fresh is expected to start no transfer, even after a spell
		// with no network.
		assertFalse(requests.contains("/m.apk bytes=0-"));
		network("MOBILE", true);
		until(() -> requests.contains("/m.apk bytes=0-"));
		// A fresh MOBILE broadcast is expected to start only the task created on MOBILE.
		assertFalse(requests.contains("/w.apk bytes=0-"));
	}

	private Notification installed(String pkg) {
		// Robolectric registers manifest receivers by action alone
		new CpReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Returns the first posted notification, or null when none was posted.
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void installOfARecordedOrDownloadedAppIsReported() throws Exception {
		DetailActivity activity = open(ad(0));
		// A package with no record or download posts nothing.
		assertNull(installed("com.other.app"));
		Notification done = installed("com.example.red");
		assertEquals("Red", shadowOf(done).getContentText());
		// The recorded ad is expected to be reported with x = 4 and then dropped from the records.
		until(() -> requests.contains("/record?e=1&x=4"));
		assertNull(CpStore.record(app, "com.example.red"));
		// The open page's button switches through onInstalled.
		assertEquals("打开", ((TextView) page(activity, 2)).getText());

		CpItem green = new CpItem();
		green.parse(ad(1));
		CpStore.putDownload(app, green);
		installed("com.example.green");
		// An install matched through the download store is expected to be reported with a = 3 and
		// removed.
		until(() -> requests.contains("/report?e=2&a=3"));
		assertNull(CpStore.download(app, "com.example.green"));
	}

	private int type(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Reads the type extra from the intent of a scheduled alarm.
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1);
	}

	@Test
	public void bannerShowsWhereAskedAndStartRepeatsIt() throws Exception {
		serve();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		BManager.setAlpha(180);
		BManager.showTopBanner(app, BManager.RIGHT_TOP, "coo1", "chl1");
		// Firing the alarm delivers its broadcast to BR, which fetches the banner and adds the
		// window.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		until(() -> windows.getViews().size() == 1);
		assertTrue(requests.contains("/banner?coo=coo1&chl=chl1"));
		ImageView banner = (ImageView) windows.getViews().get(0);
		// RIGHT_TOP is expected to place the banner at RIGHT | TOP.
		assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(180, banner.getImageAlpha());
		banner.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// The tap opens the link and removes the only window.
		assertEquals(0, windows.getViews().size());

		BManager.start(app);
		// start is expected to schedule the saved type again.
		assertEquals(BManager.RIGHT_TOP, type(alarms.getNextScheduledAlarm()));
		BManager.showTopBanner(app, BManager.RANDOM, "coo1", "chl1");
		// RANDOM is expected to become one of the fixed positions, none above RIGHT_BOTTOM.
		assertTrue(type(alarms.getNextScheduledAlarm()) <= BManager.RIGHT_BOTTOM);
		app.getSharedPreferences("coo_id", 0).edit().clear().commit();
		BManager.start(app);
		// Once the saved ids are cleared, start is expected to schedule nothing.
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
