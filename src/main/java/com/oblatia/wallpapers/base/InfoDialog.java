/*
 * Info dialog built from the info_dialog layout, with a title and two texts formatted with the
 * wallpaper id from the factory's render settings. It sets the factory's stopped flag to false on
 * show and to true on stop, and it handles its four clickable views in onClick.
 */
package com.oblatia.wallpapers.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.IntentUtils;
import com.oblatia.wallpapers.utils.DisplayUtils;
import com.oblatia.wallpapers.fx.color.free.R;

final class InfoDialog extends BaseDialog implements View.OnClickListener {

	public InfoDialog(DialogFactory factory, Context con) {
		super(con);
		owner = factory;
	}

	final DialogFactory owner;

	@Override
	protected final View createView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.info_dialog, null, false);
	}

	@Override
	protected final void onPrepare() {
		super.onPrepare();
		final String name = owner.app.getWallpaperId();
		setIcon(R.drawable.ic_info);
		setTitle(owner.activity.getString(R.string.info_title, name));

		((TextView) findView(R.id.message_text)).setText(owner.activity.getString(R.string.info_message, name));
		((TextView) findView(R.id.details_text)).setText(owner.activity.getString(R.string.info_details, name));
		findView(R.id.apply_button).setOnClickListener(this);
		findView(R.id.close_button).setOnClickListener(this);
		findView(R.id.more_apps_button).setOnClickListener(this);
		findView(R.id.more_apps_link).setOnClickListener(this);
	}

	@Override
	public final void show() {
		// stopped is cleared before showing, so it stays false for as long as the dialog is
		// visible.
		owner.stopped = false;
		super.show();
	}

	@Override
	protected final void onStop() {
		super.onStop();
		owner.stopped = true;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_button) {
			dismiss();
		} else if (id == R.id.apply_button) {
			// The live wallpaper hint is shown from the activity before the dialog closes.
			DisplayUtils.showLiveWallpaperHint(owner.activity);
			dismiss();
		}
		// This check stands apart from the chain above, and the more-apps ids match neither close
		// nor apply, so these clicks only open a market search and leave the dialog open.
		if (id == R.id.more_apps_button || id == R.id.more_apps_link) {
			IntentUtils.openMarketSearch(owner.activity, "Sample+Studio");
		}
	}


}
