/*
 * Lets the user pick a time range of a video and extract that range's audio to an MP3 file by
 * running an external ffmpeg process. The activity reads a display name, a playback path and an
 * input path from its launch extras. It plays the playback path in a VideoView and, once the
 * player is prepared, wires a two-thumb slice seek bar whose thumbs set the start and end in
 * milliseconds. A play button plays from the left thumb, and a Handler polls the position every 50
 * ms to stop at the right thumb. The Go button or the Next menu item pauses playback and runs an
 * AsyncTask that calls ffmpeg off the UI thread, renames the result, asks the media scanner to
 * index it and shows a dialog that leads back to MainActivity.
 */
package rah.video.mp3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videolib.libffmpeg.FileUtils;
import com.videolib.libffmpeg.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import rah.video.mp3.VideoSliceSeekBar.SeekBarChangeListener;

/**
 * State shared across callbacks: the thumb listener writes startVTime and endVTime, which the
 * conversion task reads when it runs, and plypush is flipped by the play button, the touch handler
 * and StateObserver.
 */
public class VideoConvert extends ActionBarActivity {
	
	/**
	 * Formatted copies of the range for display only; the ffmpeg command is built from startVTime
	 * and endVTime instead.
	 */
	String startTime = "00";
	String endTime = "";
	String snaptime;
	 
	Bundle b;
	
	private MenuItem mNextAction;
	private boolean isSearchOpened = false;
	private EditText edtSeach;
	
	private Toolbar mToolbar;
	
	RelativeLayout flContainer;
	
	ProgressDialog pd = null;
	 
	String videoPath; 
    
    String originalVideotomp3;
    String originalVideotomp3_File_Name;
    String File_Original_Name;
    InterstitialAd mInterstitialAd;
    
	/**
	 * Range bounds in milliseconds; endVTime becomes the clip duration in onPrepared and both then
	 * follow the thumbs.
	 */
	int startVTime=0;
	int endVTime=0; 
	int rangeVideo = 0 ;
	
	private VideoPlayerState videoPlayerState;
	private StateObserver videoStateObserver;
	 
	
	private VideoView videoView;
	VideoSliceSeekBar videoSliceSeekBar;
	 
	
	private TextView textViewLeft;
	private TextView textViewRight;
	View videoControlBtn;
	RecyclerView.Adapter mAdapter;
	RecyclerView.LayoutManager mLayoutManager;
	 
	public static Cursor ecursor=null;

	public static ImageLoader imgLoader = null; 
 
	RecyclerView mRecyclerView;
	/**
	 * True after the user pressed play, while the control button shows the pause icon; the touch
	 * handler and StateObserver reset it when they pause playback.
	 */
	Boolean plypush = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this precedes the
		// layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		videoPath  = "";
		
		videoPlayerState = new VideoPlayerState();
		videoStateObserver = new StateObserver();
		  
		setContentView(R.layout.act_video_convert);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest1 = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest1);
	     
	    // prepare the Interstitial Ad
	    mInterstitialAd = new InterstitialAd(this);

	    // Insert the Ad Unit ID
	    mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));

	    // Request for Ads
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Load ads into Interstitial Ads
	    mInterstitialAd.loadAd(adRequest);
	    
		// Extras used: "name" for the title and the output file name, "path" for playback, and
		// "original_path" as the ffmpeg input.
		b =getIntent().getExtras();
	
		mToolbar = (Toolbar) findViewById(R.id.toolbar); 
		setSupportActionBar(mToolbar); 
		
		flContainer = (RelativeLayout ) findViewById(R.id.flContainer);

		textViewLeft = (TextView) findViewById(R.id.left_pointer);
		textViewRight = (TextView) findViewById(R.id.right_pointer);
		song_name = (TextView) findViewById(R.id.song_name);
		
		
		findViewById(R.id.btnGo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses any playback and restores the play icon first, so the video is not
				// running while ffmpeg works.
				Log.e("","Click On Btn");
				if (videoView != null && videoView.isPlaying()) {   
					videoView.pause();  
					videoControlBtn.setBackgroundResource(R.drawable.play_unpress_btn);
					videoControlBtn.setVisibility(View.VISIBLE);  
				} 
				if(videoView.isPlaying()){
					videoView.pause();
				}
					new ConvertToMp3Task().execute();

			}
		}); 
		  

		videoControlBtn = findViewById(R.id.buttonply);
		videoSliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		videoSliceSeekBar.setScreenSize(metrics.widthPixels);
		  
		// A retained VideoPlayerState is reused as is; only without one are the extras read into
		// the title, videoPath and the playback file name.
		Object lastState = getLastNonConfigurationInstance();
		if(lastState != null) { 
			videoPlayerState = (VideoPlayerState) lastState;
		}else if(b!=null){ 
			File_Original_Name=b.getString("name");
			song_name.setText(File_Original_Name);
			videoPath=b.getString("original_path");
			videoPlayerState.setFilename(b.getString("path"));
		}   
		
		videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setOnTouchListener(new OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {   
				// Any touch shows the control button; if playback was started by the play button
				// it is paused and the button flips back to play. Returning true consumes the
				// event.
				videoControlBtn.setVisibility(View.VISIBLE); 
				if(plypush){ 
					videoView.pause();  
					plypush = false;
					videoControlBtn.setBackgroundResource(R.drawable.play_unpress_btn);
					videoControlBtn.setVisibility(View.VISIBLE);  
				}    
				return true;
			}
		});

		initVideoView();

	} 

	private void initVideoView() {
		// Playback reads the file name kept in videoPlayerState, while ffmpeg later reads
		// videoPath; the two come from different extras.
		videoView.setVideoPath(videoPlayerState.getFilename());
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The seek bar listener is attached only once the player is prepared, because the
				// bar's range below depends on the media duration.
				videoSliceSeekBar
						.setSeekBarChangeListener(new SeekBarChangeListener() {

							@Override
							public void SeekBarValueChanged(int leftThumb,
									int rightThumb) {
								int selectedThumb = videoSliceSeekBar
										.getSelectedThumb();
								// Only a move of the left thumb seeks the video, so the view
								// previews the new start point.
								if (selectedThumb == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
									videoView.seekTo(videoSliceSeekBar
											.getLeftProgress());
								}
								textViewLeft.setText(getTimeForTrackFormat(
										leftThumb, true));
								textViewRight.setText(getTimeForTrackFormat(
										rightThumb, true));
								
								startTime = getTimeForTrackFormat(
										leftThumb, true);
								videoPlayerState.setStart(leftThumb); 
								endTime = getTimeForTrackFormat(
										rightThumb, true);
								videoPlayerState.setStop(rightThumb);

								startVTime=leftThumb;
								endVTime=rightThumb;

							}

						});

				endTime = getTimeForTrackFormat(mp.getDuration(),true);
				endVTime = mp.getDuration();

				// Sets the bar to span 0 to the duration in milliseconds with both thumbs at the
				// ends.
				videoSliceSeekBar.setMaxValue(mp.getDuration());
				videoSliceSeekBar.setLeftProgress(0); 
				videoSliceSeekBar.setRightProgress(mp.getDuration());
				videoView.seekTo(100);
				
				videoControlBtn.setOnClickListener(new OnClickListener() { 
							 
					public void onClick(View v) {     
						
						// Flips the icon and plypush before toggling playback, so the icon shows
						// the action that the next press will take.
						if(!plypush){
							videoControlBtn.setBackgroundResource(R.drawable.pause_unpress); 
							plypush = true;
						}else{ 
							videoControlBtn.setBackgroundResource(R.drawable.play_unpress); 
							videoControlBtn.setVisibility(View.VISIBLE); 
							plypush = false;
						}
						
						performVideoViewClick();
					}
				}); 
			
			} 
		});  
		endTime = getTimeForTrackFormat(videoView.getDuration(),true);
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds; e.g. 3725000 gives 1 h, 125000 ms left,
	 * 2 min, 5 s, so "01:02:05" with the flag, or "1:2:05" without it. Hours are not capped and
	 * seconds always get two digits.
	 */
	public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
		int hours = timeInMills / (1000 * 60 * 60);
		int minutes = (timeInMills % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = ((timeInMills % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		
		String timeVideo = "";
		   
		timeVideo = (display2DigitsInMinsSection && hours < 10 ? "0" : "") + hours + ":" 
                + (display2DigitsInMinsSection && minutes < 10 ? "0" : "") + minutes % 60 + ":";

		if (seconds < 10)
			timeVideo += "0" + seconds;
		else
			timeVideo += seconds; 

		return timeVideo;
	} 
 
	/**
	 * Play always restarts from the left thumb rather than resuming, and hands progress tracking
	 * to StateObserver; pause unblocks the slice and removes the playing-position thumb.
	 */
	private void performVideoViewClick() {
		if (videoView.isPlaying()) {
			videoView.pause();
			videoSliceSeekBar.setSliceBlocked(false);
			videoSliceSeekBar.removeVideoStatusThumb();
		} else {  
			videoView.seekTo(videoSliceSeekBar.getLeftProgress());
			videoView.start(); 
			videoControlBtn.setVisibility(View.GONE);
			videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
					.getLeftProgress());
			videoStateObserver.startVideoProgressObserving();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_trim, menu);
		return true;
	}
	 

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps a reference to the Next item each time the menu is prepared.
        mNextAction = menu.findItem(R.id.action_next);
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_next: 

			// Convert 

			Log.e("","====Convert ");

				Log.e("","Click On Btn");
				// Same steps as the Go button: pause, restore the play icon, then start the
				// conversion.
				if (videoView != null && videoView.isPlaying()) {   
					videoView.pause();  
					videoControlBtn.setBackgroundResource(R.drawable.play_unpress_btn);
					videoControlBtn.setVisibility(View.VISIBLE);  
				} 
				if(videoView.isPlaying()){
					videoView.pause();
				}
					new ConvertToMp3Task().execute();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		} 
	} 

	/**
	 * Runs ffmpeg off the UI thread; doInBackground stores the output path and base name in the
	 * activity's fields, and onPostExecute reads them back to rename and scan the file.
	 */
	class ConvertToMp3Task extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			Log.e("","Click On Progressbar");
		};

		String outputpath;
  
		@Override
		protected Boolean doInBackground(Void... params) {
				Log.e("","Click On Background");
			
			// startVTime and endVTime are read here, when the task runs, so the thumb positions at
			// that moment set the range.
			java.lang.Process process = null;
			boolean converted = false;
			// ffmpeg gets whole seconds, each bound truncated on its own. For example, a start of
			// 1500 ms and an end of 9800 ms give -ss 1 and -t 8. Until a thumb moves, the range is
			// the whole clip: 0 to the duration set when the video is prepared.
			String startime = "" + startVTime / 1000;
			String duration = "" + ((endVTime / 1000) - (startVTime / 1000));
			
			// Audio is first written as MP3 to an .mp4 file, renamed to .mp3 afterwards
			
			outputpath = Environment.getExternalStorageDirectory().getPath()+ "/"+ getResources().getString(R.string.app_folder_name) 
					+ "/" + File_Original_Name + "_MP3" + ".mp4";
			
			originalVideotomp3 = outputpath;
			originalVideotomp3_File_Name= File_Original_Name + "_MP3"; 
				 
			Log.e("","File :::: Start Time "+ startime);
			Log.e("","File :::: Input Path "+ videoPath);
			Log.e("","File :::: Duration Time"+ duration);
			Log.e("","File :::: OutPut Path" + outputpath);
			  
			//Video to Audio only: -vn

			// video to mp3: -f mp3 encodes the audio as MP3
			 
			final String[] complexCommand = {FileUtils.getFFmpeg(VideoConvert.this), "-y", "-ss", startime, "-t", duration, "-i",
					videoPath,"-vn", "-f", "mp3", "-preset", "ultrafast", outputpath };   
			 System.gc();
			try {
				// -y overwrites an earlier output of the same name, -ss placed before -i seeks in
				// the input, and -vn drops the video stream.
				process = Runtime.getRuntime().exec(complexCommand);
				// Reads stderr to its end on each pass and logs every line; draining the pipe
				// keeps ffmpeg from stalling on a full buffer, and the outer loop rechecks
				// completion afterwards.
				while (!Util.isProcessCompleted(process)) {
		 
					InputStreamReader reader = new InputStreamReader(
							process.getErrorStream());
					final BufferedReader Ioerr = new BufferedReader(reader);
					String info;
					while ((info = Ioerr.readLine()) != null) {
						Log.e("process", info);
						 
					}
				}
				// exitValue is only read after the loop has seen the process complete.
				converted = process.exitValue() == 0;
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				// The process is destroyed whether the run succeeded or threw.
				Util.destroyProcess(process);
			}

			Log.e("startime....", startime);
			Log.e("duration....", duration);
			// True only when ffmpeg exits with 0; an IOException leaves it false.
			return converted;
		}

		protected void onPostExecute(Boolean b) { 
			Log.e("","Click On post");
			// Requests a scan of the intermediate .mp4 path before it is renamed.
			MediaScannerConnection.scanFile(VideoConvert.this, new String[] { originalVideotomp3 }, null,
			        new OnScanCompletedListener() {
			    public void onScanCompleted(String path, Uri uri) {
			    	Log.e("","update ......1.....image..path" + path);
			    }
			});  
			
			// Rename the converted file to .mp3
			 
			File from = new File(originalVideotomp3);
			// Strips any ".mp4" from the base name; e.g. a name "clip.mp4" gives the intermediate
			// "clip.mp4_MP3.mp4" and the final "clip_MP3.mp3" in the app folder.
			String newfile =originalVideotomp3_File_Name.replace(".mp4","");
			File to = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name),newfile+".mp3");
			// A failed conversion or rename shows a failure dialog.
			b = b && from.renameTo(to);
			Log.e("","File open"+ newfile);
			Log.e("","File Path"+ Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name) +"/"+newfile+".mp3");
			
			   String SCanPath =Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/"+newfile+".mp3";
			   File f=new File(SCanPath);
			   // Scans the final .mp3 path so media apps can see the new file.
			   MediaScannerConnection.scanFile(getApplicationContext(),
			    new String[] { f.getAbsolutePath() }, null,
			    new OnScanCompletedListener() {
			     public void onScanCompleted(String path, Uri uri) {
			    	 Log.e("","update ......2.....image..path" + path);
			     }
			    });

			
			// Dialog
			 AlertDialog.Builder builder = new AlertDialog.Builder(VideoConvert.this);
			 // The dialog cannot be dismissed, so its button is the only way out of this screen
			 // after conversion.
			 builder.setCancelable(false);
			 builder.setTitle(b ? "Completed!!!" : "Failed!!!").setMessage(b ? "Video To Mp3 Converted Successfully." : "Video To Mp3 Conversion Failed.")
			  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) { 
 
				  
					// CLEAR_TOP with REORDER_TO_FRONT returns to an existing MainActivity in the
					// task instead of stacking another; this activity then finishes.
					Intent i = new Intent(VideoConvert.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i); 

			    // Show AD
				if (mInterstitialAd.isLoaded()) {
			     // The interstitial is shown only if its load, started in onCreate, has finished.
			     mInterstitialAd.show(); 
			    }
				
				 finish();
			    }
			 }).show();
		}
	}

	/**
	 * Runs on the main thread's looper, since it is created in onCreate, so it may touch the views
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	private class StateObserver extends Handler {

		/**
		 * Guards against a second chain of messages when play is pressed while a poll is already
		 * queued; cleared as each message is handled.
		 */
		private boolean alreadyStarted = false;
		private Runnable observerWork = new Runnable() {
			@Override
			public void run() {
				startVideoProgressObserving();
			}
		};

		/**
		 * Sends the first message at once; later polls come from postDelayed in handleMessage.
		 */
		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true; 
				sendEmptyMessage(0);
			}
		}

		@Override
		public void handleMessage(Message msg) { 
			alreadyStarted = false;
			// Moves the seek bar's playing-position marker to the current position on every poll.
			videoSliceSeekBar
					.videoPlayingProgress(videoView.getCurrentPosition());
			if (videoView.isPlaying()
					&& videoView.getCurrentPosition() < videoSliceSeekBar
							.getRightProgress()) {
				// Keeps polling every 50 ms while the video plays and has not reached the right
				// thumb.
				postDelayed(observerWork, 50);
			} else {
				// Stops at the right thumb or at the end of playback, restoring the play icon and
				// plypush so the next press starts again from the left thumb.
				if (videoView.isPlaying()) { 
					videoView.pause();
					videoControlBtn.setBackgroundResource(R.drawable.play_unpress);
					plypush = false;
				}

				videoSliceSeekBar.setSliceBlocked(false);
				videoSliceSeekBar.removeVideoStatusThumb(); 
			}
		} 
	} 
	   
	TextView song_name;
	 
}
