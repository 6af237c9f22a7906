package com.nordanix.android;

/**
 * Stand-in for the Tapjoy APIs that fakes points and interface activity for testing.
 */
public class GluTestTapjoy {
  private static final int DO_NOT_RETRY = 16435934;

  private static final int TEST_ACTION_GETTING_POINTS = 0;
  private static final int TEST_ACTION_NOT_GETTING_POINTS = 1;
  private static final int TEST_ACTION_COUNT = 2;

  private static final int FAKE_INTERFACE_ACTION_TIMER = 5000; // ms the fake interface stays open

  public static GluTestTapjoy instance = null;

  private int m_remainingPointTotal = 0; // points remaining; decremented by consumeTapjoyPoints
  private int m_lastPointTotal = 0;
  private int m_fakeInterfaceActionTimer = DO_NOT_RETRY;
  private int m_lastConsumed = 0;
  private int m_tickCount = 0; // counts number of ticks that have occurred
  private boolean m_gotDataFromServer = false;
  private boolean m_pretendingInterfaceIsOpen = false; // whether test bed is mimicking an open interface
  private boolean m_mimickingServerHiccup = true; // whether test bed should pretend Tapjoy's interface isn't loaded
  private boolean m_initialized = false; // user data initialized

  // Thread for the user to interact with the fake interface; this is outside of the tick loop!
  private Thread m_fakeUserTJActionThread = null;

  private final String TAG = "TapjoyTest";
  private final String TJ_TEST_DECORATION = "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^Tapjoy Test Bed^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^";

  /**
   * Every call throws, so no instance can be created through this constructor.
   */
  public GluTestTapjoy() {
    throw new RuntimeException("don't instantiate this!!");
  }

  /**
   * Each call has a 50/50 chance to add 1 to 30 points to both totals, and it always marks the
   * data initialized. A second call adds points again rather than resetting them.
   */
  public void initUserData() {
    // Give the user a few points to start
    boolean pointsOnStartup = GluUtil.getRandomBoolean();
    if(pointsOnStartup) {
      int toAdd = GluUtil.getRandomInt(1, 30);
      m_remainingPointTotal += toAdd;
      m_lastPointTotal += toAdd;

      log("Starting test bed with " + m_remainingPointTotal + " points from a previous purchase.");
    } else {
      log("Starting test bed with no points pending from a previous purchase.");
    }

    m_initialized = true;
  }

  public void displayInterface() {
    // The worker thread clears this field itself after closing, so a second call within the 5000
    // ms window is ignored.
    if (m_fakeUserTJActionThread == null) { // bounce back to caller if we're already mimicing an open interface

      // Sending the activation and the act of starting the thread needs to both occur before we hit a tick;
      // because of the instantaneous return in this test bed, active and pending need to be triggered simultaneously
      m_pretendingInterfaceIsOpen = true;
      GluJNI.systemEvent(1); // interface activated

      // Events 1 and 2 bracket the fake session. Event 2 is sent from this worker thread, not the
      // tick loop.
      m_fakeUserTJActionThread = new Thread() {
        public void run() {
          boolean pointsOnReturn = GluUtil.getRandomBoolean();
          if(pointsOnReturn) {
            int toAdd = GluUtil.getRandomInt(1, 30);
            synchronized (GluTestTapjoy.this) {
              m_remainingPointTotal += toAdd;
              m_lastPointTotal += toAdd;
            }

            log("Test bed is (pretending to) display an interface.\nUser will have " + m_remainingPointTotal + " additional points upon return.");
          } else {
            log("Test bed is (pretending to) display an interface.\nUser will have no new points upon return.");
          }

          // Only the worker thread sleeps here, so ticks keep running while the interface looks
          // open.
          GluUtil.sleep(FAKE_INTERFACE_ACTION_TIMER);

          closeInterface();

          // This is cleared only after the close event, so a new session cannot start before the
          // old one has reported closing.
          m_fakeUserTJActionThread = null;
        }
      };
      m_fakeUserTJActionThread.start();
    }

  }

  public void closeInterface() {
    m_pretendingInterfaceIsOpen = false;
    log("Test bed closed the imaginary interface.");
    GluJNI.systemEvent(2); // interface closed
  }

  public int getTapjoyPoints() {
    return m_remainingPointTotal;
  }

  /**
   * If the request is more than the remaining points, this returns false and changes nothing. An
   * exact match is allowed and leaves 0. The last point total is never reduced: with 20 granted
   * and 5 consumed, remaining is 15 and the last total stays 20.
   */
  public synchronized boolean consumeTapjoyPoints(int points) {
    if(points > m_remainingPointTotal) {
      log("ERROR: Game is trying to consume more TJ points than available.");
      return false;
    }

    log("Consuming " + points + " tapjoy points.");
    m_lastConsumed = points;
    m_remainingPointTotal -= points;
    return true;
  }

  public void tick(int deltaMS) {
    m_tickCount++;

    // This fires once, on the fifth tick only. deltaMS is not used.
    if (m_tickCount == 5) {
      // initialize user data after a few ticks
      GameLet.instance.handlerInitTapjoyUserData();
    }
  }

  // Reports not ready on the first call, ready afterwards
  public boolean canDisplayInterface() {
    boolean result = false;

    // The flag starts true and is never set again, so only the very first call reports not ready.
    if (m_mimickingServerHiccup) {
      log("Simulating interface not ready -- server communication not yet established.");
      m_mimickingServerHiccup = false;
    }
    else {
      result = true;
    }

    return result;
  }

  public boolean isInterfaceOpen() {
    return m_pretendingInterfaceIsOpen;
  }

  public int getLastConsumed() {
    return m_lastConsumed;
  }

  /**
   * Each message is framed by the decoration line above and below it.
   */
  private void log(String s) {
    Debug.log(TAG, TJ_TEST_DECORATION);
    Debug.log(TAG, s);
    Debug.log(TAG, TJ_TEST_DECORATION);
  }

  // APIs which are currently useless for a test bed...
  public void handleResume(boolean virtualGoodsEnabled) {
    log("TJ resume(" + virtualGoodsEnabled + ")");
  }

  public void showIAPInterface() {
    log("Not handling TJ Virtual Goods Interface");
  }

  public int getRemainingItemCount(String itemID) {
    return 0;
  }

  public boolean consumeVirtualGood(String itemID, int count) {
    return false;
  }

  public boolean areAllItemsClaimed() {
    return true;
  }

  public boolean isInit() {
    return m_initialized;
  }

  public int getLastPointTotal() {
    return m_lastPointTotal;
  }

  public void debugGivePoints(int amount) {
    log("debugGivePoints(" + amount + ")");
    // Both totals grow by the same amount, so later consumption is checked against it too.
    m_remainingPointTotal += amount;
    m_lastPointTotal += amount;
  }
}
