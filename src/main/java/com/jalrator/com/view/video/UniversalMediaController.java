/*
 * Inflates the control overlay and keeps it in step with the UniversalVideoView given through
 * setMediaPlayer. show makes the title bar, the bottom bar and the optional back button visible,
 * hides the optional hint, starts the progress updates and schedules hide after the timeout. hide
 * reverses all of that and cancels both pending messages. A main-thread Handler carries two
 * messages: FADE_OUT calls hide, and SHOW_PROGRESS refreshes the bar and times, reposting itself
 * while the controls are shown, nothing is being dragged and the video plays.
 */
package com.jalrator.com.view.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrator.com.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * The controls over a UniversalVideoView: title bar with share, collect and video/audio buttons,
 * bottom bar with play/pause, seek bar, times and fullscreen, a loading sign and a replay button.
 * They hide after a few seconds; touches on the free area become the gestures of the listener.
 */
public class UniversalMediaController extends FrameLayout {
    /**
     * Milliseconds before the controls hide when show is called without a timeout.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    public interface mRefreshListener {
        void Refresh();
    }

    private UniversalVideoView mPlayer;
    private final View mTitleBar, mBottomBar, mLoading, mComplete;
    private final VideoGestureRelativeLayout mGestureLayout;
    private final ImageButton mTurnButton, mScaleButton, mShareButton, mCollectionButton, mTranButton;
    private final SeekBar mProgress;
    private final TextView mTitle, mCurrentTime, mEndTime;
    private ImageButton mBackVideo;
    private TextView mTvAuthority;
    private mRefreshListener mRefresh;
    private boolean mShowing;
    private boolean mDragging;
    private final StringBuilder mFormatBuilder = new StringBuilder();
    private final Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_OUT) {
                hide();
            } else if (msg.what == SHOW_PROGRESS) {
                int pos = setProgress();
                // The loop stops by itself when playback pauses, the controls hide or a drag
                // starts; show restarts it.
                if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                    // Posting at the next whole second of position keeps the clock ticking on
                    // second boundaries: at 4300 ms the next update comes 700 ms later.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                }
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uvv_controller, this);
        mGestureLayout = findViewById(R.id.uvv_gesture);
        mTitleBar = findViewById(R.id.uvv_title_bar);
        mBottomBar = findViewById(R.id.uvv_bottom_bar);
        mLoading = findViewById(R.id.uvv_loading);
        mComplete = findViewById(R.id.uvv_complete);
        mTitle = findViewById(R.id.uvv_title);
        mTurnButton = findViewById(R.id.uvv_turn_button);
        mScaleButton = findViewById(R.id.uvv_scale_button);
        mShareButton = findViewById(R.id.uvv_share_button);
        mCollectionButton = findViewById(R.id.uvv_collection_button);
        mTranButton = findViewById(R.id.uvv_tran_button);
        mProgress = findViewById(R.id.uvv_seekbar);
        mCurrentTime = findViewById(R.id.uvv_current_time);
        mEndTime = findViewById(R.id.uvv_end_time);
        // The bar works in tenths of a percent, with 1000 steps across the whole length.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // Shared by the play/pause button and the replay button. A refresh listener, when set,
        // replaces the plain play/pause toggle; either way the icon is updated and the controls
        // are shown again.
        OnClickListener refresh = v -> {
            if (mRefresh != null) {
                mRefresh.Refresh();
            } else if (mPlayer != null) {
                if (mPlayer.isPlaying()) mPlayer.pause();
                else mPlayer.start();
            }
            updatePausePlay();
            show();
        };
        mTurnButton.setOnClickListener(refresh);
        mComplete.setOnClickListener(refresh);
        mScaleButton.setOnClickListener(v -> {
            if (mPlayer != null) {
                // Flips the player's fullscreen flag, which also turns the screen and tells the
                // player's callback.
                mPlayer.setFullscreen(!mPlayer.isFullscreen());
            }
            show();
        });
    }

    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
    }

    /** The screen's back button, shown and hidden with the controls. */
    public void setBackVideo(ImageButton back) {
        mBackVideo = back;
    }

    public void setRefresh(mRefreshListener refresh) {
        mRefresh = refresh;
    }

    public void setVideoGesture(VideoGestureRelativeLayout.VideoGestureListener listener) {
        mGestureLayout.setVideoGestureListener(listener);
    }

    public void setShareButtonClick(OnClickListener l) {
        mShareButton.setOnClickListener(l);
    }

    public void setCollectionButtonClick(OnClickListener l) {
        mCollectionButton.setOnClickListener(l);
    }

    public void setTranBtnButtonClick(OnClickListener l) {
        mTranButton.setOnClickListener(l);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTranBtnButtonResource(int resId) {
        mTranButton.setImageResource(resId);
    }

    public void setCollectionButtonImg(int resId) {
        mCollectionButton.setImageResource(resId);
    }

    public void setTranBtnButtonVisibilty(int visibility) {
        mTranButton.setVisibility(visibility);
    }

    public void setmCollectionButtonVisibilty(int visibility) {
        mCollectionButton.setVisibility(visibility);
    }

    public void setShareButtonVisibilty(int visibility) {
        mShareButton.setVisibility(visibility);
    }

    /** The trial hint, shown while the controls are hidden; null for none. */
    public void setTv_authority(TextView authority) {
        mTvAuthority = authority;
    }

    /** The replay button, when nothing plays. */
    public void showComplete() {
        mLoading.setVisibility(GONE);
        mComplete.setVisibility(VISIBLE);
        updatePausePlay();
    }

    public void showLoading() {
        mComplete.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        mShowing = true;
        mTitleBar.setVisibility(VISIBLE);
        mBottomBar.setVisibility(VISIBLE);
        if (mBackVideo != null) mBackVideo.setVisibility(VISIBLE);
        if (mTvAuthority != null) mTvAuthority.setVisibility(GONE);
        updatePausePlay();
        // Refreshes the bar and times at once; that update reposts itself while the video plays.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // The pending fade is dropped first, so each call restarts the countdown instead of adding
        // a second one.
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
    }

    public void hide() {
        mShowing = false;
        mTitleBar.setVisibility(GONE);
        mBottomBar.setVisibility(GONE);
        if (mBackVideo != null) mBackVideo.setVisibility(GONE);
        // The hint takes the place of the controls while they are hidden.
        if (mTvAuthority != null) mTvAuthority.setVisibility(VISIBLE);
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
    }

    void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        // Runs after each play or pause and on every show, so the icon follows the player's real
        // state rather than the last click; a playing player also hides the replay button.
        mTurnButton.setImageResource(playing ? R.drawable.audio_start : R.drawable.audio_pause);
        if (playing) mComplete.setVisibility(GONE);
    }

    private int setProgress() {
        // While dragging, the finger owns the bar, so nothing is overwritten.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // Before preparation the duration is -1, so the thumb stays put. The long product avoids
        // overflow: 90 000 ms into 180 000 ms gives 500.
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percent times 10 fits the 0..1000 scale.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        // Until the duration is known the end time shows 00:00, because stringForTime clamps
        // negative times to zero.
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // The last position chosen by the finger, in ms, which is sought to when the drag ends.
        int newPosition;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controls up during the drag; onStopTrackingTouch goes
            // back to the default.
            show(3600000);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Moves made by setProgress are ignored; only the user's moves update the preview
            // time.
            if (mPlayer == null || !fromUser) {
                return;
            }
            // Progress 250 on a 200 000 ms video gives 50 000 ms; the long product keeps long
            // durations from overflowing.
            newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mPlayer != null) {
                // The seek happens only on release, so the player gets one seek per drag.
                mPlayer.seekTo(newPosition);
            }
            mDragging = false;
            // show also restarts the progress loop that was stopped when the touch began.
            show();
        }
    };

    private String stringForTime(int timeMs) {
        // Negative input, such as the -1 duration, prints as zero.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The builder is shared, so it is emptied before each format; toString returns a separate
        // String, so the next call can reuse the builder.
        mFormatBuilder.setLength(0);
        // 3 725 000 ms prints as 1:02:05; under an hour, 125 000 ms prints as 02:05.
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
