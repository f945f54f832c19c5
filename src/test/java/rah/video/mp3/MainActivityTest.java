/*
 * Runs MainActivity under Robolectric and checks the pick flow: the folder made in onCreate, the
 * picker intent that the button sends, that a cancelled pick starts nothing, and that a file Uri
 * reaches VideoConvert as name, path and original_path.
 */
package rah.video.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void aPickedVideoOpensTheConvertScreenWithItsExtrasAndACancelledPickNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_folder_name)).isDirectory());

		Start.tap(main.findViewById(R.id.btnPick));
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());
		// The cancel carries null data, so onActivityResult returns early and no further activity
		// is recorded.
		shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		// A file Uri skips the MediaStore lookup, so all three extras come from Uri.getPath().
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///movies/clip.mp4")));
		Intent convert = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoConvert.class.getName(), convert.getComponent().getClassName());
		assertEquals("clip.mp4", convert.getStringExtra("name"));
		assertEquals("/movies/clip.mp4", convert.getStringExtra("path"));
		assertEquals("/movies/clip.mp4", convert.getStringExtra("original_path"));
	}
}
