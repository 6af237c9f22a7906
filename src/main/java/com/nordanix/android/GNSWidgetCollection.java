package com.nordanix.android;

/** The widgets the native game adds to the settings tab of the global navigation. */
public class GNSWidgetCollection {
    public static GNSWidgetCollection instance = null;

    public GNSWidgetCollection() {
        instance = this;
    }

    public int createSelectorWidget(String label) {
        return 0;
    }

    public int createSliderWidget(String label, int value) {
        return 0;
    }

    public int createButtonWidget(String label) {
        return 0;
    }

    public int createSwitchWidget(String label, boolean on) {
        return 0;
    }

    public void addSelectorOption(int id, String option) {
    }

    public void setSelectorDefaultOption(int index) {
    }

    public void doButtonAddText(int id, String text) {
    }
}
