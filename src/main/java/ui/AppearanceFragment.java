/*
 * Builds the appearance settings screen as a column of rows and turns each row tap into a slider,
 * color or option dialog that edits the shared settings object. Slider moves write settings fields
 * at once and ask the Cover singleton, when one exists, to redraw. The positive callback then
 * persists the value with settings.save(), and the negative callback writes the dialog's returned
 * value back without saving. Color and shadow choices save at once. Rows are built in
 * onViewCreated, after the base class has set settings, rowContainer and inflater, and only then
 * can taps reach onClick; devices that are not authorized are sent to the premium page for the
 * locked rows.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.MainActivity;
import com.zenvinex.gestures.Settings2;
import com.zenvinex.gestures.SystemToggles;

import navigation.gestures.swipe.buttons.control.R;
import widget.range.seekbar.listener.OnValueChangedListener;

public class AppearanceFragment extends BaseSettingFragment implements View.OnClickListener{

	/**
	 * onClick identifies a tap by comparing the clicked view with each row's root view, so every
	 * row needs its own field and listener.
	 */
	StripRow buttonSizeRow;
	StripRow indicatorSizeRow;
	StripRow buttonMarginRow;
	StripRow indicatorMarginRow;
	StripRow indicatorAlphaRow;
	StripRow iconColorRow;
	StripRow iconAlphaRow;

	StripRow buttonBackground1Row;
	StripRow buttonBackground2Row;
	StripRow buttonBackground3Row;
	StripRow buttonBackground4Row;
	
	StripRow borderColorRow;
	StripRow borderSizeRow;
	StripRow shadowRow;
	StripRow resetRow;

	/**
	 * Set from getActivity() in onViewCreated; the slider dialog's cast requires the host to be a
	 * FragmentActivity.
	 */
	Context context;
	/**
	 * Created once per view and reused by every slider row, so each show call supplies its own
	 * listeners.
	 */
	RangeSeekbarDialog sliderDialog;
	OptionsDialog shadowPicker;
	ColorPickerDialog colorPicker;
	
	
	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();	
	
		sliderDialog = new RangeSeekbarDialog((FragmentActivity)context);
		shadowPicker = new OptionsDialog(context);
		colorPicker = new ColorPickerDialog();
		
		// Size rows show the current size as a percentage of the default: a button size of 60 with
		// a default of 48 shows 125. Math.round on a float returns an int, so the text has no
		// decimals.
		buttonSizeRow = new StripRow( context, rowContainer, null, getLabel(R.string.row_button_size),
				Integer.toString(Math.round((settings.buttonSize / settings.defaultButtonSize)*100)), "%", 
				false, false);
		
		indicatorSizeRow = new StripRow( context, rowContainer, null, getLabel(R.string.row_indicator_size),
				Integer.toString(Math.round((settings.indicatorSize / settings.defaultIndicatorSize)*100)), "%", 
				false, false);

		// Margins are shown by casting to int, which drops the fraction: 7.9 shows 7.
		buttonMarginRow = new StripRow( context, rowContainer, null, getLabel(R.string.row_button_margin),
				String.valueOf((int)settings.buttonMargin),
				null, false, false);

		indicatorMarginRow = new StripRow( context, rowContainer, null, getLabel(R.string.row_indicator_margin),
				String.valueOf((int)settings.indicatorMargin),
				null, false, false);

		
		// Transparency and border size are stored as fractions from 0 to 1 and shown as whole
		// percentages. For example, 0.456 shows 46, rounded to the nearest whole number.
		indicatorAlphaRow = new StripRow(context, rowContainer, null, getLabel(R.string.row_indicator_transparent),
				Integer.toString(Math.round(settings.indicatorTransparent*100))
				, "%", false, false);
		
		// Color rows use the StripRow constructor that takes a string resource and the color int.
		iconColorRow = new StripRow(context, rowContainer, R.string.row_icon_color, 
				settings.iconColor);
		
		iconAlphaRow = new StripRow(context, rowContainer, null, getLabel(R.string.row_icon_transparent),
				Integer.toString(Math.round(settings.iconTransparent*100))
				, "%", false, false);
				
		buttonBackground1Row = new StripRow(context, rowContainer, R.string.row_button_background_1,
				settings.buttonBlue);
		
		buttonBackground2Row = new StripRow(context, rowContainer, R.string.row_button_background_2,
				settings.buttonGreen);
		
		buttonBackground3Row = new StripRow(context, rowContainer, R.string.row_button_background_3,
				settings.buttonRed);
		
		buttonBackground4Row = new StripRow(context, rowContainer, R.string.row_button_background_4,
				settings.buttonOrange);
		
		borderColorRow = new StripRow(context, rowContainer, R.string.row_border_color,
				settings.buttonBorderColor);
		
		borderSizeRow = new StripRow(context, rowContainer, null, getLabel(R.string.row_border_size),
				Integer.toString(Math.round(settings.buttonBorderSize*100)),
				"%", false, false);
		
		// buttonShadow indexes SHADOW_LABELS directly, so a stored index outside the array throws
		// here.
		shadowRow = new StripRow( context, rowContainer, null, getLabel(R.string.row_shadow),
				String.valueOf(Settings2.SHADOW_LABELS[settings.buttonShadow]), null, false, false);
		
		resetRow = new StripRow( context, rowContainer, null, getLabel(R.string.row_reset_default),
				null, null, false, false);
		
		// Rows are added in display order, which differs from the field order: indicator
		// transparency sits third, before the margins.
		rowContainer.addView(buttonSizeRow.getRootView());
		rowContainer.addView(indicatorSizeRow.getRootView());
		rowContainer.addView(indicatorAlphaRow.getRootView());
		rowContainer.addView(buttonMarginRow.getRootView());
		rowContainer.addView(indicatorMarginRow.getRootView());
		
		// inflater is the field the base class sets in onCreateView.
		addDivider(rowContainer, inflater);
		rowContainer.addView(iconColorRow.getRootView());
		rowContainer.addView(iconAlphaRow.getRootView());
		
		addDivider(rowContainer, inflater);
		rowContainer.addView(buttonBackground1Row.getRootView());
		rowContainer.addView(buttonBackground2Row.getRootView());
		rowContainer.addView(buttonBackground3Row.getRootView());
		rowContainer.addView(buttonBackground4Row.getRootView());
		
		addDivider(rowContainer, inflater);
		rowContainer.addView(borderColorRow.getRootView());
		rowContainer.addView(borderSizeRow.getRootView());
		
		addDivider(rowContainer, inflater);
		rowContainer.addView(shadowRow.getRootView());

		addDivider(rowContainer, inflater);
		rowContainer.addView(resetRow.getRootView());

		// Every row shares this fragment as its listener; onClick matches only when the view it
		// receives is one of the rows' root views.
		buttonSizeRow.setOnClickListener(this);
		indicatorSizeRow.setOnClickListener(this);
		indicatorAlphaRow.setOnClickListener(this);
		buttonMarginRow.setOnClickListener(this);
		indicatorMarginRow.setOnClickListener(this);
		iconColorRow.setOnClickListener(this);
		iconAlphaRow.setOnClickListener(this);
		
		buttonBackground1Row.setOnClickListener(this);
		buttonBackground2Row.setOnClickListener(this);
		buttonBackground3Row.setOnClickListener(this);
		buttonBackground4Row.setOnClickListener(this);
		
		borderColorRow.setOnClickListener(this);
		borderSizeRow.setOnClickListener(this);
		shadowRow.setOnClickListener(this);
		resetRow.setOnClickListener(this);
	}

	/**
	 * Closes the slider and shadow dialogs when the fragment stops, so they do not stay open over
	 * another screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		sliderDialog.dismiss();
		shadowPicker.dismiss();
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}
	
	/**
	 * Re-reads every row from settings after a reset to defaults. The formulas must match those
	 * used in onViewCreated, or a row will change its number after a reset.
	 */
	private void refreshRows() {
		this.buttonSizeRow.setNumber(Math.round(settings.buttonSize/settings.defaultButtonSize*100));
		this.indicatorSizeRow.setNumber(Math.round(settings.indicatorSize/settings.defaultIndicatorSize*100));
		this.indicatorAlphaRow.setNumber(Math.round(settings.indicatorTransparent*100));
		this.buttonMarginRow.setNumber((int) settings.buttonMargin);
		this.indicatorMarginRow.setNumber((int) settings.indicatorMargin);
		
		this.iconColorRow.applyColor(settings.iconColor);
		this.iconAlphaRow.setNumber(Math.round(settings.iconTransparent*100));

		
		this.buttonBackground1Row.applyColor(settings.buttonBlue);
		this.buttonBackground2Row.applyColor(settings.buttonGreen);
		this.buttonBackground3Row.applyColor(settings.buttonRed);
		this.buttonBackground4Row.applyColor(settings.buttonOrange);
		
		this.borderColorRow.applyColor(settings.buttonBorderColor);
		this.borderSizeRow.setNumber(Math.round(settings.buttonBorderSize*100));
		
		// Uses the same direct index as onViewCreated, so setDefaults must leave buttonShadow
		// within SHADOW_LABELS.
		this.shadowRow.setDescription(Settings2.SHADOW_LABELS[settings.buttonShadow]);
	}
	
	/**
	 * Dispatches on the identity of the clicked view. The authorization check runs first and
	 * returns early for locked rows; any other tap falls through to one branch of the else-if
	 * chain, and a view matching no row does nothing.
	 */
	@Override
	public void onClick(View view) {

		// Locked rows lead to the premium page until the device is authorized
		if( !settings.isDeviceAuthorized() ) {
			
			boolean shouldTurnToNavigation = false;
			
			// Locked rows are border size, shadow, border color, the four button backgrounds and
			// both icon rows; sizes, margins, indicator transparency and reset stay reachable.
			if(view == this.borderSizeRow.getRootView()||
					view == this.shadowRow.getRootView()||
					view == this.borderColorRow.getRootView()|| 
					
					view == this.buttonBackground1Row.getRootView()||
					view == this.buttonBackground2Row.getRootView()||
					view == this.buttonBackground3Row.getRootView()||
					view == this.buttonBackground4Row.getRootView()||

					view == this.iconColorRow.getRootView() ||
					view == this.iconAlphaRow.getRootView())
				shouldTurnToNavigation = true;
			
			if (shouldTurnToNavigation) {
				openNavigation();
				return;
			}
		}
		
		if(view == buttonSizeRow.getRootView()) {
			// Bounds are the min and max sizes as percentages of the default, truncated by the int
			// casts (a min of 24 with a default of 48 gives 50), and the start value is the
			// current size as a percentage; the raw current size is passed as well.
			sliderDialog.show(buttonSizeRow.index, buttonSizeRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), (int) (settings.buttonMinSize/settings.defaultButtonSize*100),
					(int) (settings.buttonMaxSize/settings.defaultButtonSize*100), (settings.buttonSize/settings.defaultButtonSize*100), 
					1, settings.buttonSize, 2, "%", 
					
					new RangeSeekbarDialog.RangeListener() {
						
						@Override
						public void onPositive(int rowIndex, Number ret) {
							// onValueChanged has already stored every move in settings.buttonSize,
							// so this only persists it and redraws the row with the same formula
							// as onViewCreated.
							settings.save();
							
							buttonSizeRow.setNumber(Math.round(settings.buttonSize/settings.defaultButtonSize*100));
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							// Stores ret as a raw size, not a percentage, and redraws without
							// saving, so what was last saved stays on disk.
							settings.buttonSize = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.layoutBars();	
						}
					},
					new OnValueChangedListener() {						
						@Override
						public void onValueChanged(Number value) {
							// Converts the slider percentage back to a size and clamps it: 125
							// with a default of 48 gives 60. The maximum is applied first and the
							// minimum last, so if the minimum exceeded the maximum the result
							// would be the minimum.
							float buttonSize = value.floatValue() * settings.defaultButtonSize /100;
							buttonSize = Math.min(buttonSize, settings.buttonMaxSize);
							buttonSize = Math.max(buttonSize, settings.buttonMinSize);
							
							settings.buttonSize = buttonSize;
							
							// With no Cover instance the new size is still stored, but nothing is
							// redrawn.
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.layoutBars();	
						}
					});
		}
		else if( view == indicatorSizeRow.getRootView()){
			// Same percentage scheme as button size, against the indicator default and bounds;
			// changes redraw through updateBarsState rather than layoutBars.
			sliderDialog.show(indicatorSizeRow.index, indicatorSizeRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), (int) (settings.indicatorMinSize/settings.defaultIndicatorSize*100),
					(int) (settings.indicatorMaxSize/settings.defaultIndicatorSize*100), (settings.indicatorSize/settings.defaultIndicatorSize*100), 
					1, settings.indicatorSize, 2, "%", 
					
					new RangeSeekbarDialog.RangeListener() {
						
						@Override
						public void onPositive(int rowIndex, Number ret) {
							settings.save();
							
							indicatorSizeRow.setNumber(Math.round(settings.indicatorSize/settings.defaultIndicatorSize*100));
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							settings.indicatorSize = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();	
						}
					},
					new OnValueChangedListener() {
						
						@Override
						public void onValueChanged(Number value) {
							float indicatorSize = value.floatValue() * settings.defaultIndicatorSize /100;
							indicatorSize = Math.min(indicatorSize, settings.indicatorMaxSize);
							indicatorSize = Math.max(indicatorSize, settings.indicatorMinSize);
							
							settings.indicatorSize = indicatorSize;
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();
						}
					});
		}
		else if( view == indicatorAlphaRow.getRootView()){
			// The transparency slider runs from 0 to 100 and starts at the stored fraction times
			// 100.
			sliderDialog.show(indicatorAlphaRow.index, indicatorAlphaRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), 0,
					100, (settings.indicatorTransparent*100), 1, settings.indicatorTransparent, 2, "%", 
					
					new RangeSeekbarDialog.RangeListener() {
												
						@Override
						public void onPositive(int rowIndex, Number ret) {
							settings.save();
							
							indicatorAlphaRow.setNumber(Math.round(settings.indicatorTransparent*100));
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							settings.indicatorTransparent = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();	
						}
					},
					new OnValueChangedListener() {						
						@Override
						public void onValueChanged(Number value) {
							// intValue truncates before dividing, so a slider value of 45.7 stores
							// 0.45; the checks keep the fraction between 0 and 1.
							float alpha = value.intValue()/100f;
							if(alpha < 0) alpha = 0;
							else if(alpha > 1f) alpha = 1f;
							
							settings.indicatorTransparent = alpha;
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();
						}
					});
		}
		else if( view == buttonMarginRow.getRootView()){
			// Margins are passed in their own units rather than as percentages, hence the empty
			// suffix. The bounds are minButtonMargin to maxButtonMargin.
			sliderDialog.show(buttonMarginRow.index, buttonMarginRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), settings.minButtonMargin,
					settings.maxButtonMargin, settings.buttonMargin,
					1.0F, settings.buttonMargin, 2, "", 
					
					new RangeSeekbarDialog.RangeListener() {
						
						@Override
						public void onPositive(int rowIndex, Number ret) {
							settings.save();
							
							buttonMarginRow.setNumber((int) settings.buttonMargin);
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							settings.buttonMargin = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();	
						}
					},
					new OnValueChangedListener() {					
						@Override
						public void onValueChanged(Number value) {
							// Margins pass through unscaled and are only clamped: 30 with a
							// maximum of 24 stores 24.
							float margin = value.floatValue();
							margin = Math.min(margin, settings.maxButtonMargin);
							margin = Math.max(margin, settings.minButtonMargin);
							
							settings.buttonMargin = margin;
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();
						}
					});
		}

		else if( view == indicatorMarginRow.getRootView()){
			sliderDialog.show(indicatorMarginRow.index, indicatorMarginRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), settings.minIndicatorMargin,
					settings.maxIndicatorMargin, settings.indicatorMargin,
					1.0F, settings.indicatorMargin, 2, "", 
					
					new RangeSeekbarDialog.RangeListener() {
						
						@Override
						public void onPositive(int rowIndex, Number ret) {
							settings.save();
							
							indicatorMarginRow.setNumber((int) settings.indicatorMargin);
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							settings.indicatorMargin = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();	
						}
					},
					new OnValueChangedListener() {						
						@Override
						public void onValueChanged(Number value) {
							// The bounds are minIndicatorMargin to maxIndicatorMargin. Here too the
							// lower bound is applied last.
							float margin = value.floatValue();
							margin = Math.min(margin, settings.maxIndicatorMargin);
							margin = Math.max(margin, settings.minIndicatorMargin);
							
							settings.indicatorMargin = margin;
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();
						}
					});
		}

		else if( view == iconColorRow.getRootView()){
			// The icon color picker gets both the current and the default icon color; its onReset
			// does nothing, so only onColorChanged changes state.
			colorPicker.show(iconColorRow.index, getActivity(), settings.iconColor,
					settings.defaultIconColor, true, new ColorPickerDialog.ColorListener() {

						@Override
						public void onReset(int ret) {		
						}

						@Override
						public void onColorChanged(int rowIndex, int color) {
							// Each color change is saved immediately and redraws through
							// layoutBars, unlike the background and border colors, which use
							// refreshBars.
							settings.iconColor = color;
							settings.save();

							iconColorRow.applyColor(color);
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.layoutBars();
						}
					});
		}
		else if( view == iconAlphaRow.getRootView()){
			sliderDialog.show(iconAlphaRow.index, iconAlphaRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), 0,
					100, (settings.iconTransparent*100), 1, settings.iconTransparent, 2, "%", 
					
					new RangeSeekbarDialog.RangeListener() {
												
						@Override
						public void onPositive(int rowIndex, Number ret) {
							settings.save();
							
							// Shows ret truncated to an int instead of recomputing from
							// settings.iconTransparent; refreshRows recomputes from settings after
							// a reset.
							iconAlphaRow.setNumber(ret.intValue());
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							settings.iconTransparent = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.layoutBars();	
						}
					},
					new OnValueChangedListener() {						
						@Override
						public void onValueChanged(Number value) {
							float alpha = value.intValue()/100f;
							if(alpha < 0) alpha = 0;
							else if(alpha > 1f) alpha = 1f;
							
							settings.iconTransparent = alpha;
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.layoutBars();
						}
					});
		}
		
		else if( view == buttonBackground1Row.getRootView()){
			// The four background rows share showColorPicker, and the kind number selects which
			// color field is read and written.
			showColorPicker(1, buttonBackground1Row);
		}
		else if( view == buttonBackground2Row.getRootView()){
			showColorPicker(2, buttonBackground2Row);
		}
		else if( view == buttonBackground3Row.getRootView()){
			showColorPicker(3, buttonBackground3Row);
		}
		else if( view == buttonBackground4Row.getRootView()){
			showColorPicker(4, buttonBackground4Row);
		}
		
		else if(view == borderColorRow.getRootView()){
			final StripRow row = borderColorRow;		
			colorPicker.show(row.index, getActivity(), settings.buttonBorderColor, 
					settings.defaultBorderColor, true, new ColorPickerDialog.ColorListener() {

						@Override
						public void onReset(int ret) {		
						}

						@Override
						public void onColorChanged(int index, int color) {
							// Border color saves at once and redraws through refreshBars.
							settings.buttonBorderColor = color;
							settings.save();

							row.applyColor(color);
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.refreshBars();
						}
					});
		}
		else if(view == borderSizeRow.getRootView()){
			sliderDialog.show(borderSizeRow.index, borderSizeRow.title, getLabel(R.string.label_positive),
					getLabel(R.string.label_negative), 0, 100, settings.buttonBorderSize*100,
					1, settings.buttonBorderSize, 2, "%",
					new RangeSeekbarDialog.RangeListener() {
						
						@Override
						public void onPositive(int rowIndex, Number ret) {
							settings.save();
							borderSizeRow.setNumber(ret.intValue());
						}
						
						@Override
						public void onNegative(int rowIndex, Number ret) {
							settings.buttonBorderSize = ret.floatValue();
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();
						}
					},
					new OnValueChangedListener() {						
						@Override
						public void onValueChanged(Number value) {
							// Border size uses the same 0-to-100 scale and truncating conversion
							// as the transparency rows: 37 stores 0.37.
							float borderSize = value.intValue()/100f;
							if(borderSize < 0) borderSize = 0;
							else if(borderSize > 1f) borderSize = 1f;
							
							settings.buttonBorderSize = borderSize;
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.updateBarsState();
						}
					});
		}

		else if(view == shadowRow.getRootView()) {
			// Offers SHADOW_LABELS as the options, with the stored shadow index preselected.
			shadowPicker.show(shadowRow.index, shadowRow.title, Settings2.SHADOW_LABELS,
					settings.buttonShadow, 
					
					new OptionsDialog.OptionsListener() {
						@Override
						public void onCancel(int rowIndex) {
						}
						
						@Override
						public void onSelected(int rowIndex, int which) {
							// which becomes the stored shadow index and must stay within
							// SHADOW_LABELS, because the row label and onViewCreated index that array with
							// it.
							settings.buttonShadow = which;
							settings.save();
							
							shadowRow.setDescription(Settings2.SHADOW_LABELS[which]);
							
							Cover cover = Cover.getInstance();
							if(cover != null)
								cover.refreshBars();
						}
					});
		}
		
		else if(view == resetRow.getRootView()){
			// confirmReset only shows the dialog, and the reset itself happens in its listener, so
			// the premium check below runs straight away, whatever the user answers. The cast
			// throws ClassCastException if an activity other than MainActivity hosts the fragment.
			confirmReset();
			
			if( !settings.isDeviceAuthorized() ) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.showPremium(null);
			}
		}
	}
	/**
	 * Asks for confirmation. On the positive answer, settings return to defaults and are saved,
	 * every row is reread through refreshRows, and the Cover, if present, is rebuilt through
	 * resetBars.
	 */
	protected void confirmReset() {
		SystemToggles.createAlertDialog(getContext(), R.string.app_name, 
				R.string.msg_confirm_reset_default, R.string.label_positive_ok, R.string.label_negative, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// setDefaults must come before refreshRows, because refreshRows only reads
						// settings.
						settings.setDefaults();
						settings.save();
						
						refreshRows();
						
						Cover cover = Cover.getInstance();
						if(cover != null)
							cover.resetBars();
					}
				}, 
				null, null);
	}
	
	/**
	 * Opens the picker for one of the four button background colors: kind 1 to 4 selects
	 * buttonBlue, buttonGreen, buttonRed or buttonOrange. The current color is passed in both
	 * color slots, with false where the icon and border pickers pass true.
	 */
	private void showColorPicker( final int kind, final StripRow row) {
		
		// A kind outside 1 to 4 leaves this at 0, and onColorChanged then stores nothing, though
		// it still saves and recolors the row.
		int normalColor = 0;
		
		switch (kind) {
			case 1:
				normalColor = settings.buttonBlue;
				break;
			case 2:

				normalColor = settings.buttonGreen;
				break;
			case 3:

				normalColor = settings.buttonRed;
				break;
			case 4:

				normalColor = settings.buttonOrange;
				break;
		}
		
		colorPicker.show(row.index, getActivity(), normalColor, normalColor, false, 
				new ColorPickerDialog.ColorListener() {

					@Override
					public void onReset(int ret) {					
					}

					@Override
					public void onColorChanged(int rowIndex, int color) {
						// kind is captured as a final parameter, so the listener writes back to
						// the same field that was read.
						switch (kind) {
						case 1:
							settings.buttonBlue = color;
							break;
						case 2:

							settings.buttonGreen = color;
							break;
						case 3:

							settings.buttonRed = color;
							break;
						case 4:

							settings.buttonOrange = color;
							break;
						}
						
						settings.save();

						row.applyColor(color);
						Cover cover = Cover.getInstance();
						if(cover != null)
							cover.refreshBars();
					}
				});
	}
}
