package com.nordanix.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;

/**
 * PCM sound, music (MP3 resource files) and vibration for the native game. The native game mixes
 * its sounds itself and streams the 16-bit PCM to one AudioTrack; music plays in a MediaPlayer.
 * Volumes run from 0 to MAX_VOLUME.
 */
public class DeviceSound implements MediaPlayer.OnCompletionListener {
    public static DeviceSound instance = null;

    private static final int MAX_VOLUME = 100;

    /** Set by sound event 4: the game's music plays even while another app's music is playing. */
    public boolean m_soundForcedByUser = false;

    private AudioTrack m_track = null;
    private int m_volume = MAX_VOLUME;

    private MediaPlayer m_mp3Player = null;
    private boolean m_mp3Disabled = false;
    private int m_mp3Volume = MAX_VOLUME;

    private Vibrator m_vibrator;

    public DeviceSound() {
        instance = this;
        m_vibrator = (Vibrator) GameLet.instance.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Music is playing and none of it is ours (neither the PCM track nor the MP3 player). */
    public static boolean isOEMAudioPlaying() {
        AudioManager am = (AudioManager) GameLet.instance.getSystemService(Context.AUDIO_SERVICE);
        return am.isMusicActive() && !(instance != null && (instance.isTrackPlaying() || instance.isMP3Playing()));
    }

    // *********
    // PCM

    /** frameSize is bytes per sample frame (2 mono, 4 stereo); arraySize the bytes of one write. */
    public void initAudioPlayback(int frameSize, int arraySize, int sampleRate) {
        stop();
        int channels = (frameSize == 4) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT), arraySize);
        Debug.log("initAudioPlayback: frame " + frameSize + ", array " + arraySize + ", rate " + sampleRate + ", buffer " + bufferSize);

        m_track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        setVolume(m_volume);
        m_track.play();
    }

    /** The array the native game fills before writeAudioData. */
    public byte[] getAudioDataArray(int size) {
        return new byte[size];
    }

    public void writeAudioData(byte[] data, int length) {
        if (m_track != null) {
            m_track.write(data, 0, length);
        }
    }

    public void pause() {
        if (isTrackPlaying()) {
            m_track.pause();
        }
    }

    /** Plays again only what pause() paused: a stopped track stays stopped. */
    public void resume() {
        if (m_track != null && m_track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            m_track.play();
        }
    }

    /** Ends PCM playback; initAudioPlayback starts it again. */
    public void stop() {
        if (m_track != null) {
            m_track.stop();
            m_track.release();
            m_track = null;
        }
    }

    public void setVolume(int level) {
        m_volume = clampVolume(level);
        if (m_track != null) {
            float gain = (float) m_volume / MAX_VOLUME;
            m_track.setStereoVolume(gain, gain);
        }
    }

    private boolean isTrackPlaying() {
        return m_track != null && m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void vibrationEvent(boolean start, int durationMS) {
        if (start) {
            m_vibrator.vibrate(durationMS);
        } else {
            m_vibrator.cancel();
        }
    }

    // *********
    // MP3

    /** Plays the music file among the resources; a missing or unreadable file is logged. */
    public void playMP3(String name, boolean loop) {
        stopAndDestroyMP3();

        File file = GluDownloadResMgr.instance.getSecondaryFile(name);
        if (!file.exists()) {
            Debug.log("playMP3: no music file " + name);
            return;
        }

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (IOException e) {
            Debug.log("playMP3: cannot play " + file, e);
            player.release();
            return;
        }
        player.setLooping(loop);
        player.setOnCompletionListener(this);
        m_mp3Player = player;
        setMP3Volume(m_mp3Volume);
        startMP3();
    }

    /** A track played once is done with when it ends. */
    public void onCompletion(MediaPlayer mp) {
        if (mp == m_mp3Player) {
            stopAndDestroyMP3();
        }
    }

    /** Music is held back while disabled, and while another app's music plays unless the user forced ours. */
    private void startMP3() {
        if (m_mp3Player == null || m_mp3Disabled) {
            return;
        }
        if (isOEMAudioPlaying() && !m_soundForcedByUser) {
            Debug.log("MP3 held back: another app's music is playing");
            return;
        }
        m_mp3Player.start();
    }

    public void pauseMP3() {
        if (isMP3Playing()) {
            m_mp3Player.pause();
        }
    }

    public void resumeMP3() {
        if (!isMP3Playing()) {
            startMP3();
        }
    }

    public void seekToMP3(int ms) {
        if (m_mp3Player != null) {
            m_mp3Player.seekTo(ms);
        }
    }

    public void stopAndDestroyMP3() {
        if (m_mp3Player != null) {
            m_mp3Player.stop();
            m_mp3Player.release();
            m_mp3Player = null;
        }
    }

    /** Pauses the music and keeps it from starting until enableMP3. */
    public void disableMP3() {
        pauseMP3();
        m_mp3Disabled = true;
    }

    public void enableMP3() {
        m_mp3Disabled = false;
        resumeMP3();
    }

    public void volumeUpMP3(int step) {
        setMP3Volume(m_mp3Volume + step);
    }

    public void volumeDownMP3(int step) {
        setMP3Volume(m_mp3Volume - step);
    }

    public void volumeMinMP3(int x) {
        setMP3Volume(0);
    }

    public void volumeMaxMP3(int x) {
        setMP3Volume(MAX_VOLUME);
    }

    public void volumeSetMP3(int level) {
        setMP3Volume(level);
    }

    private void setMP3Volume(int level) {
        m_mp3Volume = clampVolume(level);
        if (m_mp3Player != null) {
            float gain = (float) m_mp3Volume / MAX_VOLUME;
            m_mp3Player.setVolume(gain, gain);
        }
    }

    private static int clampVolume(int level) {
        return Math.max(0, Math.min(MAX_VOLUME, level));
    }

    public boolean isMP3Playing() {
        return m_mp3Player != null && m_mp3Player.isPlaying();
    }
}
