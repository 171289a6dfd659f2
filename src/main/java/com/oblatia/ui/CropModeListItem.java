/*
 * A crop-mode list row that implements Checkable, so a single-choice list can mark it. The checked
 * state is kept in a field and shown by selecting the overlay image.
 */
package com.oblatia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmetix.widgets.OverlayImageView;

import com.oblatia.wallpapers.fx.color.free.R;

public class CropModeListItem extends FrameLayout implements Checkable {
	public TextView title;
	public OverlayImageView overlayImage;
	private boolean checked;

	public CropModeListItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title);
		overlayImage = (OverlayImageView) findViewById(R.id.image);
		// The overlay takes no drawable state from the row, so its selected look follows
		// setChecked alone.
		overlayImage.setDuplicateParentStateEnabled(false);
	}

	@Override
	public void setChecked(boolean b) {
		checked = b;
		overlayImage.setSelected(b);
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
