/*
 * Keeps a persistent queue of scheduled notifications inside a background service and shows each
 * one when its display time arrives. Native code feeds the queue through handleEvent, which adds,
 * removes or queries entries under the service's lock and rewrites the whole queue file after each
 * change. A worker thread started in onCreate wakes at least every 20 seconds, or sooner when an
 * entry is due, and calls processNotificationQueue to drop expired entries and post or discard due
 * ones. A separate one-int file holds the user's on/off setting, cached in m_onmEnabled.
 */
package com.nordanix.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class OfflineNotificationManager extends Service {
    /**
     * Set in onCreate and cleared on destroy or unload; null means no running service, and the
     * worker loop stops once it becomes null.
     */
    public static OfflineNotificationManager instance = null;

    /**
     * Longest worker sleep in milliseconds, so the queue is checked at least this often even when
     * nothing is due.
     */
    private static final int SLEEP_TIMER = (20000);

    public static final String INTENT_PARAM_TOGGLED = "toggled";

    private static final String ONM_SETTING_FILENAME = "onm_on";
    /**
     * -1 means not yet known; otherwise 0 is off and any other value is on, as read from or
     * written to the setting file.
     */
    public static int m_onmEnabled = -1;

    public static final int NOTIFICATION_EVENT_SET_ENABLED = 10;
    public static final int NOTIFICATION_EVENT_SET_DISABLED = 11;
    private static final int NOTIFICATION_EVENT_ADD_NOTIFICATION = 1;
    private static final int NOTIFICATION_EVENT_REMOVE_NOTIFICATION = 2;
    private static final int NOTIFICATION_EVENT_REMOVE_ALL_NOTIFICATIONS = 3;
    private static final int NOTIFICATION_EVENT_INSTANT_NOTIFICATION = 4;
    private static final int NOTIFICATION_EVENT_ADD_NOTIFICATION_DISPLAY_FROM_NOW = 5;
    private static final int NOTIFICATION_EVENT_HAS_PAYLOAD = 6;
    private static final int NOTIFICATION_EVENT_GET_PAYLOAD_HASH = 7;
    private static final int NOTIFICATION_EVENT_CLEAR_PAYLOAD = 8;
    private static final int NOTIFICATION_EVENT_REMOVE_NOTIFICATIONS_WITH_THIS_PAYLOAD = 9;
    private static final int NOTIFICATION_EVENT_GET_ENABLED_STATUS = 12;

    public static final String INTENT_ACTION_GAME_QUIT = "com.nordanix.android.GAME_QUIT";
    public static final String INTENT_ACTION_ONM_TOGGLED = "com.nordanix.android.ONM_TOGGLED_BY_USER";

    private static final String FILENAME = "onm";

    /**
     * Payload of the last entry that came due, whether shown or discarded; kept only in memory,
     * not in the queue file.
     */
    private String m_lastPayload = null;

    public static void handleGameLetDestroy() {
        // Reports game shutdown by passing a GAME_QUIT intent, with the application instance as
        // context, to the receive handler.
        GluOfflineNotify.processReceive( GluApplication.instance, new Intent(INTENT_ACTION_GAME_QUIT) );
    }

    @Override
    public void onCreate() {
        // instance is set before the thread starts because the worker loop exits at once while it
        // is null, and loadFile must run first so m_objects is not null when the thread reads it.
        instance = this;
        loadFile();
        m_notificationThread.start();
    }

    @Override
    public void onDestroy() {
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The running check relies on instance, which only becomes non-null once onCreate has run.
     */
    public static void loadONMService( Context context ) {
        if ( instance == null ) {
            Intent onmService = new Intent(context, OfflineNotificationManager.class);
            context.startService(onmService);
        }
    }
    
    public static void unloadONMService() {
        if ( instance != null ) {
            // Clearing the thread field ends the worker loop at its next check, after its current
            // sleep finishes.
            instance.destroyNotificationThread();
            instance.stopSelf();
            instance = null;
            Debug.log("ONM UNLOAD");
        }
    }

    /**
     * One queued entry; both times are epoch milliseconds compared against
     * System.currentTimeMillis().
     */
    private static class ONMObject {
        private long displayAt;
        private long expiresAt;
        private String message;
        private String payload;

        private ONMObject(long displayAt, long expiresAt, String message, String payload) {
            this.displayAt = displayAt;
            this.expiresAt = expiresAt;
            this.message = message;
            this.payload = payload;
        }
    }

    private void printNotification(ONMObject notification, String action) {
    }

    /**
     * Created in loadFile before the worker starts; events and ticks access it under the service's
     * lock.
     */
    private Vector<ONMObject> m_objects = null;
    private Thread m_notificationThread = new Thread() {
        public void run() {
            while (instance != null && m_notificationThread != null) {

                long now = System.currentTimeMillis();
                instance.processNotificationQueue(now);

                // Starts from the longest wait trimmed by 50 ms, then is lowered to the earliest
                // displayAt in the queue. With now=1000 and one entry at 6000, this is min(20950,
                // 6000)=6000 and the sleep below is 5000+50=5050 ms; with an empty queue it is
                // 19950+50=20000.
                long optimalFutureTime = now + SLEEP_TIMER - 50;

                // Events change the queue on other threads, under the service's lock.
                synchronized (OfflineNotificationManager.this) {
                    for (int i = 0; i < m_objects.size(); i++) {
                        if (optimalFutureTime > m_objects.elementAt(i).displayAt) {
                            optimalFutureTime = m_objects.elementAt(i).displayAt;
                        }
                    }
                }

                long timeShouldBeSleeping = optimalFutureTime - now;
                // Adding back 50 ms makes the wake-up land just past the earliest displayAt, so
                // the next tick sees that entry as due.
                timeShouldBeSleeping += 50;

                GluUtil.sleep(timeShouldBeSleeping);
            }

            Debug.log("ONM STOPPED");
        }
    };

    public synchronized void destroyNotificationThread() {
        m_notificationThread = null;
    }

    public synchronized void processNotificationQueue(long now) {

        Debug.log("ONM ticking...now=" + now);

        boolean modified = false;

        // Walks the queue in place; after a removal i steps back so the element shifted into slot
        // i is not skipped.
        for (int i = 0; i < m_objects.size(); i++) {

            ONMObject notification = m_objects.elementAt(i);

            // Expiry is checked first, so an entry that is both due and expired is dropped without
            // being shown.
            if (notification.expiresAt <= now) {
                printNotification(notification, "Notification expired. Removing...");
                m_objects.removeElementAt(i);
                i--;
                modified = true;
            } else if (notification.displayAt <= now) {

                // A system notification is posted only when no game instance exists or its native
                // side is not ready or suspended; while the game runs, the due entry is discarded
                // and only logged.
                if ( GameLet.instance == null || GameLet.instance.nativeNotReady() ||
                        GameLet.instance.nativeSuspended() ) {

                    printNotification(notification, "Ready to display notification...");
                    GluUtil.sendNotification(notification.message, notification.payload, (int) notification.displayAt);
                } else {

                    if ( NonModalAlertView.instance != null && GluView.instance != null ) {
                        printNotification(notification, "Tossing out notification while user in game...");
                    } else {
                        printNotification(notification, "Tossing out notification...");
                    }
                }

                // Reached for every due entry, shown or not, so HAS_PAYLOAD and GET_PAYLOAD_HASH
                // see it afterward.
                m_lastPayload = notification.payload;

                m_objects.removeElementAt(i);
                i--;
                modified = true;
            }
        }

        // The file is only rewritten when the tick changed the queue.
        if (modified) {
            saveFile();
        }
    }

    /**
     * Returns 1 when the queue changed or an instant notification was sent, and 0 for no-ops,
     * duplicates and unhandled codes; GET_PAYLOAD_HASH returns the result of the native system
     * event instead. mCA and pCA carry the message and payload text.
     */
    public synchronized int handleEvent(int e, long displayAt, long expiresAt, char[] mCA, char[] pCA) {

        Debug.log("handleevent called");

        String message = (mCA == null) ? "" : new String(mCA);
        if (expiresAt == 0) {
            // An expiry of 0 means never expire; it is normalized before matching, so adds and
            // removes compare against the stored Long.MAX_VALUE.
            expiresAt = Long.MAX_VALUE;
        }
        // Without a payload the message doubles as it, which is then what
        // REMOVE_NOTIFICATIONS_WITH_THIS_PAYLOAD matches.
        String payload = (pCA == null) ? message : new String(pCA);

        if (e == NOTIFICATION_EVENT_ADD_NOTIFICATION_DISPLAY_FROM_NOW) {
            e = NOTIFICATION_EVENT_ADD_NOTIFICATION;
            // The relative delay becomes an absolute time: 5000 at now=1,000,000 stores 1,005,000,
            // so removing that entry later needs the absolute value.
            displayAt += System.currentTimeMillis();
        }


        // Matches on payload alone and returns 0. The file is rewritten when something was
        // removed.
        if (e == NOTIFICATION_EVENT_REMOVE_NOTIFICATIONS_WITH_THIS_PAYLOAD) {

            boolean modified = false;
            for (int i = 0; i < m_objects.size(); i++) {
                if (m_objects.elementAt(i).payload.equals(payload)) {
                    m_objects.removeElementAt(i);
                    i--;
                    modified = true;
                }
            }
            if (modified) {
                saveFile();
            }
        } else {

            if (e == NOTIFICATION_EVENT_ADD_NOTIFICATION || e == NOTIFICATION_EVENT_REMOVE_NOTIFICATION) {

                if (mCA == null) {
                    //skip null messages
                    Debug.log("Null message when adding/removing notification.  e=" + e);
                    return 0;
                }

                int foundAt = -1;
                for (int i = 0; i < m_objects.size(); i++) {
                    ONMObject notification = m_objects.elementAt(i);

                    // An entry is identified by message, displayAt and expiresAt together; payload
                    // is not compared, so entries differing only in payload count as duplicates.
                    if (notification.message.equals(message) &&
                            displayAt == notification.displayAt &&
                            expiresAt == notification.expiresAt) {
                        foundAt = i;
                        break;
                    }
                }

                if (foundAt != -1 && e == NOTIFICATION_EVENT_REMOVE_NOTIFICATION) {
                    Debug.log("Removing a notification..." + message);
                    m_objects.removeElementAt(foundAt);
                    saveFile();
                    return 1;
                }

                if (foundAt == -1 && e == NOTIFICATION_EVENT_ADD_NOTIFICATION) {
                    Debug.log("Adding a notification..." + message);
                    m_objects.addElement(new ONMObject(displayAt, expiresAt, message, payload));
                    saveFile();
                    return 1;
                }

                if (e == NOTIFICATION_EVENT_REMOVE_NOTIFICATION) {
                    Debug.log("Attempting to remove notification that doesn't exist.");
                    return 0;
                } else {
                    Debug.log("Attempting to add a duplicate notification.");
                    return 0;
                }
            } else if (e == NOTIFICATION_EVENT_REMOVE_ALL_NOTIFICATIONS) {

                // Clearing an already empty queue returns 0 without touching the file.
                if (m_objects.size() > 0) {
                    m_objects.removeAllElements();
                    saveFile();
                    return 1;
                }

            } else if (e == NOTIFICATION_EVENT_INSTANT_NOTIFICATION) {

                if (mCA == null) {
                    Debug.log("Null message when attempting instant notification.");
                    return 0;
                }

                // Sent straight away, bypassing both the queue and the file.
                GluUtil.sendNotification(message, payload, 123);
                return 1;
            } else if (e == NOTIFICATION_EVENT_HAS_PAYLOAD) {
                // Have received a notification
                if ( m_lastPayload == null ) {
                    return 0; 
                }

                return 1;
            } else if (e == NOTIFICATION_EVENT_GET_PAYLOAD_HASH) {
                // Hand the last payload to native code

                if ( m_lastPayload != null ) {
                    // Only a non-null payload is sent, otherwise 0 is returned; the payload stays
                    // set until CLEAR_PAYLOAD.
                    return GluJNI.systemEvent(11, 0, GluUtil.stringToNativeByteArray(m_lastPayload));
                }

            } else if (e == NOTIFICATION_EVENT_CLEAR_PAYLOAD) {
                m_lastPayload = null;
            } else if ( e == NOTIFICATION_EVENT_GET_ENABLED_STATUS ) {
                return getONMEnabled() ? 1 : 0;
            }
        }

        return 0;
    }


    private void loadFile() {
        // The queue file is a flat run of records, each displayAt, expiresAt, message, payload,
        // with no count or header.
        File file = new File(GluUtil.getSecureSaveDirectory() + FILENAME);
        m_objects = new Vector<ONMObject>();

        Debug.logSafe("Loading notification file...");

        if (!file.exists()) {
            Debug.logSafe("...is what this would say if the file existed.");
        } else {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Records are read until no bytes remain; a truncated last record throws and is
                // not added.
                while (fis.available() > 0) {
                    long displayAt = GluUtil.readLong(fis);
                    long expiresAt = GluUtil.readLong(fis);
                    String message = GluUtil.readString(fis);
                    String payload = GluUtil.readString(fis);

                    m_objects.addElement(new ONMObject(displayAt, expiresAt, message, payload));
                }
            } catch (Exception e) {
                Debug.log("Exception reading onm: " + e, e);
                // Records read before the failure stay in m_objects, and the stream is closed below.
            }

            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    private void saveFile() {
        File file = new File(GluUtil.getSecureSaveDirectory() + FILENAME);

        Debug.logSafe("Saving notification file...");

        FileOutputStream fos = null;
        try {
            // Opening without append truncates the file, so the whole queue is written each time
            // and an empty queue leaves an empty file.
            fos = new FileOutputStream(file, false);
            for (int i = 0; i < m_objects.size(); i++) {
                GluUtil.writeLong(fos, m_objects.elementAt(i).displayAt);
                GluUtil.writeLong(fos, m_objects.elementAt(i).expiresAt);
                GluUtil.writeString(fos, m_objects.elementAt(i).message);
                GluUtil.writeString(fos, m_objects.elementAt(i).payload);
            }
        } catch (Exception e) {
            Debug.log("Exception writing onm: " + e, e);
        }

        try {
            fos.close();
        } catch (Exception e) {
        }
    }

    public static String getONMEnabledFilename() {
        return GluUtil.getSecureSaveDirectory() + ONM_SETTING_FILENAME;
    }

    public static boolean getONMEnabled() {
        // The cached value is used only while the service runs; otherwise the setting file is read
        // on every call and the cache refreshed from it.
        if( instance != null && m_onmEnabled != -1 ) {
            if( m_onmEnabled == 0 ) {
                return false;
            } else {
                return true;
            }
        } else {
            File file = new File(getONMEnabledFilename());
            // A missing or empty file, or a read failure, counts as disabled; any nonzero int
            // counts as enabled.
            if (file.exists() && file.length()!=0) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    m_onmEnabled = GluUtil.readInt(fis);
                    Debug.log("ONM ENABLED:" + m_onmEnabled);

                    if( m_onmEnabled == 0 ) {
                        return false;
                    }

                } catch (Exception e) {

                    Debug.log("Exception reading onm enabled file.", e);

                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public static void saveONMEnabled() {
        // The value is written once it has been set, also while the service is stopped, so that
        // enabling after a disable is kept.
        if( m_onmEnabled != -1 ) {
            File file = new File(getONMEnabledFilename());

            try {
                FileOutputStream fos = new FileOutputStream(file, false);
                GluUtil.writeInt(fos, m_onmEnabled);
                fos.close();
                Debug.log("ONM SAVED:" + m_onmEnabled);
            } catch (Exception e) {

                Debug.log("Exception saving onm enabled file.", e);
            }
        } else {
            Debug.log("Invalid call to saveONMEnabled()");
        }
    }
}
