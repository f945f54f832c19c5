// Stand-in for the libffmpeg library, which no registry serves: it hands on the ffmpeg program
// of Debian's package `ffmpeg`, found on the PATH, instead of a binary shipped with the app.
package com.videolib.libffmpeg;

import android.content.Context;

public class FileUtils {

	public static String getFFmpeg(Context context) {
		// Returns a bare command name with no directory, found on the PATH when it runs, and
		// ignores the context.
		return "ffmpeg";
	}
}
