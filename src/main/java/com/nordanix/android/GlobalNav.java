package com.nordanix.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The global navigation panel: full screen over the game, with a row of tabs (about, settings,
 * more games), the current tab's page and a close button. The native game fills and opens it
 * (GluJNICallback.gnsEvent); the close button and back close it (GameLet.closeGNSDialog). Native
 * calls come on the GL thread, so view changes run on the UI thread.
 */
public class GlobalNav extends FrameLayout {
    public static GlobalNav instance = null;

    /** Tabs: 0 about, 1 settings, 2 more games. */
    public static final int TAB_ABOUT = 0, TAB_SETTINGS = 1, TAB_COUNT = 3;
    private static final int[] TAB_LABELS = { R.string.IDS_GNS_ABOUT, R.string.IDS_GNS_SETTINGS, R.string.IDS_GNS_MORE_GAMES };
    private static final int BG_COLOR = 0xF0202030;

    public MainView m_mainView = null;
    private TextView m_aboutText = null;
    private TextView m_appID = null;

    public GlobalNav() {
        super(GameLet.instance);
        instance = this;
    }

    public void init() {
        new GNSWidgetCollection();

        setBackgroundColor(BG_COLOR);
        // Takes focus (for back) and every touch while open, so none reaches the game beneath.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        m_aboutText = new TextView(getContext());
        m_appID = new TextView(getContext());
        LinearLayout about = new LinearLayout(getContext());
        about.setOrientation(LinearLayout.VERTICAL);
        about.addView(m_aboutText);
        about.addView(m_appID);

        Button moreGames = new Button(getContext());
        moreGames.setText(R.string.IDS_GNS_MORE_GAMES);
        moreGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameLet.instance.moreGamesLaunch();
            }
        });

        m_mainView = new MainView(new View[] { scrolling(about), scrolling(GNSWidgetCollection.instance.m_layout), moreGames });

        Button close = new Button(getContext());
        close.setText(R.string.IDS_GNS_CLOSE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameLet.instance.closeGNSDialog();
            }
        });

        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(m_mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        panel.addView(close);
        addView(panel);
    }

    private View scrolling(View content) {
        ScrollView s = new ScrollView(getContext());
        s.addView(content);
        return s;
    }

    /** Back closes the panel (on release); no back reaches the game while it is open. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                GameLet.instance.closeGNSDialog();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Shows the tab of each index whose entry is true, hides the others. */
    public void setValidTabs(final boolean[] tabs) {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < TAB_COUNT; i++) {
                    m_mainView.m_tabs[i].setVisibility(i < tabs.length && tabs[i] ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void setTab(final int tab) {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_mainView.showTab(tab);
            }
        });
    }

    public void setAboutText(final String text) {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_aboutText.setText(text);
            }
        });
    }

    public void setAppID(final String id) {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_appID.setText(getContext().getString(R.string.IDS_GNS_APP_ID, id));
            }
        });
    }

    /** The tab row over the pages; one page shows at a time. */
    public class MainView extends LinearLayout {
        public Button[] m_tabs = new Button[TAB_COUNT];
        private View[] m_pages;
        private int m_currentTab = TAB_ABOUT;

        public MainView(View[] pages) {
            super(GlobalNav.this.getContext());
            setOrientation(VERTICAL);
            m_pages = pages;

            LinearLayout tabRow = new LinearLayout(getContext());
            FrameLayout pageArea = new FrameLayout(getContext());
            for (int i = 0; i < TAB_COUNT; i++) {
                final int tab = i;
                m_tabs[i] = new Button(getContext());
                m_tabs[i].setText(TAB_LABELS[i]);
                m_tabs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTab(tab);
                    }
                });
                tabRow.addView(m_tabs[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                pageArea.addView(m_pages[i]);
            }
            addView(tabRow);
            addView(pageArea, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            showTab(TAB_ABOUT);
        }

        /** Tabs this panel does not have are ignored. */
        public void showTab(int tab) {
            if (tab < 0 || tab >= TAB_COUNT) return;

            Debug.log("GlobalNav tab: " + tab);
            m_currentTab = tab;
            for (int i = 0; i < TAB_COUNT; i++) {
                m_tabs[i].setSelected(i == tab);
                m_pages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
            }
        }

        public boolean isSettings() {
            return m_currentTab == TAB_SETTINGS;
        }
    }
}
