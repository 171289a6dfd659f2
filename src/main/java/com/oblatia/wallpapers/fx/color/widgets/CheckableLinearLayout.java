/*
 * Linear layout that acts as a Checkable item. It forwards the checked state to a child with the
 * platform checkbox id when there is one, and otherwise tints its own background.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private Checkable checkBox;
    private boolean checked;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup runs after inflation because the children do not exist yet in the
        // constructor; the field stays null when no child has that id.
        checkBox = (Checkable) findViewById(android.R.id.checkbox);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkBox == null) {
            setBackgroundColor(checked ? 0x400099CC : 0);
        } else {
            checkBox.setChecked(checked);
        }
        // The state is stored in both branches, so isChecked and toggle work without a checkbox
        // child.
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
