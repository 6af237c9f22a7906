// Stand-in for the Flurry analytics agent: one agent keeps the session bookkeeping and the logged
// events in memory and prints them with System.out.println; nothing leaves the device.
// The session work runs on the main thread through the first commit's AgentStartRunnable,
// AgentResumeRunnable and DelayedStartRunnable, which call the short-named members below.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

    /** Milliseconds: a session started again within this time of its end continues; also the delay of the start report. */
    static long g = 10000;
    /** When true, a session start sends the queued reports, e.g. the previous session's end (U.b()). */
    static boolean l = true;

    private static final FlurryAgent agent = new FlurryAgent();
    private static final List<String> events = new ArrayList<String>();
    private static boolean logEnabled = true;

    /** The current session is initialised (set by i(), cleared when a new session begins). */
    boolean q_2;
    /** Main-thread handler the session runnables are posted to. */
    final Handler n = new Handler(Looper.getMainLooper());
    /** Reports waiting to be sent. */
    final Reports U = new Reports();

    private String apiKey;
    private String packageName;
    private int sessionCount;
    private String sessionId;
    private long sessionStart; // SystemClock.elapsedRealtime()
    private long sessionEnd;
    private boolean sessionOpen;

    private FlurryAgent() {
    }

    /** Report queue: b() sends (prints) what is queued. */
    static final class Reports {
        private final List<String> pending = new ArrayList<String>();

        synchronized void add(String report) {
            pending.add(report);
        }

        synchronized void b() {
            for (String report : pending) {
                System.out.println("FlurryAgent: report sent: " + report);
            }
            pending.clear();
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String key) {
        agent.startSession(context, key);
    }

    public static void onEndSession(Context context) {
        agent.endSession();
    }

    public static void logEvent(String event, Map<String, String> params) {
        // The caller may reuse its map, so a sorted copy is recorded.
        String entry = params == null ? event : event + " " + new TreeMap<String, String>(params);
        synchronized (events) {
            events.add(entry);
        }
        System.out.println("FlurryAgent: event " + entry);
    }

    public static void onError(String id, String message, String errorClass) {
        System.out.println("FlurryAgent: error " + id + ": " + message + " (" + errorClass + ")");
    }

    /** Events logged so far, each "name {param=value, ...}", oldest first. */
    public static List<String> loggedEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    // ---- the members the runnables call -------------------------------------------------------

    /** Begins a new session (AgentStartRunnable). */
    static void access$5900(FlurryAgent a) {
        a.newSession();
    }

    /** Marks the new session initialised (AgentStartRunnable). */
    void i() {
        synchronized (FlurryAgent.class) {
            q_2 = true;
            log("session " + sessionId + " initialised");
        }
    }

    /** Resume found no initialised session: set one up for this context (AgentResumeRunnable). */
    static void access$3700(FlurryAgent a, Context context) {
        synchronized (FlurryAgent.class) {
            a.packageName = context.getPackageName();
            a.newSession();
            a.i();
        }
    }

    /** Resume: the context joins the current session; continued tells that the session had ended (AgentResumeRunnable). */
    static void access$4200(FlurryAgent a, Context context, boolean continued) {
        synchronized (FlurryAgent.class) {
            a.packageName = context.getPackageName();
            if (continued) {
                a.log("session " + a.sessionId + " continued");
            }
        }
    }

    /** The start report, g ms after a session began, if that session is still open (DelayedStartRunnable). */
    static void access$4900(FlurryAgent a, Context context) {
        String report;
        synchronized (FlurryAgent.class) {
            if (!a.sessionOpen) {
                return;
            }
            report = "start " + a.sessionId + " key=" + a.apiKey + " package=" + context.getPackageName()
                    + " at=" + System.currentTimeMillis();
        }
        a.U.add(report);
        a.U.b();
    }

    // ---- bookkeeping ----------------------------------------------------------------------------

    private void startSession(Context context, String key) {
        synchronized (FlurryAgent.class) {
            apiKey = key;
            packageName = context.getPackageName();
            long now = SystemClock.elapsedRealtime();
            if (sessionOpen) {
                n.post(new AgentResumeRunnable(this, context, false));
            } else if (sessionId != null && now - sessionEnd < g) {
                sessionOpen = true;
                n.post(new AgentResumeRunnable(this, context, true));
            } else {
                sessionOpen = true;
                n.post(new AgentStartRunnable(this, false, context));
            }
        }
    }

    private void endSession() {
        synchronized (FlurryAgent.class) {
            if (!sessionOpen) {
                return;
            }
            sessionOpen = false;
            sessionEnd = SystemClock.elapsedRealtime();
            log("session " + sessionId + " ended");
        }
    }

    private void newSession() {
        synchronized (FlurryAgent.class) {
            if (sessionId != null) {
                // The previous session can no longer continue: queue its end report.
                U.add("end " + sessionId + " duration=" + Math.max(0, sessionEnd - sessionStart) + "ms");
            }
            sessionCount++;
            sessionId = packageName + "-" + sessionCount + "-" + System.currentTimeMillis();
            sessionStart = SystemClock.elapsedRealtime();
            q_2 = false;
            log("session " + sessionId + " begun");
        }
    }

    private void log(String message) {
        if (logEnabled) {
            System.out.println("FlurryAgent: " + message);
        }
    }
}
