/*
 * Builds an alert dialog whose buttons report clicks without closing it. The constructor lays out
 * an icon and message row and a hidden description field inside a scroll view. It exposes those
 * views through public fields for the caller to fill and toggle. In onCreate, after AlertDialog
 * has made its buttons, each button gets its own click handler, which calls the stored button
 * listener with that button's id.
 */
package tiny.lib.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The report dialog, built in code: an icon (hidden while the report is viewed) beside the
 * message, and a description panel (initially gone). Its buttons call the button listener and
 * leave the dialog open; the activity finishes it.
 */
final class CrashDialog extends AlertDialog {

	public TextView messageView;
	public View hideOnReportView;
	public View descriptionPanel;
	public EditText descriptionEdit;
	private DialogInterface.OnClickListener buttonListener;

	/**
	 * context gives resources and the localized hint; owner becomes the owner activity.
	 */
	CrashDialog(CrashReportActivity context, Activity owner) {
		super(context);
		setOwnerActivity(owner);
		// 12dp in pixels, used for the outer padding and the gaps.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(android.R.drawable.ic_dialog_alert);
		icon.setPadding(0, 0, pad, 0);
		hideOnReportView = icon;
		row.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		messageView = new TextView(context);
		// Zero width with weight 1 gives the message whatever row width the icon leaves.
		row.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(row);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(0, pad, 0, 0);
		descriptionEdit = new EditText(context);
		descriptionEdit.setHint(context.localize("lib_log_crashdialog_description_hint"));
		descriptionEdit.setMinLines(3);
		panel.addView(descriptionEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Gone takes no space until the caller shows the panel.
		panel.setVisibility(View.GONE);
		descriptionPanel = panel;
		root.addView(panel);

		ScrollView scroll = new ScrollView(context);
		// The scroll view keeps a long message and the description reachable on small screens.
		scroll.addView(root);
		setView(scroll);
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

	public void setButtonListener(DialogInterface.OnClickListener listener) {
		buttonListener = listener;
	}

	public void addButton(int which, String text) {
		// Registers the button with AlertDialog so getButton finds it in onCreate.
		setButton(which, text, buttonListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which creates the button views. A button never added is null
		// and skipped. Replacing the click handler skips AlertDialog's default of closing the
		// dialog. buttonListener is read at click time, so a later setButtonListener still takes
		// effect.
		int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
		for (final int which : buttons) {
			Button b = getButton(which);
			if (b != null) {
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (buttonListener != null) {
							buttonListener.onClick(CrashDialog.this, which);
						}
					}
				});
			}
		}
	}

}
