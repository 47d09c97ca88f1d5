/*
 * Plays live TV channels from a playlist downloaded for the stored user, and handles switching
 * between them by touch, remote keys and typed channel numbers. onCreate starts a download;
 * onDownResultsData hands the file to getPlayList, which parses it into films and starts the
 * channel at order through a PLMediaPlayer. Every channel switch follows the same sequence:
 * release the old player, set mVideoPath, call preparePlayer, fill the bottom banner and call
 * startTimer. startTimer and moveChannel share one Handler and one mTicker, so starting either one
 * cancels whatever the other had scheduled. The player's error listener resets and re-prepares the
 * same path, so a failing stream is retried rather than abandoned.
 */
package com.draterio.tv.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own download listener, list click listener and touch listener, so the callbacks
 * below all read and write the same fields.
 */
public class PlayerActivity extends Activity implements DownloadAsync.OnDownResultsListener, AdapterView.OnItemClickListener, View.OnTouchListener{


    /**
     * Built once per process in the static block; it accepts cookies only from the server that set
     * them.
     */
    private static final CookieManager defaultCookieManager;
    private final static String TAG = "PlayerActivity";
    private AudioManager audioManager;
    /**
     * Static handle to the most recent instance, assigned in onCreate.
     */
    public static PlayerActivity play_act;
    private LinearLayout menu_lay, seek_lay, down_lay, search_lay;
    private TextView title_txt, alpha_txt, search_title, search_key, down_pro, start_time;
    private SeekBar seekBar;
    private ProgressBar progress, down_seek;
    private View mLoadingView;
    private ListView menu_list;
    List<MenuModel> films; //channels shown in the play menu
    private PlayMenuListAdapter adapter;
    private Uri contentUri;
    private SurfaceView mSurfaceView;
    private AVOptions mAVOptions;
    private PLMediaPlayer mMediaPlayer;
    private UserModel userModel;
    private Handler handler;
    private SeekBar volumeSeekbar = null;

    private Handler cHandler = new Handler();
    private Runnable mTicker;
    /**
     * Index into films of the channel playing, or of the row selected in the menu after a left or
     * right jump; the key handlers keep it within 0..films.size()-1 before using it.
     */
    private int order=0;
    /**
     * Channel number typed on the remote, as decimal digits; channel N is films index N-1, so "12"
     * selects films.get(11).
     */
    private String key = "";
    private float volumeLevel = 1.0F;
    /**
     * onItemClick plays a channel only when both flags are true; touch sets both, back clears
     * both, and the centre key steps through them.
     */
    private boolean okbutton = true;//set booleans for ok button actions.
    private boolean releasebutton = true;

    private boolean playerNeedsPrepare;
    /**
     * Per-second countdown values used by the tickers: sec counts up in moveChannel and maxTime
     * counts down in startTimer.
     */
    int sec, maxTime;
    /**
     * True until the first non-empty playlist has been parsed, so only that first parse starts
     * playback from getPlayList.
     */
    private boolean startChannel = true;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private boolean mIsStopped = false;
    /**
     * Starts true and stays true outside onResume..onPause; showToastTips uses it to drop messages
     * while the screen is not in front.
     */
    private boolean mIsActivityPaused = true;

    /**
     * URL of the current channel, read by preparePlayer and by the error retry.
     */
    private String mVideoPath = null;

    //<editor-fold desc="Callbacks for all events of video player">
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        // Each new surface goes through preparePlayer; when a player already exists, this only
        // attaches the new surface to it.
        public void surfaceCreated(SurfaceHolder holder) {
            preparePlayer();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the display is detached, so the player and its stream survive until release()
            // is called.
            releaseWithoutStop();
        }
    };

    /**
     * Ignores the reported video size and stretches the surface to the full window, so the picture
     * fills the screen whatever its aspect ratio.
     */
    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            Log.i(TAG, "onVideoSizeChanged, width = " + width + ",height = " + height);
            int w = getWindow().getDecorView().getWidth();
            int h = getWindow().getDecorView().getHeight();
            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            lp.width = w;
            lp.height = h;
            mSurfaceView.setLayoutParams(lp);
            mSurfaceView.invalidate();
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp) {
            Log.i(TAG, "On Prepared !");
            // Playback has to be started here because onCreate sets start-on-prepared to 0.
            mMediaPlayer.start();
            mIsStopped = false;

        }
    };

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            Log.i(TAG, "OnInfo, what = " + what + ", extra = " + extra);
            // Shows the loading view while the player buffers and hides it when buffering ends or
            // rendering begins; every code returns true.
            switch (what) {
                case 701: // buffering start
                    mLoadingView.setVisibility(View.VISIBLE);
                    break;
                case 3: // video rendering start
                case 702: // buffering end
                    mLoadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            Log.d(TAG, "Play Completed !");
            // Also clears any partly typed channel number, so a pending moveChannel tick finds key
            // empty and does not switch.
            showToastTips("Play Completed !");
            key="";
        }
    };

    /**
     * Each branch shows its message and clears key; the toasts are skipped while paused, and the
     * retry below always runs.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");//these errors print on screen and play screen refresh itself.
                    key="";
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    key="";
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    key="";
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    key="";
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    key="";
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    key="";
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    key="";
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    key="";
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    key="";
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    key="";
                    break;
                default:
                    showToastTips("unknown error !");
                    key="";
                    break;
            }
            // Reuses the same player object on the same mVideoPath, so a stream that keeps failing
            // is prepared again after each error; an IOException here only prints a stack trace.
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Return true means the error has been handled
            // If return false, then `onCompletion` will be called
            return true;
        }
    };
//</editor-fold>

    static {
        // Static initialiser, so the manager is shared by all instances of the activity.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Sets up the window, player options and audio, then loads the user and requests the playlist;
     * if no user is stored, init() calls finish() and the method returns before any download
     * starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keep the screen on and hide the window title.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_activity);
        mLoadingView = findViewById(R.id.LoadingView);
        mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView);
        mSurfaceView.getHolder().addCallback(mCallback);
        mAVOptions = new AVOptions();
        // the unit of timeout is ms
        mAVOptions.setInteger("cache-buffer-duration", 1500);
        mAVOptions.setInteger("max-cache-buffer-duration", 3500);
        mAVOptions.setInteger("timeout", 10*1000);
        mAVOptions.setInteger("get-av-frame-timeout", 10*1000);

        // Fixed at 0, so the player runs in non-live mode and the delay-optimization option below
        // is never set.
        int liveStreaming = 0;
        mAVOptions.setInteger("live-streaming", liveStreaming);
        if (liveStreaming == 1) {
            mAVOptions.setInteger("delay-optimization", 1);
        }

        // 1 -> hw codec enable, 0 -> disable
        int codec = 0;
        mAVOptions.setInteger("mediacodec", codec);

        // set-volume
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Takes music-stream focus and raises that stream to its maximum volume each time the
        // activity is created.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        // Makes the player wait after preparing, so mOnPreparedListener is the one that calls
        // start().
        mAVOptions.setInteger("start-on-prepared", 0);
        play_act = this;
        init();
        // init() may already have called finish(); returning here keeps the code from reading a
        // null userModel.
        if (userModel == null) return;
        View rootLayout = findViewById(R.id.root);
        rootLayout.setOnTouchListener(this);
        if (isNetworkConnected()) {
            String url = "http://iptv.example:7777/get.php?username="+userModel.getUsername()+"&password="+userModel.getPassword()+"&type=m3u&output=mpegts";
            // Request code 100 marks the first load; onDownResultsData starts playback only for
            // this code.
            DownloadAsync asyncTask = new DownloadAsync(PlayerActivity.this, down_pro, down_seek, 100);
            asyncTask.execute(url);
            asyncTask.setOnDownResultsListener(PlayerActivity.this);
            // Set only when a download was started; onDestroy clears it again.
            BoxApp.is_play = true;
        } else {
            Toast.makeText(this, R.string.NoInternetconnection, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Counts any active network as available; whether it is actually connected is not checked.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Reads the stored user and binds the views; films starts empty and the adapter is bound to it
     * until getPlayList replaces the adapter.
     */
    protected void init() {
        userModel = (UserModel) BoxApp.preference.get("user");
        // finish() does not stop the rest of this method, so the views are still bound; onCreate
        // checks userModel again afterwards.
        if (userModel == null) finish();
        films = new ArrayList<>();
        handler = new Handler();
        seek_lay = (LinearLayout) findViewById(R.id.bottom_lay);
        down_lay = (LinearLayout) findViewById(R.id.down_seek_lay);
        search_lay = (LinearLayout) findViewById(R.id.search_lay);
        search_title = findViewById(R.id.search_title);
        search_key = findViewById(R.id.input_key);
        alpha_txt = (TextView) findViewById(R.id.bottom_alpha);
        title_txt = (TextView) findViewById(R.id.bottom_title);
        start_time = (TextView) findViewById(R.id.bottom_start_time);
        down_pro = (TextView) findViewById(R.id.down_persent);

        seekBar =  (SeekBar) findViewById(R.id.seek_bar);
        down_seek = (ProgressBar) findViewById(R.id.down_seek);

        menu_lay = (LinearLayout) findViewById(R.id.menu_lay);
        menu_list = (ListView) findViewById(R.id.play_menu_list);
        adapter = new PlayMenuListAdapter(this, films);
        menu_list.setOnItemClickListener(this);
        menu_list.setAdapter(adapter);
    }
//video close
    @Override
    public void onNewIntent(Intent intent) {
        release();
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
    }

    /**
     * Reloads the playlist under request code 200, showing the download bar while it runs;
     * onDownResultsData hides the bar and does not switch channels for this code.
     */
    public void DownloadData() {

        down_seek.setProgress(1);
        down_lay.setVisibility(View.VISIBLE);
        String url = "http://iptv.example:7777/get.php?username="+userModel.getUsername()+"&password="+userModel.getPassword()+"&type=m3u&output=mpegts";
        DownloadAsync asyncTask = new DownloadAsync(PlayerActivity.this, down_pro, down_seek, 200);
        asyncTask.execute(url);
        asyncTask.setOnDownResultsListener(PlayerActivity.this);
    }

    /**
     * Frees the player on every pause; onResume does not recreate it, so a new surface or a
     * channel change is needed before playback resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsActivityPaused = true;
        release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        BoxApp.is_play = false;
        audioManager.abandonAudioFocus(null);

    }

    /**
     * Safe to call more than once: the player is only stopped and released when one exists, and
     * the field is cleared afterwards.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Hides the banner about four seconds after the last channel change: maxTime goes 4→3 at once,
     * then 3→2, 2→1 and 1→0 a second apart, and the run at 0 hides seek_lay.
     */
    private void startTimer() {
        // Cancels any pending tick, including a moveChannel countdown, because both methods share
        // mTicker.
        cHandler.removeCallbacks(mTicker);
        maxTime = 4;
        mTicker = new Runnable() {
            public void run() {
                if (maxTime < 1) {
                    if (seek_lay.getVisibility() == View.VISIBLE) seek_lay.setVisibility(View.GONE);
                } else runNextTicker();
            }
        };
        mTicker.run();
    }

    /**
     * Switches to the typed channel once no digit has arrived for about four seconds; each digit
     * calls this again and restarts the count from zero.
     */
    private void moveChannel() {
        cHandler.removeCallbacks(mTicker);
        sec=0;
        mTicker = new Runnable() {
            public void run() {
                // sec goes 0→1 on the immediate run and reaches 4 on the fourth posted run, so the
                // switch happens on the fifth run, about four seconds in; if key is empty the
                // ticks keep going.
                if (sec > 3 && !key.isEmpty()) {
                    int in_key = Integer.parseInt(key) - 1;
                    // Numbers past the end of the list clear the input and close the search box
                    // without switching.
                    if (in_key < films.size()) {
                        search_lay.setVisibility(View.GONE);
                        order = in_key;
                        if (mMediaPlayer != null) {
                            release();
                            mMediaPlayer = null;
                        }
                        mVideoPath = films.get(order).getUrl();
                        preparePlayer();
                        alpha_txt.setText(films.get(order).getAlpha());
                        title_txt.setText(films.get(order).getTitle());
                        seek_lay.setVisibility(View.VISIBLE);
                        // Replaces this countdown ticker with the banner timer, which ends the
                        // key-wait loop.
                        startTimer();
                    } else {
                        key = "";
                        search_lay.setVisibility(View.GONE);
                    }
                } else runTicker();
            }
        };
        mTicker.run();
    }



    /**
     * Schedules the moveChannel ticker one second ahead on the uptime clock and counts the elapsed
     * second.
     */
    private void runTicker() {
        sec++;
        long next = SystemClock.uptimeMillis() + 1000;
        cHandler.postAtTime(mTicker, next);
    }

    /**
     * Schedules the banner ticker one second ahead and uses up one second of maxTime.
     */
    private void runNextTicker() {
        maxTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        cHandler.postAtTime(mTicker, next);
    }

    /**
     * Each touch-down toggles the channel menu, and opening it sets both click flags so a tap on a
     * row plays it at once.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// when you touch the screen.
                if (menu_lay.getVisibility() == View.GONE)
                {
                    menu_lay.setVisibility(View.VISIBLE);
                    okbutton = true;
                    releasebutton = true;
                }else
                {
                    menu_lay.setVisibility(View.GONE);
                }
                break;
        }
        // Returns false, so the touch is not consumed and normal dispatch carries on.
        return false;
    }

    /**
     * Builds, configures and asynchronously prepares a new player for mVideoPath when none exists;
     * callers that switch channels call release() first, so the new URL is picked up.
     */
    private void preparePlayer() {
        // An existing player keeps its data source and only gets the current surface; this is the
        // path taken from surfaceCreated and after getPlayList has already built a player.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(this, mAVOptions);
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.prepareAsync();
                // Keeps the menu list scrolled to the channel now being prepared.
                menu_list.setSelection(order);
                menu_list.smoothScrollByOffset(order);
                menu_list.smoothScrollToPosition(order);
                playerNeedsPrepare = false;
                // Clears any typed number, so a countdown still running cannot switch again.
                key="";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (playerNeedsPrepare) {
                preparePlayer();
                playerNeedsPrepare = false;
            }
        }
    }

    /**
     * Posts the toast to the UI thread, because player callbacks may not arrive there, and shows
     * it only while the activity is in front.
     */
    private void showToastTips(final String tips) {
        if (!mIsActivityPaused) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(PlayerActivity.this, tips, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Keeps the player alive without a surface, so surfaceCreated can reattach it later.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Back closes an open menu and clears both click flags; with the menu closed it asks for
     * confirmation before finishing.
     */
    @Override
    public void onBackPressed() {
        if (menu_lay.getVisibility() == View.VISIBLE) {
            menu_lay.setVisibility(View.GONE);
            menu_list.clearFocus();
            okbutton = false;
            releasebutton = false;
        }else
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.closing_title)
                    .setMessage(R.string.AlertDialog)
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.btn_no, null)
                    .show();
        }
    }

    /**
     * Plays the tapped row only when both flags allow it, and hides the menu first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(okbutton && releasebutton) {
            menu_lay.setVisibility(View.GONE);
            order = position;
            MenuModel menuModel = films.get(order);
            // films holds only models created in getPlayList, so this null branch is reached only
            // if a null entry is in the list.
            if (menuModel != null) {
                if (mMediaPlayer != null) {
                    release();
                    mMediaPlayer = null;
                }
                        contentUri = Uri.parse(films.get(order).getUrl());
                        mVideoPath = films.get(order).getUrl();
                        preparePlayer();
                        alpha_txt.setText(films.get(order).getAlpha());
                        title_txt.setText(films.get(order).getTitle());
                        seek_lay.setVisibility(View.VISIBLE);
                        startTimer();
            } else {
                Toast.makeText(this, R.string.noexistfile, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles remote keys on key-down, then always passes the event on, so the focused list still
     * receives arrows and centre presses.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int in_key = 0;
            switch (event.getKeyCode()) {
                // Deletes the last typed digit; if any remain, the title is updated and the
                // countdown restarts for the shorter number.
                case KeyEvent.KEYCODE_DEL:
                    if (!key.isEmpty()) {
                        key = key.substring(0, key.length() - 1);
                        search_key.setText(key);
                        if (!key.isEmpty()) {
                            in_key = Integer.parseInt(key) - 1;
                            if (in_key > films.size()-1) {
                                search_title.setText("No exist data");
                            } else {
                                search_title.setText(films.get(in_key).getTitle());
                                moveChannel();
                            }
                        }
                    }
                    break;
                // Zero is appended only after another digit, so a number never starts with 0 and
                // "0" alone never selects index -1.
                case KeyEvent.KEYCODE_0:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    if (!key.isEmpty()) {
                        key += "0";
                        search_key.setText(key);
                        in_key = Integer.parseInt(key) - 1;
                        if (in_key > films.size()-1) {
                            search_title.setText("No exist data");
                        } else {
                            search_title.setText(films.get(in_key).getTitle());
                            moveChannel();
                        }
                    }
                    break;
                // Each digit key from 1 to 9 appends itself, shows the matching title, and
                // restarts the switch countdown when the number is within the list.
                case KeyEvent.KEYCODE_1:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "1";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "2";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_3:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "3";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_4:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "4";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_5:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "5";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_6:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "6";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_7:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "7";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_8:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "8";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_9:
                    if(search_lay.getVisibility() == View.GONE) search_lay.setVisibility(View.VISIBLE);
                    key += "9";
                    search_key.setText(key);
                    in_key = Integer.parseInt(key) - 1;
                    if (in_key > films.size()-1) {
                        search_title.setText("No exist data");
                    } else {
                        search_title.setText(films.get(in_key).getTitle());
                        moveChannel();
                    }
                    break;

                // With the menu closed, up moves to the next channel (order+1) and down to the
                // previous one, each stopping at the ends of the list.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (order < films.size()-1 && menu_lay.getVisibility() == View.GONE) {
                        if (mMediaPlayer != null) {
                            release();
                            mMediaPlayer = null;
                        }
                        order++;
                        mVideoPath = films.get(order).getUrl();
                        preparePlayer();
                        menu_list.setSelection(order);
                        alpha_txt.setText(films.get(order).getAlpha());
                        title_txt.setText(films.get(order).getTitle());
                        seek_lay.setVisibility(View.VISIBLE);
                        startTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (order > 0 && menu_lay.getVisibility() == View.GONE) {
                        if (mMediaPlayer != null) {
                            release();
                            mMediaPlayer = null;
                        }
                        order--;
                        mVideoPath = films.get(order).getUrl();
                        preparePlayer();
                        menu_list.setSelection(order);
                        alpha_txt.setText(films.get(order).getAlpha());
                        title_txt.setText(films.get(order).getTitle());
                        seek_lay.setVisibility(View.VISIBLE);
                        startTimer();
                    }
                    break;
                // With the menu open, left jumps ten rows back; order 12 becomes 2, while order 9
                // stays put.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (order >= 10 && menu_lay.getVisibility() == View.VISIBLE)
                    {
                        order -= 10;
                        menu_list.setSelection(order);
                        menu_list.smoothScrollToPosition(order);
                        menu_list.requestFocus();
                    }

                    if (menu_lay.getVisibility() == View.GONE) {

                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right jumps ten rows forward only when the result stays in range: with 25
                    // channels, 14 becomes 24 but 15 does not move.
                    if (order < films.size()-10 && menu_lay.getVisibility() == View.VISIBLE)
                    {
                        order += 10;
                        menu_list.setSelection(order);
                        menu_list.smoothScrollToPosition(order);
                        menu_list.requestFocus();
                    }
                if (menu_lay.getVisibility() == View.GONE) {

                }
                    break;
                // Always opens the menu; starting from the state back leaves (both flags false),
                // the first press sets releasebutton, and later presses flip okbutton between true
                // and false.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    menu_lay.setVisibility(View.VISIBLE);
                    menu_list.requestFocus();
                    if (releasebutton) {
                        if (okbutton) {
                            okbutton = false;

                        } else {
                            okbutton = true;
                        }
                    } else releasebutton = true;
                    break;

            }
        }
        // Digit and arrow keys are not consumed, so the default handling still runs after the
        // cases above.
        return super.dispatchKeyEvent(event);
    }

    /**
     * A null file is treated as a login failure; otherwise the file is parsed, and only the
     * first-load code then shows and plays the channel at order.
     */
    @Override
    public void onDownResultsData(File file, int request_code) {

        if(file!=null) {
            if (request_code == 100) {
                getPlayList(file.getPath());
                // The UI update runs through the main-thread handler; by this point getPlayList
                // has already built the player, so preparePlayer only reattaches the surface.
                handler.post(new Runnable() {
                    public void run() {
                        if (films.isEmpty()) return;
                        mVideoPath = films.get(order).getUrl();
                        preparePlayer();
                                menu_list.setSelection(order);
                                alpha_txt.setText(films.get(order).getAlpha());
                                title_txt.setText(films.get(order).getTitle());
                                seek_lay.setVisibility(View.VISIBLE);
                                startTimer();
                    }
                });
            } else if (request_code == 200) {
                // A reload only refreshes films and the menu; startChannel is already false after
                // the first parse, so the channel playing is left alone.
                getPlayList(file.getPath());
                handler.post(new Runnable() {
                    public void run() {
                        down_lay.setVisibility(View.GONE);
                    }
                });
            }
        }else
        {   Toast.makeText(this, R.string.WrongUsernameorPassword, Toast.LENGTH_SHORT).show();
            // Sends the user to the registration screen and closes the player.
            startActivity(new Intent(this, EditRegActivity.class));
            finish();
        }
    }



    /**
     * Rebuilds films from an M3U file by pairing each #EXTINF line with the URL line after it,
     * then rebinds the menu and, on the first non-empty load only, starts the channel at order.
     */
    public void getPlayList(String file_name) {
        try {
            InputStream inputStream = new FileInputStream(file_name);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // The list is cleared before parsing, so an unreadable or empty file leaves the menu
            // empty.
            films.clear();
            int i = 0, id = 0;
            // The first line is read and discarded as the playlist header; the loop reads its
            // first entry line straight away.
            String line = bufferedReader.readLine();
            MenuModel m_menu = new MenuModel();
            while (line != null) {
                // Runs on every pass before the next line is read, and the later call wins: with
                // no blank lines, id goes 1,2 for the first entry (0 then 1) and 3,4 for the
                // second (1 then 2), giving ids 1,2,3...
                m_menu.setId(++id / 2);
                line = bufferedReader.readLine();
                // Blank lines are skipped without changing state, but each one still advances id
                // by one.
                if (line == null || line.isEmpty()) continue;
                switch (i) {
                    case 0:
                        // Keeps only the text between the first and second comma: "#EXTINF:-1,News
                        // HD" gives title "News HD" and alpha "N". i advances even when the line
                        // is not #EXTINF.
                        if (line.contains("#EXTINF")) {
                            String[] parts = line.split(",");
                            String title = parts.length > 1 ? parts[1] : "";
                            m_menu.setTitle(title);
                            m_menu.setAlpha(title.isEmpty() ? "" : title.substring(0, 1).toUpperCase());
                        }
                        i++;
                        break;
                    case 1:
                        i = 0;
                        // A second line without "http" resets i without adding the entry, and the
                        // same model is reused for the next pair.
                        if (line.contains("http")) {
                            m_menu.setUrl(line);
                            films.add(m_menu);
                            m_menu = new MenuModel();
                        }
                        break;
                }
            }
            inputStream.close();
            // A new adapter is bound because films was refilled in place.
            adapter = new PlayMenuListAdapter(this, films);
            menu_list.setAdapter(adapter);
            menu_list.setSelection(order);
            // The first load builds the player here rather than through preparePlayer, so the
            // onDownResultsData runnable later finds a player and only attaches the display.
            if (startChannel && !films.isEmpty()) {
                mVideoPath = films.get(order).getUrl();
                // Frees any earlier player before the field is overwritten.
                release();
                mMediaPlayer = new PLMediaPlayer(PlayerActivity.this, mAVOptions);
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.prepareAsync();
                menu_list.setSelection(order);
                menu_list.smoothScrollByOffset(order);
                menu_list.smoothScrollToPosition(order);
                playerNeedsPrepare = false;
                key="";
                startChannel = false;
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
