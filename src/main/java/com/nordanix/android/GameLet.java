/*
 * Android activity that starts the game, hosts its views and links the Java side to the native
 * game code. onCreate reads the screen size and the properties file, gathers device data and
 * builds helper singletons, then shows a DummyGLView. Its GL callback checks texture-compression
 * support, picks the build variant and resource URL, and posts to m_viewManipulationHandler. That
 * handler opens the resource menu (which links the native library via GluJNI) and later the game
 * layout. Most public methods that change views post a message so the work runs on the handler's
 * thread. The static instance and the destroy and suspend flags gate every call into native code.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameLet extends Activity implements SensorEventListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	// CONFIG: Some configuration options for this project are included.
	public final static boolean ONLY_PROCESS_MENU_AND_BACK_KEYS = true;
	public final static boolean QUIT_WHEN_TEXTURES_LOST = true;
	public final static boolean USE_ACCELEROMETER = false;
	public final static boolean USE_GYROSCOPE = false;
	
	public final static boolean TABLET_BUILD_SCALES_NATURALLY = false;
	public final static boolean WVGA_BUILD_SCALES_NATURALLY = true;
	public static final boolean AUTOROTATE_TO_MATCH_USER_ORIENTATION = false;
	
	public static final boolean NO_PRIMARY_RESOURCE = false;
	
	// Primary resource filename per build variant; unused variants are null.
	public static final String[] RESOURCE_FILENAME_ARRAY = new String[] {
		"BountyHunter.big",
		"BountyHunter.big",
		"BountyHunter.big",
		null, null, null, null, null, null, null,
		null, null, null, null, null, null
	};
	/**
	 * Starts as the first entry. setBuildVariant replaces it with the entry at the chosen variant
	 * index when GenSettings has special primary checksums, so picking a variant whose entry is
	 * null leaves this null.
	 */
	public static String RESOURCE_FILENAME = RESOURCE_FILENAME_ARRAY[0];
	
	/**
	 * These stay null unless setBuildVariant fills them from GenSettings for the chosen variant.
	 */
	public static String[] SPECIAL_RES_FILENAME_ARRAY = null;
	public static int[] SPECIAL_RES_FILESIZE_ARRAY = null;
	public static String KEY_SPECIAL_FILE_URL = null;
	
	public static final String KEY_RES_FILE_URL = "Glu-Res-File-URL";
	public static final String KEY_TAPJOY_OVERRIDE_KEY = "Glu-Tapjoy-Key";
	public static final String KEY_PUSH_OVERRIDE_KEY = "Glu-Push-Key";
	public static final String KEY_UPGRADE_URL = "Glu-Demo-URL";
	public static final String KEY_FORCED_UPGRADE_URL = "Glu-Forced-Upgrade-URL";
	public static final String KEY_MORE_GAMES_URL = "Glu-Upsell-URL";
	public static final String KEY_HEIGHT_OFFSET = "Glu-Bot-Offset";
	public static final String KEY_NO_IAP = "Glu-No-IAP";
	public static final String KEY_MARKET_TYPE = "Glu-Market-Type";
	public static final String KEY_IAP_TYPE = "Glu-IAP-Type";

	public static final String DOWNLOAD_STATUS_FILENAME = "dlstatus.dat";
	public static final String NATIVE_PROPERTIES_FILENAME = "properties.dat";
	public static final String NATIVE_EVENTS_FILENAME = "events.dat";
	public static final String NATIVE_EVENTS_TEST_FILENAME = "events-test.dat";
	public static final String NATIVE_EVENTS_TEST_FILENAME2 = "events_test.dat";
	public static final String BACKUP_NOTIFY_FILENAME = "backupnotify.dat";
	public static final String NATIVE_RES_MAP_FILENAME = "res_map.dat";

	public static final String SDCARD_BACKUP_LOCATION = "/sdcard/glu/ck";
	public static final boolean NO_SD_BACKUP = true;

	public static final String TEMP_FILENAME = "BountyHunter_temp";
	/**
	 * Starts as a bare file name. setLibraryAndChecksum may swap it for a GenSettings entry and
	 * always prefixes the app's lib directory. loadResourceMenu then passes the result to
	 * GluJNI.initJNILink.
	 */
	public static String LIBRARY = "libgamelib.so";
	/**
	 * setBuildVariant resets this and may replace it with a per-variant key. setLibraryAndChecksum
	 * runs later and may append "-" plus a library index. The DummyGLView callback requires the
	 * key as it stands after setBuildVariant.
	 */
	public static String RES_FILE_URL_KEY_TO_USE = KEY_RES_FILE_URL;
	
	/**
	 * Defaults from Checksum. setBuildVariant may overwrite both, and setLibraryAndChecksum runs
	 * later, so a chosen library index has the last word.
	 */
	public static long RES_FILE_CHECKSUM_TO_USE = Checksum.RESOURCE_FILE_CHECKSUM;
	public static long RES_FILE_SIZE_TO_USE = Checksum.RESOURCE_FILE_SIZE;
	
	// Special resource indices per build variant
	public static final int NUM_SPECIAL_RES_INDEX = 16;
	/**
	 * A variant index is the base resolution (0 to 3) plus 4 times the compression family: 0 none,
	 * 1 ATITC, 2 DXTC, 3 PVRTC. For example, WVGA_DXTC is 1 + 4 * 2 = 9, and getBaseBuildVariant
	 * maps 9 % 4 back to 1.
	 */
	public static final int SPECIAL_RES_INDEX_HVGA = 0;
	public static final int SPECIAL_RES_INDEX_WVGA = 1;
	public static final int SPECIAL_RES_INDEX_DVGA = 2;
	public static final int SPECIAL_RES_INDEX_QXGA = 3;
	public static final int SPECIAL_RES_INDEX_HVGA_ATITC = 4;       
	public static final int SPECIAL_RES_INDEX_WVGA_ATITC = 5;      
	public static final int SPECIAL_RES_INDEX_DVGA_ATITC = 6;      
	public static final int SPECIAL_RES_INDEX_QXGA_ATITC = 7;   
	public static final int SPECIAL_RES_INDEX_HVGA_DXTC = 8;       
	public static final int SPECIAL_RES_INDEX_WVGA_DXTC = 9;      
	public static final int SPECIAL_RES_INDEX_DVGA_DXTC = 10;      
	public static final int SPECIAL_RES_INDEX_QXGA_DXTC = 11;   
	public static final int SPECIAL_RES_INDEX_HVGA_PVRTC = 12;       
	public static final int SPECIAL_RES_INDEX_WVGA_PVRTC = 13;      
	public static final int SPECIAL_RES_INDEX_DVGA_PVRTC = 14;      
	public static final int SPECIAL_RES_INDEX_QXGA_PVRTC = 15;
	
	public static final boolean VARIABLE_SECONDARY_RESOURCE_SIZES = false;

	public static final boolean INTERNAL_WEB_VIEW_DRAW_ON_TOP = false;
	
	// Picks the native library and the matching resource checksum, size and URL key,
	// then prefixes LIBRARY with the app's lib directory.
	public final static void setLibraryAndChecksum() {
		// Without a library list, the default LIBRARY is kept and the values set by
		// setBuildVariant stay as they are.
		if(GenSettings.LIBRARY_ARRAY != null) {
			int _libraryIndex = -1;

			// ATITC support is tested before the low-end check, so a low-end device that supports
			// ATITC gets the ATITC library.
			if(instance.m_supportsATITCCompression && GenSettings.LIBRARY_ARRAY.length >= 0) {
				Debug.log("Loading library: ATITC supported.");
				_libraryIndex = EXTENDED_LIBRARY_ATITC_INDEX;
			} else {
				if(instance.m_lowEndBuild && GenSettings.LIBRARY_ARRAY.length >= 1) {
					Debug.log("Loading library: HVGA");
					_libraryIndex = EXTENDED_LIBRARY_LOWEND_INDEX;
				} else {
					// Use-case: no ATITC support && above-HVGA
					Debug.log("Loading default library.");
				}
			}

			// An index of -1 keeps the default library and leaves the checksum, size and URL key
			// from setBuildVariant untouched.
			if(_libraryIndex != -1) {
				LIBRARY = new String(GenSettings.LIBRARY_ARRAY[ _libraryIndex ]);
				// The suffix goes onto whatever key setBuildVariant left; for example, index 1
				// turns KEY_RES_FILE_URL into KEY_RES_FILE_URL + "-1". This runs after the
				// DummyGLView callback checked the key, so the suffixed key is not checked there.
				RES_FILE_URL_KEY_TO_USE += "-" + _libraryIndex;
				RES_FILE_CHECKSUM_TO_USE = GenSettings.CHECKSUM_ARRAY[ _libraryIndex ];
				RES_FILE_SIZE_TO_USE = GenSettings.FILE_LENGTH_ARRAY[ _libraryIndex ];
			}
		}

		// Derives the native library directory from the cache directory path. For example,
		// "/data/data/pkg/cache/" becomes "/data/data/pkg/lib/libgamelib.so". Only the file name of
		// LIBRARY is kept, as a later start in the same process finds it already prefixed.
		LIBRARY =
		    GluUtil.replaceAllNotRegex(
		        GluUtil.filePathWithEnder(GameLet.instance.getCacheDir().getAbsolutePath()),
		        "/cache",
		        "/lib"
		    ) +
		    GluUtil.getRelativeFilename(LIBRARY);
	}
	
	/**
	 * onCreate resets this to false on every creation of the activity.
	 */
	public static boolean m_openFeintInitialized = false;

	public static final boolean OVERRIDE_OEM_VOLUME = false;

	// Extended library list indexes
    public static final int EXTENDED_LIBRARY_ATITC_INDEX = 0;
    public static final int EXTENDED_LIBRARY_LOWEND_INDEX = 1;

	public static final boolean OVERRIDE_OEM_VOLUME_KEYS = false;

	public static final int ORIENTATION_SWITCH_THRESHOLD = 3000;
	public static final boolean HONEYCOMB_IS_FULL_SCREEN = false;
	
	public static final int DIALOG_LIMIT_TIMER = 1000;  // minimum delay in ms between closing and opening a modal dialog
	/**
	 * Set by loadResourceMenu when the resource download menu replaces the DummyGLView as content.
	 */
	public ResDownloadViewGroup initialMenuView = null;

	/**
	 * nativeNotReady reports not ready while this is false; this class only reads it.
	 */
	public boolean m_JNIinit = false;
	/**
	 * If any of these three flags is true, both nativeNotReady and nativeDestroying return true.
	 * That blocks suspendNative, resumeNative, modal dialog requests and sensor handling.
	 */
	public boolean m_destroyQueued = false;
	public boolean destroyedFromAndroid = false;
	public boolean destroyedFromNative = false;
	/**
	 * Makes suspendNative and resumeNative act only on a real change, so each sends its native
	 * event once per pause or resume.
	 */
	public boolean m_nativeSuspended = false;
	public boolean m_appPaused = false;
	
	public DummyGLView dummyView = null;

	/**
	 * Filled by the DummyGLView renderer from the GL extension string before it calls
	 * setBuildVariant, which reads them to pick a compressed variant.
	 */
	public boolean m_supportsATITCCompression = false;
	public boolean m_supportsDXTCCompression = false;
	public boolean m_supportsPVRTCCompression = false;
	/**
	 * Set in onCreate by determineLowEndBuild; setLibraryAndChecksum reads it and loadResourceMenu
	 * passes it to native code.
	 */
	public boolean m_lowEndBuild = false;
	
	/**
	 * Static, so it survives a new activity instance in the same process. onStop sets it and
	 * onDestroy clears it. If onCreate finds it still set while a GluView exists,
	 * destroySingletons stops the old GL thread.
	 */
	public static boolean sm_lastRunDidNotDestroy = false;

	/**
	 * Holds the properties read in onCreate; lookups ignore key case. onCreate throws if it is
	 * null, and the URL keys below are read from it.
	 */
	public CaseInsensitiveHash<String, String> m_nativeProperties = null;
	public PowerManager.WakeLock m_wakeLock = null;
	public boolean m_userWantsWakeLock = DEFAULT_USER_WAKE_LOCK_SETTING;
	public static final boolean DEFAULT_USER_WAKE_LOCK_SETTING = true;

	/**
	 * Starts at 1x1 and is set from the default Display in onCreate. The dummy renderer updates it
	 * on each nonzero surface size.
	 */
	public int m_screenWidth = 1, m_screenHeight = 1;

	public Hashtable<Integer, Drawable> m_imageStore = new Hashtable<Integer, Drawable>(); // random static image store

	/**
	 * The title, text and button labels are read only when the open-dialog message is handled, so
	 * they must be set before handlerOpenModalDialog is called.
	 */
	public AlertDialog m_modalDialog = null;
	public String m_modalDialogTitle = null;
	public String m_modalDialogText = null;
	public String m_buttonOneText = null;
	public String m_buttonTwoText = null;
	/**
	 * A static method invoked with a null receiver and the clicked button id; if it is null or
	 * throws, onClick closes the dialog itself.
	 */
	public Method m_dialogCallback = null;
	/**
	 * onCreate sets this to the current time, so a dialog opened within DIALOG_LIMIT_TIMER of
	 * start-up also waits.
	 */
	public long m_lastDialogCloseAt = -Long.MAX_VALUE;
	/**
	 * Values for Message.what, matched in m_viewManipulationHandler.handleMessage. Posting them
	 * through the handler runs the work on the handler's thread rather than the caller's.
	 */
	public final static int
		HANDLER_MESSAGE_START_GAME = 1,
        HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW = 2,
        HANDLER_MESSAGE_END_MOVIE_VIEW = 3,
        HANDLER_MESSAGE_FACEBOOK_LOGIN = 4,
        HANDLER_MESSAGE_FACEBOOK_LOGOUT = 5,
        HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO = 6,
        HANDLER_MESSAGE_FACEBOOK_SEND_FEED = 7,
        HANDLER_MESSAGE_FACEBOOK_SEND_INVITE = 8,
        HANDLER_MESSAGE_UNUSED_1 = 9,
        HANDLER_MESSAGE_UNUSED_2 = 10,
        HANDLER_MESSAGE_GNS_OPEN_DIALOG = 11,
        HANDLER_MESSAGE_GNS_CLOSE_DIALOG = 12,
        HANDLER_MESSAGE_OPEN_RES_VIEW = 13,
        HANDLER_MESSAGE_OPEN_MODAL_DIALOG = 14,
        HANDLER_MESSAGE_CLOSE_MODAL_DIALOG = 15,
        HANDLER_MESSAGE_TAPJOY_INIT = 16,
		HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS = 17,
		HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS = 18,
		HANDLER_MESSAGE_SIMULATE_HOME_KEY = 19,
		HANDLER_MESSAGE_SIMULATE_BACK_KEY = 20,
		HANDLER_MESSAGE_OPENFEINT_INIT = 22;
		
	/**
	 * Request codes passed to startActivityForResult and routed in onActivityResult. Results for
	 * DMA and GLOBALNAV are accepted and ignored.
	 */
	public final static int
	    BOKU_ACTIVITY_REQUEST = -87368190,
	    PAYPAL_ACTIVITY_REQUEST = -87368191,
	    GLOBALNAV_ACTIVITY_REQUEST = -87368189,
	    DMA_ACTIVITY_REQUEST = -87368188,
		FACEBOOK_ACTIVITY_REQUEST = -87368187;
	
	/**
	 * Returned by determineDisplayListConfig and passed to native code in
	 * setJavaGeneratedConstants.
	 */
	public final static int
		DISPLAY_LIST_OPTION_NONE = 0,
		DISPLAY_LIST_OPTION_TYPICAL = 1,
		DISPLAY_LIST_OPTION_DROID = 2;

	/**
	 * Set in onCreate just after destroySingletons, which itself sets this to null; set to null
	 * again on destroy.
	 */
	public static GameLet instance = null;

	public static final int GL_STENCIL_SIZE = 0;
	public static final int GL_DEPTH_SIZE = 16;

	static { 
		// Runs once when the class is initialized, before any instance exists. If either library
		// cannot be loaded, UnsatisfiedLinkError stops the activity class from loading.
		System.loadLibrary("glujni"); 
		System.loadLibrary("gamelib"); 
	} 

	public boolean m_accelerometerSupported = true;
	public boolean m_gyroscopeSupported = true;
	public boolean m_multiTouchSupported = false;
	public boolean m_keyboardSupported = false;
	
	/**
	 * Starts true, so acquireWakeLock does nothing until onCreate ends with gameEnabledWakeLock.
	 */
	public boolean m_wakeLockDisabledByGame = true;
	public boolean m_gameIsFlipped = false;
	public boolean m_dmaVideoPending = false;
	public boolean m_isInGame = false;
	public boolean m_gnsIsOpen = false;
	/**
	 * Set by destroySingletons when it had to stop a leftover GL thread. onDestroy then ends the
	 * process with System.exit(0) after super.onDestroy.
	 */
	public boolean m_needToSystemExitOnDestroy = false;

	public String m_locale = null;
	public String m_language = null;
	public String m_countryCode = null;
	public String m_deviceID = null;
	public String m_serial = null;
	public String m_fullVersion = null;
	public String m_versionMajor = null;
	public String m_versionMinor = null;
	public String m_versionMicro = null;
	public String m_platformVersion = null;
	public String m_platformVersionNice = null;
	public String m_timezone = null;
	public String m_deviceModel = null;
	public String m_packageID = null;
	public int m_platformVersionI = 0;
	public GluFrameLayout gameViewParent = null;
	public String m_facebookParam = null;
	
	/**
	 * Low-end means a library list exists and the smaller screen side is at most 320. For example,
	 * 320x480 gives true and 480x800 gives false.
	 */
	public void determineLowEndBuild() {
		if(GenSettings.LIBRARY_ARRAY == null) {
			m_lowEndBuild = false;
		} else {
			if(GenSettings.LIBRARY_ARRAY.length >= 1) {
				m_lowEndBuild =
					Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) <= 320;
			} else {
				m_lowEndBuild = false;
			}
		}
	}
	
	/**
	 * -1 until setBuildVariant runs; afterwards it holds the entry read from
	 * GenSettings.NATIVE_BUILD_VARIANTS, which indexes the per-variant arrays.
	 */
	public int m_buildVariant = -1;
	
	/**
	 * Removes the compression offset; for example 13 % 4 = 1. Before setBuildVariant, Java's
	 * remainder keeps the sign, so -1 stays -1.
	 */
	public int getBaseBuildVariant() {
		return (m_buildVariant % 4);
	}
	
	public void setBuildVariant() {
		// Each start picks the URL key afresh, as setLibraryAndChecksum adds to it.
		RES_FILE_URL_KEY_TO_USE = KEY_RES_FILE_URL;

		// The base size comes from the smaller screen side. For example, 1536x2048 gives 3,
		// 720x1280 gives 2, 540x960 gives 1 (540 is not above 540) and 320x480 gives 0.
		int _smallerDimension =
			Math.min(
				GluUtil.getScreenWidth(),
				GluUtil.getScreenHeight()
			);
		
		if(_smallerDimension >= 1280) {
			m_buildVariant = 3;
		} else if(_smallerDimension > 540) {
			m_buildVariant = 2;
		} else if(_smallerDimension > 320) {
			m_buildVariant = 1;
		} else {
			m_buildVariant = 0;
		}
		
		// A table entry of 0 at index 3 drops to 2. The next check then lets 2 drop to 1, so a
		// missing large build can fall two steps.
		if(
			GenSettings.NATIVE_BUILD_VARIANTS[ m_buildVariant ] == 0 &&
			m_buildVariant == 3
		) {
			m_buildVariant = 2;
		}
		
		if(
			GenSettings.NATIVE_BUILD_VARIANTS[ m_buildVariant ] == 0 &&
			m_buildVariant == 2
		) {
			m_buildVariant = 1;
		}
		
		// Device-specific downgrades run after the table fallbacks and override them, even when
		// the table has a larger build.
		if(Device.downgradeToHVGA()) {
			m_buildVariant = 0;
		} else if(Device.downgradeToWVGA()) {
			m_buildVariant = 1;
		}
		
		// Compression families are tried in order ATITC, DXTC, PVRTC, and the first one the table
		// supports wins. For example, base 1 with DXTC tries index 9. If table[9] is 9 it is kept;
		// if table[9] is 1, which is below 8, the code reverts to 1 and tries PVRTC next.
		boolean _compressedVariantFound = false;
		
		if(m_supportsATITCCompression) {
			m_buildVariant += 4;

			// Fall back to the uncompressed variant if no ATITC build exists.
			if(GenSettings.NATIVE_BUILD_VARIANTS[ m_buildVariant ] < 4) {
				m_buildVariant -= 4;
			} else {
				_compressedVariantFound = true;
			}
		}
		
		if(
			!_compressedVariantFound &&
			m_supportsDXTCCompression
		) {
			m_buildVariant += 8;

			if(GenSettings.NATIVE_BUILD_VARIANTS[ m_buildVariant ] < 8) {
				m_buildVariant -= 8;
			} else {
				_compressedVariantFound = true;
			}
		}
		
		if(
			!_compressedVariantFound &&
			m_supportsPVRTCCompression
		) {			
			m_buildVariant += 12;

			if(GenSettings.NATIVE_BUILD_VARIANTS[ m_buildVariant ] < 12) {
				m_buildVariant -= 12;
			}
		}
		
		// The table maps each requested index to the variant actually built. The arrays below are
		// indexed by this mapped value, not the requested one.
		m_buildVariant =
			GenSettings.NATIVE_BUILD_VARIANTS[ m_buildVariant ];
		
		// These per-variant arrays must be at least as long as the mapped variant index; they
		// replace the file name, checksum, size and URL key together.
		if(
			GenSettings.SPECIAL_PRIMARY_CHECKSUMS != null
		) {
			RESOURCE_FILENAME =
				RESOURCE_FILENAME_ARRAY[ m_buildVariant ];
			
			RES_FILE_CHECKSUM_TO_USE =
				GenSettings.SPECIAL_PRIMARY_CHECKSUMS[ m_buildVariant ];			
			RES_FILE_SIZE_TO_USE =
				GenSettings.SPECIAL_PRIMARY_LENGTHS[ m_buildVariant ];			
			
			RES_FILE_URL_KEY_TO_USE =
				GenSettings.SPECIAL_PRIMARY_URL_KEYS[ m_buildVariant ];
		}
		
		if(
			GenSettings.SPECIAL_RES_FILENAME_ARRAY != null
		) {
			KEY_SPECIAL_FILE_URL =
				GenSettings.SPECIAL_FILE_URL_KEYS[ m_buildVariant ];
			Debug.log("Special file URL for this device: " + KEY_SPECIAL_FILE_URL);
			
			SPECIAL_RES_FILENAME_ARRAY =
				GenSettings.SPECIAL_RES_FILENAME_ARRAY[ m_buildVariant ];
			
			SPECIAL_RES_FILESIZE_ARRAY =
				GenSettings.SPECIAL_RES_FILESIZE_ARRAY[ m_buildVariant ];
		}
	}

	// old -> new directories method
	public void fixDirectoryPaths() {
		// loop on former save droid directories and move those files
		// that not have .big extension
		File oldDir = new File(GluUtil.getOldLocalSaveDirectory());
		// Only the new directory's existence is checked; if it is absent the method logs and
		// returns, and no old file is moved.
		File newDir = new File(GluUtil.getLocalSaveDirectory());
		Debug.log("Save dir: " + GluUtil.getLocalSaveDirectory());
		if(!newDir.exists()) {
			Debug.log("Serious error: Cannot create a local save directory!");
			return;
		}
        // Subdirectories are skipped. Files ending in .big are deleted without copying. Any other
        // file is copied under the same name into the local save directory and deleted only if the
        // copy succeeds, so a failed copy leaves the original in place.
        File[] files = oldDir.listFiles();
        if(files.length >0) {
            Debug.log("Old location for save files found. Moving...");
        }
        for(int i=0; i < files.length; i++) {
            if(files[i].isDirectory()) {
                continue;
            }
            if(files[i].getAbsolutePath().endsWith(".big")) {
                // don't copy this file, just delete
                files[i].delete();
            }else {
            	String relativeFilename = GluUtil.getRelativeFilename(files[i].getAbsolutePath());
            	if(GluUtil.copyFile(files[i], new File(GluUtil.filePathWithEnder(GluUtil.getLocalSaveDirectory()) + relativeFilename))) {
            		//copy was successful get rid of the file
            		files[i].delete();
            	} else {
            		Debug.log(relativeFilename + " copy failed somehow...");
            	}
            }
        }
    }
	
	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
	    if(GluView.instance != null) {
	        return GluView.instance.onKeyUp(keyCode, event);
	    } else {
	        return false;
	    }
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
	    if(GluView.instance != null) {
            return GluView.instance.onKeyDown(keyCode, event);
        } else {
            return false;
        }
	}
	
	public void retrieveDeviceInformation() {
		String _locale = Locale.getDefault().getLanguage().toLowerCase();
		// Portuguese is split by country: language "pt" with country "BR" gives "ptbr", and any
		// other country gives "pt".
		if(_locale.equals("pt")) {
			_locale += Locale.getDefault().getCountry().toLowerCase().equals("br") ? "br" : "";

			Debug.log("Locale found: " + _locale + "   country=" + Locale.getDefault().getCountry());
		} else {
			Debug.log("Locale found: " + _locale + "   country=" + Locale.getDefault().getCountry());
		}
		m_locale = _locale;
		m_language = Locale.getDefault().getDisplayLanguage(java.util.Locale.ENGLISH);
		m_countryCode = Locale.getDefault().getCountry();
		m_deviceID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// Settings.Secure.ANDROID_ID can be null, so "unknown" is stored instead so later users
		// get a string.
		if(m_deviceID == null) m_deviceID = "unknown";
		Debug.log("UDID: " + m_deviceID);
		
        try {
        	// Build.SERIAL is read by reflection through GluUtil.getField. Any Throwable leaves
        	// m_serial null instead of failing start-up.
        	m_serial = (String) GluUtil.getField("android.os.Build", "SERIAL").get(null);
			Debug.log("Serial found: " + m_serial);
        } catch(Throwable t) {
        	m_serial = null;
			Debug.log("Could not get serial.", t);
        }

		// Defaults kept when parsing fails. Tokens are assigned in order, so a version such as
		// "2.1" sets major 2 and minor 1, then elementAt(2) throws and micro stays "0".
		m_versionMajor = "1";
		m_versionMinor = "0";
		m_versionMicro = "0";

		try {
			m_fullVersion = GluUtil.grabVersionString();
			Debug.log("Filtered version string: " + m_fullVersion);
			Vector<String> st = GluUtil.simpleTokenizer(m_fullVersion, ".");
			m_versionMajor = st.elementAt(0); 
			m_versionMinor = st.elementAt(1); 
			m_versionMicro = st.elementAt(2); 
			Debug.log("Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro);
		} catch(Exception e) { 
			Debug.log("Warning: Version string unexpected format. Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro);
		}
		
		Debug.log("NOW is: " + System.currentTimeMillis());
		
		Debug.log("Platform version codename: " + android.os.Build.VERSION.CODENAME);
		Debug.log("Platform version incremental: " + android.os.Build.VERSION.INCREMENTAL);
		Debug.log("Platform version release: " + android.os.Build.VERSION.RELEASE);
		Debug.log("Platform version SDK: " + android.os.Build.VERSION.SDK);
		Debug.log("Platform version SDK (int): " + android.os.Build.VERSION.SDK_INT);
		Debug.log("Device model: " + android.os.Build.MODEL);
		Debug.log("Device manufacturer: " + android.os.Build.MANUFACTURER);
		Debug.log("Device \"name of industrial design\": " + android.os.Build.DEVICE);
		Debug.log("Device product name: " + android.os.Build.PRODUCT);
		Debug.log("Device fingerprint: " + android.os.Build.FINGERPRINT);
		Debug.log("Device CPU: " + android.os.Build.CPU_ABI);
		Debug.log("Device Brand/Carrier: " + android.os.Build.BRAND);
		Debug.log("Device Board: " + android.os.Build.BOARD);
		Debug.log("Build Host: " + android.os.Build.HOST);
		Debug.log("Build Identifier: " + android.os.Build.ID);
		Debug.log("Build Tags: " + android.os.Build.TAGS);
		Debug.log("Build Time: " + android.os.Build.TIME);
		Debug.log("Build Type: " + android.os.Build.TYPE);
		Debug.log("Build User: " + android.os.Build.USER);
		
		m_platformVersion = "" + android.os.Build.VERSION.SDK_INT;
		m_platformVersionI = android.os.Build.VERSION.SDK_INT;
		// The release, time zone and model strings are cut to 19, 99 and 49 characters by
		// GluUtil.safeStringTruncate. Device.setupDeviceSpec receives the cut model.
		m_platformVersionNice = GluUtil.safeStringTruncate(android.os.Build.VERSION.RELEASE, 19);

		TimeZone tz = TimeZone.getDefault();
		m_timezone = GluUtil.safeStringTruncate(tz.getID(), 99);
		Debug.log("Time zone is: " + m_timezone);
		m_deviceModel = GluUtil.safeStringTruncate(android.os.Build.MODEL, 49);
		Debug.log("Passing as device model: " + m_deviceModel);
		
		Device.setupDeviceSpec(m_deviceModel, android.os.Build.MANUFACTURER, android.os.Build.DEVICE);
		
		m_packageID = getPackageName();
	
		GluUtil.determineVideoPlaybackSettings(m_platformVersionI, m_deviceModel);
		
		// Keys are copied into a Vector first and then printed with the default "null" for any key
		// that has no string value.
		Properties p = System.getProperties();
		Enumeration propertyNames = p.propertyNames();
		Vector<String> keys = new Vector<String>();
		while(propertyNames.hasMoreElements()) {
			keys.addElement((String) propertyNames.nextElement());
		}
		Debug.log("Printing out system properties, k=v pairs...");
		for(int i = 0; i < keys.size(); i++) {
			Debug.log(keys.elementAt(i) + "=" + p.getProperty(keys.elementAt(i), "null"));
		}
	}
	
	public void handleModalDialogClosed() {
		// The time stored here is what the open-dialog branch measures against to keep the gap of
		// DIALOG_LIMIT_TIMER between dialogs.
		m_lastDialogCloseAt = System.currentTimeMillis();
	}
	
	/**
	 * Runs when the Back key cancels the dialog, which setCancelable(true) allows; it only records
	 * the close time.
	 */
	public void onCancel(DialogInterface dialog) {
		handleModalDialogClosed();
	}

	/**
	 * The callback takes the button id: BUTTON3 for a single button, BUTTON1 or BUTTON2 for two.
	 * Only when the callback is missing or throws does this record the close time and dismiss the
	 * dialog itself.
	 */
	public void onClick(DialogInterface dialog, int which) {
		boolean _failedToCallCallback = true;
		
		if(m_dialogCallback != null) {
			try {
				m_dialogCallback.invoke(null, which);
				_failedToCallCallback = false;
			} catch(Exception e) {
				Debug.log("Error: Exception with the modal dialog callback.", e);
			}
 		}
		
		if(_failedToCallCallback) {
			Debug.log("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");
			handleModalDialogClosed();
			m_modalDialog.dismiss();
		}
	}
	
	public void onStart() {
		Debug.log("~~ onStart");
		super.onStart();
		
		IAP.onAppStart();
		GluAds.onAppStart();
		
		GluFlurry.resume();
	}
	
	public void configureWakeLock() {
		// The lock is held only when the game has not disabled it and the user wants it; any other
		// combination releases it.
		if(!m_wakeLockDisabledByGame && m_userWantsWakeLock) {
			acquireWakeLock();
		} else {
			releaseWakeLock();
		}
	}
	
	public void gameDisabledWakeLock() {
		m_wakeLockDisabledByGame = true;
		configureWakeLock();
	}
	
	public void gameEnabledWakeLock() {
		m_wakeLockDisabledByGame = false;
		configureWakeLock();
	}
	
	/**
	 * The field is cleared after release, so the next acquireWakeLock builds a new lock instead of
	 * reusing this one.
	 */
	public void releaseWakeLock() {
		if(m_wakeLock != null) {
			if(m_wakeLock.isHeld()) m_wakeLock.release();
			m_wakeLock = null;
		}
	}
	
	public void acquireWakeLock() {
		// Does nothing if a lock already exists or either condition fails. SCREEN_BRIGHT_WAKE_LOCK
		// keeps the screen on at full brightness while held.
		if(m_wakeLock == null && !m_wakeLockDisabledByGame && m_userWantsWakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GluGame");
			m_wakeLock.acquire();
		}
	}

	public void releaseSystemServices() {
		releaseWakeLock();
	}

	public void registerSystemServices() {
		acquireWakeLock();
	}
	
	@Override
	public void onPause() {
		Debug.log("~~ onPause");

		super.onPause();

		releaseSystemServices();

		m_appPaused = true;

		if (GluVideoView.instance != null)
	    	GluVideoView.instance.stopPlayback();
		
		if(!nativeNotReady()) {
			suspendNative();
		}
	}
	
	public void suspendNative() {
		// The m_nativeSuspended check makes repeat calls do nothing, for example onPause after the
		// global navigation dialog has already suspended.
		if(!nativeNotReady() && !m_nativeSuspended) {
			// If the draw thread is inside native code, send the save event now;
			// otherwise have the renderer save right after its next tick.
			synchronized(GameRenderer.instance.SPECIAL_INTERRUPT_HANDLING_LOCK) {
				if(GameRenderer.instance.m_drawThreadInNative) {
					GluJNI.systemEvent(9, 0, null);
				} else {
					GameRenderer.instance.m_immediateSaveAfterTick = true;
				}
			}
			
	    	DeviceSound.instance.pause();
			DeviceSound.instance.pauseMP3();

			GluUtil.hideKeyboard();

	    	if (GluView.instance != null)
	    		GluView.instance.onPause();

			// The flag is set before the native suspend event, so a call that comes in during the
			// event sees the state as already suspended.
			m_nativeSuspended = true;
			GluJNI.systemEvent(1);
		}
	}
	
	@Override
	public void onResume() {
		
		Debug.log("~~ onResume");

		super.onResume();
		registerSystemServices();
		
		m_appPaused = false;

		if (GluVideoView.instance != null)
	    	GluVideoView.instance.destroyVideo();
		if(nativeNotReady()) return;
	}
	
	public void resumeNative() {
		// Blocked while the global navigation dialog is open, so closing that dialog is what
		// resumes native code in that case.
		if(!nativeNotReady() && !m_gnsIsOpen && m_nativeSuspended) {
			DeviceSound.instance.resume();
			DeviceSound.instance.resumeMP3();

			if(GluView.instance != null) {
				GluView.instance.onResume();
			}

			m_nativeSuspended = false;
			GluJNI.systemEvent(2);
		}
	}

	public void startGame() {
		// These methods only post a message and return at once; the work runs later in
		// m_viewManipulationHandler on its thread.
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_START_GAME);
	}

	public void switchToMovieView() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW);
	}
	
	public void endMovieView() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_END_MOVIE_VIEW);
	}
	
	public void openGNSDialog() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_GNS_OPEN_DIALOG);
	}
	
	public void closeGNSDialog() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_GNS_CLOSE_DIALOG);
	}

	public void handlerSwitchToResView() {
	  // Below API level 8, the dummy GL view is paused before the handler swaps in the resource
	  // menu.
	  if (android.os.Build.VERSION.SDK_INT < 8)
		  dummyView.onPause();
	  m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPEN_RES_VIEW);
	}
	
	public void handlerOpenModalDialog() {
		// Requests made after either destroy flag is set are dropped, so no dialog is built for a
		// closing activity.
		if(!destroyedFromNative && !destroyedFromAndroid) m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPEN_MODAL_DIALOG);
	}
	
	public void openWebView() {
		// openWebView and closeWebView toggle the same overlay slot, 5, in GluCanvasOverlayGroup.
		GluCanvasOverlayGroup.instance.setViewVisibility(5, true);
	}
	
	public void closeWebView() {
		GluCanvasOverlayGroup.instance.setViewVisibility(5, false);
	}
	
	public void handlerCloseModalDialog() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_CLOSE_MODAL_DIALOG);
	}
	
	public void handlerInitTapjoyUserData() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_INIT);
	}
	
	public void handlerDisplayTapjoyInterface() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS);
	}
	
	public void handlerShowTapjoyIAPInterface() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS);
	}
	
	public void handlerSimulateHomeKey() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SIMULATE_HOME_KEY);
	}
	
	public void handlerSimulateBackKey() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SIMULATE_BACK_KEY);
	}
	
	public void handlerInitializeOpenFeint() {
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPENFEINT_INIT);
	}
	
	/**
	 * Created while the activity object is constructed, so it is bound to that thread's Looper,
	 * the main thread, and every branch below runs there.
	 */
	public Handler m_viewManipulationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int _messageType = msg.what;
			Debug.log("~~ handleMessage(" + _messageType + ")");
			
			if(_messageType == HANDLER_MESSAGE_START_GAME) {
				loadGame();
			}
			else if(_messageType == HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW) {
				// Video plays either in DeviceMovieActivity, launched with DMA_ACTIVITY_REQUEST,
				// or in place in GluVideoView; the end message undoes only the in-place case.
				if (GluUtil.shouldUseDeviceMovieActivity()) {
					Intent i = new Intent(GameLet.instance, DeviceMovieActivity.class);
					GameLet.instance.startActivityForResult(i, DMA_ACTIVITY_REQUEST);
				} else {
					GluVideoView.instance.initVideo();
				}
			} else if(_messageType == HANDLER_MESSAGE_END_MOVIE_VIEW) {
				if (!GluUtil.shouldUseDeviceMovieActivity())
					GluVideoView.instance.destroyVideo();
			} else if(_messageType == HANDLER_MESSAGE_FACEBOOK_LOGIN) {
                GluFBConnect.instance.login();
            } else if(_messageType == HANDLER_MESSAGE_FACEBOOK_LOGOUT) {
                GluFBConnect.instance.logout();
            } else if (_messageType == HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO) {
                GluFBConnect.instance.getUserInfo();
            } else if (_messageType == HANDLER_MESSAGE_FACEBOOK_SEND_FEED) {
                GluFBConnect.instance.sendFeed((String) msg.obj);
            } else if (_messageType == HANDLER_MESSAGE_FACEBOOK_SEND_INVITE) {
                GluFBConnect.instance.sendInvite((String) msg.obj);
            } else if(_messageType == HANDLER_MESSAGE_GNS_OPEN_DIALOG) {
            	// m_gnsIsOpen makes repeated open or close messages do nothing. Opening suspends
            	// native code; closing resumes it and returns focus to GluView.
            	if(!m_gnsIsOpen) {
            		m_gnsIsOpen = true;
            		GlobalNav.instance.setVisibility(View.VISIBLE);
            		GlobalNav.instance.requestFocus();
					suspendNative();
					
					if(GlobalNav.instance.m_mainView.isSettings()) {
						GameLet.instance.moreGamesLaunch();
					}
            	}
            } else if(_messageType == HANDLER_MESSAGE_GNS_CLOSE_DIALOG) {
            	if(m_gnsIsOpen) {
            		m_gnsIsOpen = false;
            		GlobalNav.instance.setVisibility(View.INVISIBLE);
            		GluView.instance.requestFocus();
            		resumeNative();
            	}
            } else if(_messageType == HANDLER_MESSAGE_OPEN_RES_VIEW) {
            	GameLet.instance.loadResourceMenu();
            } else if(_messageType == HANDLER_MESSAGE_OPEN_MODAL_DIALOG) {
            	// A request while a dialog is showing is dropped. Otherwise the handler sleeps for
            	// the rest of DIALOG_LIMIT_TIMER; for example, a close 300 ms ago gives a 700 ms
            	// sleep before the new dialog is built.
            	if(m_modalDialog == null || !m_modalDialog.isShowing()) {
            		int _timeSinceLastClose =
            			(int)((System.currentTimeMillis() - m_lastDialogCloseAt));
            		if(_timeSinceLastClose < DIALOG_LIMIT_TIMER)
            			GluUtil.sleep(DIALOG_LIMIT_TIMER - _timeSinceLastClose);
            	
            		AlertDialog.Builder adb = new AlertDialog.Builder(GameLet.instance);
        			adb.setCancelable(true);  // the Back key cancels the dialog
        			adb.setOnCancelListener(GameLet.instance);
        			m_modalDialog = adb.create();
        			m_modalDialog.setTitle(m_modalDialogTitle);
        			m_modalDialog.setMessage(m_modalDialogText);
        			
        			// With no second label, the only button is the neutral BUTTON3. With two
        			// labels, they take BUTTON1 and BUTTON2, and onClick receives these ids.
        			if(m_buttonTwoText == null) {
            			m_modalDialog.setButton(android.content.DialogInterface.BUTTON3, m_buttonOneText, GameLet.instance);
        			} else {
        				m_modalDialog.setButton(android.content.DialogInterface.BUTTON1, m_buttonOneText, GameLet.instance);
        				m_modalDialog.setButton(android.content.DialogInterface.BUTTON2, m_buttonTwoText, GameLet.instance);
        			}
        			
        			m_modalDialog.show();
            	}
            } else if(_messageType == HANDLER_MESSAGE_CLOSE_MODAL_DIALOG) {
            	// The close time is recorded before dismiss, because dismiss does not trigger the
            	// cancel listener.
            	if(m_modalDialog != null && m_modalDialog.isShowing()) {
            		handleModalDialogClosed();
            		
                	m_modalDialog.dismiss();
            	}
            } else if(_messageType == HANDLER_MESSAGE_TAPJOY_INIT) {
            	GluTapjoy.instance.initUserData();
            } else if(_messageType == HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS) {
            	GluTapjoy.instance.displayInterface();
            } else if(_messageType == HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS) {
            	GluTapjoy.instance.showIAPInterface();
            } else if(_messageType == HANDLER_MESSAGE_SIMULATE_HOME_KEY) {
            	// Starts the home screen with a MAIN/HOME intent, which moves this activity to the
            	// background and so triggers onPause.
            	Intent i = new Intent();
        	    i.setAction("android.intent.action.MAIN");
        	    i.addCategory("android.intent.category.HOME");
        	    GameLet.instance.startActivity(i);
            } else if(_messageType == HANDLER_MESSAGE_SIMULATE_BACK_KEY) {
            	// A synthetic Back key-up is given straight to GluView, bypassing the activity's
            	// own key handling.
            	if(GluView.instance != null) GluView.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if(_messageType == HANDLER_MESSAGE_OPENFEINT_INIT) {
				Debug.log("********GluOpenFeint Initiaized");
				GluOpenFeint.initialize();
			    }
	        }
	    };
	    
    /**
     * destroyedFromNative is set before finish, so onDestroy skips sending shutdown events back to
     * native code.
     */
    public void onNativeDestroyed() {
		Debug.log("~~ onNativeDestroyed");
		destroyedFromNative = true;
		DeviceSound.instance.stop();
		finishApp();
	}
	
	/**
	 * Only sets a flag: nativeNotReady becomes true, blocking suspend, resume and sensor handling,
	 * but nothing is finished here.
	 */
	public void queueDestroy() {
		Debug.log("~~ queueDestroy");
		m_destroyQueued = true;
	}
	
	public void finishApp() {
		Debug.log("finishApp() called");
		finish();
	}
	
	public boolean nativeNotReady() {
		return (m_destroyQueued || destroyedFromNative || destroyedFromAndroid || !m_JNIinit);
	}

	/**
	 * Same as nativeNotReady except that it ignores m_JNIinit, so it is false before native code
	 * is linked.
	 */
	public boolean nativeDestroying() {
		return (m_destroyQueued || destroyedFromNative || destroyedFromAndroid);
	}

	
	public boolean nativeSuspended() {
		return m_nativeSuspended;
	}
	
	public void moreGamesLaunch() {
		// The third argument forces an external activity even when the internal web view exists.
		// If the property is absent, the null URL makes platformRequest do nothing.
		platformRequest(instance.m_nativeProperties.get(KEY_MORE_GAMES_URL), false, true);
	}
	
	public boolean isMoreGamesAvailable() {
		if(instance.m_nativeProperties.get(KEY_MORE_GAMES_URL) != null) return true;
		else return false;
	}
	
	public void upgradeLaunch() {
		// Passes exitOnLaunch true, so the app finishes after the external launch starts.
		platformRequest(instance.m_nativeProperties.get(KEY_UPGRADE_URL), true);
	}

	public void forcedUpgradeLaunch(boolean exitOnLaunch) {
		platformRequest(instance.m_nativeProperties.get(KEY_FORCED_UPGRADE_URL), exitOnLaunch);
	}

	public void platformRequest(String url, boolean exitOnLaunch) {
		platformRequest(url, exitOnLaunch, true);
	}
	
	// Opens the URL in the internal web view when allowed, otherwise in an external activity.
	// Only exitOnLaunch finishes the app, after an external launch.
	public void platformRequest(String url, boolean exitOnLaunch, boolean doNotUseInternalView) {
		// A null URL is ignored.
		if (url != null) {

			// IAP URLs are only logged here
			if (url.contains("micro.store.example")) {
				Debug.log("IAP url found: " + url);
			}
			
			else {
				Debug.log("calling platorm request");
				
				// The internal web view is used only when no exit is requested, GluView exists and
				// the caller allows it; otherwise an ACTION_VIEW intent starts a new task.
				if(exitOnLaunch || GluView.instance == null || doNotUseInternalView) { 
					try {
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						// finishApp runs only after startActivity returns. If no activity can
						// handle the URL, the exception is logged and the app stays open.
						if(exitOnLaunch) finishApp();
					} catch(Exception e) {
						Debug.log("" + e);
					}
				}
				else {
					if(null == GluWebView.instance)
						Debug.log("Internal web view is null...");
					else {
						GluWebView.instance.loadUrl(url);
						openWebView();
					}
				}
			}
		}
	}
	
	public int determineDisplayListConfig() {
		// The DROID option is tested first, so a device flagged for both gets DROID.
		if(Device.useDisplayListDroid()) {
			return DISPLAY_LIST_OPTION_DROID;
		}
		else if(Device.useDisplayListTypical()) {
			return DISPLAY_LIST_OPTION_TYPICAL;
		}
		return DISPLAY_LIST_OPTION_NONE;
	}
	
	/**
	 * No Configuration value is -1, so the first reportKeyboardState call always sees a change and
	 * sends an event.
	 */
	public int m_keyboardState = -1;
	
	public void reportKeyboardState() {
		// With PSP controls on API 5 or later, navigationHidden is read by reflection; otherwise
		// hardKeyboardHidden is used. Native event 10 gets 1 for open and 0 for closed, and only
		// on a change.
		if(Device.usesPSPControls() && m_platformVersionI >= 5) {
        	int _newKeyboardState = GluUtil.reflectedConfigurationNavigationHidden(getResources().getConfiguration());
        	boolean _delta = (m_keyboardState != _newKeyboardState);
        	m_keyboardState = _newKeyboardState;
        	if(_delta) {
        		GluJNI.systemEventSafe(10, m_keyboardState == Configuration.NAVIGATIONHIDDEN_NO ? 1 : 0, null);
        	}
		} else {
			int _newKeyboardState = getResources().getConfiguration().hardKeyboardHidden;
			boolean _delta = (m_keyboardState != _newKeyboardState);
			m_keyboardState = _newKeyboardState;
			
			if(_delta) {
				GluJNI.systemEventSafe(10, m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0, null);
			}
		}
	}
	
	/**
	 * Reads the cached state, so the answer is only current after reportKeyboardState has run for
	 * the latest configuration.
	 */
	public boolean isKeyboardOpen() {
		if(Device.usesPSPControls() && m_platformVersionI >= 5) {
			return m_keyboardState == Configuration.NAVIGATIONHIDDEN_NO;
		} else return m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/**
	 * Request code 0 and unknown codes are only logged. The BOKU result is passed on only when the
	 * current IAP instance is a GluBokuIAP.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Debug.log("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
		switch(requestCode) {
			case 0:
				Debug.log("Request code 0 -- assuming onActivityResult not configured."); break;
            case BOKU_ACTIVITY_REQUEST:
                if (IAP.instance != null && IAP.instance instanceof GluBokuIAP) {
                    ((GluBokuIAP) IAP.instance).onActivityResult(requestCode, resultCode, data);
                }
                break;
            case PAYPAL_ACTIVITY_REQUEST:
                GluPaypal.onActivityResult(requestCode, resultCode, data);
                break;
            case DMA_ACTIVITY_REQUEST:
            case GLOBALNAV_ACTIVITY_REQUEST:
                break;
            case GameLet.FACEBOOK_ACTIVITY_REQUEST :
                GluFBConnect.instance.m_facebook.authorizeCallback(requestCode, resultCode, data);
                break;
            default:
                Debug.log("Unhandled onActivityResult()");
				break;
		}
	}

	/**
	 * An inner class, so the renderer reads the enclosing activity's m_nativeProperties. Its
	 * callbacks run on the GL thread, which is why onSurfaceCreated hands control back through the
	 * handler.
	 */
	public class DummyGLView extends GLSurfaceView {

		public DummyGLView() {
			super(GameLet.instance);
			setRenderer(new GLSurfaceView.Renderer() {
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					Debug.log("GL Vendor: " + gl.glGetString(GL10.GL_VENDOR));
					Debug.log("GL Renderer: " + gl.glGetString(GL10.GL_RENDERER));
					Debug.log("GL Version: " + gl.glGetString(GL10.GL_VERSION));
					String ext = gl.glGetString(GL10.GL_EXTENSIONS);
					Debug.log("GL Extensions: " + ext);
				    // The three support flags come from substring checks on the extension string
				    // and must be set before setBuildVariant reads them.
				    GameLet.instance.m_supportsDXTCCompression = ext.contains("GL_EXT_texture_compression_dxt1");
				    GameLet.instance.m_supportsPVRTCCompression = ext.contains("GL_IMG_texture_compression_pvrtc");
					GameLet.instance.m_supportsATITCCompression = ext.contains("GL_ATI_texture_compression_atitc");

					Debug.log("This device " + (GameLet.instance.m_supportsATITCCompression ? "supports" : "doesn't support") + " ATITC texture compression");
					Debug.log("This device " + (GameLet.instance.m_supportsDXTCCompression ? "supports" : "doesn't support") + " DXTC texture compression");
					Debug.log("This device " + (GameLet.instance.m_supportsPVRTCCompression ? "supports" : "doesn't support") + " PVRTC texture compression");

					// Pick the build variant, then require its resource URL.
					GameLet.instance.setBuildVariant();
					// A missing resource URL key ends start-up with a RuntimeException on the GL
					// thread, before the resource menu is requested.
					if(m_nativeProperties.get(RES_FILE_URL_KEY_TO_USE) == null) {
						throw new RuntimeException("Critical key: " + RES_FILE_URL_KEY_TO_USE + " missing!");
					} else {
						Debug.log("Resource URL: " + m_nativeProperties.get(RES_FILE_URL_KEY_TO_USE));
					}

					GameLet.instance.handlerSwitchToResView();
				}

				public void onSurfaceChanged(GL10 gl, int w, int h) {
					gl.glViewport(0, 0, w, h);

					Debug.log("dummy onSurfaceChanged(" + w + ", " + h + ")");

					// Width/Height are related to screen resolution
					if(w != 0 && h != 0) {
						GameLet.instance.m_screenWidth = w;
						GameLet.instance.m_screenHeight = h;
					}
				}

				public void onDrawFrame(GL10 gl) {
					gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				}
			});

			setFocusable(true);
			setFocusableInTouchMode(true);
		}
	}

	/**
	 * Must run before initJNILink in loadResourceMenu, because setLibraryAndChecksum sets the
	 * LIBRARY path that the link uses.
	 */
	public void secondRoundCreate() {
		Debug.log("~~ secondRoundCreate()");
		
		setLibraryAndChecksum();

		new GluDownloadResMgr();

		// This reads Settings.NO_SD_BACKUP, not the NO_SD_BACKUP field of this class.
		if (!Settings.NO_SD_BACKUP) {
		    if(GluUtil.restoreFilesFromSDCard())
			    GluUtil.notifyUserOfDataRestore();
		    else 
		        GluUtil.discloseDataBackupPolicy();
		}
	}

	public void onCreate(Bundle inState) {
		super.onCreate(inState);

		// Called before instance is set, because it clears instance and the other singletons left
		// from any earlier activity.
		destroySingletons(false);
		instance = this;
		
		Debug.log("~~ onCreate");
        
        OfflineNotificationManager.loadONMService(this);

		m_lastDialogCloseAt = System.currentTimeMillis();

		Display _display = getWindow().getWindowManager().getDefaultDisplay();
		m_screenWidth = _display.getWidth();
		m_screenHeight = _display.getHeight();
		// The properties are read here but checked for null only near the end of onCreate, after
		// the helpers have been built.
		m_nativeProperties = GluUtil.getNativeProperties();
		
		fixDirectoryPaths();

		retrieveDeviceInformation();
		
		Debug.verifyIntegrity();
		
		GluUtil.createRandomizer();
		GluUtil.doStandardActivityConfiguration(this);
		
		GluUtil.copyPropertiesFileToNative();
		Settings.determineSettingsFromPropertiesFile();

		IAP.createIAPInstance();
		new GluFBConnect();
		new GluTapjoy();
		
		determineLowEndBuild();

		GluAds.initializeInstance();
		
		new GlobalNav();
		GlobalNav.instance.init();
		GlobalNav.instance.setVisibility(View.INVISIBLE);
		
		GluFlurry.init(this);
		
		m_openFeintInitialized = false;
		
		new GluVOIP();
		
		GluPlayHaven.init(this);
		
		m_multiTouchSupported = GluUtil.determineMultiTouchPossible();
		
		if(m_nativeProperties == null) throw new RuntimeException("No properties file!");
		
		// Starts the GL probe. Start-up then continues from the renderer callback and the handler,
		// not from onCreate.
		loadDummyView();  // device determination
		
		gameEnabledWakeLock();
	}

	public void loadDummyView() {
		Debug.displayIntegrityModal();
		// If the integrity check requires the app to close, no dummy view is made and the start-up
		// chain stops here.
		if(Debug.sm_appMustClose) return;
		
		dummyView = new DummyGLView();
		// On API 14 and later, the low-profile UI flag is set by reflection.
		if (instance.m_platformVersionI >= 14) {
			GluUtil.reflectedViewSetSystemUiVisibility(dummyView, View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		setContentView(dummyView);
	}

	public void loadResourceMenu() {
		GluFlurry.logEvent("EVENT_JAVA_START");
		// Video is allowed only when the smaller screen side is at least 480; for example 320x480
		// gives false.
		GluUtil.sm_canPlayVideo = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) >= 480;

		Debug.log("~~ loadResourceMenu()");

		secondRoundCreate();

		getWindow().getWindowManager().getDefaultDisplay();

		GluPlayHaven.setATLibrary(LIBRARY);
		int v = GluJNI.initJNILink(
		    GluUtil.stringToNativeByteArray(LIBRARY),
		    0
		);
		// Any nonzero result from the link stops start-up with a RuntimeException, before the
		// constants are sent.
		if(v != 0) throw new RuntimeException("JNI link failed: " + v);
		
		Configuration config = getResources().getConfiguration();
		m_keyboardSupported =
		    config.keyboard != Configuration.KEYBOARD_NOKEYS;
		Debug.log("Keyboard: " + m_keyboardSupported);
		
		// Values are positional ints, with 1 for true and 0 for false; reordering them would
		// change what native code receives.
		GluJNI.setJavaGeneratedConstants(
    	    Settings.ADS_ENABLED ? 1 : 0,
    	    0,
    	    m_lowEndBuild ? 1 : 0,
    	    m_buildVariant,
    	    m_keyboardSupported ? 1 : 0,
    	    m_accelerometerSupported ? 1 : 0,
    	    m_gyroscopeSupported ? 1 : 0,
    	    m_multiTouchSupported ? 1 : 0,
    	    Device.multiTouchBroken() ? 1 : 0,
    	    IAP.instance == null ? 1 : 0,
    	    Device.isLowHeapVGA() ? 1 : 0,
    	    Settings.ONLINE_PLAY_DISABLED ? 1 : 0,
    	    determineDisplayListConfig(),
    	    0,
    	    Device.usesPSPControls() ? 1 : 0
		);
		
		initialMenuView = new ResDownloadViewGroup(GameLet.instance);
		initialMenuView.init();
		setContentView(initialMenuView);
		initialMenuView.requestFocus();
	    
		// The dummy view is dropped once the menu view has replaced it as content.
		dummyView = null;
	}
	
	/**
	 * Runs on the handler thread after startGame. It creates DeviceSound before the game layout,
	 * then makes that layout the content and gives it focus.
	 */
	public void loadGame() {
		GluFlurry.logEvent("EVENT_NATIVE_START");

		new DeviceSound();
		
		Debug.printPathFiles();
		
		gameViewParent = new GluFrameLayout(this);
		gameViewParent.initGameLayout();
		setContentView(gameViewParent);

		gameViewParent.requestFocus();
	}
	
	@Override
	public void onStop() {
		Debug.log("~~ onStop");

		// Set before super.onStop; onDestroy clears it, so it stays set only when the process
		// outlives this activity without onDestroy.
		sm_lastRunDidNotDestroy = true;
		super.onStop();

		IAP.onAppStop();
		GluAds.onAppStop();
		
		GluFlurry.pause();
	}

	@Override
	public void onRestart() {
		Debug.log("~~ onRestart");
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		Debug.log("~~ onDestroy");

		gameDisabledWakeLock();

		GluFlurry.destroy();
		sm_lastRunDidNotDestroy = false;

		releaseSystemServices();

		if (GluDownloadResMgr.instance != null) GluDownloadResMgr.instance.saveFile();

		// Runs only when native code is linked and no side has started shutdown.
		// destroyedFromAndroid is set first so nativeNotReady blocks other native calls.
		if(instance.m_JNIinit && !destroyedFromNative && !destroyedFromAndroid) {
			destroyedFromAndroid = true;

			// Polls every 10 ms until the renderer clears its pending after-tick save, so the
			// final save event does not overlap it. GameRenderer.instance is still set here, as
			// destroySingletons runs later.
			while(GameRenderer.instance.m_immediateSaveAfterTick) {
				GluUtil.sleep(10);
			}

			GluJNI.systemEvent(9, 0, null);
			GluJNI.systemEvent(3, 0, null);
		}

        GluUtil.backupSaveFilesToSDCard();

        GluUtil.hideKeyboard();
        destroySingletons(true);
		
		super.onDestroy();

		// Exits only after super.onDestroy, when a leftover GL thread was stopped at creation.
		if(m_needToSystemExitOnDestroy) System.exit(0);
	}
	
	/**
	 * Called from onCreate with false and from onDestroy with true; only the destroy call notifies
	 * OfflineNotificationManager. Each call deletes the cache directory, including web history.
	 */
	public void destroySingletons(boolean calledFromOnDestroy) {
		if(sm_lastRunDidNotDestroy && GluView.instance != null) {
			GluView.instance.killOldGLThread();
			GluView.instance = null;
			sm_lastRunDidNotDestroy = false;
			
			m_needToSystemExitOnDestroy = true;
		}
		
		Debug.log("Deleting cache files. (i.e. web history)");
		GluUtil.rmrf(getCacheDir());
			
		if(calledFromOnDestroy) {
			OfflineNotificationManager.handleGameLetDestroy();
        }

        GluTapjoy.onDestroy();

        ResFileDownloadView.instance = null;
        ResDownloadViewGroup.instance = null;
        GameRenderer.instance = null;
        GluVideoView.instance = null;
        GluCursor.instance = null;
        GluView.instance = null;
        GluWebView.instance = null;
        
		GluCanvasOverlayGroup.instance = null;
		GluAds.destroyInstance();

		DMAVideoView.instance = null;
		DeviceMovieActivity.instance = null;
		
		DeviceSound.instance = null;
		
		GluPaypal.instance = null;
        GluFBConnect.instance = null;
        GNSWidgetCollection.instance = null;
        
		GlobalNav.instance = null;
		
		GluDownloadResMgr.instance = null;
        
		IAP.destroyIAPInstance();
		
		GluVOIP.instance = null;

		// In onCreate, instance is set again just after this call returns.
		instance = null;
		
		GluPlayHaven.playHavenEvent(GluPlayHaven.PLAYHAVEN_EVENT_DESTROY, 0, null);
	}

	
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		if(instance.nativeNotReady()) return;

		return;
	}

	public void onSensorChanged(final SensorEvent event) {
	    if(instance.nativeNotReady())
	        return;

        int _sensorType = event.sensor.getType();
        float[] _values = event.values;
        if(_sensorType == Sensor.TYPE_ACCELEROMETER) {
	        // A non-positive maximum range falls back to standard gravity. For example, a range of
	        // 19.6 with x = 9.8 gives -0.5, while y is always divided by gravity.
	        float _gBound = event.sensor.getMaximumRange();
	        if(_gBound <= 0.0f) _gBound = SensorManager.GRAVITY_EARTH;
	        // The converted values are not forwarded anywhere.
	        GluUtil.floatToFixed(-_values[0] / _gBound);
	        GluUtil.floatToFixed( _values[1] / SensorManager.GRAVITY_EARTH);
	        GluUtil.floatToFixed(-_values[2] / _gBound);
		}
	}
}
