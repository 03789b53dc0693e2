/*
 * Plays a raw audio resource chosen by name, using a compound view with a play/pause button, a
 * label and a seek bar. setAudioResourceName must run after inflation: it creates the MediaPlayer
 * and wires the button, completion and seek-bar listeners, and until then the button does nothing.
 * While audio plays, a runnable on the main-thread handler copies the playback position into the
 * seek bar every 200 ms. pause and release can be called by the host, and release also runs on
 * detach, dropping the player and every pending update.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.syrerio.app.R;

import timber.log.Timber;

public class AudioPlayerView extends LinearLayout {
    private MediaPlayer mMediaPlayer;
    private ImageView mPlayPauseIcon;
    private TextView mPlayPauseText;
    private SeekBar mSeekBar;
    /**
     * Bound to the main looper so seek-bar updates run on the UI thread and can all be cancelled
     * at once by release.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the latest updater so the completion listener can remove it.
     */
    private Runnable mUpdateRunnable;

    public AudioPlayerView(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_audio_player, this, true);
        setOrientation(HORIZONTAL);

        mPlayPauseIcon = findViewById(R.id.play_pause_icon);
        mPlayPauseText = findViewById(R.id.play_pause_text);
        mSeekBar = findViewById(R.id.seek_bar);
    }

    public void setAudioResourceName(String audioResourceName) {
        // getIdentifier returns 0 when no raw resource in the app package has this name. The
        // method then only logs and leaves the view unwired.
        int resId = getResources().getIdentifier(audioResourceName, "raw", getContext().getPackageName());
        if (resId == 0) {
            Timber.e("Audio file not found");
            return;
        }

        // Inicializace MediaPlayer
        mMediaPlayer = MediaPlayer.create(getContext(), resId);
        // The maximum is the duration in milliseconds, so progress and seekTo share one unit. For
        // example, a 90 s clip gives a maximum of 90000.
        mSeekBar.setMax(mMediaPlayer.getDuration());

        // Play/Pause kliknutí
        findViewById(R.id.audio_player_button).setOnClickListener(v -> {
            // A player released on detach is made again on the next tap.
            if (mMediaPlayer == null) {
                // Calling back into this method builds a new player and registers every listener
                // again, including this one. The new player is then the one checked on the next
                // line.
                setAudioResourceName(audioResourceName);
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mPlayPauseIcon.setImageResource(R.drawable.baseline_play_arrow_24);
                mPlayPauseText.setText(R.string.audio_player_start);
            } else {
                mMediaPlayer.start();
                mPlayPauseIcon.setImageResource(R.drawable.baseline_pause_24);
                mPlayPauseText.setText(R.string.audio_player_stop);
                // Each start posts a fresh runnable. Older ones end by themselves because they
                // only repost while playing.
                startSeekBarUpdate();
            }
        });

        // Po dokončení přehrávání
        mMediaPlayer.setOnCompletionListener(mp -> {
            mPlayPauseIcon.setImageResource(R.drawable.baseline_play_arrow_24);
            mPlayPauseText.setText(R.string.audio_player_start);
            mSeekBar.setProgress(0);
            // Rewinds the player so the next start plays from the beginning, matching the seek bar
            // reset above.
            mMediaPlayer.seekTo(0);
            mHandler.removeCallbacks(mUpdateRunnable);
        });

        // SeekBar změny
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the position updates made by the runnable. Without it, each
                // periodic update would be fed back into seekTo.
                if (fromUser && mMediaPlayer != null) {
                    mMediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPlayPauseIcon.setImageResource(R.drawable.baseline_play_arrow_24);
            mPlayPauseText.setText(R.string.audio_player_start);
        }
    }

    /**
     * After this the field is null, and the next button tap recreates the player. Passing null to
     * removeCallbacksAndMessages clears every callback queued on this handler.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startSeekBarUpdate() {
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    // Reposts only while playing, so a pause or completion ends the loop after at
                    // most one more tick.
                    mHandler.postDelayed(this, 200); // update kazdych 200 ms
                }
            }
        };
        mHandler.post(mUpdateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
