/*
 * Robolectric tests of the AudioMedia view, set as the content of a bare Activity and fed sources
 * registered with ShadowMediaPlayer. The first test plays a 60 s online file through start(),
 * pauses and resumes with the play button, seeks, and checks that a seek with no network is
 * refused with a toast. The second covers a source that fails to load, playing past the end, a
 * seek within a local file while offline, and that stopPlayback leaves no tasks on the main
 * looper.
 */
package com.jalrator.com.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrator.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioMediaTest {
    private static final String URL = "https://files.example/a/course.mp3";

    @Test
    public void playsPausesSeeksOnlineAndSharesThroughTheButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the view creates is recorded so the test can read its position
        // directly.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        List<String> clicks = new ArrayList<>();
        AudioMedia media = new AudioMedia(activity);
        activity.setContentView(media);
        media.setAudioPlayClick(v -> clicks.add("play"));
        media.setAudioShareClick(v -> clicks.add("share"));

        media.setAudioPath(URL);
        media.start();
        // Idling moves the clock 5.5 s; the elapsed label shows whole seconds, 00:05, and the end
        // label the 60000 ms duration, 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertTrue(media.isPlaying());
        assertEquals("00:05", ((TextView) media.findViewById(R.id.audio_start_date)).getText().toString());
        assertEquals("01:00", ((TextView) media.findViewById(R.id.audio_end_date)).getText().toString());

        // The play button toggles: this click pauses and the next one resumes.
        media.findViewById(R.id.audio_play).performClick();
        assertFalse(media.isPlaying());
        media.findViewById(R.id.audio_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media.isPlaying());
        // Resuming continues from 5500 ms rather than restarting from 0.
        assertEquals(5500, players.get(0).getCurrentPosition(), 100);

        media.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, players.get(0).getCurrentPosition(), 100);
        // offline: the toast, and no seek
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        media.seekTo(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(30000, players.get(0).getCurrentPosition(), 100);

        media.findViewById(R.id.share_audio_btn).performClick();
        // Each button click also reaches the listener set on it, so two play clicks and one share
        // click are recorded in order.
        assertEquals(List.of("play", "play", "share"), clicks);
    }

    @Test
    public void playWaitsForTheSourceRestartsAfterTheEndSeeksLocalFilesOfflineAndStopsTicking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String local = "file:///sdcard/course.mp3", missing = "file:///sdcard/gone.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(local)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Loading this source throws an IOException, as a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(missing)), new java.io.IOException("gone"));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // a call the player's state doesn't allow fails here
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        AudioMedia media = new AudioMedia(activity);
        activity.setContentView(media);
        View play = media.findViewById(R.id.audio_play);
        media.setAudioPath(missing);
        play.performClick();
        // The failed load does not throw out of the click; the view simply stays stopped.
        assertFalse(media.isPlaying());

        media.setAudioPath(local);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pause at 5 s and resume, so the next 56 s run past the 60 s end.
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
        assertFalse(media.isPlaying());
        // After the end a click plays from the start again, so two seconds later the position is
        // about 2000 ms.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, players.get(1).getCurrentPosition(), 100);

        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, a seek within a file URI still goes through, unlike the online seek in the
        // first test.
        media.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, players.get(1).getCurrentPosition(), 100);

        media.stopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Duration.ZERO means nothing is left scheduled: the periodic progress updates ended with
        // stopPlayback.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
