/*
 * Robolectric tests of sound, music and vibration driven through GluJNICallback's soundEvent,
 * mp3Event and vibrationEvent on the game screen. Robolectric's audio and media shadows report
 * every AudioTrack write and every MediaPlayer made, and the tests check written bytes, play
 * states and volumes against those lists. Music files get a registered duration, and mp3 event
 * 16's answer is the check of whether music plays.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DeviceSoundTest {
    private GameLet m_game;
    /**
     * Every chunk written to any track, in order, with the track it went to at the same index in
     * m_tracks.
     */
    private final List<byte[]> m_written = new ArrayList<byte[]>();
    private final List<AudioTrack> m_tracks = new ArrayList<AudioTrack>();
    private final List<MediaPlayer> m_players = new ArrayList<MediaPlayer>();

    @Before
    public void toGame() throws IOException {
        m_game = TestHost.toGameScreen();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            m_tracks.add(track);
            m_written.add(data);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> m_players.add(player));
        music("theme.mp3", 60000);
        music("jingle.mp3", 1000);
    }

    /**
     * Writes a four-byte file at the secondary file path and registers a duration for that path,
     * so a player opened on it reports that length, e.g. 1000 ms for jingle.mp3.
     */
    private static void music(String name, int durationMS) throws IOException {
        File f = GluDownloadResMgr.instance.getSecondaryFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] { 'I', 'D', '3', 4 });
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMS, 0));
    }

    private static int mp3(int event, int param, String name) {
        return GluJNICallback.mp3Event(event, param, name == null ? null : name.getBytes());
    }

    private static void otherAppsMusic(boolean on) {
        shadowOf((AudioManager) GameLet.instance.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(on);
    }

    /**
     * Sets playback up with 1024-byte buffers and writes one full buffer; returns the track that
     * write went to.
     */
    private AudioTrack startPCM() {
        GluJNICallback.initAudioPlayback(4, 1024, 22050);
        GluJNICallback.soundEvent(6, 4, GluJNICallback.getAudioDataArray(1024));
        return m_tracks.get(m_tracks.size() - 1);
    }

    @Test
    public void nativePCMIsWrittenToTheTrackWhichPausesResumesAndStops() {
        byte[] data = GluJNICallback.getAudioDataArray(1024);
        GluJNICallback.initAudioPlayback(4, 1024, 22050);
        Arrays.fill(data, (byte) 7);
        // Only the first 512 bytes of the 1024-byte array are written, and the write answers 0.
        assertEquals(0, GluJNICallback.soundEvent(6, 512, data));
        assertArrayEquals(Arrays.copyOf(data, 512), m_written.get(0));
        AudioTrack track = m_tracks.get(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // With these arguments the track comes up with 2 channels at 22050 Hz.
        assertEquals(2, track.getChannelCount());
        assertEquals(22050, track.getSampleRate());

        // Events 1, 2 and 3 move the track to paused, playing and stopped in turn.
        GluJNICallback.soundEvent(1, 0, null);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        GluJNICallback.soundEvent(2, 0, null);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        GluJNICallback.soundEvent(5, 40, null);
        GluJNICallback.soundEvent(3, 0, null);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());

        // A stopped track takes no data and does not come back on resume.
        GluJNICallback.soundEvent(6, 512, data);
        GluJNICallback.soundEvent(2, 0, null);
        assertEquals(1, m_written.size());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
    }

    @Test
    public void gameLetPauseAndResumePauseAndResumeSoundAndMusic() {
        AudioTrack track = startPCM();
        mp3(1, 1, "theme.mp3");

        m_game.onPause();
        // Pausing the activity pauses the track and makes event 16 answer 0; the window regaining
        // focus, not onResume, restores both.
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        assertEquals(0, mp3(16, 0, null));

        GluView.instance.onWindowFocusChanged(true);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        assertEquals(1, mp3(16, 0, null));
    }

    @Test
    public void vibrationStartsForTheTimeAskedAndStops() {
        Vibrator vibrator = (Vibrator) m_game.getSystemService(Context.VIBRATOR_SERVICE);
        GluJNICallback.vibrationEvent(1, 300);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        GluJNICallback.vibrationEvent(0, 0);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void otherAppsMusicIsReportedAndHoldsOurMusicBackUntilTheUserForcesIt() {
        // With no other app's music, event 7 answers 0 and event 4 does not mark the sound as
        // forced.
        assertEquals(0, GluJNICallback.soundEvent(7, 0, null));
        GluJNICallback.soundEvent(4, 0, null);
        assertFalse(DeviceSound.instance.m_soundForcedByUser);

        otherAppsMusic(true);
        assertEquals(1, GluJNICallback.soundEvent(7, 0, null));
        // The theme asked for now is held back: event 16 answers 0.
        mp3(1, 1, "theme.mp3");
        assertEquals(0, mp3(16, 0, null));

        GluJNICallback.soundEvent(4, 0, null);
        assertTrue(DeviceSound.instance.m_soundForcedByUser);
        // Once forced, event 3 starts the held-back theme.
        mp3(3, 0, null);
        assertEquals(1, mp3(16, 0, null));
        // Music is active, but it is ours.
        assertEquals(0, GluJNICallback.soundEvent(7, 0, null));
        mp3(5, 0, null);
        startPCM();
        // After event 5 and a PCM start, event 7 still answers 0 though the AudioManager reports
        // music active.
        assertEquals(0, GluJNICallback.soundEvent(7, 0, null));
    }

    @Test
    public void musicEventsPlayPauseSeekVolumeDisableAndStop() {
        assertEquals(0, mp3(1, 1, "theme.mp3"));
        MediaPlayer player = m_players.get(0);
        // Param 1 makes the player loop; param 0 in the next test does not.
        assertTrue(player.isLooping());
        assertEquals(1, mp3(16, 0, null));
        mp3(2, 0, null);
        assertEquals(0, mp3(16, 0, null));
        mp3(3, 0, null);
        assertEquals(1, mp3(16, 0, null));
        mp3(4, 1500, null);
        TestHost.idle();
        assertEquals(1500, player.getCurrentPosition());

        // Traced volumes: event 9 with 30 leaves the left at 0.7, event 8 with 10 the right at
        // 0.8, event 10 sets 0, event 11 brings back 1 and event 15 with 25 sets 0.25.
        mp3(9, 30, null);
        assertEquals(0.7f, shadowOf(player).getLeftVolume(), 0.001f);
        mp3(8, 10, null);
        assertEquals(0.8f, shadowOf(player).getRightVolume(), 0.001f);
        mp3(10, 0, null);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);
        mp3(11, 0, null);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
        mp3(15, 25, null);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0.001f);

        // After event 6, event 3 no longer brings the music back; event 7 does.
        mp3(6, 0, null);
        assertEquals(0, mp3(16, 0, null));
        mp3(3, 0, null);
        assertEquals(0, mp3(16, 0, null));
        mp3(7, 0, null);
        assertEquals(1, mp3(16, 0, null));

        mp3(5, 0, null);
        assertEquals(0, mp3(16, 0, null));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void onceEndsLoopingGoesOnVolumeIsKeptAndClampedMissingFileOnlyStops() {
        // Volume events sent before any player still apply to the next one, which starts with left
        // volume 0.8 after 15 with 150 and 9 with 20.
        mp3(15, 150, null);
        mp3(9, 20, null);
        mp3(1, 0, "jingle.mp3");
        assertFalse(m_players.get(0).isLooping());
        assertEquals(0.8f, shadowOf(m_players.get(0)).getLeftVolume(), 0.001f);
        // Idling past the 1000 ms track plays it out, and a non-looping track then reports not
        // playing.
        idleFor(1500);
        assertEquals(0, mp3(16, 0, null));
        // The finished track is gone: resume does not play it again.
        mp3(3, 0, null);
        assertEquals(0, mp3(16, 0, null));

        mp3(1, 1, "jingle.mp3");
        mp3(9, 500, null);
        assertEquals(0f, shadowOf(m_players.get(1)).getLeftVolume(), 0.001f);
        idleFor(2500);
        // The looping jingle is still playing 2500 ms later, past its 1000 ms length.
        assertEquals(1, mp3(16, 0, null));

        mp3(1, 1, "missing.mp3");
        assertEquals(0, mp3(16, 0, null));
        // A file that does not exist makes no player but still stops the jingle that was playing.
        assertEquals(2, m_players.size());
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due, which lets playback
     * reach its end in test time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
