package com.nordanix.android;

/** An in-game alert that does not block play; none is shown in this build. */
public class NonModalAlertView {
    public static NonModalAlertView instance = null;
}
