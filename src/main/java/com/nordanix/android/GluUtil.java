/*
 * Static helpers: screen scaling and fixed point, conversion of native's zero-terminated buffers,
 * random numbers, big-endian file I/O, save backup to the SD card, CRC32-checked secure files, the
 * properties asset, device and network queries, video playback flags, dialogs, notifications, the
 * wake lock setting and gradient drawing. Helpers that go through context() work from the running
 * GameLet or, before one exists, from GluApplication; those that read GameLet.instance directly
 * need the activity. A secure file is written in two steps: content goes to getTmpSecureFile()
 * first, then saveSecureFile copies it to its place with a CRC32 trailer.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;

/** General purpose static helpers. The context is GameLet.instance, else GluApplication.instance. */
public class GluUtil {

    /**
     * Directory names handed to getDir; the old one is read only to find saves of earlier builds.
     */
    private static final String OLD_LOCAL_SAVE_DIR_NAME = "droid";
    private static final String LOCAL_SAVE_DIR_NAME = "save";
    private static final String TMP_SECURE_FILENAME = "secure.tmp";
    private static final String SD_VIDEO_FILENAME = "video.tmp";
    private static final String WAKE_LOCK_FILENAME = "wakelock";
    private static final String NOTIFICATION_CHANNEL = "game";
    /** Size of the CRC32 trailer of a secure file. */
    private static final int CRC_TRAILER_SIZE = 8;
    /**
     * The G1 side is the unit of scaleRelativeToG1; the phone side caps the scale on tablets.
     */
    private static final int G1_SMALLER_SIDE = 320;
    private static final int PHONE_LARGEST_SMALLER_SIDE = 480;

    public static boolean sm_canPlayVideo = false;

    /**
     * determineVideoPlaybackSettings overwrites the first three of these from the API level.
     */
    private static boolean sm_shouldUseDeviceMovieActivity = false;
    private static boolean sm_shouldHideGameView = true;
    private static boolean sm_shouldShrinkGameView = false;
    private static boolean sm_canVideoViewBeLargerThanScreen = false;
    private static boolean sm_canVideoViewHaveNegativeCoordinates = true;
    private static boolean sm_canVideoViewSizeBeSlightlyInaccurate = true;

    /**
     * One generator shared by every random helper; createRandomizer swaps in a fresh one.
     */
    private static Random sm_random = new Random();

    /**
     * The activity is preferred; the application context lets file and property helpers run before
     * GameLet exists.
     */
    private static Context context() {
        return GameLet.instance != null ? GameLet.instance : GluApplication.instance;
    }

    // ---------------------------------------------------------------------------------------
    // Screen and fixed point

    public static int getScreenWidth() {
        // Reads GameLet.instance directly, so unlike the context() helpers this needs the
        // activity.
        return GameLet.instance.m_screenWidth;
    }

    public static int getScreenHeight() {
        return GameLet.instance.m_screenHeight;
    }

    /** Scales a size designed for the 320-pixel side of the G1 to this screen's smaller side. */
    public static int scaleRelativeToG1(int v) {
        // Multiplying before dividing keeps precision: 48 on a 480x800 screen gives 48 * 480 / 320
        // = 72.
        return v * Math.min(getScreenWidth(), getScreenHeight()) / G1_SMALLER_SIDE;
    }

    /**
     * As scaleRelativeToG1, except that on a tablet, unless tablet builds scale naturally, the
     * scale stops at that of the largest phone screen.
     */
    public static int scaleRelativeToG1WithSpecialTabletLogic(int v) {
        // Example: on an 800x1280 tablet the side 800 is capped to 480, so 48 scales to 72 rather
        // than 120.
        int side = Math.min(getScreenWidth(), getScreenHeight());
        if (!GameLet.TABLET_BUILD_SCALES_NATURALLY && isTablet()) {
            side = Math.min(side, PHONE_LARGEST_SMALLER_SIDE);
        }
        return v * side / G1_SMALLER_SIDE;
    }

    private static boolean isTablet() {
        // Large and extra-large screen layouts both count as tablets.
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 16.16 fixed point. */
    public static int intToFixed(int i) {
        // Example: 3 becomes 196608 (3 * 65536).
        return i << 16;
    }

    public static int fixedToInt(int f) {
        // The arithmetic shift rounds toward negative infinity: -1.5 (0xFFFE8000) gives -2, not
        // -1.
        return f >> 16;
    }

    public static int floatToFixed(float f) {
        // The cast truncates toward zero, and a float beyond the int range saturates at
        // Integer.MIN_VALUE or MAX_VALUE.
        return (int) (f * 65536.0f);
    }

    /** Fixed point with 8 fraction bits. */
    public static int intToLowFixed(int i) {
        // Example: 3 becomes 768 (3 * 256).
        return i << 8;
    }

    // ---------------------------------------------------------------------------------------
    // Arrays and strings

    public static void zero(boolean[] a) {
        Arrays.fill(a, false);
    }

    public static void zero(char[] a) {
        Arrays.fill(a, (char) 0);
    }

    public static void zero(byte[] a) {
        Arrays.fill(a, (byte) 0);
    }

    public static String safeString(String s) {
        // A null comes out as the four letters "null", so it can be logged or measured without a
        // check.
        return s == null ? "null" : s;
    }

    public static String safeStringTruncate(String s, int maxLength) {
        s = safeString(s);
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /** Splits s at each delim; empty tokens are dropped. */
    public static Vector<String> simpleTokenizer(String s, String delim) {
        // Example with delim ",": "a,,b" gives "a" and "b"; the empty piece between the commas is
        // skipped, and an empty s gives an empty vector.
        Vector<String> tokens = new Vector<String>();
        int start = 0;
        // The test is <= so that the last piece, after the final delimiter, is still read.
        while (start <= s.length()) {
            int end = s.indexOf(delim, start);
            if (end == -1) {
                end = s.length();
            }
            if (end > start) {
                tokens.addElement(s.substring(start, end));
            }
            start = end + delim.length();
        }
        return tokens;
    }

    public static String replaceAllNotRegex(String s, String find, String replacement) {
        // String.replace matches literally, so characters such as "." or "$" in find need no
        // escaping.
        return s.replace(find, replacement);
    }

    public static String filePathWithEnder(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    public static String getRelativeFilename(String path) {
        // Without a slash lastIndexOf gives -1, so the whole string is returned; a path ending in
        // "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static int nativeCharArrayLen(char[] ca) {
        for (int i = 0; i < ca.length; i++) {
            if (ca[i] == 0) {
                return i;
            }
        }
        // With no zero the whole array counts.
        return ca.length;
    }

    /** The bytes up to the first 0, as a string; null stays null. */
    public static String nativeBAToString(byte[] ba) {
        if (ba == null) {
            return null;
        }
        int len = 0;
        while (len < ba.length && ba[len] != 0) {
            len++;
        }
        // Decoded with the platform's default charset.
        return new String(ba, 0, len);
    }

    public static byte[] stringToNativeByteArray(String s) {
        return GluPlayHaven.stringToNativeByteArray(s);
    }

    /** A null string gives an empty one. */
    public static char[] stringToTruncatedNativeCharArray(String s, int maxLength) {
        return GluPlayHaven.stringToTruncatedNativeCharArray(s == null ? "" : s, maxLength);
    }

    public static byte[] utf16ToUtf8(String s, boolean nullTerminated) {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        // copyOf pads the one extra byte with 0, which is the terminator.
        return nullTerminated ? Arrays.copyOf(utf8, utf8.length + 1) : utf8;
    }

    public static boolean[] byteArrayToBooleanArray(byte[] ba) {
        boolean[] ret = new boolean[ba.length];
        for (int i = 0; i < ba.length; i++) {
            ret[i] = ba[i] != 0;
        }
        return ret;
    }

    public static String viewVisibilityToString(int visibility) {
        if (visibility == View.VISIBLE) {
            return "VISIBLE";
        } else if (visibility == View.INVISIBLE) {
            return "INVISIBLE";
        } else if (visibility == View.GONE) {
            return "GONE";
        }
        return "UNKNOWN (" + visibility + ")";
    }

    // ---------------------------------------------------------------------------------------
    // Random numbers

    public static void createRandomizer() {
        sm_random = new Random();
    }

    /** In [0, max). */
    public static int getRandomInt(int max) {
        // nextInt throws IllegalArgumentException when max is 0 or less.
        return sm_random.nextInt(max);
    }

    /** In [min, max], both included. */
    public static int getRandomInt(int min, int max) {
        // Example: min 3, max 5 draws nextInt(3), 0 to 2, giving 3 to 5; max below min throws.
        return min + sm_random.nextInt(max - min + 1);
    }

    public static boolean getRandomBoolean() {
        return sm_random.nextBoolean();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The sleep just ends early, and the interrupt flag is set again so callers can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Reflection

    /** The public field, or null when the class or field does not exist. */
    public static Field getField(String className, String fieldName) {
        // getField finds only public fields, inherited ones included; a missing class or field
        // both land in the catch.
        try {
            return Class.forName(className).getField(fieldName);
        } catch (Exception e) {
            Debug.log("No field " + className + "." + fieldName, e);
            return null;
        }
    }

    /** The static method name(int) of the class of this package, or null when absent. */
    public static Method getMethod(String simpleClassName, String methodName) {
        try {
            // The class is looked up in this package by simple name and the method must take one
            // int, the form openModalDialog callbacks use.
            return Class.forName(GluUtil.class.getPackage().getName() + "." + simpleClassName).getMethod(methodName, int.class);
        } catch (Exception e) {
            Debug.log("No method " + simpleClassName + "." + methodName, e);
            return null;
        }
    }

    public static int reflectedMotionEventGetPointerId(MotionEvent event, int index) {
        return event.getPointerId(index);
    }

    public static int reflectedMotionEventGetPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public static int reflectedMotionEventGetX(MotionEvent event, int index) {
        // The cast drops the fraction of the pointer coordinate, rounding toward zero.
        return (int) event.getX(index);
    }

    public static int reflectedMotionEventGetY(MotionEvent event, int index) {
        return (int) event.getY(index);
    }

    public static int reflectedMotionEventGetSource(MotionEvent event) {
        return event.getSource();
    }

    public static void reflectedViewSetSystemUiVisibility(View view, int visibility) {
        view.setSystemUiVisibility(visibility);
    }

    public static int reflectedConfigurationNavigationHidden(Configuration config) {
        return config.navigationHidden;
    }

    // ---------------------------------------------------------------------------------------
    // Binary I/O, big-endian

    private static int readByte(FileInputStream fis) throws IOException {
        int b = fis.read();
        // A read of -1 means end of file; throwing keeps it apart from a real zero byte.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public static int readInt(FileInputStream fis) throws IOException {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian: bytes 00 00 01 02 give 258.
            v = (v << 8) | readByte(fis);
        }
        return v;
    }

    public static void writeInt(FileOutputStream fos, int v) throws IOException {
        // The byte casts keep the low 8 bits of each shift, most significant byte first.
        fos.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
    }

    public static long readLong(FileInputStream fis) throws IOException {
        // The low word is masked, as 0x80000000 would otherwise sign-extend and set all 32 upper
        // bits.
        return ((long) readInt(fis) << 32) | (readInt(fis) & 0xFFFFFFFFL);
    }

    public static void writeLong(FileOutputStream fos, long v) throws IOException {
        writeInt(fos, (int) (v >>> 32));
        writeInt(fos, (int) v);
    }

    public static boolean readBoolean(FileInputStream fis) throws IOException {
        return readByte(fis) != 0;
    }

    public static void writeBoolean(FileOutputStream fos, boolean v) throws IOException {
        // write(int) writes only the low byte, so the flag takes one byte.
        fos.write(v ? 1 : 0);
    }

    /** Fills the whole array. */
    public static void readByteArray(FileInputStream fis, byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            // A read may return fewer bytes than asked, hence the loop; end of file before the
            // array is full throws EOFException.
            int n = fis.read(b, off, b.length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
    }

    public static void writeByteArray(FileOutputStream fos, byte[] b) throws IOException {
        fos.write(b);
    }

    /** A length-prefixed UTF-8 string. */
    public static String readString(FileInputStream fis) throws IOException {
        // The 4-byte prefix counts UTF-8 bytes, not characters, matching writeString.
        byte[] b = new byte[readInt(fis)];
        readByteArray(fis, b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public static void writeString(FileOutputStream fos, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(fos, b.length);
        fos.write(b);
    }

    /** A 0-terminated string; "" is a single 0. */
    public static String readStringASCII(FileInputStream fis) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes the char of the same value; end of file before the zero throws
        // EOFException.
        for (int b = readByte(fis); b != 0; b = readByte(fis)) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    public static void writeStringASCII(FileOutputStream fos, String s) throws IOException {
        // Characters outside ASCII are written as '?', and the terminating 0 follows.
        fos.write(s.getBytes(StandardCharsets.US_ASCII));
        fos.write(0);
    }

    /** The lines of the file, or null when it cannot be read. */
    public static Vector<String> getFileContentsAsVector(File f) {
        Vector<String> lines = new Vector<String>();
        // readLine strips line endings; a missing file is an IOException too, so it also gives
        // null.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                lines.addElement(line);
            }
        } catch (IOException e) {
            Debug.log("Could not read " + f, e);
            return null;
        }
        return lines;
    }

    // ---------------------------------------------------------------------------------------
    // Files

    private static String existingDirectory(File dir) {
        // The result of mkdirs is not checked; the path is returned either way with a trailing "/"
        // so callers can append a file name.
        dir.mkdirs();
        return filePathWithEnder(dir.getAbsolutePath());
    }

    /** The app's private files directory, ending with "/". */
    public static String getSecureSaveDirectory() {
        return existingDirectory(context().getFilesDir());
    }

    /** Where the native game keeps its saves, ending with "/". */
    public static String getLocalSaveDirectory() {
        return existingDirectory(context().getDir(LOCAL_SAVE_DIR_NAME, Context.MODE_PRIVATE));
    }

    /** Where older builds kept their saves, ending with "/". */
    public static String getOldLocalSaveDirectory() {
        return existingDirectory(context().getDir(OLD_LOCAL_SAVE_DIR_NAME, Context.MODE_PRIVATE));
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void rmrf(File f) {
        // listFiles returns null for a plain file, ending the recursion; children are removed
        // first because a directory that is not empty cannot be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                rmrf(child);
            }
        }
        f.delete();
    }

    private static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
    }

    public static boolean copyFile(File src, File dst) {
        // Both streams are closed even on failure, which can leave a partial destination file.
        try (InputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Debug.log("Copy of " + src + " to " + dst + " failed", e);
            return false;
        }
    }

    public static boolean copyFile(File src, File dst, int tries) {
        // Tries again at once with no pause; tries of 0 returns false without copying.
        for (int i = 0; i < tries; i++) {
            if (copyFile(src, dst)) {
                return true;
            }
        }
        return false;
    }

    /** Content for saveSecureFile is written here first. */
    public static File getTmpSecureFile() {
        return new File(getSecureSaveDirectory() + TMP_SECURE_FILENAME);
    }

    /** Writes the temporary secure file's content to dest, followed by its CRC32. */
    public static boolean saveSecureFile(File dest) {
        File tmp = getTmpSecureFile();
        try (FileInputStream in = new FileInputStream(tmp); FileOutputStream out = new FileOutputStream(dest)) {
            // The whole temporary file is read into memory at once.
            byte[] content = new byte[(int) tmp.length()];
            readByteArray(in, content);
            CRC32 crc = new CRC32();
            crc.update(content);
            out.write(content);
            // The 32-bit CRC value is stored as an 8-byte big-endian long, which is why
            // CRC_TRAILER_SIZE is 8.
            writeLong(out, crc.getValue());
        } catch (IOException e) {
            Debug.log("Could not save secure file " + dest, e);
            return false;
        }
        // The temporary file is deleted only after a successful write, so a failure leaves its
        // content for another attempt.
        tmp.delete();
        return true;
    }

    /** True when the file ends with the CRC32 of what comes before it. */
    public static boolean verifySecureFile(File f) {
        // A file under 8 bytes, or a missing one whose length is 0, cannot hold a trailer and
        // fails.
        long length = f.length() - CRC_TRAILER_SIZE;
        if (length < 0) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] content = new byte[(int) length];
            readByteArray(in, content);
            CRC32 crc = new CRC32();
            crc.update(content);
            // After the content exactly the 8 trailer bytes remain, and readLong reads them.
            return readLong(in) == crc.getValue();
        } catch (IOException e) {
            return false;
        }
    }

    /** A stream over a secure file that ends before its CRC32 trailer. */
    public static FileInputStream getFISCrc32(File f) throws IOException {
        // Example: a 108-byte file exposes its first 100 bytes; a file under 8 bytes exposes none.
        final long limit = Math.max(0, f.length() - CRC_TRAILER_SIZE);
        return new FileInputStream(f) {
            private long m_position = 0;

            @Override
            public int read() throws IOException {
                // m_position counts the bytes handed out, so reads at or past the limit report end
                // of file.
                if (m_position >= limit) {
                    return -1;
                }
                int b = super.read();
                if (b >= 0) {
                    m_position++;
                }
                return b;
            }

            @Override
            public int read(byte[] b) throws IOException {
                return read(b, 0, b.length);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (m_position >= limit) {
                    return -1;
                }
                // The request is clipped to what remains before the trailer.
                int n = super.read(b, off, (int) Math.min(len, limit - m_position));
                if (n > 0) {
                    m_position += n;
                }
                return n;
            }

            @Override
            public int available() throws IOException {
                // Also clipped, so a caller sizing a buffer from available() never reaches the
                // trailer.
                return (int) Math.max(0, Math.min(super.available(), limit - m_position));
            }
        };
    }

    // ---------------------------------------------------------------------------------------
    // SD card

    /** A path under /sdcard, moved to this device's external storage. */
    private static File onSDCard(String path) {
        // The path must start with "/sdcard": "/sdcard/game/save" becomes game/save under the
        // external storage directory.
        return new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard".length()));
    }

    /** The public copy a movie is played from. */
    public static File getSDVideoFile() {
        // The video copy sits beside the backup folder, in its parent.
        return new File(onSDCard(GameLet.SDCARD_BACKUP_LOCATION).getParentFile(), SD_VIDEO_FILENAME);
    }

    public static boolean copyVideoToSDCard(File f) {
        File dst = getSDVideoFile();
        // The parent may not exist yet on a fresh card.
        dst.getParentFile().mkdirs();
        return copyFile(f, dst);
    }

    /** Copies the save files to the SD card, unless the build keeps no SD backup. */
    public static void backupSaveFilesToSDCard() {
        if (Settings.NO_SD_BACKUP) {
            return;
        }
        File backup = onSDCard(GameLet.SDCARD_BACKUP_LOCATION);
        backup.mkdirs();
        // Only plain files directly in the save directory are copied; subdirectories are left out.
        copyFiles(new File(getLocalSaveDirectory()), backup);
    }

    /** When there are no save files but a backup, the backup is copied back; true if so. */
    public static boolean restoreFilesFromSDCard() {
        File backup = onSDCard(GameLet.SDCARD_BACKUP_LOCATION);
        File local = new File(getLocalSaveDirectory());
        String[] saved = local.list();
        String[] backedUp = backup.list();
        // Restores only when the save directory is empty or unreadable and the backup holds
        // something; otherwise nothing is overwritten.
        if ((saved != null && saved.length > 0) || backedUp == null || backedUp.length == 0) {
            return false;
        }
        // True when at least one file came back.
        return copyFiles(backup, local) > 0;
    }

    private static int copyFiles(File fromDir, File toDir) {
        int copied = 0;
        File[] files = fromDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // A file that fails to copy is skipped and not counted; copyFile has already
                // logged it.
                if (f.isFile() && copyFile(f, new File(toDir, f.getName()))) {
                    copied++;
                }
            }
        }
        return copied;
    }

    public static void notifyUserOfDataRestore() {
        // A single OK button with no callback.
        openModalDialog(getString(R.string.app_name), getString(R.string.IDS_DATA_RESTORED), getString(R.string.IDS_OK), null);
    }

    /** Tells the user once that saves are backed up to the SD card. */
    public static void discloseDataBackupPolicy() {
        // The marker file records that the policy was shown; if it cannot be created the dialog
        // shows again on the next run.
        File notified = new File(getSecureSaveDirectory() + GameLet.BACKUP_NOTIFY_FILENAME);
        if (notified.exists()) {
            return;
        }
        try {
            new FileOutputStream(notified).close();
        } catch (IOException e) {
            Debug.log("Could not write " + notified, e);
        }
        openModalDialog(getString(R.string.app_name), getString(R.string.IDS_BACKUP_POLICY), getString(R.string.IDS_OK), null);
    }

    // ---------------------------------------------------------------------------------------
    // Properties

    /** The properties.dat asset: "Key: value" lines. Null when it cannot be read. */
    public static CaseInsensitiveHash<String, String> getNativeProperties() {
        CaseInsensitiveHash<String, String> properties = new CaseInsensitiveHash<String, String>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                context().getAssets().open(GameLet.NATIVE_PROPERTIES_FILENAME), StandardCharsets.UTF_8))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                // Split at the first colon, so values may contain colons; lines with no colon or
                // starting with one are skipped, and key and value are trimmed.
                int colon = line.indexOf(':');
                if (colon > 0) {
                    properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            Debug.log("Could not read the properties", e);
            return null;
        }
        return properties;
    }

    /** Puts a copy of the properties file where native reads it. */
    public static void copyPropertiesFileToNative() {
        // A byte-for-byte copy from the assets into the secure save directory.
        try (InputStream in = context().getAssets().open(GameLet.NATIVE_PROPERTIES_FILENAME);
                FileOutputStream out = new FileOutputStream(getSecureSaveDirectory() + GameLet.NATIVE_PROPERTIES_FILENAME)) {
            copyStream(in, out);
        } catch (IOException e) {
            Debug.log("Could not copy the properties for native", e);
        }
    }

    /** The manifest's versionName, digits and dots only. */
    public static String grabVersionString() throws PackageManager.NameNotFoundException {
        Context c = context();
        String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        // Example: "1.2.3 beta" gives "1.2.3", but "v2.0-rc1" gives "2.01"; a missing package
        // throws to the caller.
        return name.replaceAll("[^0-9.]", "");
    }

    /** Native's name may end with a zero byte; only a file counts, not the folder itself. */
    public static boolean isResourceFile(String name) {
        // Example: "data.bin\0" is looked up as "data.bin"; without GluDownloadResMgr, or for a
        // directory or missing file, the answer is false.
        int end = name.indexOf(0);
        return GluDownloadResMgr.instance != null
                && GluDownloadResMgr.instance.getSecondaryFile(end < 0 ? name : name.substring(0, end)).isFile();
    }

    // ---------------------------------------------------------------------------------------
    // Device

    /** 1 when a network is connected, else 0. */
    public static int isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network there may be no active network info, which counts as not available.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? 1 : 0;
    }

    public static boolean isUserOnLTE() {
        // Any exception, such as a refused phone-state permission, answers false.
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
        } catch (Exception e) {
            return false;
        }
    }

    /** A connection to url; from startByte on (an HTTP Range) when it is above 0. */
    public static HttpURLConnection createURLConnection(String url, long startByte) throws IOException {
        HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
        // Fifteen-second connect and read timeouts; the connection opens only when the caller
        // first reads from it.
        huc.setConnectTimeout(15000);
        huc.setReadTimeout(15000);
        // Example: startByte 1000 sends "bytes=1000-", asking for the rest; a server that ignores
        // it answers 200 with the whole file, which GluDownloadResMgr.fetch handles by starting
        // over.
        if (startByte > 0) {
            huc.setRequestProperty("Range", "bytes=" + startByte + "-");
        }
        return huc;
    }

    public static boolean determineMultiTouchPossible() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /** Multi-touch that cannot track two points apart. */
    public static boolean determineDistinctMultiTouchBroken() {
        PackageManager pm = context().getPackageManager();
        // Broken means multitouch is reported but distinct tracking of each point is not.
        return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                && !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
    }

    /** No title, full screen, volume keys on music. */
    public static void doStandardActivityConfiguration(Activity a) {
        // requestWindowFeature must run before the activity sets its content view.
        a.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        a.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static void doStandardViewGroupConfiguration(ViewGroup vg) {
        // Focusable so the group receives key events; setWillNotDraw(false) lets a ViewGroup's own
        // onDraw run.
        vg.setFocusable(true);
        vg.setFocusableInTouchMode(true);
        vg.setWillNotDraw(false);
    }

    // ---------------------------------------------------------------------------------------
    // Video

    public static boolean canPlayVideo() {
        return sm_canPlayVideo;
    }

    /**
     * Below API 8 movies play in DeviceMovieActivity and the game view shrinks while they play;
     * from API 8 on they play in the game's own video view over the hidden game view.
     */
    public static void determineVideoPlaybackSettings(int sdk, String model) {
        // Example: API 7 plays in the movie activity and shrinks the game view; API 8 uses the
        // video view and hides it. The model is only logged.
        sm_shouldUseDeviceMovieActivity = sdk < 8;
        sm_shouldHideGameView = sdk >= 8;
        sm_shouldShrinkGameView = sdk < 8;
        Debug.log("Video playback on " + model + ": " + (sm_shouldUseDeviceMovieActivity ? "movie activity" : "video view"));
    }

    public static boolean shouldUseDeviceMovieActivity() {
        return sm_shouldUseDeviceMovieActivity;
    }

    public static boolean shouldHideGameView() {
        return sm_shouldHideGameView;
    }

    public static boolean shouldShrinkGameView() {
        return sm_shouldShrinkGameView;
    }

    public static boolean canVideoViewBeLargerThanScreen() {
        return sm_canVideoViewBeLargerThanScreen;
    }

    public static boolean canVideoViewHaveNegativeCoordinates() {
        return sm_canVideoViewHaveNegativeCoordinates;
    }

    public static boolean canVideoViewSizeBeSlightlyInaccurate() {
        return sm_canVideoViewSizeBeSlightlyInaccurate;
    }

    // ---------------------------------------------------------------------------------------
    // UI

    public static String getString(int id) {
        return context().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return context().getResources().getDrawable(id, null);
    }

    public static void openModalDialog(String title, String text, String buttonOne, Method callback) {
        openModalDialog(title, text, buttonOne, null, callback);
    }

    /** The callback, a static method taking the button id, is called when a button is pressed. */
    public static void openModalDialog(String title, String text, String buttonOne, String buttonTwo, Method callback) {
        // The texts go to fields on GameLet, which opens the dialog through its handler, so this
        // needs the activity.
        GameLet g = GameLet.instance;
        g.m_modalDialogTitle = title;
        g.m_modalDialogText = text;
        g.m_buttonOneText = buttonOne;
        g.m_buttonTwoText = buttonTwo;
        g.m_dialogCallback = callback;
        g.handlerOpenModalDialog();
    }

    public static void promptUserQuit() {
        // quitCallback is found by name through getMethod; if it were renamed, getMethod would
        // return null and the prompt would get no callback.
        openModalDialog(getString(R.string.app_name), getString(R.string.IDS_QUIT_PROMPT),
                getString(R.string.IDS_YES), getString(R.string.IDS_NO), getMethod("GluUtil", "quitCallback"));
    }

    /** The quit prompt's callback: yes finishes the app. */
    public static void quitCallback(int which) {
        GameLet.instance.handleModalDialogClosed();
        // Only the positive button finishes the app; any other button just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            GameLet.instance.finishApp();
        }
    }

    private static InputMethodManager inputMethodManager() {
        return (InputMethodManager) GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(boolean forced) {
        // Falls back to the window's decor view when the game view does not exist yet.
        View v = GluView.instance != null ? GluView.instance : GameLet.instance.getWindow().getDecorView();
        inputMethodManager().showSoftInput(v, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard() {
        // Without the activity there is nothing to hide and the call does nothing.
        if (GameLet.instance != null) {
            inputMethodManager().hideSoftInputFromWindow(GameLet.instance.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static MotionEvent createFakeMotionEvent(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with no meta state; the caller must recycle the
        // event.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // Marked as touchscreen input so handlers that check the source treat it as a touch.
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return e;
    }

    /** A system notification that opens the game with the payload. */
    public static void sendNotification(String message, String payload, int id) {
        Context c = context();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not change its importance, so calling this
        // before each notification is harmless.
        nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
        // The payload travels as an extra of the intent that opens GameLet.
        Intent open = new Intent(c, GameLet.class).putExtra("payload", payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id is both the PendingIntent request code and the notification id, so different ids keep
        // separate payloads and the same id replaces the earlier notification.
        Notification n = new Notification.Builder(c, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(c, id, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        nm.notify(id, n);
    }

    private static File getWakeLockFile() {
        return new File(getSecureSaveDirectory() + WAKE_LOCK_FILENAME);
    }

    /** Loads the user's wake lock setting of an earlier run and applies it. */
    public static void loadUserWakeLockSettings() {
        // The default stands unless the saved one-byte file can be read.
        GameLet.instance.m_userWantsWakeLock = GameLet.DEFAULT_USER_WAKE_LOCK_SETTING;
        File f = getWakeLockFile();
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                GameLet.instance.m_userWantsWakeLock = readBoolean(fis);
            } catch (IOException e) {
                Debug.log("Could not read the wake lock setting", e);
            }
        }
        GameLet.instance.configureWakeLock();
    }

    public static boolean isUserWakeLockOn() {
        return GameLet.instance.m_userWantsWakeLock;
    }

    public static void setUserWakeLock(boolean on) {
        GameLet.instance.m_userWantsWakeLock = on;
        // Kept in memory even if saving fails, and applied at once.
        try (FileOutputStream fos = new FileOutputStream(getWakeLockFile())) {
            writeBoolean(fos, on);
        } catch (IOException e) {
            Debug.log("Could not save the wake lock setting", e);
        }
        GameLet.instance.configureWakeLock();
    }

    // ---------------------------------------------------------------------------------------
    // Drawing

    /** Fills the rectangle with a gradient from colors[0] to colors[1], top to bottom or left to right. */
    public static void drawGradientRect(Canvas canvas, int[] colors, boolean vertical, int x, int y, int w, int h) {
        Paint paint = new Paint();
        // One line is drawn per pixel row, or per pixel column when horizontal.
        int lines = vertical ? h : w;
        for (int i = 0; i < lines; i++) {
            paint.setColor(findMedianColorAndAlpha(i, 0, lines - 1, colors[0], colors[1]));
            if (vertical) {
                canvas.drawLine(x, y + i, x + w, y + i, paint);
            } else {
                canvas.drawLine(x + i, y, x + i, y + h, paint);
            }
        }
    }

    private static int interpolate(int pos, int start, int end, int a, int b) {
        // A single-line span (end equal to start) returns the first value instead of dividing by
        // zero.
        if (end == start) {
            return a;
        }
        // Integer division truncates: from 0 to 255 over 0 to 4, position 1 gives 63.
        return a + (b - a) * (pos - start) / (end - start);
    }

    /** The opaque colour at pos between c1 (at start) and c2 (at end). */
    public static int findMedianColor(int pos, int start, int end, int c1, int c2) {
        // The alpha is forced to 0xFF whatever the inputs hold.
        return 0xFF000000 | (findMedianColorAndAlpha(pos, start, end, c1, c2) & 0x00FFFFFF);
    }

    /** The colour, alpha included, at pos between c1 (at start) and c2 (at end). */
    public static int findMedianColorAndAlpha(int pos, int start, int end, int c1, int c2) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            // Each 8-bit channel, alpha included at shift 24, is interpolated on its own: black
            // 0xFF000000 to white 0xFFFFFFFF at position 2 of 0 to 4 gives 0xFF7F7F7F.
            int channel = interpolate(pos, start, end, (c1 >>> shift) & 0xFF, (c2 >>> shift) & 0xFF);
            color |= (channel & 0xFF) << shift;
        }
        return color;
    }

    /** Shrinks the paint's text size until the text fits the width. */
    public static void scalePaintToFitText(String text, Paint paint, int width) {
        // Shrinks one unit per step and stops at size 1, even if the text is still too wide.
        while (paint.getTextSize() > 1 && paint.measureText(text) > width) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
    }

    /** Splits text into lines of at most width pixels, at most maxLines; a null paint gives one line. */
    public static void wrapText(String text, int width, Paint paint, int maxLines, Vector<String> out) {
        if (paint == null) {
            // Without a paint nothing can be measured, so the whole text becomes one line and
            // maxLines is not applied.
            out.addElement(text);
            return;
        }
        int lines = 0;
        String line = "";
        // Words are separated by single spaces; runs of spaces collapse because empty tokens are
        // dropped.
        for (String word : simpleTokenizer(text, " ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // A word goes on the current line if it still fits; a single word wider than width
            // still gets a line of its own.
            if (line.length() > 0 && paint.measureText(candidate) > width) {
                // Once maxLines lines are out, the rest of the text is dropped without any marker;
                // maxLines 0 adds nothing.
                if (++lines > maxLines) {
                    return;
                }
                out.addElement(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        // The last partial line is added only if there is still room for it.
        if (line.length() > 0 && ++lines <= maxLines) {
            out.addElement(line);
        }
    }
}
