/*
 * A compound view that inflates audio_layout and plays one audio URI through a single MediaPlayer,
 * showing its position on a seek bar and two time labels. setAudioPath or setAudioURI calls
 * openAudio, which builds a new player and prepares it asynchronously. onPrepared starts playback
 * and posts SHOW_PROGRESS, and the handler then refreshes the bar and labels at each whole second.
 * The play button toggles start and pause, and a seek-bar drag turns its 0..1000 value into
 * milliseconds for seekTo. mCurrentState gates start, pause and seekTo, while mSeekPosition
 * carries the resume point between pause, drag, completion and start.
 */
package com.jalrator.com.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrator.com.R;
import com.jalrator.com.util.MyzxUtil;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

public class AudioMedia extends LinearLayout {


    private String TAG = "AudioMedia";
    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    /**
     * PREPARED is never assigned in this class, because onPrepared moves straight from PREPARING
     * to PLAYING.
     */
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;


    private TextView Group_name_title;
    private TextView course_name;
    //控制面板
    private ImageView audio_play;
    private TextView Group_name;
    private TextView audio_start_date;
    private SeekBar seekbar_audio;
    private TextView audio_end_date;
    private ImageView share_audio_btn;


    private ProgressBar mProgress;


    private MediaPlayer mAudioMediaPlayer = null;
    private Uri mUri;
    /**
     * Set by openAudio, onPrepared, start, pause and release, and read only through
     * isInPlaybackState.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * Buffering callback value from 0 to 100, drawn by setProgress as secondary progress
     * multiplied by 10 to match the bar's 1000 maximum.
     */
    private int mCurrentBufferPercentage;
    /**
     * Holds a seek requested before the player is prepared. setAudioURI and any seek applied to a
     * prepared player reset it to 0.
     */
    private int mSeekWhenPrepared;

    private boolean mHardwareDecoder = false; //是否支持硬解

    /**
     * The outside play listener runs first, even when there is no player yet. The toggle is then
     * decided by the player's own isPlaying, not by mCurrentState.
     */
    private View.OnClickListener audioPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAudioPlayClick != null)
                mAudioPlayClick.onClick(v);

            if (mAudioMediaPlayer == null) {
                return;
            }
            if (mAudioMediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // newPosition and change carry the drag target from onProgressChanged to
        // onStopTrackingTouch. Only user-driven moves set change, so a bar moved by setProgress
        // never causes a seek.
        int newPosition = 0;
        boolean change = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (mAudioMediaPlayer == null) {
                return;
            }
            // Clearing mShowing and the pending tick keeps the handler from moving the bar back to
            // the playing position while the thumb is held.
            mShowing = false;

            mHandler.removeMessages(SHOW_PROGRESS);


        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mAudioMediaPlayer != null && fromuser) {
                // Bar value to milliseconds. For example, with a duration of 200000 ms, progress
                // 250 gives 200000 * 250 / 1000 = 50000 ms. The long cast keeps long files from
                // overflowing int, because 3000000 * 1000 exceeds the int range.
                newPosition = (int) ((mAudioMediaPlayer.getDuration() * (long) progress) / 1000L);
                change = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mAudioMediaPlayer == null) {
                return;
            }
            if (change) {
                change = false;
                // Also stored in mSeekPosition, because start() seeks there again, so a later play
                // resumes from the dragged point.
                mSeekPosition = newPosition;
                seekTo(newPosition);
                if (audio_start_date != null)
                    audio_start_date.setText(stringForTime(newPosition));
            }

            /*SeekBar listener*/
            mShowing = true;
            // Redraws at once with the new position, then restarts the one-second ticks.
            setProgress();
            mShowing = true;
            mHandler.sendEmptyMessage(SHOW_PROGRESS);


        }
    };

    /**
     * Each SHOW_PROGRESS redraws and then reschedules itself for the next whole second of
     * playback. At position 2300 ms the delay is 1000 - 300 = 700 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    if (mShowing && mAudioMediaPlayer != null && mAudioMediaPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, (1000 - (pos % 1000)));
                    } else if (mAudioMediaPlayer != null) {
                        // Ticks keep being rescheduled even when not playing or while a drag is in
                        // progress. Only pause(), completion, the start of a drag and a released
                        // player end them.
                        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, (1000 - (pos % 1000))); //用来进来后即显示进度

                    }
                    break;

            }
        }
    };


    /**
     * Playback starts as soon as preparation ends, whatever the target state, and the first tick
     * draws the duration label.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {



            mCurrentState = STATE_PLAYING;
            mAudioMediaPlayer.start();

            mHandler.sendEmptyMessage(SHOW_PROGRESS);


        }
    };

    /**
     * Audio has no video size, so this listener does nothing.
     */
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                }
            };


    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // On completion the view rewinds to zero, drops the position kept for start()
                    // and stops the progress ticks. The rewind of a network source is skipped when
                    // there is no network.
                    mSeekPosition = 0;
                    // The player is prepared at this point, so this seeks at once unless the
                    // network check in seekTo drops it.
                    seekTo(0);
                    mHandler.removeMessages(SHOW_PROGRESS);


                }
            };


    /**
     * Returns true only for the two buffering codes and false otherwise. By the MediaPlayer
     * contract, false leads the player to call the completion listener, which rewinds to zero.
     */
    private MediaPlayer.OnErrorListener mErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {

                    switch (framework_err) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            Log.d(TAG, "onInfo MediaPlayer.MEDIA_INFO_BUFFERING_START");

                            return true;
                        }
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            Log.d(TAG, "onInfo MediaPlayer.MEDIA_INFO_BUFFERING_END");
                            return true;
                        }

                    }

                    return false;
                }
            };



    /*
     * MediaPlayer信息回调
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        // Returns false for every info event, so none is treated as handled.
        public boolean onInfo(MediaPlayer mp, int i, int i1) {


            return false;


        }
    };

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {

                }
            };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    mCurrentBufferPercentage = percent;
                }
            };



    public AudioMedia(Context context) {
        super(context);
        init(context);

    }

    public AudioMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    /**
     * The context is stored before inflating because openAudio and seekTo need it later. The
     * layout is attached to this view, so initView finds its children under it.
     */
    public void init(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(com.jalrator.com.R.layout.audio_layout, this);
        initView(inflate);

    }

    /**
     * 设置播放地址
     *
     * @param audioPath 例如/sdcard/temp.mp3
     */
    public void setAudioPath(String audioPath) {
        setAudioURI(Uri.parse(audioPath));
    }

    public void setAudioURI(Uri uri) {
        setAudioURI(uri, null);
    }

    public void setAudioURI(Uri uri, Map<String, String> headers) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openAudio();
        requestLayout();
        invalidate();
    }

    /**
     * A null URI leaves the current player untouched. release(false) drops any previous player but
     * keeps mTargetState. Every listener is set before prepareAsync, so onPrepared, completion and
     * errors reach this view. The state stays PREPARING until onPrepared runs.
     */
    private void openAudio() {

        if (mUri == null) {
            return;
        }
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        release(false);
        try {
            mAudioMediaPlayer = new MediaPlayer();
            mAudioMediaPlayer.setOnPreparedListener(mPreparedListener);
            mAudioMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mAudioMediaPlayer.setOnCompletionListener(mCompletionListener);
            mAudioMediaPlayer.setOnErrorListener(mErrorListener);
            mAudioMediaPlayer.setOnInfoListener(mInfoListener);
            mAudioMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mAudioMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            mAudioMediaPlayer.setDataSource(mContext, mUri);
            mAudioMediaPlayer.setScreenOnWhilePlaying(true);
            mAudioMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mAudioMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }

    }


    public void setCoursename(String name) {
        course_name.setText(name);
    }

    public void setGroupName(String groupName) {
        Group_name.setText(groupName);
    }

    public void setGroupNametitle(String group_name) {
        // The concatenation turns a null name into the text "null" instead of passing null.
        Group_name_title.setText("" + group_name);
    }


    private void initView(View inflate) {


        Group_name_title = (TextView) inflate.findViewById(com.jalrator.com.R.id.Group_name_title);
        course_name = (TextView) inflate.findViewById(com.jalrator.com.R.id.course_name);
        Group_name = (TextView) inflate.findViewById(com.jalrator.com.R.id.Group_name);


        seekbar_audio = (SeekBar) inflate.findViewById(com.jalrator.com.R.id.seekbar_audio);
        // mProgress and seekbar_audio are the same SeekBar, so the instanceof test below is always
        // true.
        mProgress = seekbar_audio;
        audio_play = (ImageView) inflate.findViewById(com.jalrator.com.R.id.audio_play);
        audio_play.setOnClickListener(audioPlayClick);
        audio_start_date = (TextView) inflate.findViewById(com.jalrator.com.R.id.audio_start_date);
        audio_end_date = (TextView) inflate.findViewById(com.jalrator.com.R.id.audio_end_date);
        share_audio_btn = (ImageView) inflate.findViewById(com.jalrator.com.R.id.share_audio_btn);
        share_audio_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioShareClick != null)
                    mAudioShareClick.onClick(v);
            }
        });


        // One builder and formatter are reused by stringForTime, which clears the builder before
        // each format.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());


        {
            if (mProgress != null) {
                if (mProgress instanceof SeekBar) {
                    ((SeekBar) mProgress).setOnSeekBarChangeListener(mSeekListener);
                }
                // A maximum of 1000 makes the bar show playback per mille of the duration.
                mProgress.setMax(1000);
            }
        }
    }


    /*
     * 进度条
    */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private final static int SHOW_LOADING = 3;
    private final static int HIDE_LOADING = 4;
    private final static int SHOW_ERROR = 5;
    private final static int HIDE_ERROR = 6;
    private final static int SHOW_COMPLETE = 7;
    private final static int HIDE_COMPLETE = 8;


    private View.OnClickListener mAudioPlayClick;

    private View.OnClickListener mAudioShareClick;

    private Context mContext;


    private final static int SHOW_PROGRESS = 2;
    private boolean mShowing;

    int mSeekPosition;

    private final static int FADE_OUT = 1;


    /**
     * Returns the position in ms, or 1 when there is no player. The duration > 10 guard skips the
     * division while the duration is unknown or tiny. For example, position 45000 and duration
     * 180000 give 1000 * 45000 / 180000 = 250.
     */
    private int setProgress() {
        if (mAudioMediaPlayer == null) {
            return 1;
        }
        long position = mAudioMediaPlayer.getCurrentPosition();
        long duration = mAudioMediaPlayer.getDuration();


        if (mProgress != null) {
            if (duration > 10) {
                long pos = 1000L * position / duration;

                mProgress.setProgress((int) pos);
            }
            long percent = mCurrentBufferPercentage;
            mProgress.setSecondaryProgress((int) (percent * 10));
        }

        if (audio_end_date != null) {
            // If the duration is reported as -1, then -1 / 1000 is 0 seconds and the label reads
            // 00:00.
            audio_end_date.setText(stringForTime((int) duration));
        }

        if (audio_start_date != null) {
            audio_start_date.setText(stringForTime((int) position));
        }

        return (int) position;
    }


    /**
     * Stored through the setter and cleared by stopPlaybacks.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }


    /**
     * Stored through the setter and cleared by stopPlaybacks.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }


    /**
     * Integer division truncates to whole seconds. For example, 3725000 ms gives 3725 s, which is
     * 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". Under one hour, 65000 ms shows as
     * "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * This does nothing to the player until it is prepared, but it always records PLAYING as the
     * target. The pending tick is removed so the one sent below does not run alongside it.
     */
    public void start() {
        if (isInPlaybackState()) {
            mHandler.removeMessages(SHOW_PROGRESS);
            mCurrentState = STATE_PLAYING;
            mAudioMediaPlayer.start();


            // This needs an exact match of position and duration. In that case playback rewinds to
            // the start and the saved point is forgotten.
            if (mAudioMediaPlayer.getCurrentPosition() == mAudioMediaPlayer.getDuration()) {
                seekTo(0);
                mSeekPosition = 0;
            }
            // Resumes from the point saved by pause or by a drag. This is 0 after completion or
            // when nothing is saved.
            seekTo(mSeekPosition);

            mHandler.sendEmptyMessage(SHOW_PROGRESS);


        }
        mTargetState = STATE_PLAYING;
    }

    public boolean isPlaying() {
        if (mAudioMediaPlayer == null) {
            return false;
        }
        return mAudioMediaPlayer.isPlaying();
    }

    /**
     * The position is saved in mSeekPosition only when a prepared player was really playing. The
     * ticks stop in every case.
     */
    public void pause() {
        if (isInPlaybackState()) {
            if (mAudioMediaPlayer.isPlaying()) {
                mAudioMediaPlayer.pause();
                mSeekPosition = mAudioMediaPlayer.getCurrentPosition();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Frees the player but keeps mUri and mTargetState, so resume can rebuild the player.
     */
    public void suspend() {
        release(false);
    }

    /**
     * Rebuilds and prepares the player from mUri, and onPrepared starts it from the beginning.
     */
    public void resume() {
        openAudio();
    }


    public void setAudioPlayClick(View.OnClickListener l) {
        mAudioPlayClick = l;
    }
    public void setAudioShareClick(View.OnClickListener l) {
        mAudioShareClick = l;
    }

    public boolean isInPlaybackState() {
        // True once the source is prepared; false while it is still preparing or after it failed.
        return (mAudioMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);

    }

    /**
     * reset comes before release. Both callers pass false, so mTargetState survives and only the
     * current state returns to IDLE.
     */
    private void release(boolean cleartargetstate) {
        if (mAudioMediaPlayer != null) {
            mAudioMediaPlayer.reset();
            mAudioMediaPlayer.release();
            mAudioMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public void seekTo(int msec) {
        // With no network the seek of a network source is dropped, not deferred, and
        // mSeekWhenPrepared is left unchanged. Local files seek offline too.
        if (String.valueOf(mUri).startsWith("http") && !MyzxUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "当前网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            // A prepared player seeks at once and the pending seek is cleared. Before that, the
            // target is only stored in mSeekWhenPrepared.
            if (isInPlaybackState()) {
                mAudioMediaPlayer.seekTo(msec);
                mSeekWhenPrepared = 0;
            } else {
                mSeekWhenPrepared = msec;
            }
        }

    }

    /**
     * Drops the two outside listeners before stopping, so they are not kept with the stopped view.
     */
    public void stopPlaybacks() {
        mOnCompletionListener = null;
        mOnPreparedListener = null;
        stopPlayback();
    }


    /**
     * Pauses, stops and releases the player in that order, then nulls it, so isPlaying returns
     * false and setProgress draws nothing afterwards.
     */
    public void stopPlayback() {

        if (mAudioMediaPlayer != null) {
            mAudioMediaPlayer.pause();
            mAudioMediaPlayer.stop();
            mAudioMediaPlayer.release();
            mAudioMediaPlayer = null;
        }
    }


}
