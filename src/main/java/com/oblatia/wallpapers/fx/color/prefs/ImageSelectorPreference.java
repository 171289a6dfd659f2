package com.oblatia.wallpapers.fx.color.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;
import com.oblatia.wallpapers.fx.color.widgets.PreviewImageFrame;
import com.pelmetix.lib.preference.PreferenceManagerHelper;
import com.pelmetix.lib.preference.ValueRestorer;
import com.pelmetix.lib.utils.AttributeReader;

import java.io.File;

import tiny.lib.misc.utils.StringUtils;

import unnamed.ActivityIntents;
import unnamed.TempFiles;

public class ImageSelectorPreference extends Preference implements
        PreferenceManager.OnActivityResultListener, ValueRestorer {

    /**
     * The view from onCreateView, reused as long as it has no parent.
     */
    private View cachedView;
    private String value;
    private int maxWidth;
    private String fileName;
    /**
     * -1 means no code yet. A code is taken on the first attach and kept on later attaches, so
     * results keep matching.
     */
    private int requestCode = -1;
    private PreferenceManagerHelper activityResultHelper;

    public ImageSelectorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_image_selector_widget);
        final AttributeReader styledAttrs = AttributeReader.from(context, attrs);
        fileName = styledAttrs.getString("filename");
        // 0 when the attribute is absent, and then onClick sends no maxWidth extra.
        maxWidth = styledAttrs.getInt("maxWidth", 0);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray pA, int pIndex) {
        return pA.getString(pIndex);
    }

    @Override
    protected void onSetInitialValue(boolean pRestore, Object pDefaultValue) {
        value = pRestore ? getPersistedString((String) pDefaultValue) : (String) pDefaultValue;
    }

    @Override
    protected View onCreateView(ViewGroup pParent) {
        // Only a detached view is reused. A view with a parent can't be added to a second one, so
        // a new view is inflated instead.
        if (cachedView != null && cachedView.getParent() == null) {
            return cachedView;
        }
        cachedView = super.onCreateView(pParent);
        return cachedView;
    }

    @Override
    protected void onBindView(View pView) {
        super.onBindView(pView);

        PreviewImageFrame previewFrame = (PreviewImageFrame) pView
                .findViewById(R.id.preview_frame);
        // A null value leaves the preview frame untouched.
        if (value != null) {
            if (value.startsWith("slideshow://")) {
                previewFrame.setImageResource(R.drawable.ic_menu_slideshow);
            } else {
                previewFrame.setUri(value);
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        Intent intent = ActivityIntents.create(ImageSelectorActivity.class);
        if (value != null) {
            intent.setData(Uri.parse(value));
        }
        if (maxWidth > 0) {
            intent.putExtra("maxWidth", maxWidth);
        }
        if (fileName != null) {
            intent.putExtra("filename", fileName);
        }
        // This needs onAttachedToHierarchy to have run first, since activityResultHelper stays
        // null until then.
        activityResultHelper.getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        activityResultHelper = new PreferenceManagerHelper(preferenceManager);
        if (requestCode == -1) {
            requestCode = activityResultHelper.getNextRequestCode();
        }
        activityResultHelper.registerResultListener(this);
    }

    @Override
    public boolean onActivityResult(int requestCode, int result, Intent data) {
        if (requestCode == this.requestCode) {
            if (result == Activity.RESULT_OK && data != null) {
                String uri;
                // A non-null action string is taken as the chosen URI. If the data then names the
                // shared temp file, that file is deleted.
                if (data.getAction() != null) {
                    uri = data.getAction();
                    // drop the temporary cache file if it was handed back as data
                    String dataUri = data.getDataString();
                    File temp = TempFiles.getTempFile();
                    if (dataUri != null && temp.equals(new File(dataUri))) {
                        temp.delete();
                    }
                } else {
                    uri = data.getDataString();
                }
                // A listener veto still returns true, because the result belonged to this
                // preference, but the value stays as it was.
                if (!callChangeListener(uri)) {
                    return true;
                }

                value = uri;
                if (shouldPersist()) {
                    persistString(value);
                }
                notifyChanged();
            }
            // Cancelled results and results with no data are consumed too, without changing the
            // value.
            return true;
        }
        return false;
    }

    @Override
    public final void restoreValue(SharedPreferences p) {
        if (shouldPersist()) {
            // Falls back to the current value when the key is absent, so a missing key changes
            // nothing.
            String v = p.getString(getKey(), value);
            // A null stored value never clears the current one, and an equal value skips the
            // redraw.
            if (v != null && !StringUtils.equalsNullSafe(v, value)) {
                this.value = v;
                notifyChanged();
            }
        }
    }

    public final boolean isSlideshow() {
        return value != null && value.startsWith("slideshow://");
    }

}
