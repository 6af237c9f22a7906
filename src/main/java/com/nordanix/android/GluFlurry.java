/*
 * Wraps a Flurry analytics session and queues events that arrive before a session is open. init
 * starts a session only when a key exists for the "Glu-Market-Type" native property, flurry isn't
 * disabled and no session is already running, and it records this in sm_isInit. resume opens the
 * session and replays the queue, while pause and destroy end the session. logEvent either sends an
 * event at once or queues it, depending on sm_isInit.
 */
package com.nordanix.android;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GluFlurry {
    public static final String EVENT_OF_LOGIN = "EVENT_OPENFEINT_LOGIN";
    public static final String EVENT_OF_LOGOUT = "EVENT_OPENFEINT_EXPLICIT_USER_LOGOUT";
    public static final String EVENT_OF_USER_AVOIDED_LOGIN = "EVENT_OPENFEINT_USER_DIDNT_LOGIN";

    public static final String EVENT_DOWNLOAD_NETWORK = "EVENT_DOWNLOAD_NETWORK";

    public static final String EVENT_APP_START = "EVENT_JAVA_START";
    public static final String EVENT_NATIVE_START = "EVENT_NATIVE_START";

    public static final String PARAM_LONG = "long";
    public static final String PARAM_STRING = "string";

    /**
     * One shared map is reused for every event, and both keys are overwritten before each send.
     */
    public final static Map<String,String> PARAM_MAP = new HashMap<String, String>();

    public static boolean sm_isInit = false;
    public static Vector<FlurryEvent> sm_queuedEvents = new Vector<FlurryEvent>();

    public static class FlurryEvent {
        public String event;
        public long lValue;
        public String sValue;

        public FlurryEvent(String event, long lValue, String sValue) {
            this.event = event;
            this.lValue = lValue;
            this.sValue = sValue;
        }
    }

    public static void resume() {
        // The queue is flushed after init, but it drains only if init actually opened a session.
        init(GameLet.instance);
        flushQueue();
    }

	  public static void init(final Context c) {
    	Debug.logSafe("Flurry init?");
    	
        String packageToUse = c.getPackageName();

        // A null market or an unknown market yields a null key, and then no session is started.
        String market = GameLet.instance.m_nativeProperties.get("Glu-Market-Type");
        String curKey = ModuleSettings.FLURRY_KEYS.get(market);
        boolean validFlurryKey = curKey != null;

        // The sm_isInit check stops a second onStartSession while a session is already open.
        if (!validFlurryKey || sm_isInit || Settings.FLURRY_DISABLED) {
        	Debug.logSafe("Flurry disabled... " + curKey + " (" + sm_isInit + ") set(" + Settings.FLURRY_DISABLED + ")");
        	Debug.logSafe("No flurry key for... " + packageToUse);
        } else {
    		Debug.logSafe("Yep, enabled! " + curKey + "    package=" + packageToUse);
        	
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.onStartSession(c, curKey);

            sm_isInit = true;
        }
    }

  public static void pause() {
      destroy();
  }


  public static void destroy() {
		Debug.logSafe("Flurry destroy?");
		
		if (!sm_isInit) {
			return;
		}
		
        Debug.logSafe("Yep, Flurry destroy!");
		FlurryAgent.onEndSession(GameLet.instance);
		sm_isInit = false;
	  }

    public static int logEvent(String event) {
        return logEvent(event, 0, null);
    }

    /**
     * Returns 1 when the event is sent and 0 when it is queued.
     */
    public static int logEvent(String event, long lValue, String sValue) {
        if (!sm_isInit) {
            queueEvent(event, lValue, sValue);
            return 0;
        }

        Debug.logSafe("Logging Flurry event: " + event + "   long: " + lValue + "   string: " + GluUtil.safeString(sValue));
        // The long value is sent as a string, and a null string value is sent as an empty string.
        PARAM_MAP.put(PARAM_LONG, "" + lValue);
        PARAM_MAP.put(PARAM_STRING, sValue == null ? "" : sValue);
        FlurryAgent.logEvent(event, PARAM_MAP);
        return 1;
    }

    public static void queueEvent(String event) {
        queueEvent(event, 0, null);
    }

    public static void queueEvent(String event, long lValue, String sValue) {
        Debug.log("Not init: Queueing Flurry event.");
        // New events are appended at the end, so flushQueue replays them in arrival order.
        sm_queuedEvents.addElement(new FlurryEvent(event, lValue, sValue));
    }

    /**
     * Drains the queue in FIFO order while a session is open, removing each entry before logging
     * it. Without a session the events stay queued.
     */
    public static void flushQueue() {
        Debug.log("Flushing Flurry event queue, size=" + sm_queuedEvents.size());
        // Events replayed here go straight to Flurry because sm_isInit is true, so they are not
        // queued again.
        while (sm_isInit && sm_queuedEvents.size() > 0) {
            FlurryEvent event = sm_queuedEvents.elementAt(0);
            sm_queuedEvents.removeElementAt(0);
            logEvent(event.event, event.lValue, event.sValue);
        }
    }

	public static void reportError(String message, Exception ex) {
		// Errors are dropped when no session is open; when one is open, ex must be non-null.
		if (sm_isInit) {
			FlurryAgent.onError(message, ex.toString(), ex.toString());
		}
	}


}
