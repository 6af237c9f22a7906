package com.nordanix.android;

import android.widget.FrameLayout;

/** The global navigation panel: tabs over the game, opened and closed by the native game. */
public class GlobalNav extends FrameLayout {
    public static GlobalNav instance = null;

    public MainView m_mainView = null;

    public GlobalNav() {
        super(GameLet.instance);
        instance = this;
    }

    public void init() {
        m_mainView = new MainView();
        new GNSWidgetCollection();
    }

    public void setValidTabs(boolean[] tabs) {
    }

    public void setTab(int tab) {
    }

    public void setAboutText(String text) {
    }

    public void setAppID(String id) {
    }

    /** The tab area of the panel. */
    public class MainView {
        public boolean isSettings() {
            return false;
        }
    }
}
