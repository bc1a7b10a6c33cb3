/*
 * Plays one audio file at a time for the chat's audio rows through a single shared MediaPlayer,
 * reached by getInstance. A caller first calls init with the file, then binds the row's views with
 * the setters, and each setter refreshes its view at once from the player's state. play starts a
 * main-thread loop that refreshes the seek bar and times every 500 ms while the player runs;
 * pause, completion and release cancel it. A file that fails to open leaves the player null, and
 * then play, seeking and progress updates do nothing.
 */
package com.galleren.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galleren.utilities.Utilities;

import java.util.Locale;

/**
 * One audio player for the chat's audio rows, on android.media.MediaPlayer. init keeps the player
 * when it is given the file already loaded, so the caller can ask isPlaying / getCurrentURI about
 * it; another file replaces the player and resets the previous row's views. The play and pause
 * views are shown in turn, the seek bar and the run time follow playback, and moving the seek bar
 * seeks. The click listeners of the play and pause views stay the caller's.
 */
public class AudioWife {

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static AudioWife instance;

    /**
     * Bound to the main looper, so progressUpdater always touches views on the UI thread,
     * whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Uri currentUri;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView runTimeView, totalTimeView;

    /**
     * Refreshes once, then reposts itself every 500 ms only while the player is playing, so the
     * loop ends on its own after a pause or completion.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    public AudioWife init(Context ctx, Uri uri) {
        // Same URI with a live player keeps the playback position and the views bound so far; the
        // caller then binds its own views on top.
        if (mediaPlayer != null && uri.equals(currentUri)) {
            return this;
        }
        // release and showStopped run before the view fields are cleared, so the previous row's
        // play view comes back and its bar and run time read zero.
        release();
        showStopped();
        playView = pauseView = null;
        seekBar = null;
        runTimeView = totalTimeView = null;
        currentUri = uri;
        try {
            mediaPlayer = new MediaPlayer();
            // prepare is synchronous and blocks the calling thread until the file is ready; on any
            // failure mediaPlayer ends up null while currentUri still holds the new uri.
            mediaPlayer.setDataSource(ctx, uri);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinds so that the next play starts at 00:00.
                    mp.seekTo(0);
                    showStopped();
                }
            });
        } catch (Exception e) {
            Utilities.logE("AudioWife cannot open " + uri + ": " + e);
            release();
        }
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        updateViews();
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        updateViews();
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags seek, because setProgress from updateProgress reports fromUser
                // false; otherwise the refresh loop would seek the player to its own position.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        updateProgress();
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runTimeView = view;
        updateProgress();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        updateProgress();
        return this;
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        updateViews();
        // Removing first keeps a repeated play from running two update loops at once.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        updateViews();
        updateProgress();
    }

    /** Stops playback and goes back to the start of the file. */
    public void resetToPosition() {
        pause();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
        updateProgress();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public Uri getCurrentURI() {
        return currentUri;
    }

    private void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showStopped() {
        handler.removeCallbacks(progressUpdater);
        if (playView != null) playView.setVisibility(View.VISIBLE);
        if (pauseView != null) pauseView.setVisibility(View.GONE);
        if (seekBar != null) seekBar.setProgress(0);
        if (runTimeView != null) runTimeView.setText(format(0));
    }

    private void updateViews() {
        boolean playing = isPlaying();
        if (playView != null) playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null) pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }
        // getDuration returns -1 when no duration is available; clamping to 0 keeps setMax and the
        // total time non-negative.
        int duration = Math.max(mediaPlayer.getDuration(), 0);
        int position = Math.max(mediaPlayer.getCurrentPosition(), 0);
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        if (runTimeView != null) runTimeView.setText(format(position));
        if (totalTimeView != null) totalTimeView.setText(format(duration));
    }

    /**
     * Whole seconds shown as minutes:seconds, e.g. 125400 ms gives 125 s, shown as 02:05; minutes
     * are not capped at 59, and Locale.US keeps ASCII digits.
     */
    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
