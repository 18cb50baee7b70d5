package jp.selmelor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import jp.selmelor.R;
import jp.selmelor.theme.AppTheme;

public class RangeSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	private ThumbSeekBar higherBar;
	private ThumbSeekBar lowerBar;
	private ThumbSeekBar activeBar;

	public RangeSeekBar(Context context) {
		super(context);
		init();
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		higherBar = new ThumbSeekBar(getContext());
		lowerBar = new ThumbSeekBar(getContext());
		higherBar.setTag(this);
        lowerBar.setTag(this);
		switch(AppTheme.getThemeMode()){
			case LIGHT:
				higherBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_higher_light));
				lowerBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_lower_light));
				break;
			case DARK:
				higherBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_higher_dark));
				lowerBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_lower_dark));
				break;
		}
		higherBar.setOnSeekBarChangeListener(this);
		lowerBar.setOnSeekBarChangeListener(this);
		addView(higherBar);
		addView(lowerBar);
	}

	public void setMax(int Max){
		higherBar.setMax(Max);
		lowerBar.setMax(Max);
	}

	public void setLowerProgress(int progress) {
		lowerBar.setProgress(progress);
	}

	public int getLowerProgress(){
		return lowerBar.getProgress();
	}

	public void setHigherProgress(int progress) {
		higherBar.setProgress(progress);
	}

	public int getHigherProgress(){
		return higherBar.getProgress();
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		higherBar.setOnSeekBarChangeListener(listener);
		lowerBar.setOnSeekBarChangeListener(listener);
	}

	public void setSecondaryProgress(int progress) {
		higherBar.setSecondaryProgress(progress);
		lowerBar.setSecondaryProgress((progress > lowerBar.getProgress()) ? lowerBar.getProgress() : progress);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		int lowerX, higherX;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lowerBar.setPressed(true);
				higherBar.setPressed(true);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				lowerBar.setPressed(false);
				higherBar.setPressed(false);
				activeBar = null;
				return false;
		}

		// Pick the bar whose thumb is nearest to the touch
		if (lowerBar.getProgress() == higherBar.getProgress()) {
			lowerX = getWidth() * lowerBar.getProgress() / lowerBar.getMax();
			if (event.getX() > lowerX) activeBar = higherBar;
			else activeBar = lowerBar;
		} else if (activeBar == null) {
			lowerX = getWidth() * lowerBar.getProgress() / lowerBar.getMax();
			higherX = getWidth() * higherBar.getProgress() / higherBar.getMax();
			if (Math.abs(lowerX - event.getX()) > Math.abs(higherX - event.getX()))
				activeBar = higherBar;
			else activeBar = lowerBar;
		}

		return activeBar.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(!enabled){
			lowerBar.getThumb().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.darkgray), PorterDuff.Mode.SRC_IN);
			higherBar.getThumb().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.darkgray), PorterDuff.Mode.SRC_IN);
			LayerDrawable ld = (LayerDrawable) higherBar.getProgressDrawable();
			ld.findDrawableByLayerId(android.R.id.progress).mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.darkgray), PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (higherBar.equals(activeBar) && progress < lowerBar.getProgress()) {
			higherBar.setProgress(lowerBar.getProgress());
			lowerBar.setProgress(progress);
			activeBar = lowerBar;
		} else if (lowerBar.equals(activeBar) && progress > higherBar.getProgress()) {
			lowerBar.setProgress(higherBar.getProgress());
			higherBar.setProgress(progress);
			activeBar = higherBar;
		}

		lowerBar.setSecondaryProgress((higherBar.getSecondaryProgress() > lowerBar.getProgress()) ?
			lowerBar.getProgress() :
			higherBar.getSecondaryProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {/* NO-OP */}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {/* NO-OP */}
}
