/*
 * Manages two AlertDialogs for one Context: a list of icon-and-label choices with an optional
 * positive button, and a loading dialog built from the circular progress layout. Each show call
 * keeps its dialog in a field, so dismissAll and dismissLoading cancel the most recent one.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.AdapterView;

import app.launcher.AppListPanel;
import app.launcher.IconLabelItem;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

public class DialogHelper {

	Context context;
	AlertDialog choicesDialog, loadingDialog;	
	
	LayoutInflater inflater;

	/**
	 * The index passed to ChoiceCallback: showChoices sets it to defaultSelected, and the
	 * listeners read it only when triggered, so any later change to this field alters what they
	 * report.
	 */
	int selectedIndex;
	
	public DialogHelper(Context ctx) {
		this.context = ctx;

		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * cancel() rather than dismiss() also fires the cancel listeners, so an open choices dialog
	 * reports onNegative and the loading dialog's listener runs.
	 */
	public void dismissAll() {
		if(choicesDialog != null && choicesDialog.isShowing())
			choicesDialog.cancel();
		dismissLoading();		
	}
	
	public void dismissLoading() {
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
	}
	
	public static interface ChoiceCallback {
		void onNegative(int selectedIndex);
		void onPositive(int selectedIndex);
	}
	
	public void showChoices(int defaultSelected, int titleResId, ArrayList<? extends IconLabelItem> items, 
			boolean showPositive, AdapterView.OnItemClickListener itemListener, 
			final ChoiceCallback callback) {
		
		selectedIndex = defaultSelected;
		
		AppListPanel panel = new AppListPanel(context, null, items, showPositive, itemListener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId).setNegativeButton(R.string.label_negative, 
				callback==null? null : 
					new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					callback.onNegative(selectedIndex);
				}
			});
		if (showPositive) {
			builder.setPositiveButton(R.string.label_positive, 
					callback==null? null : 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					callback.onPositive(selectedIndex);
				}
			});
		}
		// A back press or other cancel is reported as a negative choice; with a null callback, the
		// buttons only close the dialog and cancelling reports nothing.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(callback != null)
						callback.onNegative(selectedIndex);
				}
			})
			.setView(panel.getContainer());
		
		
		// Replaces any earlier reference, so dismissAll can reach only the latest choices dialog.
		choicesDialog = builder.show();
	}
	
	public void showLoading(DialogInterface.OnCancelListener cancelListener ) {

		AlertDialog.Builder builderLoad = new AlertDialog.Builder(context);
		builderLoad.setTitle(R.string.title_dialog_loading).setView(inflater.inflate(R.layout.dialog_circular_progress, null));
		
		loadingDialog = builderLoad.show();
		// The cancel listener is attached to the dialog after it is shown, and a null listener
		// leaves cancelling without a callback.
		loadingDialog.setOnCancelListener(cancelListener);
	}
}
