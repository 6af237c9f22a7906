/*
 * Checks the start sequence from the properties to the save folders. The settings are snapshotted
 * reflectively before each test and written back after it. Most tests bring GameLet to the
 * resource menu, sometimes twice, and then inspect the files, the dialogs and the Settings flags.
 * Save files are written and read as strings through the helpers at the end. The SD backup tests
 * turn NO_SD_BACKUP off first, and each start sees the folders the previous one left.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.nordanix.host.GPU;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: properties, the JNI link, the integrity file, settings, save folders and the SD backup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartUpTest {
    private final Map<Field, Object> m_settings = new HashMap<Field, Object>();  // restored after each test
    private final Context m_app = RuntimeEnvironment.getApplication();
    /**
     * m_local is the device's save folder and m_sd is the backup folder on external storage. The
     * tests below compare files across the two.
     */
    private final File m_local = m_app.getDir("save", 0);
    private final File m_sd = new File(Environment.getExternalStorageDirectory(), "glu/ck");

    @Before
    public void keepSettings() throws Exception {
        // getFields gives only the public fields, and get(null) reads them as statics. Final ones
        // are skipped because they could not be set back.
        for (Field f : Settings.class.getFields()) if (!Modifier.isFinal(f.getModifiers())) m_settings.put(f, f.get(null));
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> e : m_settings.entrySet()) e.getKey().set(null, e.getValue());
    }

    @Test
    public void startLinksNativeAndSendsTheGeneratedConstantsAndTakesTheSettings() throws Exception {
        // Starting from the market variant shows that the start switches it: the properties name
        // an amazon market, and the variant then reads VARIANT_AMAZON.
        Settings.BUILD_VARIANT = Settings.VARIANT_MARKET;
        // The log is created before the start, so the JNI link is its first recorded call.
        NativeLog log = new NativeLog();
        GameLet game = TestHost.toResourceMenu();
        List<String> calls = log.lines();
        assertEquals("initJNILink(" + game.getCacheDir().getParent() + "/lib/libgamelib.so, 0)", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("setJavaGeneratedConstants(1, 0, 0, 1, "));
        assertEquals("amazon", GluApplication.instance.m_nativeProperties.get("GLU-MARKET-TYPE"));
        // The start copies properties.dat from the assets into the files folder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(game.getFilesDir(), "properties.dat").toPath()),
                game.getAssets().open("properties.dat").readAllBytes());
        assertEquals(Settings.VARIANT_AMAZON, Settings.BUILD_VARIANT);
        assertTrue(Settings.ADS_ENABLED && Settings.AMAZON_BUILD && Settings.NO_SD_BACKUP);
        assertFalse(Settings.DEMO_ENABLED || Settings.VERIZON_BUILD || Settings.ONLINE_PLAY_DISABLED);
    }

    @Test
    public void buildVariantFallsBackAndAMissingResourceUrlStopsTheStart() {
        GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
        game.m_supportsPVRTCCompression = true;  // no compressed builds: the plain variant stays
        // Each row is width, height and expected variant: 320x480 gives 0, 800x480 gives 1, and
        // both 720x1280 and 1600x2560 give 2.
        for (int[] s : new int[][] { { 320, 480, 0 }, { 800, 480, 1 }, { 720, 1280, 2 }, { 1600, 2560, 2 } }) {
            game.m_screenWidth = s[0];
            game.m_screenHeight = s[1];
            game.setBuildVariant();
            assertEquals(s[2], game.m_buildVariant);
        }
        // The key is removed in lower case, while the error names it Glu-Res-File-URL; this relies
        // on property keys being matched without case.
        game.m_nativeProperties.remove("glu-res-file-url");
        try {
            GPU.surface(game.dummyView, GPU.gl(), 480, 800);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Critical key: Glu-Res-File-URL missing!", e.getMessage());
        }
        TestHost.idle();
        // The failed start leaves no resource menu behind.
        assertNull(game.initialMenuView);
    }

    @Test
    public void firstStartWritesTheIntegrityFileAndTheNextKeepsTheSaves() throws Exception {
        TestHost.toResourceMenu();
        // The first start writes a 4-byte integrity file "d".
        assertEquals(4, new File(m_app.getFilesDir(), "d").length());
        File save = write(new File(m_local, "slot1.sav"), "one");
        TestHost.toResourceMenu();
        assertTrue(save.exists());
        // The second start keeps the save and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherKeyWipesBothSaveFoldersAndTheNoticeButtonClosesIt() throws Exception {
        for (String key : new String[] { "\0\0\0\1", "\7" }) {  // another key; too short to hold one
            write(new File(m_app.getFilesDir(), "d"), key);
            File secure = write(new File(m_app.getFilesDir(), "secure.dat"), "s");
            File save = write(new File(m_local, "slot1.sav"), "one");
            GameLet game = TestHost.toResourceMenu();
            // Each mismatched key deletes both secure.dat and the save before the notice is shown.
            assertFalse(secure.exists() || save.exists());
            AlertDialog d = dialog(R.string.DEBUG_FROM_DEBUG_TO_RELEASE);
            long opened = game.m_lastDialogCloseAt;
            d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            TestHost.idle();
            // The neutral button closes the notice without finishing the activity.
            assertFalse(d.isShowing() || game.isFinishing());
            assertTrue(game.m_lastDialogCloseAt > opened);  // the next dialog keeps its distance
        }
    }

    @Test
    public void eachKeySetsItsFlagAndVariantsAndSdBackupFollow() throws Exception {
        // The activity is started only so that its m_nativeProperties can be replaced below.
        GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
        // Each flag but the test ones and NO_SD_BACKUP has a key named after it: Glu-TAPJOY-ENABLED for
        // TAPJOY_ENABLED (keys are read without case).
        List<Field> flags = new ArrayList<Field>();
        for (Field f : m_settings.keySet()) {
            if (f.getType() == boolean.class && !f.getName().matches("TEST_.*|NO_SD_BACKUP")) flags.add(f);
        }
        // The test expects exactly 24 flags, so a flag added to or removed from Settings fails
        // here until the count is changed.
        assertEquals(24, flags.size());
        for (String value : new String[] { "true", "false", "TRUE", null }) {  // TRUE is not true; null: key absent
            // Both are reset for each run, because determineSettingsFromPropertiesFile changes
            // them.
            Settings.BUILD_VARIANT = Settings.VARIANT_MARKET;
            Settings.NO_SD_BACKUP = true;
            game.m_nativeProperties = new CaseInsensitiveHash<String, String>();
            for (Field f : flags) {
                if (value != null) game.m_nativeProperties.put("Glu-" + f.getName().replace('_', '-'), value);
            }
            Settings.determineSettingsFromPropertiesFile();
            for (Field f : flags) assertEquals(f.getName() + ": " + value, "true".equals(value), f.get(null));
            // The amazon variant follows only when every key is "true". NO_SD_BACKUP is then its
            // negation: true when the keys are false or absent.
            assertEquals("true".equals(value) ? Settings.VARIANT_AMAZON : Settings.VARIANT_MARKET, Settings.BUILD_VARIANT);
            assertEquals(!"true".equals(value), Settings.NO_SD_BACKUP);
        }
        // After the last run no keys are set, so this single Verizon key decides the variant. Its
        // case differs from the loop's keys, which is accepted because keys are read without case.
        game.m_nativeProperties.put("Glu-Verizon-Build", "true");
        Settings.determineSettingsFromPropertiesFile();
        assertEquals(Settings.VARIANT_VERIZON, Settings.BUILD_VARIANT);
    }

    @Test
    public void startMovesSavesFromTheOldFolder() throws Exception {
        File old = m_app.getDir("droid", 0);
        // The old folder's plain save is moved, its .big file is deleted without being copied, and
        // the subfolder and the save whose place is taken stay where they are.
        write(new File(old, "slot1.sav"), "one");
        File big = write(new File(old, "BountyHunter.big"), "res");
        File sub = new File(old, "sub");
        sub.mkdir();
        File stuck = write(new File(old, "stuck.sav"), "two");
        new File(m_local, "stuck.sav").mkdir();  // its place is taken: the copy fails and it stays
        TestHost.toResourceMenu();
        assertEquals("one", read(new File(m_local, "slot1.sav")));
        assertFalse(new File(old, "slot1.sav").exists() || big.exists() || new File(m_local, big.getName()).exists());
        assertTrue(stuck.exists() && sub.isDirectory());
    }

    @Test
    public void sdBackupRestoresAnEmptySaveFolderAndIsUpdatedOnDestroy() throws Exception {
        // Backup on, with a save only on the SD card: the empty device folder is restored from it
        // and the notice is shown. On destroy, a save made later is copied to the card.
        Settings.NO_SD_BACKUP = false;
        write(new File(m_sd, "slot1.sav"), "one");
        ActivityController<GameLet> c = toResourceMenu();
        assertEquals("one", read(new File(m_local, "slot1.sav")));
        dialog(R.string.IDS_DATA_RESTORED);
        write(new File(m_local, "slot2.sav"), "two");
        c.pause().stop().destroy();
        assertEquals("two", read(new File(m_sd, "slot2.sav")));
    }

    @Test
    public void savesOnTheDeviceWinThePolicyIsToldOnceAndNoSdBackupCopiesNothing() throws Exception {
        Settings.NO_SD_BACKUP = false;
        // Both folders hold slot1, and the device's copy wins. The policy dialog appears on the
        // first start only, since the second start leaves the same dialog as the latest.
        write(new File(m_sd, "slot1.sav"), "old");
        File save = write(new File(m_local, "slot1.sav"), "new");
        toResourceMenu();
        assertEquals("new", read(save));
        AlertDialog told = dialog(R.string.IDS_BACKUP_POLICY);
        toResourceMenu();
        assertSame(told, ShadowAlertDialog.getLatestAlertDialog());

        // With NO_SD_BACKUP on, the deleted save is not restored from the card's "old" copy, and
        // slot3 is not copied to the card on destroy.
        Settings.NO_SD_BACKUP = true;
        save.delete();
        ActivityController<GameLet> c = toResourceMenu();
        write(new File(m_local, "slot3.sav"), "three");
        c.pause().stop().destroy();
        assertFalse(save.exists() || new File(m_sd, "slot3.sav").exists());
    }

    /**
     * This does the same as TestHost.toResourceMenu, but returns the controller so that a test can
     * destroy the activity.
     */
    private static ActivityController<GameLet> toResourceMenu() {
        ActivityController<GameLet> c = Robolectric.buildActivity(GameLet.class).setup();
        GPU.surface(c.get().dummyView, GPU.gl(), TestHost.WIDTH, TestHost.HEIGHT);
        TestHost.idle();
        return c;
    }

    /**
     * The latest dialog must be showing with the given text, and it is returned so that its
     * buttons can be clicked.
     */
    static AlertDialog dialog(int text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(GluUtil.getString(text), shadowOf(d).getMessage().toString());
        return d;
    }

    private static File write(File f, String content) throws Exception {
        // The parent folders are created first, because the SD and old save folders may not exist
        // yet.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        return f;
    }

    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }
}
