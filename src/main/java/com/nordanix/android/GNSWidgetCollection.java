package com.nordanix.android;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

/**
 * The widgets the native game adds to the settings tab of the global navigation, one row each in
 * m_layout. A widget's id is its index. Native calls come on the GL thread: the id is given at
 * once and the views are made and changed on the UI thread, in call order.
 */
public class GNSWidgetCollection {
    public static GNSWidgetCollection instance = null;

    public static final int WIDGET_SELECTOR = 0, WIDGET_SLIDER = 1, WIDGET_BUTTON = 2, WIDGET_SWITCH = 3;

    public LinearLayout m_layout = null;
    /** The control of each widget by id: Spinner, SeekBar, Button or CheckBox. */
    public Vector<View> m_widgets = new Vector<View>();
    private int m_lastSelector = -1;

    public GNSWidgetCollection() {
        instance = this;
        m_layout = new LinearLayout(GameLet.instance);
        m_layout.setOrientation(LinearLayout.VERTICAL);
    }

    /** Reserves the id, then makes the control and adds its row, with the label when given. */
    private int addWidget(final String label, final int type, final int value) {
        final int id = m_widgets.size();
        m_widgets.add(null);

        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View control;
                if (type == WIDGET_SELECTOR) {
                    Spinner s = new Spinner(GameLet.instance);
                    s.setAdapter(new ArrayAdapter<String>(GameLet.instance, android.R.layout.simple_spinner_item));
                    control = s;
                } else if (type == WIDGET_SLIDER) {
                    SeekBar s = new SeekBar(GameLet.instance);
                    s.setProgress(value);
                    control = s;
                } else if (type == WIDGET_BUTTON) {
                    Button b = new Button(GameLet.instance);
                    b.setText(label);
                    control = b;
                } else {
                    CheckBox c = new CheckBox(GameLet.instance);
                    c.setText(label);
                    c.setChecked(value == 1);
                    control = c;
                }
                m_widgets.set(id, control);

                LinearLayout row = new LinearLayout(GameLet.instance);
                if (type == WIDGET_SELECTOR || type == WIDGET_SLIDER) {
                    TextView t = new TextView(GameLet.instance);
                    t.setText(label);
                    row.addView(t);
                }
                row.addView(control, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                m_layout.addView(row);
            }
        });
        return id;
    }

    public int createSelectorWidget(String label) {
        m_lastSelector = addWidget(label, WIDGET_SELECTOR, 0);
        return m_lastSelector;
    }

    public int createSliderWidget(String label, int value) {
        return addWidget(label, WIDGET_SLIDER, value);
    }

    public int createButtonWidget(String label) {
        return addWidget(label, WIDGET_BUTTON, 0);
    }

    public int createSwitchWidget(String label, boolean on) {
        return addWidget(label, WIDGET_SWITCH, on ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    public void addSelectorOption(final int id, final String option) {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ArrayAdapter<String>) ((Spinner) m_widgets.get(id)).getAdapter()).add(option);
            }
        });
    }

    /** Selects the option of the selector made last. */
    public void setSelectorDefaultOption(final int index) {
        final int id = m_lastSelector;
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Spinner) m_widgets.get(id)).setSelection(index);
            }
        });
    }

    /** Adds a line of text to the button's label. */
    public void doButtonAddText(final int id, final String text) {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Button) m_widgets.get(id)).append("\n" + text);
            }
        });
    }
}
