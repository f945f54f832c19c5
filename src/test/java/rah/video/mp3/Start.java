/*
 * Drives one conversion of a real video named by the video system property. pick opens
 * VideoConvert through MainActivity, prepare gives its VideoView a prepared player with the clip's
 * length, and the action_next item starts the conversion. awaitDialog then waits for the result
 * dialog, after which run prints the folder's files with their ffprobe lengths and taps the
 * positive button. The static helpers also serve the other tests, and run and durationMs start
 * programs found on the PATH.
 */
package rah.video.mp3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start under Robolectric, Android's stand-in here, run by the README's command and left
 * out of the plain test run. It does the host's part: the user's taps, the picker's answer and the
 * device's player, which prepares the video with its real length. The tests share its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		String video = System.getProperty("video");
		assertTrue("Give a video file: -Dvideo=/path/to/clip.mp4", video != null);
		assertTrue("No such file: " + video, new File(video).isFile());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoConvert convert = pick(main, Uri.fromFile(new File(video)));
		System.out.println("Opened " + convert.getLocalClassName() + " for " + convert.song_name.getText());
		prepare(convert, durationMs(video));
		shadowOf(convert).clickMenuItem(R.id.action_next);
		AlertDialog dialog = awaitDialog();
		System.out.println(shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		File folder = new File(Environment.getExternalStorageDirectory(), convert.getString(R.string.app_folder_name));
		// This is the folder that MainActivity makes in onCreate, so the loop lists whatever the
		// conversion wrote there.
		for (File f : folder.listFiles()) {
			System.out.println("Saved " + f + " (" + f.length() + " bytes, " + durationMs(f.getPath()) + " ms)");
		}
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		System.out.println("Next: " + shadowOf(convert).getNextStartedActivity().getComponent().getClassName()
				+ (convert.isFinishing() ? "; the convert screen closes" : ""));
	}

	/** Picks the video in MainActivity: the convert screen it opens. */
	static VideoConvert pick(MainActivity main, Uri video) {
		tap(main.findViewById(R.id.btnPick));
		// receiveResult matches a result to its request code by this same picker intent.
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
		// Robolectric only records started activities, so the recorded VideoConvert intent, extras
		// and all, is built into a live activity here.
		return Robolectric.buildActivity(VideoConvert.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static void prepare(VideoConvert convert, int ms) throws IOException {
		VideoView videoView = (VideoView) convert.findViewById(R.id.videoView1);
		String path = shadowOf(videoView).getVideoPath();
		// MediaInfo(ms, 0) sets the duration and no preparation delay, and it is keyed by the
		// VideoView's own path so that the player below finds it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.prepare();
		// The listener that VideoConvert set is called by hand with this prepared player, which
		// stands for the device finishing preparation.
		shadowOf(videoView).getOnPreparedListener().onPrepared(mp);
	}

	static void tap(View view) {
		view.performClick();
		// Idling the main looper runs whatever the click posted before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void drag(View view, float fromX, float toX) {
		// Sends down at fromX, one move to toX and up at toX, all at y 0, with event times 0, 1
		// and 2.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, toX, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, toX, 0, 0));
	}

	static AlertDialog awaitDialog() throws InterruptedException {
		// Polls up to 600 times at 50 ms intervals, about 30 s in all, and returns null if no
		// dialog appears by then.
		for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static int durationMs(String path) throws IOException, InterruptedException {
		String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
		// ffprobe prints seconds, so 3.000000 becomes 3000 ms after rounding.
		return (int) Math.round(Double.parseDouble(out.trim()) * 1000);
	}

	static String run(String... command) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// stderr is merged into the output, so a nonzero exit fails the test with the program's
		// own errors as the message.
		assertTrue(out, p.waitFor() == 0);
		return out;
	}
}
