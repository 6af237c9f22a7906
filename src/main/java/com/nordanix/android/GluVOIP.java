package com.nordanix.android;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;

public class GluVOIP {
  public static final int VOICE_COMMUNICATION = 7; // Available API Level 11+
  public static final int TEST_FREQUENCY = 8000; // Hertz, Samples (frames) of audio per second
  public static final int TEST_CHANNELS = 1;
  public static final int TEST_BIT_RATE = 8; // bits per frame
  public static final String VOICE_FILE_NAME = "voice";

  private MediaRecorder m_mediaRecorder = null;
  private MediaPlayer m_mediaPlayer = null;

  public static GluVOIP instance = null;

  public static final int VOIP_RECORD_TEST_RECORD        = 1;
  public static final int VOIP_RECORD_TEST_STOP_RECORDING = 2;
  public static final int VOIP_RECORD_TEST_PLAYBACK = 3;

  public GluVOIP() {
    instance = this;
  }

  public int getBestAudioSource() {
    // On levels below 11 the recorder falls back to the plain microphone source.
    return ((GameLet.instance.m_platformVersionI >= 11) ? VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC);
  }


  public void startStreamingVoiceToFile() {
    // Only stream if one is not already active
    if(m_mediaRecorder != null) {
      Debug.CONSOLE.logConsole("Media is recording. Stop it first.");
    } else {

      m_mediaRecorder = new MediaRecorder();
      m_mediaRecorder.setAudioSource(getBestAudioSource());
      m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
      m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

      // Stop after one megabyte
      m_mediaRecorder.setMaxFileSize(1024 * 1024);

      m_mediaRecorder.setOutputFile(getTestFilename());

      try {
        m_mediaRecorder.prepare();
      } catch (Exception ex) {
        // The recorder is released and nulled so the next start call builds a fresh one instead of
        // being refused.
        m_mediaRecorder.reset();
        m_mediaRecorder.release();
        m_mediaRecorder = null;
        Debug.CONSOLE.logConsole("Stream prepare failed... " + ex);
        ex.printStackTrace();
        return;
      }
      m_mediaRecorder.start();
      Debug.CONSOLE.logConsole("Starting stream...");
    }

  }

  public void stopStreamingVoiceToFile() {
    if(m_mediaRecorder == null) {
      Debug.CONSOLE.logConsole("Nothing to stop.");
    } else {
      try {
        m_mediaRecorder.stop();
      } catch (RuntimeException ex) {
        // A stop before any audio was captured throws; the recorder is still released below.
      }

      m_mediaRecorder.reset();
      m_mediaRecorder.release();
      Debug.CONSOLE.logConsole("Streaming stopped and ready.");
      // Nulling the field allows the next start call to record again, overwriting the same file.
      m_mediaRecorder = null;
      // The length is read after release, so it reflects the finished file.
      Debug.CONSOLE.logConsole("Length of file: " + getTestFile().length());
    }

  }

  public void streamVoiceFromFile() {
    try {
    // MediaPlayer.create returns null when the file cannot be opened. The start call then throws,
    // and that is caught below. A player from an earlier playback is released first.
    if (m_mediaPlayer != null) m_mediaPlayer.release();
    m_mediaPlayer = MediaPlayer.create(GameLet.instance, Uri.fromFile(getTestFile()));
      m_mediaPlayer.start();
      Debug.CONSOLE.logConsole("started playing...");
    } catch (Exception ex) {
        Debug.CONSOLE.logConsole("playing failed... " + ex);
        ex.printStackTrace();
    }

  }

  public void connectToIP(String ip) {
    Debug.CONSOLE.logConsole("" + ip + " provides you with virus laden warez.");
  }

  public void disconnectP2P() {
    Debug.CONSOLE.logConsole("Connection reset by enemy.");
  }

  private File getTestFile() {
    return new File(getTestFilename());
  }

  private String getTestFilename() {
    // No separator is inserted, so the directory string must already end with one.
    return GluUtil.getSecureSaveDirectory() + VOICE_FILE_NAME;
  }

}
