/*
 * onCreate makes the output folder and wires the pick button to a video picker, whose answer
 * onActivityResult turns into a file path for VideoConvert.
 */
package rah.video.mp3;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

/** The launcher: makes the app's folder, picks a video and opens VideoConvert for it. */
public class MainActivity extends ActionBarActivity {

	/**
	 * Request code that ties the picker's answer to onActivityResult; results with any other code
	 * are ignored.
	 */
	static final int PICK_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// ffmpeg writes into this folder and does not create it.
		new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder_name)).mkdirs();

		findViewById(R.id.btnPick).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("video/*");
				startActivityForResult(i, PICK_VIDEO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled, foreign or empty result starts nothing, which MainActivityTest checks for a
		// cancel.
		if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		}
		Intent i = new Intent(this, VideoConvert.class);
		// The name is the last path segment, clip.mp4 in that example.
		i.putExtra("name", new File(path).getName());
		i.putExtra("path", path);
		i.putExtra("original_path", path);
		startActivity(i);
	}
}
