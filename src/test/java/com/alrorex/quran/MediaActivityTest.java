/*
 * Exercises the sura list and player screen against files in the app's external files directory,
 * with ShadowMediaPlayer told each file's duration. setUp mounts storage, grants the storage
 * permissions and clears the player PlayerHolder shares across tests. Each test writes or leaves
 * out sura files with sura(), opens the screen with open(), and acts on rows, buttons or dialogs.
 * Download tests point PrayerTimes.shared at a SiteServer and poll with real sleeps and looper
 * idling until the transfer ends.
 */
package com.alrorex.quran;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.prayertime.R;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import app.ads.PrayerTimes;
import app.quran.player.PlayerHolder;
import app.quran.player.SuraAdapter;
import app.quran.player.SuraItem;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
	/**
	 * External files directory where the sura files named title.mp3 are written.
	 */
	private File dir;
	private ActivityController<MediaActivity> controller;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The shared player outlives a test.
		PlayerHolder.instance.mediaPlayer = null;
		dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	/** Media info for the sura file; with bytes >= 0 the file is written with that length. */
	private File sura(String title, int bytes, int durationMs) throws Exception {
		File f = new File(dir, title + ".mp3");
		if (bytes >= 0) {
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				// setLength gives the file exactly that many bytes without writing any content.
				r.setLength(bytes);
			}
		}
		// Registers the duration for the file's path, so a player prepared from it reports
		// durationMs; this also happens when no file is written, so a file downloaded later can
		// still be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return f;
	}

	/** As CalendarActivity's btnQuran starts it. */
	private MediaActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		controller = Robolectric.buildActivity(MediaActivity.class, intent).setup();
		// Idling runs work the list posted during creation.
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	private View row(MediaActivity a, int position) {
		// getChildAt counts visible rows, so position equals the sura index only for rows on
		// screen; the tests use the top rows.
		return ((ListView) a.findViewById(R.id.playList)).getChildAt(position);
	}

	private int image(View v) {
		// Resource id the ImageView's drawable was inflated from, which tells the download, play,
		// pause and start icons apart.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private String text(MediaActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(MediaActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * No Al-Fatiha file exists, so row 0 shows a zero duration and its expected size: 658817 bytes
	 * / 1024 = 643.4 KB. Al-Ikhlas, at index 111, has 152041 bytes, which is 148.5 KB, and 65000
	 * ms, shown as 01:05.
	 */
	@Test
	public void listsSurasWithSizeAndDurationAndDropsIncompleteFiles() throws Exception {
		sura("Al-Ikhlas", 152041, 65000);
		File partial = sura("Al-Falaq", 1000, 1000);
		MediaActivity a = open();
		assertEquals(114, a.suraAdapter.getCount());
		assertEquals("001. Al-Fatiha", ((TextView) row(a, 0).findViewById(R.id.playTitle)).getText().toString());
		assertEquals("Duration: 00:00\tSize: 643.4 KB", ((TextView) row(a, 0).findViewById(R.id.duration)).getText().toString());
		assertEquals(R.drawable.download, image(row(a, 0).findViewById(R.id.statusIcon)));
		assertEquals("93.6 MB", a.suraAdapter.getItem(1).size);
		SuraItem here = a.suraAdapter.getItem(111);
		assertTrue(here.downloaded);
		assertEquals("Duration: 01:05", here.duration);
		assertEquals("148.5 KB", here.size);
		// A file shorter than its expected size is an unfinished download.
		assertFalse(partial.exists());
		assertFalse(a.suraAdapter.getItem(112).downloaded);
	}

	@Test
	public void tapDownloadsMissingSuraFromSiteWithProgressThenPlaysIt() throws Exception {
		SiteServer server = SiteServer.start(0);
		try {
			PrayerTimes.shared.siteUrl = server.url();
			File f = sura("Al-Fatiha", -1, 30000);
			sura("Al-Ikhlas", 152041, 65000);
			MediaActivity a = open();
			row(a, 0).performClick();
			// a downloaded sura played meanwhile leaves the download to its own row
			SuraAdapter.handleItemClick(a.suraAdapter, 111);
			assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.progressBarInfo).getVisibility());
			for (int i = 0; i < 1000 && !a.suraAdapter.getItem(0).downloaded; i++) {
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
			}
			// 100 ms of looper time lets the completion toast post.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals("Download is complteded", ShadowToast.getTextOfLatestToast());
			// At least the expected 658817 bytes arrived, the size listed as 643.4 KB.
			assertTrue(f.length() >= 658817);
			assertEquals(100, a.suraAdapter.progressBar.getProgress());
			assertEquals("100%", a.suraAdapter.progressText.getText().toString());
			assertEquals(R.drawable.play, image(row(a, 0).findViewById(R.id.statusIcon)));

			// playing another sura, as a tap on its row does, leaves the downloaded row alone
			String duration = a.suraAdapter.getItem(0).duration;
			SuraAdapter.handleItemClick(a.suraAdapter, 111);
			assertEquals(duration, a.suraAdapter.getItem(0).duration);
			row(a, 0).performClick();
			assertTrue(PlayerHolder.instance.mediaPlayer.isPlaying());
			assertEquals("Al-Fatiha", text(a, R.id.playTitle));
			// endTime shows the 30000 ms registered for the file.
			assertEquals("00:30", text(a, R.id.endTime));
			assertEquals(R.drawable.pause, image(a.findViewById(R.id.buttonPause)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void downloadCutOffKeepsNoFileAndReportsNoCompletion() throws Exception {
		SiteServer server = SiteServer.start(0);
		try {
			// the audio host drops the connection unanswered
			server.server.createContext("/audio/", HttpExchange::close);
			PrayerTimes.shared.siteUrl = server.url();
			File f = sura("Al-Fatiha", -1, 30000);
			MediaActivity a = open();
			row(a, 0).performClick();
			// Waits up to 10 s of real time until currentSuraName is set or any toast is shown.
			for (int i = 0; i < 500 && a.currentSuraName == null && ShadowToast.shownToastCount() == 0; i++) {
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
			}
			assertNotEquals("Download is complteded", ShadowToast.getTextOfLatestToast());
			assertFalse(f.exists());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pauseResumeReplayAndSeekWithinTheSura() throws Exception {
		sura("Al-Fatiha", 658817, 12000);
		MediaActivity a = open();
		row(a, 0).performClick();
		MediaPlayer p = PlayerHolder.instance.mediaPlayer;

		click(a, R.id.buttonPause);
		assertFalse(p.isPlaying());
		assertEquals(R.drawable.start, image(a.findViewById(R.id.buttonPause)));
		click(a, R.id.buttonPause);
		assertTrue(p.isPlaying());
		assertEquals(R.drawable.pause, image(a.findViewById(R.id.buttonPause)));

		click(a, R.id.buttonRewind);
		assertEquals("Cannot jump backward 5 seconds", ShadowToast.getTextOfLatestToast());
		click(a, R.id.buttonForward);
		click(a, R.id.buttonForward);
		assertEquals(10000, p.getCurrentPosition());
		click(a, R.id.buttonForward);
		assertEquals("Cannot jump forward 5 seconds", ShadowToast.getTextOfLatestToast());
		assertEquals(10000, p.getCurrentPosition());
		click(a, R.id.buttonRewind);
		assertEquals("You have Jumped backward 5 seconds", ShadowToast.getTextOfLatestToast());
		assertEquals(5000, p.getCurrentPosition());

		// buttonBack restarts the sura from 0 and keeps it playing.
		click(a, R.id.buttonBack);
		assertTrue(p.isPlaying());
		assertEquals(0, p.getCurrentPosition());
		assertEquals("00:00", text(a, R.id.startTime));

		// leaving the screen ends its position updates while the shared player plays on
		controller.pause().stop().destroy();
		// After three seconds of looper time, the label still reads 00:00 while the player still
		// plays.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(p.isPlaying());
		assertEquals("00:00", text(a, R.id.startTime));
	}

	@Test
	public void longPressDeleteRemovesTheFileAlsoAfterReopening() throws Exception {
		File f = sura("Al-Fatiha", 658817, 12000);
		MediaActivity a = open();
		row(a, 0).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt2).performClick();
		assertTrue(f.exists());

		row(a, 0).performLongClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Delete", ((TextView) dialog.findViewById(R.id.bt1)).getText().toString());
		dialog.findViewById(R.id.bt1).performClick();
		// 100 ms of looper time lets the deletion and its toast post.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(f.exists());
		assertEquals("Sura Al-Fatiha has been deleted suceesfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.download, image(row(a, 0).findViewById(R.id.statusIcon)));

		assertFalse(open().suraAdapter.getItem(0).downloaded);
	}
}
