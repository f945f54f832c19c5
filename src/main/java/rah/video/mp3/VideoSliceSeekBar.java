/*
 * toX maps a value to pixels and toValue maps it back, leaving thumbRadius of margin at each end
 * so that a thumb at 0 or max is drawn whole. ACTION_DOWN picks the nearer thumb within two radii,
 * ACTION_MOVE moves it within the limit set by the other thumb and reports both values, and UP or
 * CANCEL drops the selection. The setters store what they are given as it is and only ask for a
 * redraw. videoPlayingProgress sets the block, and only setSliceBlocked(false) clears it.
 */
package rah.video.mp3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..max (milliseconds) with two thumbs that choose a range, and a marker that follows
 * playback. The thumbs keep their order; while the slice is blocked, touches move nothing.
 */
public class VideoSliceSeekBar extends View {

	public static final int SELECT_THUMB_NONE = 0;
	public static final int SELECT_THUMB_LEFT = 1;
	public static final int SELECT_THUMB_RIGHT = 2;

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SeekBarChangeListener scl;
	private int maxValue = 100;
	private int leftProgress = 0;
	private int rightProgress = 0;
	private int videoProgress = 0;
	private int thumbRadius = 16;
	private int selectedThumb = SELECT_THUMB_NONE;
	private boolean blocked = false;
	private boolean isVideoStatusDisplay = false;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sizes the thumbs from the screen's width in pixels. */
	public void setScreenSize(int width) {
		// A 320 px screen gives radius 10; any width below 240 px keeps the radius at 8.
		thumbRadius = Math.max(width / 30, 8);
		invalidate();
	}

	public void setSeekBarChangeListener(SeekBarChangeListener scl) {
		this.scl = scl;
	}

	public int getSelectedThumb() {
		return selectedThumb;
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setLeftProgress(int leftProgress) {
		this.leftProgress = leftProgress;
		invalidate();
	}

	public void setRightProgress(int rightProgress) {
		this.rightProgress = rightProgress;
		invalidate();
	}

	public void setSliceBlocked(boolean blocked) {
		this.blocked = blocked;
		invalidate();
	}

	/** Shows the playing position and blocks the slice while the video plays. */
	public void videoPlayingProgress(int position) {
		videoProgress = position;
		isVideoStatusDisplay = true;
		// removeVideoStatusThumb hides the marker but leaves this block set.
		blocked = true;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		isVideoStatusDisplay = false;
		invalidate();
	}

	private int toX(int value) {
		// The long cast keeps value times width inside range for large millisecond values, and
		// Math.max avoids dividing by a zero max. With width 320, radius 10 and max 30000, the
		// value 15000 gives 10 + 15000*300/30000 = 160.
		return thumbRadius + (int) ((long) value * (getWidth() - 2 * thumbRadius) / Math.max(maxValue, 1));
	}

	private int toValue(float x) {
		// Rounded and clamped to 0..max, so a touch past either end gives that end. On the 320 px
		// bar, x 400 gives (400-10)*30000/300 = 39000, which is clamped to 30000.
		double value = (x - thumbRadius) * (double) maxValue / Math.max(getWidth() - 2 * thumbRadius, 1);
		return (int) Math.max(0, Math.min(maxValue, Math.round(value)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (blocked) {
			// The event is still consumed, so a blocked bar swallows the gesture instead of
			// passing it on.
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float toLeft = Math.abs(event.getX() - toX(leftProgress));
			float toRight = Math.abs(event.getX() - toX(rightProgress));
			// A press farther than two radii from both thumbs selects none, so the moves that
			// follow change nothing.
			if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
				selectedThumb = SELECT_THUMB_NONE;
			} else if (toLeft < toRight || (toLeft == toRight && event.getX() < toX(leftProgress))) {
				selectedThumb = SELECT_THUMB_LEFT;
			} else {
				selectedThumb = SELECT_THUMB_RIGHT;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int value = toValue(event.getX());
			if (selectedThumb == SELECT_THUMB_LEFT) {
				// Each thumb is held by the other, so left never passes right. The listener is
				// called on every move, even one that leaves both values unchanged.
				leftProgress = Math.min(value, rightProgress);
			} else if (selectedThumb == SELECT_THUMB_RIGHT) {
				rightProgress = Math.max(value, leftProgress);
			} else {
				// With no thumb selected, a move neither redraws nor reports.
				break;
			}
			invalidate();
			if (scl != null) {
				scl.SeekBarValueChanged(leftProgress, rightProgress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectedThumb = SELECT_THUMB_NONE;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int y = getHeight() / 2;
		int left = toX(leftProgress);
		int right = toX(rightProgress);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(thumbRadius, y - 3, getWidth() - thumbRadius, y + 3, paint);
		// The range and both thumbs are drawn gray while blocked and green otherwise.
		paint.setColor(blocked ? Color.GRAY : Color.rgb(0x2E, 0x7D, 0x32));
		canvas.drawRect(left, y - 3, right, y + 3, paint);
		canvas.drawCircle(left, y, thumbRadius, paint);
		canvas.drawCircle(right, y, thumbRadius, paint);
		if (isVideoStatusDisplay) {
			paint.setColor(Color.RED);
			int x = toX(videoProgress);
			// The playback marker is 4 px wide and spans the view's full height.
			canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
		}
	}
}
