/*
 * Bridges native code to push-notification state through integer event codes handled by pushEvent.
 * Pending alert and payload strings, the device id and a launched-by-notification flag are kept in
 * static fields that the receiver side fills in. Numeric answers come back as a single byte or
 * null for zero, and string answers come back as UTF-8 bytes or null when unset. The enabled flag
 * persists in a file named "ep", and onApplicationCreate zeroes the reserved bytes and loads that
 * file before starting the receiver.
 */
package com.nordanix.android;

import com.urbanairship.push.IntentReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GluEmbeddedPush {

    private static final String EMBEDDED_PUSH_FILENAME = "ep";

    private static String sm_pendingEvent = null;
    private static String sm_pendingExtra = null;
    private static String sm_userAPID = null;
    private static boolean sm_notificationLaunchedGame = false;
	public static boolean ENABLED = true;
	
	/**
	 * Written after the enabled flag on every save, so the file is a boolean followed by 255
	 * bytes.
	 */
	private static byte[] sm_reserved = new byte[255];
	
	public static Class sm_activityClass = null;

    public static final int PUSH_EVENT_GET_MENU_ITEM_STRING = 1;
    public static final int PUSH_EVENT_QUERY_PUSH_REFUSED = 2;
    public static final int PUSH_EVENT_USER_REQUESTED_PUSH = 3;
    public static final int PUSH_EVENT_QUERY_PUSH_PENDING = 4;
    public static final int PUSH_EVENT_GET_EVENT_STRING = 5;
    public static final int PUSH_EVENT_GET_EXTRA_STRING = 6;
    public static final int PUSH_EVENT_CONSUME_CURRENT_EVENT = 7;
    public static final int PUSH_EVENT_DOES_BUILD_HAVE_PUSH = 8;
    public static final int PUSH_EVENT_GET_USER_APID = 9;
    public static final int PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME = 10;
    
    /**
     * Codes with no branch, such as PUSH_EVENT_GET_MENU_ITEM_STRING, and the consume and toggle
     * actions all fall through and return null.
     */
    public static byte[] pushEvent(int event, int iParam, byte[] paramBA) {
        int iRet = 0;

        if (event == PUSH_EVENT_QUERY_PUSH_PENDING) {
            iRet = isPushPending();
        } else if (event == PUSH_EVENT_GET_EVENT_STRING) {
            return getCurrentAlert();
        } else if (event == PUSH_EVENT_GET_EXTRA_STRING) {
            return getCurrentPayload();
        } else if (event == PUSH_EVENT_CONSUME_CURRENT_EVENT) {
            consumeEvent();
        } else if (event == PUSH_EVENT_QUERY_PUSH_REFUSED) {
            iRet = isPushDisabled() ? 1 : 0;
        } else if (event == PUSH_EVENT_USER_REQUESTED_PUSH) {
        	togglePushSetting(iParam);
        } else if (event == PUSH_EVENT_DOES_BUILD_HAVE_PUSH) {
        	iRet = doesBuildHavePush() ? 1 : 0;
        } else if (event == PUSH_EVENT_GET_USER_APID) {
        	return getUserAPID();
        } else if (event == PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME) {
        	iRet = didNotificationLaunchGame() ? 1 : 0;
        }

        // A zero result is returned as null rather than {0}, so a pending push gives {1} and no
        // push gives null.
        return iRet == 0 ? null : new byte[] { (byte) iRet };
    }

    public static void setPendingData(String event, String extra) {
        sm_pendingEvent = event;
        sm_pendingExtra = extra;
    }

    public static void setUserAPID(String apid) {
    	// Only the first non-null id is kept, and later calls are ignored.
    	if (sm_userAPID == null && apid != null) {
        	sm_userAPID = apid;
    	}
    }

    public static void setNotificationLaunchedGame(boolean didIt) {
        sm_notificationLaunchedGame = didIt;
    }

    public static void onApplicationCreate() {
    	GluUtil.zero(sm_reserved);
        loadPushSettings();
        
        IntentReceiver.onApplicationCreate();
    }
    
    public static int isPushPending() {
        // A push counts as pending only when it is enabled and both strings are set, so disabling
        // hides a pending event without clearing it.
        return ENABLED && sm_pendingEvent != null && sm_pendingExtra != null ? 1 : 0;
    }

    public static byte[] getCurrentAlert() {
        return sm_pendingEvent == null ? null : GluUtil.utf16ToUtf8(sm_pendingEvent, true);
    }

    public static byte[] getCurrentPayload() {
        return sm_pendingExtra == null ? null : GluUtil.utf16ToUtf8(sm_pendingExtra, true);
    }

    public static byte[] getUserAPID() {
        return sm_userAPID == null ? null : GluUtil.utf16ToUtf8(sm_userAPID, true);
    }

    public static void consumeEvent() {
        sm_pendingEvent = null;
        sm_pendingExtra = null;
        // Consuming the event also clears the launched-by-notification flag.
        sm_notificationLaunchedGame = false;
    }

    public static void togglePushSetting(int iParam) {
    	// Any value other than 1 disables push; the new setting is saved before the receiver is
    	// notified.
    	ENABLED = (iParam == 1);
    	
    	savePushSettings();
    	IntentReceiver.setEnabledDisabled();
    }
    
    public static boolean isPushDisabled() {
    	return !ENABLED;
    }
    
    public static boolean hasPushBeenSet() {
    	return true;
    }
	
	private static File getFile() {
		// The directory string is joined directly to the name, so it must end with a path
		// separator.
		return new File(GluUtil.getSecureSaveDirectory() + EMBEDDED_PUSH_FILENAME);
	}

	public static void loadPushSettings() {
		final File f = getFile();
		
		// When the file is missing, ENABLED keeps its current value, which starts as true.
		if (f.exists()) {
			try (FileInputStream fis = new FileInputStream(f)) {
				// If reading fails after this line, ENABLED keeps the value already read and the
				// failure is only logged.
				ENABLED = GluUtil.readBoolean(fis);
				GluUtil.readByteArray(fis, sm_reserved);
			} catch (Exception e) {
				Debug.log("Failed to read file for some reason: " + f.getAbsolutePath());
			}
		}
	}
	
	public static void savePushSettings() {
		final File f = getFile();
		
		// Overwrites any existing file; a write failure is only logged.
		try (FileOutputStream fos = new FileOutputStream(f, false)) {
			GluUtil.writeBoolean(fos, ENABLED);
			GluUtil.writeByteArray(fos, sm_reserved);
		} catch (Exception e) {
			Debug.log("Failed to write file for some reason: " + f.getAbsolutePath());
		}
	}
	
	public static boolean doesBuildHavePush() {
		return Settings.PUSH_ENABLED;
	}
	
	public static boolean didNotificationLaunchGame() {
		return sm_notificationLaunchedGame;
	}
	
}
