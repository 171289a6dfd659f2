package tiny.lib.misc.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import tiny.lib.misc.utils.ResourceIds;
import unnamed.Logger;

/**
 * AlertDialog that handles its own cancel, click, dismiss and show events and picks
 * its theme by platform version.
 */
public class BaseDialog extends AlertDialog implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    public static int alertThemeId;
    public static int themeId;
    public static int titleBarThemeId;

    static {
        alertThemeId = ResourceIds.getResourceId("com.android.internal.R.style.Theme_Dialog_Alert");
        // The device-default themes from API 14, the holo ones from API 11; older platforms fall
        // back to the looked-up internal alert style.
        if (Build.VERSION.SDK_INT >= 14) {
            themeId = THEME_DEVICE_DEFAULT_DARK;
            titleBarThemeId = THEME_DEVICE_DEFAULT_LIGHT;
        } else if (Build.VERSION.SDK_INT >= 11) {
            themeId = THEME_HOLO_DARK;
            titleBarThemeId = THEME_HOLO_LIGHT;
        } else {
            themeId = 0;
            titleBarThemeId = 0;
            try {
                themeId = titleBarThemeId = alertThemeId;
            } catch (Exception e) {
                Logger.error("Can't resolve android internal ids", e);
            }
        }
    }

    private View customView;
    private boolean shown;

    public BaseDialog(Context context) {
        // The delegated constructor already calls init, so listeners are set twice with the same
        // values.
        this(context, (byte)0);
        init();
    }

    /**
     * @param context default context
     * @param ignore only distinguishes this constructor
     */
    public BaseDialog(Context context, byte ignore) {
        super(context, themeId);
        init();
    }

    /**
     * Assigns <code>this</code> to handle onCancel, onDismiss, and onShow events.
     */
    private void init() {
        setOnCancelListener(this);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The default implementation of this method does not do anything.
     */
    protected void onPrepare() {
    }

    /**
     * The default implementation of this method return <code>null</code>.
     *
     * @param context A context to help to inflate the view
     * @return the custom view of the dialog, or <code>null</code> for none
     */
    protected View createView(Context context) {
        return null;
    }

    /**
     * Shows the dialog. On the first show, the view from {@link #createView(Context)}
     * is set with {@link #setView(android.view.View)} and {@link #onPrepare()} is called.
     */
    @Override
    public void show() {
        // View creation and onPrepare happen only on the first show; later shows reuse the view.
        if (!shown) {
            shown = true;

            View view = createView(getContext());
            if (view != null) {
                setView(view);
            }
            onPrepare();
        }
        super.show();
    }

    @Override
    public void setView(View view) {
        // Remembered so findView can search it.
        customView = view;
        super.setView(view);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        customView = view;
        super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    protected final View findView(int id) {
        // Returns null when no custom view was set.
        return customView != null ? customView.findViewById(id) : null;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void setButtonText(int position, CharSequence text) {
        setButton(position, text, this);
    }

    /**
     * Id 0 passes null text to setButton.
     */
    public final void setButtonRes(int position, int id) {
        setButton(position, id == 0 ? null : getContext().getString(id), this);
    }

}
