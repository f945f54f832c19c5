/*
 * Each test opens a clip through MainActivity with Start.pick, prepares the player with a chosen
 * length, and then reads views, the slice bar and the fields startVTime and endVTime. The bar is
 * the activity's own videoSliceSeekBar, so drags reach the same callbacks a user's touches would.
 * The conversion tests run ffmpeg and ffprobe from the PATH, one on a clip generated in a
 * temporary folder and one on a path where no file exists.
 */
package rah.video.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VideoConvert convert;
	private VideoView videoView;
	private VideoSliceSeekBar bar;

	/**
	 * prepare supplies the length that the bar spans, as the first test's right value of 6000
	 * shows.
	 */
	private void open(String path, int ms) throws Exception {
		convert = Start.pick(Robolectric.buildActivity(MainActivity.class).setup().get(), Uri.fromFile(new File(path)));
		Start.prepare(convert, ms);
		videoView = (VideoView) convert.findViewById(R.id.videoView1);
		bar = convert.videoSliceSeekBar;
	}

	private String text(int id) {
		return ((TextView) convert.findViewById(id)).getText().toString();
	}

	private int icon() {
		// Identifies the play button's state by the drawable resource its background was made
		// from.
		return shadowOf(convert.videoControlBtn.getBackground()).getCreatedFromResId();
	}

	@Test
	public void openingShowsTheNamePlaysThePathAndSpansTheWholeClip() throws Exception {
		open("/movies/clip.mp4", 6000);
		assertEquals("clip.mp4", text(R.id.song_name));
		assertEquals("/movies/clip.mp4", shadowOf(videoView).getVideoPath());
		assertEquals(0, bar.getLeftProgress());
		assertEquals(6000, bar.getRightProgress());
	}

	@Test
	public void draggingTheThumbsShowsTheRangeSeeksAndReachesTheConversion() throws Exception {
		open("/movies/clip.mp4", 6000);
		// A drag from x 0 takes the left thumb, and half the width maps to 3000 of 6000 ms because
		// the margins are equal. The next drag pulls the right thumb to three quarters, somewhere
		// strictly between 3000 and 6000.
		Start.drag(bar, 0, bar.getWidth() / 2f);
		Start.drag(bar, bar.getWidth(), bar.getWidth() * 3 / 4f);
		int right = bar.getRightProgress();
		assertTrue(right > 3000 && right < 6000);
		// Both pointers are formatted with padding, so 3000 ms shows as 00:00:03.
		assertEquals("00:00:03", text(R.id.left_pointer));
		assertEquals(VideoConvert.getTimeForTrackFormat(right, true), text(R.id.right_pointer));
		assertEquals(3000, videoView.getCurrentPosition());
		assertEquals(3000, convert.startVTime);
		assertEquals(right, convert.endVTime);
	}

	@Test
	public void previewPlaysFromTheLeftThumbStopsAtTheRightOneAndPauses() throws Exception {
		open("/movies/clip.mp4", 6000);
		Start.drag(bar, 0, bar.getWidth() / 2f);
		// Seeking to 0 first shows that play starts from the left thumb and not from the current
		// position.
		videoView.seekTo(0);
		Start.tap(convert.videoControlBtn);
		assertTrue(videoView.isPlaying());
		assertEquals(3000, videoView.getCurrentPosition());
		assertEquals(R.drawable.pause_unpress, icon());

		// A touch on the video pauses it and shows the play_unpress_btn icon.
		Start.drag(videoView, 10, 10);
		assertFalse(videoView.isPlaying());
		assertEquals(R.drawable.play_unpress_btn, icon());

		Start.tap(convert.videoControlBtn);
		// Seeking to the right thumb's 6000 and idling 100 ms lets playback stop at the end of the
		// range, with the play_unpress icon.
		videoView.seekTo(6000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(videoView.isPlaying());
		assertEquals(R.drawable.play_unpress, icon());
		// Stopping must have unblocked the slice, or this drag would leave the right thumb at
		// 6000.
		Start.drag(bar, bar.getWidth(), bar.getWidth() / 2f);
		assertEquals(3000, bar.getRightProgress());
	}

	@Test
	public void convertSavesTheWholeClipAsMp3AndReturnsToMain() throws Exception {
		String clip = tmp.getRoot() + "/clip.mp4";
		// Makes a 3 s clip: 64x48 video at 5 frames a second with a sine tone as its audio track.
		Start.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=3",
				"-f", "lavfi", "-i", "sine=duration=3", "-c:v", "mpeg4", clip);
		open(clip, 3000);
		shadowOf(convert).clickMenuItem(R.id.action_next);
		AlertDialog dialog = Start.awaitDialog();

		File folder = new File(Environment.getExternalStorageDirectory(), convert.getString(R.string.app_folder_name));
		// The output name drops the .mp4 and adds _MP3.mp3, and no file named from the full file
		// name may be left beside it.
		File mp3 = new File(folder, "clip_MP3.mp3");
		// The durations are compared in whole seconds, so a few milliseconds of encoder padding do
		// not fail the check.
		assertEquals(3, Math.round(Start.durationMs(mp3.getPath()) / 1000.0));
		assertEquals("mp3", Start.run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", mp3.getPath()).trim());
		assertFalse(new File(folder, "clip.mp4_MP3.mp4").exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getPath()));

		Start.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent next = shadowOf(convert).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Both flags must be set and no others, and the convert screen must be finishing.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		assertTrue(convert.isFinishing());
	}

	@Test
	public void aFailedConversionIsNotReportedAsSuccess() throws Exception {
		// No file exists at this path, so the conversion fails and the dialog must say so.
		open("/movies/missing.mp4", 3000);
		shadowOf(convert).clickMenuItem(R.id.action_next);
		assertEquals("Failed!!!", shadowOf(Start.awaitDialog()).getTitle());
	}
}
