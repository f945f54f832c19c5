/*
 * Plain holder for a video's file name and a start and stop value, both 0 until set.
 */
package rah.video.mp3;

/** The video that the convert screen plays and the range chosen on its slice bar. */
public class VideoPlayerState {

	private String filename;
	private int start = 0;
	private int stop = 0;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}
}
