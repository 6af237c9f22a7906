package com.nordanix.android;

/** PCM sound, music (MP3 resource files) and vibration for the native game. */
public class DeviceSound {
    public static DeviceSound instance = null;

    public boolean m_soundForcedByUser = false;

    public DeviceSound() {
        instance = this;
    }

    public static boolean isOEMAudioPlaying() {
        return false;
    }

    public void initAudioPlayback(int frameSize, int arraySize, int sampleRate) { }
    public byte[] getAudioDataArray(int size) { return new byte[size]; }
    public void writeAudioData(byte[] data, int length) { }
    public void pause() { }
    public void resume() { }
    public void stop() { }
    public void setVolume(int level) { }
    public void vibrationEvent(boolean start, int durationMS) { }

    public void playMP3(String name, boolean loop) { }
    public void pauseMP3() { }
    public void resumeMP3() { }
    public void seekToMP3(int ms) { }
    public void stopAndDestroyMP3() { }
    public void disableMP3() { }
    public void enableMP3() { }
    public void volumeUpMP3(int step) { }
    public void volumeDownMP3(int step) { }
    public void volumeMinMP3(int x) { }
    public void volumeMaxMP3(int x) { }
    public void volumeSetMP3(int level) { }
    public boolean isMP3Playing() { return false; }
}
