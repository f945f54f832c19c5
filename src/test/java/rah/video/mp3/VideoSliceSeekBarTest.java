/*
 * Tests VideoSliceSeekBar alone on a 320 by 48 px layout, recording each listener report as left,
 * right and the thumb selected at that moment. It also checks VideoConvert.getTimeForTrackFormat.
 */
package rah.video.mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

	private final List<int[]> reports = new ArrayList<>();
	private VideoSliceSeekBar bar;

	/** 320 px over 30 s: the thumbs' centres run from x 10 to 310, 100 ms a pixel. */
	@Before
	public void setUp() {
		bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
		bar.setScreenSize(320);
		bar.layout(0, 0, 320, 48);
		bar.setMaxValue(30000);
		bar.setRightProgress(30000);
		bar.setSeekBarChangeListener((left, right) -> reports.add(new int[] { left, right, bar.getSelectedThumb() }));
	}

	@Test
	public void thumbsKeepTheirOrderAndStayInsideTheBar() {
		// After the first two drags both thumbs sit at x 160, so the press at 155 ties and goes to
		// the left thumb by its side. The drags to -50 and 400 show the values clamped to 0 and
		// 30000.
		Start.drag(bar, 320, 160);
		Start.drag(bar, 0, 300);
		Start.drag(bar, 155, -50);
		Start.drag(bar, 165, 400);
		// The left thumb dragged to x 300 (29000) is held at the right thumb's 15000.
		assertArrayEquals(new int[] { 0, 15000, 2 }, reports.get(0));
		assertArrayEquals(new int[] { 15000, 15000, 1 }, reports.get(1));
		assertArrayEquals(new int[] { 0, 30000, 2 }, reports.get(3));
		assertEquals(0, bar.getSelectedThumb());
	}

	@Test
	public void aBlockedSliceOrAPressAwayFromTheThumbsMovesNothing() {
		// This blocks the slice, so the next drag does nothing until setSliceBlocked(false).
		bar.videoPlayingProgress(1000);
		Start.drag(bar, 0, 160);
		bar.setSliceBlocked(false);
		// Both thumbs are 150 px away, beyond the 20 px reach, so no thumb is selected.
		Start.drag(bar, 160, 100);
		assertTrue(reports.isEmpty());
		Start.drag(bar, 0, 160);
		assertEquals(15000, bar.getLeftProgress());
	}

	@Test
	public void timeForTrackFormatPadsHoursAndMinutesOnlyWhenAsked() {
		// 3725000 ms is 1 h 2 min 5 s; without padding only the seconds keep two digits.
		assertEquals("01:02:05", VideoConvert.getTimeForTrackFormat(3725000, true));
		assertEquals("1:2:05", VideoConvert.getTimeForTrackFormat(3725000, false));
	}
}
