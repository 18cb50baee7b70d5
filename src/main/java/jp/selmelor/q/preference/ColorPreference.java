/*
 * Edits one colour, chosen by getColorKey, inside a map of colour keys to ARGB ints that is
 * persisted as a single JSON string; subclasses provide the key and the defaults. The dialog shows
 * four seek bars for alpha, red, green and blue, and a preview swatch is inserted into the
 * dialog's title bar. The neutral button restores this key's default colour and the positive
 * button saves the seek-bar colour. Both write the whole map and re-run onAttachedToHierarchy to
 * reload it and refresh the summary.
 */
package jp.selmelor.q.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.preference.LocalizedDialogPreference;
import jp.selmelor.resources.ResourceIds;

public abstract class ColorPreference extends LocalizedDialogPreference implements SeekBar.OnSeekBarChangeListener {

    /**
     * This initialiser runs inside ColorPreference's constructor, before the subclass's fields are
     * set, so getDefaultColors must not depend on subclass fields.
     */
    private Map<Integer, Integer> colors = getDefaultColors();
    private SeekBar alphaSeekBar, redSeekBar, greenSeekBar, blueSeekBar;
    private TextView alphaLabel, redLabel, greenLabel, blueLabel;
    private View previewView;

    protected abstract Map<Integer, Integer> getDefaultColors();
    protected abstract int getColorKey();

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.base_dialog_argb);
        setWidgetLayoutResource(R.layout.base_pref_indicator);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // With nothing persisted, the defaults stay in place; otherwise the stored map replaces
        // them entirely.
        if(getPersistedString(null) != null)
        colors = new Gson().fromJson(getPersistedString(null), new TypeToken<HashMap<Integer, Integer>>() {}.getType());
        // %08x zero-pads and formats negative ints as unsigned hex, e.g. 0xFF336699 gives
        // "#FF336699" and 0x00FF0000 gives "#00FF0000".
        setSummary("#" + String.format("%08x", colors.get(getColorKey())).toUpperCase(Locale.getDefault()));
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(android.R.id.background).setBackgroundColor(colors.get(getColorKey()));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Passing this as the listener routes the neutral button to onClick as BUTTON_NEUTRAL.
        builder.setNeutralButton(AndroidServices.getLocalizedString(R.string.Default), this);
    }

    @Override
    protected void showDialog(Bundle state) {
        // The dialog exists only after super.showDialog, which also runs onBindDialogView, so the
        // seek bars are already bound before the lookups below.
        super.showDialog(state);
        ViewGroup titleTemplate = (ViewGroup) getDialog().findViewById(ResourceIds.getViewId(ResourceIds.ViewIdName.title_template));
        TextView alertTitle = (TextView) getDialog().findViewById(ResourceIds.getViewId(ResourceIds.ViewIdName.alertTitle));
        View indicatorView = LayoutInflater.from(getContext()).inflate(R.layout.base_pref_indicator, titleTemplate, false);
        previewView = indicatorView.findViewById(android.R.id.background);
        titleTemplate.addView(indicatorView);
        // A weight of 1 on a LinearLayout title pushes the indicator to the end; in a
        // RelativeLayout title the indicator is aligned to the right instead.
        if(alertTitle != null && alertTitle.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) alertTitle.getLayoutParams()).weight = 1;
        } else if(indicatorView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) indicatorView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // previewView is assigned only above, so this is the first point where updatePreview can
        // paint the swatch.
        updatePreview();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        alphaSeekBar = (SeekBar) view.findViewById(R.id.baseSeekBarAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        redSeekBar = (SeekBar) view.findViewById(R.id.baseSeekBarRed);
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar = (SeekBar) view.findViewById(R.id.baseSeekBarGreen);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar = (SeekBar) view.findViewById(R.id.baseSeekBarBlue);
        blueSeekBar.setOnSeekBarChangeListener(this);
        alphaLabel = (TextView) view.findViewById(R.id.baseTextViewAlpha);
        redLabel = (TextView) view.findViewById(R.id.baseTextViewRed);
        greenLabel = (TextView) view.findViewById(R.id.baseTextViewGreen);
        blueLabel = (TextView) view.findViewById(R.id.baseTextViewBlue);
        // Each channel is split out as 0 to 255 to seed its seek bar.
        int color = colors.get(getColorKey());
        alphaSeekBar.setProgress(Color.alpha(color));
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
        updateLabels();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        switch(which) {
            case DialogInterface.BUTTON_NEUTRAL:
                colors.put(getColorKey(), getDefaultColors().get(getColorKey()));
                persistString(new Gson().toJson(colors, new TypeToken<HashMap<Integer, Integer>>() {}.getType()));
                // Re-parses the string just written and updates the summary with the new colour.
                onAttachedToHierarchy(getPreferenceManager());
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Packs the channels into one int, e.g. 255, 51, 102 and 153 give 0xFF336699.
                colors.put(getColorKey(), Color.argb(alphaSeekBar.getProgress(),
                        redSeekBar.getProgress(),
                        greenSeekBar.getProgress(),
                        blueSeekBar.getProgress()));
                persistString(new Gson().toJson(colors, new TypeToken<HashMap<Integer, Integer>>() {}.getType()));
                onAttachedToHierarchy(getPreferenceManager());
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // NOP
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both user drags and setProgress calls.
        updatePreview();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // NOP
    }

    private void updatePreview() {
        // Stays null until showDialog has added the preview, so progress changes made while
        // binding do nothing.
        if(previewView == null) return;
        updateLabels();
        previewView.setBackgroundColor(Color.argb(alphaSeekBar.getProgress(),
                redSeekBar.getProgress(),
                greenSeekBar.getProgress(),
                blueSeekBar.getProgress()));
        previewView.invalidate();
    }

    private void updateLabels() {
        alphaLabel.setText(Integer.toString(alphaSeekBar.getProgress()));
        redLabel.setText(Integer.toString(redSeekBar.getProgress()));
        greenLabel.setText(Integer.toString(greenSeekBar.getProgress()));
        blueLabel.setText(Integer.toString(blueSeekBar.getProgress()));
    }

}
