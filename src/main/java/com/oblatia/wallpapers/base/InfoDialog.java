package com.oblatia.wallpapers.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.IntentUtils;
import com.oblatia.wallpapers.utils.DisplayUtils;
import unnamed.CropListResources;
import unnamed.HandleTextures;
import unnamed.ViewIds;
import unnamed.StringIds;

final class InfoDialog extends BaseDialog implements View.OnClickListener {

	public InfoDialog(DialogFactory factory, Context con) {
		super(con);
		owner = factory;
	}

	final DialogFactory owner;

	@Override
	protected final View createView(Context context) {
		// The inflated view is not attached to a parent, so its root layout parameters are not
		// applied.
		return LayoutInflater.from(context).inflate(CropListResources.infoDialog, null, false);
	}

	@Override
	protected final void onPrepare() {
		super.onPrepare();
		// The wallpaper id fills the title, message and details strings alike.
		final String name = owner.app.getWallpaperId();
		setIcon(HandleTextures.infoIcon);
		setTitle(owner.activity.getString(StringIds.infoTitle, name));

		((TextView) findView(ViewIds.messageText)).setText(owner.activity.getString(StringIds.infoMessage, name));
		((TextView) findView(ViewIds.detailsText)).setText(owner.activity.getString(StringIds.infoDetails, name));
		findView(ViewIds.applyButton).setOnClickListener(this);
		findView(ViewIds.closeButton).setOnClickListener(this);
		findView(ViewIds.moreAppsButton).setOnClickListener(this);
		findView(ViewIds.moreAppsLink).setOnClickListener(this);
	}

	@Override
	public final void show() {
		// Cleared before showing, so owner.stopped is false for as long as the dialog stays
		// visible.
		owner.stopped = false;
		super.show();
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// Set after the base stop runs, marking the dialog as no longer shown.
		owner.stopped = true;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.closeButton) {
			dismiss();
		} else if (id == ViewIds.applyButton) {
			DisplayUtils.showLiveWallpaperHint(owner.activity);
			dismiss();
		}
		// Checked separately from the buttons above, so both the more apps button and link open
		// the store search without dismissing.
		if (id == ViewIds.moreAppsButton || id == ViewIds.moreAppsLink) {
			IntentUtils.openMarketSearch(owner.activity, "Sample+Studio");
		}
	}


}
