/*
 * Static entry points that the native layer calls, each taking an event code plus small arguments
 * and branching through an if-else chain to a singleton instance (DeviceSound, GameLet,
 * GluVideoView, GlobalNav, IAP and others) or to a static helper. Results go back as an int, with
 * booleans mapped to 1 or 0, or as a byte or char array. Some handlers check their instance for
 * null and return 0 or null. Others dereference it directly, so the native side must send those
 * events only after that singleton exists. Two pieces of state are shared across calls: the reused
 * sm_tapjoyReturnCA buffer and the static GameLet.m_openFeintInitialized flag.
 */
package com.nordanix.android;

/** This is the class in Java where all of the callbacks from the native layer happen */
public class GluJNICallback {

    public static final int COMMUNITY_EVENT_SHOW_DASH = 1;
    public static final int COMMUNITY_EVENT_DISPLAY_ACHIEVEMENTS = 2;
    public static final int COMMUNITY_EVENT_DISPLAY_LEADERBOARDS = 3;
    public static final int COMMUNITY_EVENT_IS_SUPPORTED = 4;
    public static final int COMMUNITY_EVENT_GET_ACHIEVEMENT_USERNAME = 5;
    public static final int COMMUNITY_EVENT_GET_LEADERBOARD_USERNAME = 6;

    /**
     * Movie event codes matched in movieEvent; CHECKACTIVE (5) is the only one that returns
     * playback state, and SET_TOUCH_SKIPPABLE (6) reads its flag from param.
     */
    public static final int MOVIE_EVENT_PLAY = 1;
    public static final int MOVIE_EVENT_PAUSE = 2;
    public static final int MOVIE_EVENT_RESUME = 3;
    public static final int MOVIE_EVENT_STOP = 4;
    public static final int MOVIE_EVENT_CHECKACTIVE = 5;
    public static final int MOVIE_EVENT_SET_TOUCH_SKIPPABLE = 6;
    /**
     * Matched only in gameSpecificEvent, so its value overlapping with code 1 of the other event
     * groups causes no clash.
     */
    public static final int ANDROID_CHECK_NETWORK_AVAILABLE = 1;

    /** (code for C) Buffer for return value */
    public static char[] sm_tapjoyReturnCA = new char[2001];

    // *********
    // Audio

    /** Callback intended to initialize audio for playback */
    public static void initAudioPlayback(int frameSize, int arraySize, int sampleRate) {
        Debug.log("java initAudioPlayback()");
        // With no DeviceSound instance the call only logs, and because the method is void the
        // native side gets no signal that audio was not set up.
        if (DeviceSound.instance == null) {
            Debug.log("initAudioPlayback() called with DeviceSound instance null.");
        } else {
            DeviceSound.instance.initAudioPlayback(frameSize, arraySize, sampleRate);
        }
    }

    /** Starts or stops vibration */
    public static void vibrationEvent(int startStop, int DurationMS) {
        if (DeviceSound.instance == null) {
            Debug.log("vibrationEvent() called with DeviceSound instance null.");
        } else {
            // Any nonzero startStop means start (true); 0 means stop.
            DeviceSound.instance.vibrationEvent(startStop != 0, DurationMS);
        }
    }

    /** Handles sound events from the native layer */
    public static int soundEvent(int event, int param, byte[] ba) {
        // With no DeviceSound instance, every sound event is skipped and 0 comes back, including
        // event 7, which then reads as OEM audio not playing.
        if (DeviceSound.instance == null) {
            Debug.log("javaSoundEvent() called with DeviceSound instance null.");
        } else {
            if (event == 6) {
                if (DeviceSound.instance == null) {
                    Debug.log("writeAudioData() called with DeviceSound instance null.");
                } else {
                    // Event 6 hands the native byte buffer and param straight to writeAudioData as
                    // its two arguments.
                    DeviceSound.instance.writeAudioData(ba, param);
                }
            } else if (event == 1) {
                DeviceSound.instance.pause();
            } else if (event == 2) {
                DeviceSound.instance.resume();
            } else if (event == 3) {
                DeviceSound.instance.stop();
            } else if (event == 4) {
                // Event 4 marks the sound as forced by the user only while OEM audio is playing;
                // otherwise it has no effect.
                if (DeviceSound.isOEMAudioPlaying()) {
                    DeviceSound.instance.m_soundForcedByUser = true;
                }
            } else if (event == 5) {
                DeviceSound.instance.setVolume(param);
            } else if (event == 7) {
                // Event 7 is the only sound event that returns data; every other branch falls
                // through to 0.
                return DeviceSound.isOEMAudioPlaying() ? 1 : 0;
            }
        }
        return 0;
    }


    // *********
    // Movie


    /** Handles movie playback events from the native layer */
    public static int movieEvent(int event, int param, byte[] ba) {
        // When video can't be played, every movie event returns 0, so a CHECKACTIVE query reports
        // no movie active.
        if (GluUtil.canPlayVideo() == false) {
            return 0;
        }

        String movie = null;
        if (ba != null) {
            // The name bytes are decoded with the platform default charset and made relative; a
            // null ba leaves movie null, and null is still passed to setActiveMovie.
            movie = GluUtil.getRelativeFilename(new String(ba));
        }

        // Two backends: DeviceMovieActivity tracks activity through GameLet.m_dmaVideoPending,
        // while GluVideoView answers state queries itself.
        if (GluUtil.shouldUseDeviceMovieActivity()) {
            // Use built-in Android MediaPlayer
            if (event == MOVIE_EVENT_PLAY) {
                boolean result = DeviceMovieActivity.setActiveMovie(movie);
                if (result) {
                    // The pending flag is set before the view switch, and CHECKACTIVE on this path
                    // just reads it, so from here on it reports 1 until other code resets the
                    // flag.
                    GameLet.instance.m_dmaVideoPending = true;
                    GameLet.instance.switchToMovieView();
                }
                return result ? 1 : 0;
            } else if (event == MOVIE_EVENT_CHECKACTIVE) {
                return GameLet.instance.m_dmaVideoPending ? 1 : 0;
            } else if (event == MOVIE_EVENT_PAUSE) {
                // do nothing
            } else if (event == MOVIE_EVENT_RESUME) {
                // do nothing
            } else if (event == MOVIE_EVENT_STOP) {
                GameLet.instance.endMovieView();
            }
        } else {
            // Use custom VideoView implementation
            if (event == MOVIE_EVENT_PLAY) {
                // The null check short-circuits, so with no GluVideoView instance setActiveMovie
                // is never called and PLAY returns 0.
                boolean result = GluVideoView.instance != null && GluVideoView.instance.setActiveMovie(movie);
                if (result) {
                    GameLet.instance.switchToMovieView();
                }
                return result ? 1 : 0;
            } else if (GluVideoView.instance == null) {
                return 0;
            } else if (event == MOVIE_EVENT_PAUSE) {
                GluVideoView.instance.pauseVideo();
            } else if (event == MOVIE_EVENT_RESUME) {
                GluVideoView.instance.resumeVideo();
            } else if (event == MOVIE_EVENT_STOP) {
                GameLet.instance.endMovieView();
            } else if (event == MOVIE_EVENT_CHECKACTIVE) {
                return GluVideoView.instance.videoPlaybackActiveOrPending() ? 1 : 0;
            } else if (event == MOVIE_EVENT_SET_TOUCH_SKIPPABLE) {
                // Only param 1 makes the movie skippable by touch; 0 or any other value turns
                // skipping off.
                GluVideoView.instance.m_touchSkippable = (param == 1);
            }
        }

        return 0;
    }

    /**
     * Returns null when there is no DeviceSound instance, so the native caller has to handle a
     * null buffer.
     */
    public static byte[] getAudioDataArray(int size) {
        if (DeviceSound.instance == null) {
            Debug.log("getAudioDataArray(" + size + ") called with DeviceSound instance null.");
            return null;
        } else {
            return DeviceSound.instance.getAudioDataArray(size);
        }
    }

    public static int facebookEvent(int event, int param, byte[] ba, char[] ca) {
        // All four arguments are passed through unchanged, and the result is returned as is.
        return GluFBConnect.facebookEvent(event, param, ba, ca);
    }

    // *********
    // Global Nav


    /** Performs GNS system function */
    public static int gnsEvent(int event, int param, byte[] ba, char[] ca) {
        // JNI code must always return an int, which sometimes will be ignored

        if (event == 1) {
            // Event 1 opens the GNS dialog, or, when Settings.GLOBALNAV_DISABLED is set, launches
            // more games instead.
            if (Settings.GLOBALNAV_DISABLED) {
                GameLet.instance.moreGamesLaunch();
            } else {
                GameLet.instance.openGNSDialog();
            }

        } else if (event == 2) {
            GameLet.instance.closeGNSDialog();

        } else if (event == 3) {
            // This writes into the caller's array, so ba must hold at least 4 entries. For
            // example, {1,1,1,1} becomes {1,1,1,0} before conversion, so tab 3 is never valid.
            ba[3] = 0; // clear the tab at index 3
            boolean[] tabs = GluUtil.byteArrayToBooleanArray(ba);
            GlobalNav.instance.setValidTabs(tabs);

        } else if (event == 4) {
            // Since tab 3 is always cleared by event 3, a request for tab 3 is redirected to tab
            // 0: setTab(3) becomes setTab(0).
            if (param == 3) {
                param = 0;
            }
            GlobalNav.instance.setTab(param);

        } else if (event == 5) {
            GlobalNav.instance.setAboutText(new String(ca));

        } else if (event == 6) {
            GlobalNav.instance.setAppID(new String(ba));

        } else if (event == 9) {
            // Events 9 to 12 return the create call's value to native code, and events 13 to 15
            // pass param to identify an existing widget.
            return GNSWidgetCollection.instance.createSelectorWidget(new String(ca));

        } else if (event == 10) {
            return GNSWidgetCollection.instance.createSliderWidget(new String(ca), param);

        } else if (event == 11) {
            return GNSWidgetCollection.instance.createButtonWidget(new String(ca));

        } else if (event == 12) {
            // Only param 1 gives true for the switch argument.
            return GNSWidgetCollection.instance.createSwitchWidget(new String(ca), param == 1);

        } else if (event == 13) {
            GNSWidgetCollection.instance.addSelectorOption(param, new String(ca));

        } else if (event == 14) {
            GNSWidgetCollection.instance.setSelectorDefaultOption(param);

        } else if (event == 15) {
            GNSWidgetCollection.instance.doButtonAddText(param, new String(ca));
        }
        // Events 7 and 8 and any unlisted code have no branch and return 0.
        return 0;
    }


   // mp3

    public static int mp3Event(int event, int param, byte[] ba) {
        // Unlike soundEvent there is no null check here, so these events must arrive only after
        // DeviceSound.instance is set.
        if (event == 1) {
            // The file name comes through nativeBAToString rather than new String, and a nonzero
            // param becomes true for the second argument.
            DeviceSound.instance.playMP3(GluUtil.nativeBAToString(ba), param != 0);
        } else if (event == 2) {
            DeviceSound.instance.pauseMP3();
        } else if (event == 3) {
            DeviceSound.instance.resumeMP3();
        } else if (event == 4) {
            DeviceSound.instance.seekToMP3(param);
        } else if (event == 5) {
            DeviceSound.instance.stopAndDestroyMP3();
        } else if (event == 6) {
            DeviceSound.instance.disableMP3();
        } else if (event == 7) {
            DeviceSound.instance.enableMP3();
        } else if (event == 8) {
            DeviceSound.instance.volumeUpMP3(param);
        } else if (event == 9) {
            DeviceSound.instance.volumeDownMP3(param);
        } else if (event == 10) {
            DeviceSound.instance.volumeMinMP3(param);
        } else if (event == 11) {
            DeviceSound.instance.volumeMaxMP3(param);
        } else if (event == 15) {
            // Codes 12 to 14 have no branch and return 0, and event 16 is the only query that
            // returns data.
            DeviceSound.instance.volumeSetMP3(param);
        } else if (event == 16) {
            return DeviceSound.instance.isMP3Playing() ? 1 : 0;
        }
        return 0;
    }



    // System


    /** Performs system functions requested by the native layer */
    public static int systemEvent(int event, int param, byte[] ba) {
        // JNI code must always return an int, which sometimes will be ignored
        if (event == 1) {
            // Codes 1 to 23 are each matched once, so the out-of-sequence placement of 15 has no
            // effect on dispatch.
            GameLet.instance.onNativeDestroyed();
        } else if (event == 2) {
            GameLet.instance.queueDestroy();
        } else if (event == 3) {
            GameLet.instance.gameDisabledWakeLock();
        } else if (event == 4) {
            GameLet.instance.gameEnabledWakeLock();
        } else if (event == 5) {
            // Event 5 passes param to the renderer's updateTime; GameRenderer.instance must
            // already exist.
            GameRenderer.instance.updateTime(param);
        } else if (event == 6) {
            GluUtil.showKeyboard(param == 1);
        } else if (event == 7) {
            GluUtil.hideKeyboard();
        } else if (event == 8) {
            // Returns 1 when the name decoded from ba is a resource file.
            return GluUtil.isResourceFile(new String(ba)) ? 1 : 0;
        } else if (event == 9) {
            GluUtil.promptUserQuit();
        } else if (event == 10) {
            GameLet.instance.upgradeLaunch();
        } else if (event == 15) {
            GameLet.instance.forcedUpgradeLaunch(param == 1);
        } else if (event == 11) {
            GameLet.instance.moreGamesLaunch();
        } else if (event == 12) {
            GameLet.instance.platformRequest(new String(ba), false, true);
        } else if (event == 13) {
            // The current wall-clock time in milliseconds is divided by 1000, giving whole seconds
            // since the epoch, then narrowed to int.
            return (int)(System.currentTimeMillis() / 1000);
        } else if (event == 14) {
            GameLet.instance.m_isInGame = (param == 1);
        } else if (event == 16) {
            // Events 16 and 17 both set a virtual button location, for buttons 10 and 11, with
            // param passed through.
            GluCanvasOverlayGroup.instance.setVirtualButtonLocation(10, param);
        } else if (event == 17) {
            GluCanvasOverlayGroup.instance.setVirtualButtonLocation(11, param);
        } else if (event == 18) {
            return GluUtil.isUserWakeLockOn() ? 1 : 0;
        } else if (event == 19) {
            GluUtil.setUserWakeLock(param == 1);
        } else if (event == 20) {
            GluCursor.instance.setActive(param == 1);
        } else if (event == 21) {
            return GameLet.instance.isMoreGamesAvailable() ? 1 : 0;
        } else if (event == 23) {
            // isNetworkAvailable already returns an int, so its value goes back unconverted.
            return GluUtil.isNetworkAvailable();
        }
        return 0;
    }


    // *********
    // Ads


    /** Performs ads system function */
    public static int adEvent(int event, int param, byte[] ba) {
        // JNI code must always return an int, which sometimes will be ignored
        if (!Settings.ADS_ENABLED) {
            // With ads disabled, every event returns 0 except 15, which returns 1, the same answer
            // isInterstitialFinished gives once an interstitial is over.
            return event == 15 ? 1 : 0;
        }


    if (event == 1) {
        GluAds.setBannerXY(param);
    } else if (event == 2) {
        GluAds.setFullscreenXY(param);
    } else if (event == 3) {
        return GluAds.getAdWidth();
    } else if (event == 4) {
        GluAds.nativeInitialize();
    } else if (event == 5) {
        // unused
    } else if (event == 6) {
        return GluAds.getAdState(param);
    } else if (event == 7) {
        GluAds.setAdState(param);
    } else if (event == 8) {
        // The tick result is passed back to the native side unchanged.
        return GluAds.tick(param);
    } else if (event == 9) {
        return GluAds.isInterstitialFinished() ? 1 : 0;
    } else if (event == 10) {
        return GluAds.didInterstitialDisplaySuccessfully() ? 1 : 0;
    } else if (event == 11) {
        return GluAds.adWebBrowserIsOpen() ? 1 : 0;
    } else if (event == 12) {
        GluAds.startLoadingTimer(param);
    } else if (event == 13) {
        return GluAds.isLoadingTimerFinished() ? 1 : 0;
    } else if (event == 14) {
        GluAds.setAdsDisabled(param);
    } else if (event == 15) {
        // Events 9 and 15 both read isInterstitialFinished; they differ only when ads are
        // disabled, where 15 gives 1 and 9 gives 0.
        return GluAds.isInterstitialFinished() ? 1 : 0;
    } else if (event == 16) {
        return GluAds.getAdBannerHeight();
    } else if (event == 17) {
        GluAds.setAdDelayTimer(param);
    } else if (event == 18) {
        GluAds.setAdInterpolationTimer(param);
    } else if (event == 19) {
        GluAds.setAdAnchor(param);
    }
    return 0;
}


    // *********
    // Embedded push

    /** Performs embedded push system function */
    public static byte[] pushEvent(int event, int param, byte[] ba) {
        // Integer results collect in iRet, while the string events return their byte arrays
        // directly and skip the null mapping below.
        int iRet = 0;
        if (event == GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_PENDING) {
            iRet = GluEmbeddedPush.isPushPending();
        } else if (event == GluEmbeddedPush.PUSH_EVENT_GET_EVENT_STRING) {
            return GluEmbeddedPush.getCurrentAlert();
        } else if (event == GluEmbeddedPush.PUSH_EVENT_GET_EXTRA_STRING) {
            return GluEmbeddedPush.getCurrentPayload();
        } else if (event == GluEmbeddedPush.PUSH_EVENT_CONSUME_CURRENT_EVENT) {
            GluEmbeddedPush.consumeEvent();
        } else if (event == GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_REFUSED) {
            // 1 means the user has turned push off.
            iRet = GluEmbeddedPush.isPushDisabled() ? 1 : 0; /* off */
        } else if (event == GluEmbeddedPush.PUSH_EVENT_USER_REQUESTED_PUSH) {
            GluEmbeddedPush.togglePushSetting(param);
        } else if (event == GluEmbeddedPush.PUSH_EVENT_DOES_BUILD_HAVE_PUSH) {
            iRet = GluEmbeddedPush.doesBuildHavePush() ? 1 : 0;
        } else if (event == GluEmbeddedPush.PUSH_EVENT_GET_USER_APID) {
            return GluEmbeddedPush.getUserAPID();
        } else if (event == GluEmbeddedPush.PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME) {
            iRet = GluEmbeddedPush.didNotificationLaunchGame() ? 1 : 0;
        }

        // Results pass back as a one-byte array, and a zero result becomes null, so null means "0
        // / false" to the caller. Events 3 and 7 also end here with null. Only the low 8 bits of
        // iRet survive the (byte) cast below, so 256 would come back as a single 0 byte rather than
        // null.
        if (iRet == 0) {
            return null;
        }

        return new byte[] { (byte)iRet };
    }

    /** Tapjoy interface */

    public static char[] tapjoyGetString(int param) {
        // Attribute ids 200 to 299 proceed silently. 9999 gets a fresh one-element array without
        // touching the shared buffer. Any other id is logged, but the lookup still runs.
        if (param >= 200 && param <= 299) {
            // NOP
        } else if (param == 9999) {
            return new char[1];
        } else {
            Debug.log("Warning: Invalid event " + param);
        }

        // The buffer is recreated only if it was set to null; its 2001 slots allow 2000 characters
        // plus one more.
        if (sm_tapjoyReturnCA == null) {
            sm_tapjoyReturnCA = new char[2001];
            GluUtil.zero(sm_tapjoyReturnCA);
        }

        // The 2000-character cap is passed so the copy below fits the 2001-slot shared buffer.
        char[] result = GluUtil.stringToTruncatedNativeCharArray(GluTapjoy.instance.getFeaturedAppStringAttribute(param), 2000);

        System.arraycopy(result, 0, sm_tapjoyReturnCA, 0, result.length);
        // The same array is returned on every call, so the native side must read or copy it before
        // the next tapjoyGetString.
        return sm_tapjoyReturnCA;
    }

    public static int tapjoyEvent(int type, int param1, byte[] ba, char[] ca) {
        // JNI code must always return an int, which sometimes will be ignored
        if (!GluTapjoy.instance.isInit() && type != GluTapjoy.TAPJOY_EVENT_TICK) {
            return 0;
        }

        if (type == GluTapjoy.TAPJOY_EVENT_DEBUG_GIVE_POINTS) {
            GluTapjoy.instance.debugGivePoints(param1);
            return 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_OPEN_INTERFACE) {
            GameLet.instance.handlerDisplayTapjoyInterface();
            return 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_CLOSE_INTERFACE) {
            GluTapjoy.instance.closeInterface();
            return 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS) {
            return GluTapjoy.instance.getTapjoyPoints();
        } else if (type == GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS) {
            return GluTapjoy.instance.consumeTapjoyPoints(param1) ? 1 : 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_TICK) {
            GluTapjoy.instance.tick(param1);
            return 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_CAN_DISPLAY_INTERFACE) {
            return GluTapjoy.instance.canDisplayInterface() ? 1 : 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_IS_INTERFACE_OPEN) {
            return GluTapjoy.instance.isInterfaceOpen() ? 1 : 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_GET_LAST_CONSUMED) {
            return GluTapjoy.instance.getLastConsumed();
        } else if (type == GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME) {
            GluTapjoy.instance.handleResume(param1 != 0);
            return 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY) {
            return GluTapjoy.instance.isInit() ? 1 : 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_GET_LAST_POINT_TOTAL) {
            return GluTapjoy.instance.getLastPointTotal();
        } else if (type == GluTapjoy.TAPJOY_EVENT_SHOW_FEATURED_APP) {
            GluTapjoy.instance.showFeaturedApp();
            return 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_IS_FEATURED_APP_READY) {
            return GluTapjoy.instance.isFeaturedAppReady() ? 1 : 0;
        } else if (type == GluTapjoy.TAPJOY_EVENT_ACTION_SUBSCRIPTION) {
            return GluTapjoy.instance.sendSubscribeComplete(new String(ca));
        } else if (type >= 100 && type <= 199) {
            return GluTapjoy.instance.getFeaturedAppIntAttribute(type);
        }
        return 0;
    }

    /** IAP interface callback entry point.  Direct hookups to the primary Android IAP methods
     * through the JNI.
     *
     * All calls are routed directly to the IAP object, if it exists.
     *
     * @param event Event code
     * @param param Quantity/index integer argument
     * @param inputBuffer Data buffer for input string
     * @return Response code
     */
    public static int iapEvent(int event, int param, byte[] inputBuffer) {
        // Events 6 and 17 are left out of this entry log; every other event is logged with its
        // name and whether a buffer came in.
        if (event != 6 && event != 17) {
            Debug.log("Entering callback GluJNI.iapEvent(" + IAP.eventToString(event) + ", " + param + ", " +
                ((inputBuffer == null) ? "null" : "not null") + ")");
        }

        String productId = null;
        if (inputBuffer != null) {
            // String.trim drops leading and trailing characters up to U+0020, which includes NUL
            // padding from a native buffer: "abc\0\0" becomes "abc".
            productId = new String(inputBuffer).trim();
        }

        // Event 1 is answered before the instance check, so support can be queried before IAP
        // exists.
        if (event == 1) {
            return IAP.isIAPSupported() ? 1 : 0;
        } else if (IAP.instance == null) {
            return 0;
        } else if (event == 2) {
            IAP.instance.buyProduct(productId);
        } else if (event == 3) {
            IAP.instance.restoreUnclaimedItems();
        } else if (event == 4) {
            IAP.instance.init();
        } else if (event == 5) {
            return IAP.getTransactionState();
        } else if (event == 6) {
            // Event 6 passes param to the tick method.
            IAP.instance.tick(param);
        } else if (event == 7) {
            return IAP.instance.getProductType(productId);
        } else if (event == 8) {
            return IAP.instance.isProductValid(productId) ? 1 : 0;
        } else if (event == 9) {
            return IAP.doesIAPHaveButton() ? 1 : 0;
        } else if (event == 10) {
            IAP.instance.setButtonCenterXY(param);
        } else if (event == 11) {
            IAP.instance.setButtonVisible(param);
        } else if (event == 12) {
            return IAP.instance.isIAPConnected() ? 1 : 0;
        } else if (event == 13) {
            IAP.instance.querySingleProduct(productId);
        } else if (event == 14) {
            return IAP.nativeIsItemSupported(productId) ? 1 : 0;
        } else if (event == 15) {
            return IAP.hasInventoryLoaded() ? 1 : 0;
        } else if (event == 16) {
            return IAP.isGoogleServiceConnected() ? 1 : 0;
        } else if (event == 17) {
            IAP.instance.forceAsynchronousPurchaseAward();
        } else if (event == 18) {
            return IAP.isSubscriptionSupported() ? 1 : 0;
        }
        return 0;
    }

    /**
     * IAP attribute-getter callback entry point.
     *
     * @param param (input) Attribute to get
     * @param inputBuffer (input) ID of item in store
     * @return Char array result
     */
    public static char[] iapGetter(int param, byte[] inputBuffer) {
        String ret = null;

        if (IAP.instance == null) {
            Debug.log("Warning: Called iapGetter() when IAP null");
            // Without an IAP instance, every attribute comes back as "@".
            ret = "@";
        } else if (param == 105) {
            ret = IAP.instance.getCurrencySymbol();
        } else {
            // Here the buffer is decoded as-is, with no trim, and mapped through getRealProductId
            // before the attribute lookup.
            ret = IAP.instance.getAttribute(param, IAP.instance.getRealProductId(new String(inputBuffer)));
        }

        return ret.toCharArray();
    }

    public static int gameCenterEvent(int message, int param1, int param2) {
        // The static flag makes the initialise handler run once per process; every message, the
        // initialise one included, is then passed on to handleEvent.
        if (message == GluOpenFeint.OF_EVENT_INITIALIZE && !GameLet.m_openFeintInitialized) {
            Debug.log("OpenFeint initializing...");
            GameLet.instance.handlerInitializeOpenFeint();
            GameLet.m_openFeintInitialized = true;
        }
        return GluOpenFeint.handleEvent(message, param1, param2);
    }

    /** Handles offline notification events from the native layer */
    public static int notificationEvent(int message, long delay, long expiration, char[] alertMessageCA, char[] alertPayloadCA) {
        if (message == OfflineNotificationManager.NOTIFICATION_EVENT_SET_DISABLED) {
            // Disable offline notifications
            OfflineNotificationManager.m_onmEnabled = 0;
            OfflineNotificationManager.saveONMEnabled();
            OfflineNotificationManager.unloadONMService();
            return 0;
        } else if (message == OfflineNotificationManager.NOTIFICATION_EVENT_SET_ENABLED) {
            OfflineNotificationManager.m_onmEnabled = 1;
            OfflineNotificationManager.saveONMEnabled();
            // Enabling saves the flag first and then loads the service with GameLet.instance.
            OfflineNotificationManager.loadONMService(GameLet.instance);
            return 0;
        }

        // Enable and disable work without a manager instance, but every other message needs one
        // and returns 0 without it.
        if (OfflineNotificationManager.instance == null) {
            Debug.log("Notification mgr null.");
            return 0;
        }
        return OfflineNotificationManager.instance.handleEvent(message, delay, expiration, alertMessageCA, alertPayloadCA);
    }


    /** Game specific callback dispatch for Android */
    public static int gameSpecificEvent(int message, int param1, byte[] buffer) {
        if (message == ANDROID_CHECK_NETWORK_AVAILABLE) {
            // Only the network check is handled; every other message returns 0.
            return GluUtil.isNetworkAvailable();
        }
        return 0;
    }

    /**
     * Analytics event callback handler.  All analytics forwarded to the native layer by the JNI is routed
     * directly to GluFlurry.
     *
     * String parameters come either as a byte array or as a char array.
     *
     * @param eventID ASCIZ event name/ID
     * @param param numeric parameter
     * @param parameters String of additional parameters
     * @return Result code (non-zero means success)
     */
    public static int analyticsEvent(byte[] eventID, long param, byte[] parameters, char[] parametersNativeCA) {
        String params;
        // The byte array wins when both forms are given, and the char array is used only when the
        // byte array is null; with neither, params stays null.
        if (parameters == null) {
            if (parametersNativeCA == null) {
                params = null;
            } else {
                params = new String(parametersNativeCA);
            }
        } else {
            params = new String(parameters);
        }

        int result;
        // A null event name is logged and reported as 0 without reaching the logger.
        if (eventID == null) {
            Debug.log("analyticsEvent() with null event! Ignoring...");
            result = 0;
        } else {
            result = GluFlurry.logEvent(new String(eventID), param, params);
        }
        return result;
    }

    public static char[] communityEvent(final int communityService, final int eventIdentifier, final byte[] eventString) {
        // All arguments are ignored, and the result is always a fresh one-element char array
        // holding '\0'.
        return new char[1];
    }

    public static int leaderboardEvent(int cmd, long score, float timePlayed) {
        // Always reports 1 without using any of its arguments.
        return 1;
    }

    public static int achievementEvent(int id, int percentageComplete, int arg1, int arg2) {
        // Always reports 1 without using any of its arguments.
        return 1;
    }
}
