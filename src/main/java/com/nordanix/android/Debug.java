/*
 * Debug helpers for a game host, plus an integrity check and two overlay views. The helpers turn
 * input actions, input sources and array slots into readable strings, and list directory contents
 * through log. verifyIntegrity calls loadFile to compare a stored key with one derived from the
 * package ID, and it sets the shared sm_ flags and the popup message. displayIntegrityModal must
 * come after it; its button calls iCallback by reflection. Console registers itself in CONSOLE,
 * parses typed commands into calls on the game, the ad overlay, the IAP and PlayHaven test hooks
 * and VOIP, and keeps a bounded, wrapped log of its output.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/** Debug-related methods and stuff. */
public class Debug {

	/**
	 * These flags are compile-time constants, so any code guarded by them is dropped from the
	 * build while they are false.
	 */
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_LOG_TO_FILE = false;
	public static final boolean DEBUG_LOCALES = false;
	public static final String DEBUG_FILE = "debug.txt";
	
	/**
	 * Name of the integrity file. It is appended directly to the secure save directory path, so
	 * that path must already end in a separator.
	 */
	private static final String DEBUG_INTEGRITY_FILE = "d";
	
	/**
	 * Holds no file until something assigns it; nothing in this class sets it.
	 */
	private static File m_debugFile = null;
	
	// utils
	public static char[] rawLine = new char[80];

	/**
	 * Set by loadFile when the stored key is unreadable or differs from getDebugKey;
	 * verifyIntegrity then acts on it.
	 */
	protected static boolean sm_fileInvalid = false;
	/**
	 * Chooses between the two outcomes in verifyIntegrity and the button text in
	 * displayIntegrityModal; iCallback also reads it to decide whether to finish the app. loadFile
	 * always leaves it false.
	 */
	protected static boolean sm_appMustClose = false;
	/**
	 * Non-null only after verifyIntegrity found an invalid file; displayIntegrityModal opens a
	 * dialog only while it is set.
	 */
	protected static String sm_debugPopupMessage = null;
	
	// console
	public static Console CONSOLE = null;
	
	/** EGL config attributes, paired with EGL_ATTRIBUTE_NAMES */
	public static final int[] EGL_ATTRIBUTES = {
    	0x3020,		// EGL_BUFFER_SIZE
    	0x3021,		// EGL_ALPHA_SIZE
    	0x3022,		// EGL_BLUE_SIZE
    	0x3023,		// EGL_GREEN_SIZE
    	0x3024,		// EGL_RED_SIZE
    	0x3025,		// EGL_DEPTH_SIZE
		0x3026,		// EGL_STENCIL_SIZE
		0x3027,		// EGL_CONFIG_CAVEAT
		0x3028,		// EGL_CONFIG_ID
		0x3029,		// EGL_LEVEL
		0x302A,		// EGL_MAX_PBUFFER_HEIGHT
		0x302B,		// EGL_MAX_PBUFFER_PIXELS
		0x302C,		// EGL_MAX_PBUFFER_WIDTH
		0x302D,		// EGL_NATIVE_RENDERABLE
		0x302E,		// EGL_NATIVE_VISUAL_ID
		0x302F,		// EGL_NATIVE_VISUAL_TYPE
		0x3030,		// EGL_PRESERVED_RESOURCES
		0x3031,		// EGL_SAMPLES
		0x3032,		// EGL_SAMPLE_BUFFERS
		0x3033,		// EGL_SURFACE_TYPE
		0x3034,		// EGL_TRANSPARENT_TYPE
		0x3037,		// EGL_TRANSPARENT_RED_VALUE
		0x3036,		// EGL_TRANSPARENT_GREEN_VALUE
		0x3035,		// EGL_TRANSPARENT_BLUE_VALUE
		0x3039,		// EGL_BIND_TO_TEXTURE_RGB
		0x303A,		// EGL_BIND_TO_TEXTURE_RGBA
		0x303B,		// EGL_MIN_SWAP_INTERVAL
		0x303C,		// EGL_MAX_SWAP_INTERVAL
		0x303D,		// EGL_LUMINANCE_SIZE
		0x303E,		// EGL_ALPHA_MASK_SIZE
		0x303F,		// EGL_COLOR_BUFFER_TYPE
		0x3040,		// EGL_RENDERABLE_TYPE
		0x3042,		// EGL_CONFORMANT
	};
	
	/**
	 * Index i here names the attribute at index i of EGL_ATTRIBUTES, so both arrays must keep the
	 * same length and order when entries are added or moved.
	 */
	public static final String[] EGL_ATTRIBUTE_NAMES =
	{
	    "EGL_BUFFER_SIZE",
	    "EGL_ALPHA_SIZE",
	    "EGL_BLUE_SIZE",
	    "EGL_GREEN_SIZE",
	    "EGL_RED_SIZE",
	    "EGL_DEPTH_SIZE",
		"EGL_STENCIL_SIZE",
		"EGL_CONFIG_CAVEAT",
		"EGL_CONFIG_ID",
		"EGL_LEVEL",
		"EGL_MAX_PBUFFER_HEIGHT",
		"EGL_MAX_PBUFFER_PIXELS",
		"EGL_MAX_PBUFFER_WIDTH",
		"EGL_NATIVE_RENDERABLE",
		"EGL_NATIVE_VISUAL_ID",
		"EGL_NATIVE_VISUAL_TYPE",
		"EGL_PRESERVED_RESOURCES",
		"EGL_SAMPLES",
		"EGL_SAMPLE_BUFFERS",
		"EGL_SURFACE_TYPE",
		"EGL_TRANSPARENT_TYPE",
		"EGL_TRANSPARENT_RED_VALUE",
		"EGL_TRANSPARENT_GREEN_VALUE",
		"EGL_TRANSPARENT_BLUE_VALUE",
		"EGL_BIND_TO_TEXTURE_RGB",
		"EGL_BIND_TO_TEXTURE_RGBA",
		"EGL_MIN_SWAP_INTERVAL",
		"EGL_MAX_SWAP_INTERVAL",
		"EGL_LUMINANCE_SIZE",
		"EGL_ALPHA_MASK_SIZE",
		"EGL_COLOR_BUFFER_TYPE",
		"EGL_RENDERABLE_TYPE",
		"EGL_CONFORMANT",
	};
		
	//---------------------------------------------------------------
	public static void log( char[] cArr ) {
	}
	public static void logSafe( String s )
	{
	}
	public static void logSafe( String s, Throwable t )
	{
	}
	public static void log( final String s) {
	}
	public static void log(final String tag, final String s) {
	}
	public static void log(final String s, final Exception ex) {
	}
	public static void log(final String s, final Throwable ex) {
	}

	public static void log(final String tag, final String s, final Throwable ex) {
	}

	private static void logToFile(final String s) {
	}
	/**
	 * Uses the directory's absolute path as the heading label.
	 */
	public static void printFilesNice( File dir ) {
		printFilesNice( dir, dir.getAbsolutePath() );
	}
	/**
	 * Does nothing for a path that is not a directory. Otherwise it logs one heading, then one
	 * line per entry with its relative name and either a directory marker or its size in bytes,
	 * then a blank line.
	 */
	public static void printFilesNice( File dir, final String idString ) {
		if( dir.isDirectory() ) {
			File[] files = dir.listFiles();
			
			log("##in " + idString + "##: ");
			// The relative name comes from GluUtil, so this line always shows the trimmed path,
			// never the absolute one.
			for( int i = 0; i < files.length; i++ )
				log(" " + GluUtil.getRelativeFilename(files[i].getAbsolutePath()) + "    " + (files[i].isDirectory()?"[[directory]]":(files[i].length() + " bytes") ) );
			log(" " );
		}
	}
	
	public static void printPathFiles( ) {
	}
	public static void printHexDump( byte[] b ) {
	}
	public static void debugEGL( EGL10 egl ) {
	}
	public static void printClipBounds( Rect r ) { printClipBounds( r, null ); }
	public static void printClipBounds( Rect r, String s ) {
	}

	public static void printConfig( EGL10 egl, EGLDisplay display, EGLConfig config)
	{
	}
	
	public static void printFreeMemory() { printFreeMemory(null); }
	public static void printFreeMemory(String pt) {
	}
	public static void checkDataEmpty( byte[] b ) {
	}
	/**
	 * Returns a marker string instead of throwing for the common bad cases, so it can be dropped
	 * into log lines without guards.
	 */
	public static String getStringSafe( Object[] arr, int idx )
	{
		// Only the upper bound is checked; a negative index still throws
		// ArrayIndexOutOfBoundsException.
		if( idx >= arr.length )
			return "OUTOFRANGE";
		// Null is checked before the type test because instanceof is false for null, and that case
		// would otherwise be reported as NOTSTRING.
		if( arr[idx] == null )
			return "NULL";
		else if( arr[idx] instanceof String )
			return (String)arr[idx];
		else
			return "NOTSTRING";
	}
	
	/**
	 * Both return snapshot arrays; the order of keys and values follows the map's own iteration
	 * order.
	 */
	private static Object[] getMapKeys( Map m ) { return m.keySet().toArray(); }
	private static Object[] getMapValues( Map m ) { return m.values().toArray(); }
	public static void printMapProperties( Map m ) {
	}
	
	public static void printMapListStringProperties( String idString, Map<String, List<String>> m ) {
	}
	/**
	 * Wraps the path in a File and starts the recursion at depth 0.
	 */
	public static void printDirectoryRecursive( String path ) { printDirectoryRecursive( new File( path ) ); }
	public static void printDirectoryRecursive( File dir ) { printDirectoryRecursive( dir, 0); }
	public static void printDirectoryRecursive( File dir, final int depth ) {
	}
	public static void printRect( String s, Rect r ) {
	}
	/**
	 * Only the action code is used; coordinates and pointer data of the event are ignored.
	 */
	public static String getTouchEventAsString( MotionEvent m ) {
		return getTouchEventAsString( m.getAction() );
	}
	/**
	 * DOWN, UP and MOVE are matched exactly first. Pointer events carry the pointer index in bits
	 * above the low byte, so those cases mask with 0xFF: for example 0x105 masks to
	 * ACTION_POINTER_DOWN and prints with its full hex value 0x105. A plain DOWN with index bits
	 * set, such as 0x100, matches none of the cases and falls to UNKNOWN.
	 */
	public static String getTouchEventAsString( int i ) {
		if( i == MotionEvent.ACTION_DOWN )
			return "ACTION_DOWN";
		else if( i == MotionEvent.ACTION_UP )
			return "ACTION_UP";
		else if( i == MotionEvent.ACTION_MOVE )
			return "ACTION_MOVE";
		else if( (i & 0xFF) == MotionEvent.ACTION_POINTER_DOWN )
			return "ACTION_POINTER_DOWN (0x" + Integer.toHexString(i) + ")";
		else if( (i & 0xFF) == MotionEvent.ACTION_POINTER_UP )
			return "ACTION_POINTER_UP (0x" + Integer.toHexString(i) + ")";
		else
			return "UNKNOWN (0x" + Integer.toHexString(i) + ") (probably multi-touch)";
	}
	/**
	 * Like the touch variant, only the action of the key event is formatted; the key code is not
	 * shown.
	 */
	public static String getKeyEventAsString( KeyEvent me ) {
		return getKeyEventAsString( me.getAction() );
	}
	/**
	 * Codes are compared exactly; any other value is printed in hex under UNKNOWN.
	 */
	public static String getKeyEventAsString( int i ) {
		if( i == KeyEvent.ACTION_DOWN )
			return "ACTION_DOWN";
		else if( i == KeyEvent.ACTION_UP )
			return "ACTION_UP";
		else if( i == KeyEvent.ACTION_MULTIPLE )
			return "ACTION_MULTIPLE";
		else
			return "UNKNOWN (0x" + Integer.toHexString(i) + ")";
	}
	/**
	 * Input sources are bit masks, which is why exact matching matters here.
	 */
	public static String getSourceAsString( int source ) {
		// Matches are exact, so a source that combines several flags is reported as UNKNOWN.
		if( source == InputDevice.SOURCE_UNKNOWN )
			return "SOURCE_UNKNOWN";
		else if( source == InputDevice.SOURCE_DPAD )
			return "SOURCE_DPAD";
		else if( source == InputDevice.SOURCE_KEYBOARD )
			return "SOURCE_KEYBOARD";
		else if( source == InputDevice.SOURCE_MOUSE )
			return "SOURCE_MOUSE";
		else if( source == InputDevice.SOURCE_TOUCHPAD )
			return "SOURCE_TOUCHPAD";
		else if( source == InputDevice.SOURCE_TOUCHSCREEN )
			return "SOURCE_TOUCHSCREEN";
		else if( source == InputDevice.SOURCE_TRACKBALL )
			return "SOURCE_TRACKBALL";
		else
			return "UNKNOWN(0x" + Integer.toHexString(source) + ")";
		
	}
	public static void printTouch( String s, MotionEvent m ) {
	}
	public static void printKey( String s, KeyEvent e ) {
	}
	public static void printTouch( String s, int action, int x, int y ) {
	}
	
	//---------------------------------------------------------------
	/** Logs a serious issue. */
	public static void devDie( String s ) {
		// Only writes to the Android error log under the GluGame tag and returns, so the caller
		// keeps running.
		Log.e( "GluGame", "SERIOUS ISSUE: " + s );
	}
	/** Throws a runtime exception and crashes. */
	public static void relDie( String s ) {
		// Unlike devDie, this always throws, so no code after a call to it runs.
		throw new RuntimeException( "Post-sterilization FAILURE: " + s );
	}
	
	//-------------------------------------------------------------------
	public static void printStatFs( String s, StatFs sfs ) {
	}


	
	// Keeps a hidden file holding a key derived from the package ID. A missing file is
	// created; a file whose content doesn't match the key is counted invalid.
	private static void loadFile() {
		// All three shared flags are reset first so a second call does not keep results from an
		// earlier run.
		sm_fileInvalid = false;
		sm_appMustClose = false;
		sm_debugPopupMessage = null;

		// The expected value is computed before touching the file, so a null package ID fails here
		// whether or not the file exists.
		final int expected = getDebugKey();
		
		// Plain string concatenation of the directory and the file name, the same path saveFile
		// builds; the two must match for a later load to find the saved key.
		File f = new File( GluUtil.getSecureSaveDirectory() + DEBUG_INTEGRITY_FILE );
		
		// A missing file is treated as a first run: the key is written and sm_fileInvalid stays
		// false.
		if( !f.exists() ) {
			saveFile();
		}
		else {
			try {
				FileInputStream fis = new FileInputStream( f );

				// Any failure here, such as a file too short to hold an int, goes to the catch
				// below and marks the file invalid.
				final int actual = GluUtil.readInt(fis);
				fis.close();
				// A readable file holding a different value, for example one written by a build
				// with another package ID, is also counted invalid.
				sm_fileInvalid = expected != actual;
				
			}
			catch( Exception e ) {
				// probably corrupted file
				log( "Content of file is wrong. Counting file invalid." );
				// An unreadable file is handled the same way as a mismatching one, so
				// verifyIntegrity wipes the save data in both cases.
				sm_fileInvalid = true;
			}
			
			// an invalid file never forces the app to close
			sm_appMustClose = false;

			// save the current key unless the app must close
			if( !sm_appMustClose )
				saveFile();
		}
	}
	/**
	 * Writes the current key as a single int through GluUtil.writeInt, so the layout must match
	 * what GluUtil.readInt expects in loadFile.
	 */
	private static void saveFile() {
		final int expected = getDebugKey();

		// Same path as loadFile; changing one without the other makes every later load see a
		// missing file.
		File f = new File( GluUtil.getSecureSaveDirectory() + DEBUG_INTEGRITY_FILE );
		
		try {
			FileOutputStream fos = new FileOutputStream( f );
			
			GluUtil.writeInt(fos, expected);
			
			fos.close();
		}
		catch( Exception e ) {
			log("Couldn't write file...");
			
			// A partly written file is removed so the next loadFile sees no file and recreates it,
			// instead of counting it invalid and wiping the save data.
			if( f.exists() )
				f.delete();
		}
		
	}
	/**
	 * Derives an int from the package ID characters. Each character code is shifted left by its
	 * index modulo 24 and the results are summed. For example, "ab" gives 97 << 0 plus 98 << 1,
	 * which is 97 + 196 = 293.
	 */
	private static int getDebugKey() {
		// devDie only logs, so a null package ID still reaches toCharArray below and throws
		// NullPointerException.
		if( GameLet.instance.m_packageID == null )
			devDie( "Critical file saved or loaded with key null." );

		// The sum uses int arithmetic and silently wraps on overflow, which is harmless because
		// only equality with the stored value is tested.
		int sum = 0;
		// An empty package ID yields 0, since the loop does not run.
		char[] keyCA = GameLet.instance.m_packageID.toCharArray();
		for( int i = 0; i < keyCA.length; i++ )
			sum += (keyCA[i]) << (i % 24);

		// The same package ID always yields the same key, so the check only changes when the ID
		// changes.
		return sum;
		
	}


	/**
	 * Must run before displayIntegrityModal, because it is the only place here that sets the popup
	 * message.
	 */
	protected static void verifyIntegrity() {
		loadFile();
		
		// A valid or freshly created file leaves the message null, so no dialog is shown later.
		if( sm_fileInvalid ) {
			if( sm_appMustClose ) {
				// The localized format string gets the full version as its argument. This branch
				// needs sm_appMustClose, which loadFile never sets.
				sm_debugPopupMessage = String.format( GluUtil.getString(R.string.DEBUG_FROM_RELEASE_TO_DEBUG) , GameLet.instance.m_fullVersion );
			}
			else {
				// This is the path actually taken for an invalid file: both the secure and the
				// local save directories are deleted recursively. The secure directory holds the
				// integrity file too, but loadFile has already rewritten the key, so this wipe
				// also removes it and the next launch recreates it.
				GluUtil.rmrf( new File(GluUtil.getSecureSaveDirectory()) );
				GluUtil.rmrf( new File(GluUtil.getLocalSaveDirectory()) );
				
				sm_debugPopupMessage = GluUtil.getString(R.string.DEBUG_FROM_DEBUG_TO_RELEASE);
			}
		}
		
	}
	/**
	 * Does nothing unless verifyIntegrity left a message, so calling it on every start is
	 * harmless.
	 */
	protected static void displayIntegrityModal() {
		if( sm_debugPopupMessage != null ) {
			// The callback is looked up by class and method name, so renaming iCallback or moving
			// it out of Debug breaks the dialog's button without a compile error.
			GluUtil.openModalDialog(	GluUtil.getString(R.string.app_name),
										sm_debugPopupMessage, 
										GluUtil.getString(sm_appMustClose ? R.string.IDS_EXIT : R.string.IDS_OK), 
										GluUtil.getMethod("Debug", "iCallback"));
		}
	}
	/**
	 * The argument is ignored. The close is recorded for the dialog spacing; the app is finished
	 * only when sm_appMustClose is set.
	 */
	public static void iCallback( int i) {
		// The close is reported to the game before any finish, so the dialog bookkeeping is
		// updated even when the app then exits.
		GameLet.instance.handleModalDialogClosed( );
		if( sm_appMustClose ) {
			GameLet.instance.finishApp( );
		}
	}

	
	
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	
	/** Development-build watermark view. */
	public static class Watermark extends View {
		/**
		 * Timing, color and alpha constants for the overlay text; onDraw is where they would be
		 * read.
		 */
		private final int FADE_TIMER = 10000;
		private final int BASE_COLOR = 0xFFFFFF;
		private final int BASE_COLOR_SHADOW = 0x000000;
		private final int BASE_ALPHA = 192;

		/**
		 * Long.MAX_VALUE stands in for "no tick yet", so the first real time seen is always
		 * smaller.
		 */
		private long m_lastTickTime = Long.MAX_VALUE;
		private int m_fadeTimer = FADE_TIMER;
		
		private Paint m_textPaint = null;
		
		private String m_forTheLoveOfGodDontReleaseThisBuildText = "DEV BUILD Not for sale or distribution";
		
		public Watermark( final Context c ) { super( c ); }
		@Override
		public void onDraw (Canvas g) {
			
		}
		/**
		 * 32 units scaled from the reference screen plus 2 extra pixels, leaving room for a text
		 * shadow drawn one pixel lower.
		 */
		public static int getDesiredHeight( ) { return GluUtil.scaleRelativeToG1( 32 ) + 2; }
		public static int getDesiredWidth( ) { return GluUtil.getScreenWidth(); }
		public static int getDesiredX( ) { return 0; }
		/**
		 * Places the watermark in the bottom eighth of the screen. For example, a height of 800
		 * gives 800 >> 3 = 100 and a Y of 700.
		 */
		public static int getDesiredY( ) { 
			// A right shift by 3 divides by 8, rounding down for the non-negative heights used
			// here.
			final int EIGHTH_OF_HEIGHT = GluUtil.getScreenHeight() >> 3;
			
			return GluUtil.getScreenHeight() - EIGHTH_OF_HEIGHT; 
		}
	}
	/** Debug console view: takes typed commands and shows a scrolling log. */
	public static class Console extends View {
		/**
		 * Used only by the ph command: when the token init event is sent with no string argument,
		 * these are converted to native byte arrays and passed in both init steps.
		 */
		private static final String PH_TEST_SECRET = "YOUR_PLAYHAVEN_TEST_SECRET";
		private static final String PH_TEST_TOKEN = "YOUR_PLAYHAVEN_TEST_TOKEN";
		
		/**
		 * Sizes for the FPS samples and for the console history; MAX_LOG_HISTORY caps m_logBuffer
		 * in logConsole.
		 */
		private final int MAX_FPS_HISTORY = 50;
		private final int SHORT_FPS_HISTORY = 10;
		private final int MAX_LOG_HISTORY = 30;
		private final String COMMAND_FPS = "fps";
		private final String COMMAND_MOVE_AD = "setadat";
		private final String COMMAND_THROTTLE_DELAY = "delay";
		private final String COMMAND_PAUSE = "stoptick";
		private final String COMMAND_OEMPAUSE = "oempause";
		private final String COMMAND_OEMRESUME = "oemresume";
		private final String COMMAND_GLOBALNAV = "globalnav";
		private final String COMMAND_PHONE_STATS = "phone";
		private final String COMMAND_TOUCH_PRESS = "tp";
		private final String COMMAND_TOUCH_MOVE = "tm";
		private final String COMMAND_TOUCH_RELEASE = "tr";
		private final String COMMAND_PLAYHAVEN = "ph";
		private final String COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM = "iapasync";
		private final String COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 = "iapasync2";
		private final String COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS = "iaprandasync";
		private final String COMMAND_TEST_IAP_SET_RESULT = "iapresult";
		private final String COMMAND_TEST_IAP_SET_RESTORE = "iaprestore";
		private final String COMMAND_TEST_IAP_CONFIG = "iapcfg";
		private final String COMMAND_GOOGLE_IAP_SET_RESULT = "giapresult";
		private final String COMMAND_VOIP_RECORD = "voiprec";
		private final String COMMAND_VOIP_CONNECT = "voipconn";
		private final String COMMAND_VOIP_DISCONNECT = "voipdc";
		private final String COMMAND_HELP = "help";
		private final String COMMAND_PROGRAM = "run";
		private final String COMMAND_PROGRAM_WAIT = "wait";
		private final int BASE_COLOR = 0xFFFFFFFF;
		private final int BASE_COLOR_SHADOW = 0xFF000000;
		private final int BG_COLOR = 0xC0000040;
		
		/**
		 * Raw console lines, oldest first, at most MAX_LOG_HISTORY entries.
		 */
		private Vector<String> m_logBuffer = new Vector<>();
		/**
		 * Derived from m_logBuffer by wrapping each line to the text width; it is rebuilt from
		 * scratch on every logConsole call, so it must never be edited on its own.
		 */
		private Vector<String> m_wrappedLogBuffer = new Vector<>();
		private Vector<Integer> m_fpsLog = new Vector<>();
		private Vector<String> m_fpsText = new Vector<>();
		/**
		 * Together with m_fpsEnabled, this decides whether overlay slot 9 is shown.
		 */
		private boolean m_textEntryVisible = false;
		/**
		 * Fixed 80-character input line; its length is measured with GluUtil.nativeCharArrayLen
		 * and it is reset by clearCurrentEntry.
		 */
		private char[] m_entryBuffer = new char[80];
		private Paint m_textPaint = null;
		private Paint m_bgPaint = null;
		private boolean m_fpsEnabled = false;
		private int m_tickDelay = 0;
		private boolean m_tickStopped = false;
		/**
		 * When true, the ad banner was placed by the setadat command; isAdLocationOverriden
		 * exposes this to the game.
		 */
		private boolean m_adLocationOverride = false;
		/**
		 * Lines of a script loaded by the run command; null when no script is loaded or the file
		 * was empty.
		 */
		private Vector<String> m_program = null;
		
		// IAP testing
		public final String GIAP_ITEM_SUCCESS = "android.test.purchased";
		public final String GIAP_ITEM_FAILURE = "android.test.canceled";
		public final String GIAP_ITEM_REFUNDED = "android.test.refunded";
		public final String GIAP_ITEM_UNAVAILABLE = "android.test.item_unavailable";
		/**
		 * Set by the giapresult command to one of the test item IDs above, or null when cleared.
		 */
		public String GOOGLE_IAP_OVERRIDE_ITEM = null;
		
		
		
		/**
		 * Creating a console replaces the static CONSOLE reference, so the last one constructed is
		 * the one other code reaches.
		 */
		public Console( final Context c ) { 
			super( c );

			// The reference is published before construction completes; only code running after
			// the constructor should use it.
			CONSOLE = this;
		}
		public int getFPSDelay() { return m_tickDelay; }
		public boolean isTickStopped() { return m_tickStopped; }
		public boolean isAdLocationOverriden() { return m_adLocationOverride; }
		/**
		 * Recomputed on every change to either flag, so the overlay stays visible while the FPS
		 * display or text entry is on.
		 */
		public void determineNeedsToBeDisplayed() {
			boolean anyDebugOn = m_fpsEnabled || m_textEntryVisible;
			
			// Slot 9 in the overlay group is the console view; the same slot is moved in
			// setTextEntryVisible.
			GluCanvasOverlayGroup.instance.setViewVisibility(9, anyDebugOn);
		}
		public void setFPSEnabled( boolean v ) { m_fpsEnabled = v; determineNeedsToBeDisplayed(); }
		
		/**
		 * Changing to the same state does nothing, which keeps the keyboard from being shown or
		 * hidden twice.
		 */
		private void setTextEntryVisible( boolean b ) {
			if( m_textEntryVisible != b ) {
				m_textEntryVisible = b;
				
				determineNeedsToBeDisplayed();
				
				// Only without a hardware keyboard is the soft keyboard shown and the console
				// shifted up so the keyboard does not cover it.
				if( !GameLet.instance.m_keyboardSupported ) {
					// Moves the console up by 7/16 of the screen height; for an 800-pixel screen
					// that is 5600 / 16 = 350 pixels.
					final int bumpUpConsole = (GluUtil.getScreenHeight() * 7) / 16; 
					
					
					if( m_textEntryVisible ) {
						GluUtil.showKeyboard(true);
						
						// Hiding the entry later restores the unshifted position from getDesiredY.
						GluCanvasOverlayGroup.instance.setViewXY(9, getDesiredX(), getDesiredY() - bumpUpConsole);
					}
					else {
						GluUtil.hideKeyboard();
						
						GluCanvasOverlayGroup.instance.setViewXY(9, getDesiredX(), getDesiredY());
					}
				}
			}
		}
		
		public boolean handleKeyEvent( KeyEvent e ) {
			return false;
		}
		
		/**
		 * Runs one typed line: it echoes it to the log, splits it on spaces, and dispatches on the
		 * first token.
		 */
		private void submitCurrentEntryBuffer() {
			// get a string version of what's in the buffer
			final int len = GluUtil.nativeCharArrayLen(m_entryBuffer);
			// An empty buffer does nothing at all, not even an echo.
			if( len != 0 ) {
				final String userEntry = new String( m_entryBuffer, 0, len );
				
				logConsole("> " + userEntry );
				// The echo above is logged before tokenizing, so even a line of only spaces shows
				// up in the log.
				Vector<String> args = GluUtil.simpleTokenizer(userEntry, " ");
				// This return skips clearCurrentEntry, so the line of spaces stays in the buffer.
				if( args.size() == 0 )
					return; // empty line submitted
				
				final String argZero = args.elementAt(0);
				
				// Missing arguments make elementAt throw and bad numbers make parseInt throw; any
				// exception in a command lands in the catch below, which prints help for that
				// command.
				try {
					if( argZero.equals(COMMAND_FPS) ) {
						// Only the value 1 turns the FPS display on; any other number turns it
						// off.
						setFPSEnabled(Integer.parseInt(args.elementAt(1)) == 1);
						logConsole("FPS Enabled: " + m_fpsEnabled );
					} 
					// move ads, set location for moving ads...
					else if( argZero.equals(COMMAND_MOVE_AD) ) {
						// "setadat" alone gives control back to the game; with coordinates the
						// banner is moved and locked.
						if( args.size() == 1 ) {
							m_adLocationOverride = false;
							logConsole( "Ad unlocked. Game will control x,y." );
						}
						else {
							// format will be "setadat x y"
							final int x = Integer.parseInt(args.elementAt(1));
							// "setadat 10" with only one coordinate throws here, before the banner
							// is moved or the lock is set, and help is printed instead.
							final int y = Integer.parseInt(args.elementAt(2));
							
							// Overlay slot 1 is the ad banner moved by this command.
							GluCanvasOverlayGroup.instance.setViewXY(1, x, y);
							m_adLocationOverride = true;
							logConsole( "Banner moved to (" + x + "," + y + ") and locked there" );
						}						
					}
					else if( argZero.equals(COMMAND_PLAYHAVEN) ) {
						// The event number is required; iParam defaults to 0 when only the event
						// is given.
						final int event = Integer.parseInt(args.elementAt(1));
						// Integer.parseInt still rejects a non-numeric second argument, which
						// leads to the help text.
						final int iParam = args.size() > 2 ? Integer.parseInt(args.elementAt(2)) : 0;
						
						// remaining args are joined into the string param
						String sParam = null;
						// Tokens from the fourth on are rejoined with single spaces. For example,
						// "ph 3 7 a b" gives event 3, iParam 7 and sParam "a b".
						for( int i = 3; i < args.size(); i++ )
							sParam = sParam == null ? args.elementAt(i) : (sParam + " " + args.elementAt(i));
						
						// With no string given, the token init event is expanded into both init
						// steps using the built-in constants, and no return value is logged.
						if( sParam == null && event == GluPlayHaven.PLAYHAVEN_EVENT_INIT_STEP_1_TOKEN ) {
							logConsole("super secret auto token/secret");
							GluPlayHaven.playHavenEvent(GluPlayHaven.PLAYHAVEN_EVENT_INIT_STEP_1_TOKEN, iParam, GluUtil.stringToNativeByteArray(PH_TEST_TOKEN));
							GluPlayHaven.playHavenEvent(GluPlayHaven.PLAYHAVEN_EVENT_INIT_STEP_2_SECRET, iParam, GluUtil.stringToNativeByteArray(PH_TEST_SECRET));
						}
						else {
							// A null sParam is passed through as null rather than an empty byte
							// array.
							final int ret = GluPlayHaven.playHavenEvent(event, iParam, sParam == null ? null : GluUtil.stringToNativeByteArray(sParam));
							logConsole("ret=" + ret);
						}
					}
					else if( argZero.equals(COMMAND_THROTTLE_DELAY) ) {
						// The delay is read back through getFPSDelay.
						m_tickDelay = Integer.parseInt(args.elementAt(1));
	
						// Negative values are clamped, so "delay -5" stores 0.
						if( m_tickDelay < 0 )
							m_tickDelay = 0;
						
						logConsole("Tick Delay: " + m_tickDelay );
					}
					else if( argZero.equals(COMMAND_PAUSE) ) {
						// As with fps, only 1 stops ticking and any other number resumes it;
						// isTickStopped reports the state.
						m_tickStopped = Integer.parseInt(args.elementAt(1)) == 1;

						logConsole("Tick stopped: " + m_tickStopped );
					}
					else if( argZero.equals(COMMAND_OEMPAUSE)) {
						GameLet.instance.suspendNative();
						logConsole("Native paused.");
					}
					else if( argZero.equals(COMMAND_OEMRESUME)) {
						GameLet.instance.resumeNative();
						logConsole("Native resumed.");
					}
					else if( argZero.equals(COMMAND_TOUCH_PRESS) ) {
						final int x = Integer.parseInt(args.elementAt(1));
						final int y = Integer.parseInt(args.elementAt(2));
						// The touch commands build a synthetic event and send it straight to the
						// main view, so it is handled like a real touch at those coordinates.
						GluView.instance.onTouchEvent(GluUtil.createFakeMotionEvent(MotionEvent.ACTION_DOWN, x, y));
						logConsole("Touch press at " + x + "," + y);
					}
					else if( argZero.equals(COMMAND_TOUCH_RELEASE) ) {
						final int x = Integer.parseInt(args.elementAt(1));
						final int y = Integer.parseInt(args.elementAt(2));
						GluView.instance.onTouchEvent(GluUtil.createFakeMotionEvent(MotionEvent.ACTION_UP, x, y));
						logConsole("Touch release at " + x + "," + y);
					}
					else if( argZero.equals(COMMAND_TOUCH_MOVE) ) {
						final int x = Integer.parseInt(args.elementAt(1));
						final int y = Integer.parseInt(args.elementAt(2));
						GluView.instance.onTouchEvent(GluUtil.createFakeMotionEvent(MotionEvent.ACTION_MOVE, x, y));
						logConsole("Touch move at " + x + "," + y);
					}
					else if( argZero.equals(COMMAND_PHONE_STATS) ) {
						logConsole("{Screen dimensions: " + GluUtil.getScreenWidth() + "," + GluUtil.getScreenHeight() + "} {UDID: " + GameLet.instance.m_deviceID + "} {SDK level: " + 
								GameLet.instance.m_platformVersionI + "} {Model: " + GameLet.instance.m_deviceModel + "} {Manufacturer: " + Build.MANUFACTURER +
								"} {Device: " + Build.DEVICE + "} {CPU_ABI: " + Build.CPU_ABI + "} {Locale_Country: " + GameLet.instance.m_locale + "_" + GameLet.instance.m_countryCode + "} ");
					}
					else if( argZero.equals(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM) ) {
						// The literal word "null" clears the queued item instead of storing the
						// string.
						TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM = args.elementAt(1).equals("null") ? null : args.elementAt(1);
						logConsole("Async item #1 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM));
						logConsole("Note that once it's awarded, it will be set to null.");
					}
					else if( argZero.equals(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2) ) {
						TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = args.elementAt(1).equals("null") ? null : args.elementAt(1);
						logConsole("Async item #2 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND));
						logConsole("Note that once it's awarded, it will be set to null.");
					}
					else if( argZero.equals(COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS) ) {
						// The count selects one or two random items; it must be positive.
						final int count = Integer.parseInt(args.elementAt(1));
						
						// Any exception raised here is caught below, so a count of zero or less
						// just prints help for this command.
						if( count <= 0 )
							throw new Exception("GOTO LIVES!!!");
						
						// Items are drawn from the native product IDs in the IAP mapping.
						Object[] values = IAP.m_realToNativeProductIdHash.values().toArray();
						// Each pick is independent, so both queued items can be the same product.
						TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM = (String)values[GluUtil.getRandomInt(values.length)];
						// A count of 1 also clears any second item queued earlier; 2 or more queue
						// two.
						if( count >= 2 )
							TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = (String)values[GluUtil.getRandomInt(values.length)];
						else
							TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;

						logConsole("Async item #1 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM));
						logConsole("Async item #2 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND));
						logConsole("Note that once it's awarded, it will be set to null.");
					}
					else if( argZero.equals(COMMAND_TEST_IAP_SET_RESULT) ) {
						// The raw number is stored; testIdToString turns it back into a name for
						// the echo.
						TestIAP.CURRENT_TEST = Integer.parseInt(args.elementAt(1));
						logConsole("Set test to " + TestIAP.testIdToString(TestIAP.CURRENT_TEST));
					}
					else if( argZero.equals(COMMAND_TEST_IAP_SET_RESTORE ) ) {
						TestIAP.SIMULATE_RESTORE = Integer.parseInt(args.elementAt(1)) == 1;
						logConsole("Set IAP restore to " + TestIAP.SIMULATE_RESTORE);
					}
					else if( argZero.equals(COMMAND_TEST_IAP_CONFIG) ) {
						logConsole( "Async item #1 is " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM));
						logConsole( "Async item #2 is " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND));
						logConsole( "Current test is " + TestIAP.testIdToString( TestIAP.CURRENT_TEST) );
						logConsole( "IAP restore is set to " + TestIAP.SIMULATE_RESTORE );
					}
					else if( argZero.equals(COMMAND_GOOGLE_IAP_SET_RESULT) ) {
						// Values 0 to 4 are mapped in testGIAPResult; anything else throws and
						// prints help.
						final int giapResult = Integer.parseInt(args.elementAt(1));
						
						GOOGLE_IAP_OVERRIDE_ITEM = testGIAPResult(giapResult);
						
						if( GOOGLE_IAP_OVERRIDE_ITEM == null )
							logConsole("Google IAP result cleared.");
						else
							logConsole("Google IAP result set to: " + GOOGLE_IAP_OVERRIDE_ITEM);
					}
					else if( argZero.equals(COMMAND_VOIP_RECORD) ) {
						// Only options 1, 2 and 3 act on the VOIP instance.
						final int test = Integer.parseInt(args.elementAt(1));
						
						if( test == 1 )
							GluVOIP.instance.startStreamingVoiceToFile();
						else if( test == 2 )
							GluVOIP.instance.stopStreamingVoiceToFile();
						else if( test == 3 )
							GluVOIP.instance.streamVoiceFromFile();
						else {
							logConsole("Invalid option: " + test);
							// The throw routes to the catch, so an invalid option logs its own
							// message and then the help text.
							throw new Exception("Invalid option.");
						}
					}
					else if( argZero.equals(COMMAND_PLAYHAVEN) ) {
						logConsole("ph [event] [iParam] [sParam]: iParam and sParam are optional");
					}
					else if( argZero.equals(COMMAND_VOIP_CONNECT) ) {
						GluVOIP.instance.connectToIP(args.elementAt(1));
					}
					else if( argZero.equals(COMMAND_VOIP_DISCONNECT )) {
						GluVOIP.instance.disconnectP2P();
					}
					else if( argZero.equals(COMMAND_PROGRAM) ) {
						// The file is looked for first in /sdcard/ and then in /sdcard/sd/.
						final String filename = args.elementAt(1);
						File pgmFile = new File("/sdcard/" + filename);
						// The fallback only runs when the first path does not exist.
						if( !pgmFile.exists() )
							pgmFile = new File( "/sdcard/sd/" + filename );
						
						if( pgmFile.exists() ) {
							m_program = GluUtil.getFileContentsAsVector(pgmFile);
							

							// An empty file is reported and m_program is reset, so it never holds
							// an empty script.
							if( m_program == null || m_program.size() == 0 ) {
								logConsole( "File is empty: " + filename );
								m_program = null;
							}
						}
						else {
							logConsole( "File not found on SD: " + filename );
							
						}
						
	
					}
					else if( argZero.equals(COMMAND_PROGRAM_WAIT) ) {
						logConsole( COMMAND_PROGRAM_WAIT + " can only be used in programs." );
					}
					else if( argZero.equals(COMMAND_HELP) ) {
						if( args.size() == 1 )
							printHelp( null );
						else
							printHelp( args.elementAt(1));
						
					}
				} catch( Exception e ) {

					// An unknown command never reaches this catch; it matches no branch and is
					// ignored without output.
					printHelp( argZero );
				}
				
				// Runs after both normal completion and a handled error, so the entry line is
				// always reset after a non-empty command.
				clearCurrentEntry();
				
			}

		}
		private void printHelp() { printHelp( null ); }
		/**
		 * A null topic lists every command; a known name prints its usage; anything else says no
		 * help exists.
		 */
		private void printHelp( String topic ) {
			if( topic == null ) {
				// The listing is one long log line; logConsole wraps it to the console width.
				logConsole("Welcome. Valid commands: " + COMMAND_FPS + ", " + COMMAND_MOVE_AD + ", " + COMMAND_THROTTLE_DELAY + ", " + COMMAND_PAUSE +
						", " + COMMAND_OEMPAUSE + ", " + COMMAND_OEMRESUME + ", " + COMMAND_TOUCH_PRESS + ", " + COMMAND_TOUCH_MOVE  +
						", " + COMMAND_TOUCH_RELEASE + ", " + COMMAND_PHONE_STATS + ", " + COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM + ", " + COMMAND_PLAYHAVEN + ", " + COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 + 
						", " + COMMAND_TEST_IAP_SET_RESULT + ", " + COMMAND_TEST_IAP_SET_RESTORE + ", " +
						COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS + ", " + COMMAND_TEST_IAP_CONFIG + ", " + COMMAND_GOOGLE_IAP_SET_RESULT + ", " + COMMAND_VOIP_RECORD + ", " + COMMAND_VOIP_CONNECT + ", " + COMMAND_VOIP_DISCONNECT +
						", " + COMMAND_PROGRAM + ", " + COMMAND_PROGRAM_WAIT );
				logConsole("Type help [command] for more info.");
			}
			else if( topic.equals( COMMAND_HELP ) ) {
				logConsole( COMMAND_HELP + " [topic]: Get information on a topic, like you just did..." );
			}
			else if( topic.equals( COMMAND_FPS ) ) {
				logConsole( COMMAND_FPS + " [0/1]: Hide/show FPS overlay" );
			}
			else if( topic.equals( COMMAND_MOVE_AD ) ) {
				logConsole( COMMAND_MOVE_AD + " [x] [y]: Move ad to (x,y) and locks it there. If x,y not included as parameters, the game code will regain control of this." );
			}
			else if( topic.equals( COMMAND_THROTTLE_DELAY ) ) {
				logConsole( COMMAND_THROTTLE_DELAY + " [ms]: Adds a delay of [ms] to every tick." );
			}
			else if( topic.equals( COMMAND_PAUSE ) ) {
				logConsole( COMMAND_PAUSE + " [0/1]: If set to 1, will stop all ticks to the game. Warning: May cause lock-up." );
			}
			else if( topic.equals( COMMAND_OEMPAUSE ) ) {
				logConsole( COMMAND_OEMPAUSE + ": Sends an OEM pause event to the game." );
			}
			else if( topic.equals( COMMAND_OEMRESUME ) ) {
				logConsole( COMMAND_OEMRESUME + ": Sends an OEM resume event to the game." );
			}
			else if( topic.equals( COMMAND_GLOBALNAV ) ) {
				logConsole( COMMAND_GLOBALNAV + ": Opens a vanilla GlobalNav screen, defaulting to the About screen tab with fake about text. Warning: Closing this screen can mess around with game logic, as the callback still gets called." ); 
			}
			else if( topic.equals( COMMAND_PHONE_STATS ) ) {
				logConsole( COMMAND_PHONE_STATS + ": Prints some useful stats about the phone." ); 
			}
			else if( topic.equals( COMMAND_TOUCH_PRESS ) ) {
				logConsole( COMMAND_TOUCH_PRESS + " [x] [y]: Sends a touch pressed event to the game. Warning: If the game is scaled, so too will this touch event." ); 
			}
			else if( topic.equals( COMMAND_TOUCH_MOVE ) ) {
				logConsole( COMMAND_TOUCH_MOVE + " [x] [y]: Sends a touch moved event to the game. Warning: If the game is scaled, so too will this touch event." ); 
			}
			else if( topic.equals( COMMAND_TOUCH_RELEASE ) ) {
				logConsole( COMMAND_TOUCH_RELEASE + " [x] [y]: Sends a touch released event to the game. Warning: If the game is scaled, so too will this touch event." ); 
			}
			else if( topic.equals( COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM )) {
				logConsole( COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM + " [appleProductID]: Queue an asynchronous item with the supplied product ID. You must be using test IAP." );
			}
			else if( topic.equals( COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 )) {
				logConsole( COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 + " [appleProductID]: Queue an second asynchronous item with the supplied product ID. This will allow " +
						"testing an edge case where multiple IAP items are awarded simultaneously. You must be using test IAP and have the first configured." );
			}
			else if( topic.equals( COMMAND_TEST_IAP_SET_RESULT ) ) {
				logConsole( COMMAND_TEST_IAP_SET_RESULT + " [int]: Rig the result of the next IAP purchase. Values:\n" + 
						"1=success 2=netrefused 3=timeout 4=noconnection 5=failimmediate 6=notinregion 7=usercancel");
			}
			else if( topic.equals( COMMAND_TEST_IAP_SET_RESTORE ) ) {
				logConsole( COMMAND_TEST_IAP_SET_RESTORE + " [0/1]: Turns off/on simulation of a currently existing non-consumable IAP item being restored. Only " +
						"works if your app calls querySingleProduct()" );
			}
			else if( topic.equals( COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS ) ) {
				logConsole( COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS + " [1/2]: Queues one or two random asynchronous IAP items, since queueing a specific one takes forever to type.");
			}
			else if( topic.equals( COMMAND_TEST_IAP_CONFIG ) ) {
				logConsole( COMMAND_TEST_IAP_CONFIG + ": Print current test IAP configuration.");
			}
			else if( topic.equals( COMMAND_GOOGLE_IAP_SET_RESULT ) ) {
				logConsole( COMMAND_GOOGLE_IAP_SET_RESULT + " [int]: Rig result of next Google IAP purchase. 0=clear 1=success 2=failure 3=refunded 4=unavailable" );
			}
			else if( topic.equals( COMMAND_VOIP_RECORD ) ) {
				logConsole( COMMAND_VOIP_RECORD + " [1-3]: 1=start recording, 2=stop recording, 3=playback" );
			}
			else if( topic.equals( COMMAND_VOIP_CONNECT )) {
				logConsole( COMMAND_VOIP_CONNECT + " [ipAddress]: Connect to a user via IP address." );
			}
			else if( topic.equals( COMMAND_VOIP_DISCONNECT )) {
				logConsole( COMMAND_VOIP_DISCONNECT + ": Disconnect from any P2P.");
			}
			else if( topic.equals( COMMAND_PROGRAM ) ) {
				logConsole( COMMAND_PROGRAM + " [filename]: Run a script, which is just a simple sequential list of commands in a file. Filename is relative to your SD card root.\n" +
						"Example: " + COMMAND_PROGRAM + " touchseq");
			}
			else if( topic.equals( COMMAND_PROGRAM_WAIT ) ) {
				logConsole( COMMAND_PROGRAM_WAIT + " [int]: Only works in programs. Wait for n ticks." );
			}
			else {
				logConsole( "No help available for \"" + topic + "\"" );
			}
		}
		/**
		 * Zeroing the buffer is what clearing means here, since its length is measured with
		 * GluUtil.nativeCharArrayLen.
		 */
		private void clearCurrentEntry() {
			GluUtil.zero(m_entryBuffer);
		}

		/**
		 * Draws the text twice, first in the shadow color one pixel right and down, then in the
		 * base color on top, so it stays readable over any background. The paint's color is left
		 * as BASE_COLOR afterwards.
		 */
		private void drawTextNice( Canvas g, String s, final int xStart, final int yStart ) {
			m_textPaint.setColor(BASE_COLOR_SHADOW);
			g.drawText(s, xStart+1, yStart+1, m_textPaint);
			m_textPaint.setColor(BASE_COLOR);
			g.drawText(s, xStart, yStart, m_textPaint );

		}
		@Override
		public void onDraw (Canvas g)
		{
			
		}
		public void logFPS( long deltaMS) {
		}
		/**
		 * Appends a line, trims the history to MAX_LOG_HISTORY by dropping the oldest, then
		 * rewraps the whole history. For example, the 31st line pushes out the first one.
		 */
		public void logConsole( String s) {
			m_logBuffer.addElement(s);
	
			// One line is added per call, so removing a single element is enough to keep the cap.
			if( m_logBuffer.size() > MAX_LOG_HISTORY )
				m_logBuffer.removeElementAt(0);
	
			// Clearing before the loop is needed because wrapText appends into the buffer it is
			// given.
			m_wrappedLogBuffer.removeAllElements();
			
			getTextWidth();
			
			for( int i = 0; i < m_logBuffer.size(); i++  ){
				// The large line limit effectively removes any cap on how many wrapped lines a
				// single entry can produce.
				GluUtil.wrapText( m_logBuffer.elementAt(i), getTextWidth(), m_textPaint, 99999999, m_wrappedLogBuffer );
				
			}
		}
		/**
		 * Two pixels narrower than the console, which leaves room for the shadow offset in
		 * drawTextNice. For a 480-pixel screen the console is 320 wide and the text 318.
		 */
		private int getTextWidth() {
			return getDesiredWidth()-2; 
		}
		
		/**
		 * Two thirds of the screen in each dimension; integer division rounds down.
		 */
		public static int getDesiredHeight( ) { return (GluUtil.getScreenHeight() * 2) / 3; }
		public static int getDesiredWidth( ) { return (GluUtil.getScreenWidth() * 2) / 3; }
		/**
		 * Places two thirds of the horizontal slack on the left. For a 480-pixel screen: (480 -
		 * 320) * 2 / 3 = 106.
		 */
		public static int getDesiredX( ) { return ((GluUtil.getScreenWidth()-getDesiredWidth()) * 2) / 3; }
		/**
		 * Places one third of the vertical slack above. For an 800-pixel screen the height is 533
		 * and Y is (800 - 533) / 3 = 89.
		 */
		public static int getDesiredY( ) { return ((GluUtil.getScreenHeight()-getDesiredHeight()) ) / 3; }
		/** Result 0 clears the override (returns null). */
		private String testGIAPResult( int giapResult ) throws Exception {
			// Staying null for 0 is what clears the override in the giapresult command.
			String s = null;
			
			if( giapResult == 0 ) { } // do nothing
			else if( giapResult == 1 ) s = GIAP_ITEM_SUCCESS;
			else if( giapResult == 2 ) s = GIAP_ITEM_FAILURE;
			else if( giapResult == 3 ) { logConsole("Testing " + GIAP_ITEM_REFUNDED + " is not recommended as refund is not supported."); s = GIAP_ITEM_REFUNDED; }
			else if( giapResult == 4 ) { logConsole("Testing " + GIAP_ITEM_UNAVAILABLE + " is not necessary as a build must always ship with all items valid."); s = GIAP_ITEM_UNAVAILABLE; }
			else throw new Exception();
			
			// Values 3 and 4 still return their items after logging a note; only values outside 0
			// to 4 throw.
			return s;
		}
	}
	//---------------------------------------------------------------------------------------------
}
