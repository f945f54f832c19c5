// Stand-in for the libffmpeg library, which no registry serves: the process helpers that the app calls.
package com.videolib.libffmpeg;

public class Util {

	public static boolean isProcessCompleted(Process process) {
		return !process.isAlive();
	}

	/** Ends the process; does nothing when there is none, as after a failed exec. */
	public static void destroyProcess(Process process) {
		if (process != null) {
			process.destroy();
		}
	}
}
