/*
 * Chooses a WidgetModel by name from a dialog and shows the current model's title and grid size as
 * the summary. loadModels fills and sorts the candidate list for a cell size. Both hasOtherModels
 * and the dialog's adapter read that list, so it must run before either. A tap on a model asks the
 * change listener, stores the name through setModel and closes the dialog; the positive button is
 * removed.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetModel;
import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.preference.PreferenceManagerHelper;

import unnamed.ModelComparator;

public class WidgetModelPreviewPreference extends DialogPreference implements AdapterView.OnItemClickListener {

	private String modelName;

	/**
	 * Set only by loadModels, and null until then.
	 */
	private List models;

	private WidgetChoiceAdapter modelAdapter;

	public WidgetModelPreviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.widget_layout_picker_dialog);
	}
	

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String def = (String) defaultValue;
		if (restoreValue) {
			modelName = getPersistedString(def);
		} else {
			modelName = def;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	public final WidgetModel getModel() {
		return WidgetModel.fromName(modelName);
	}

	public final void setModel(WidgetModel model) {
		modelName = model.name;
		if (shouldPersist()) {
			persistString(modelName);
		}
		notifyChanged();
	}

	public final String getModelName() {
		return modelName;
	}

	public final boolean hasOtherModels() {
		WidgetModel currentModel = WidgetModel.fromName(modelName);
		// Models are compared by identity with the one fromName returns; a list holding only the
		// current model, or an empty one, gives false.
		for (WidgetModel model : (List<WidgetModel>) models) {
			if (model != currentModel) {
				return true;
			}
		}
		return false;
	}

	public final void loadModels(int widthCells, int heightCells) {
		models = WidgetModel.findModels(widthCells, heightCells);
		Collections.sort(models, new ModelComparator());
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setPositiveButton(null, null);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// A new adapter is built each time the dialog opens, given the current model.
		WidgetChoiceAdapter adapter = this.modelAdapter = new WidgetChoiceAdapter(models, WidgetModel.fromName(modelName));
		ListView lv = (ListView) view.findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	protected void showDialog(Bundle state) {
    	// Here the showing flag is set before super.showDialog runs, so it is already true while
    	// the dialog is built.
    	PreferenceManagerHelper.of(getPreferenceManager()).setDialogShowing(this, true);
		super.showDialog(state);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
    	PreferenceManagerHelper.of(getPreferenceManager()).setDialogShowing(this, false);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		WidgetModel model = WidgetModel.fromName(modelName);
		// With a title of "Clock" and a 4 by 2 grid, the summary reads "Clock 4x2".
		summary.setText( String.format(
				"%s %sx%s",
				getContext().getString(model.titleResId),
				model.gridWidth,
				model.gridHeight));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		WidgetModel model = modelAdapter.getModel(position);
		if (callChangeListener(model.name)) {
			setModel(model);
		}

		// The dialog closes whether or not the listener accepted the model; the null and isShowing
		// checks cover a call with no visible dialog.
		Dialog dlg = getDialog();
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
}
