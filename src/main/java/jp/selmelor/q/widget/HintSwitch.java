/*
 * A SwitchCompat whose checked state mirrors a boolean preference, keyed by getEnableKey.
 * setChecked writes the preference only once the view is attached, while onAttachedToWindow and
 * run reload it through super.setChecked without writing back. On the first attach ever, unless
 * the switch is already on, it shows a full-screen toast that highlights the switch's on-screen
 * bounds. That toast is static and shared by all instances; layout repositions it and hiding
 * cancels it.
 */
package jp.selmelor.q.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.view.EmphasisView;
import jp.selmelor.widget.Toasts;

public abstract class HintSwitch extends SwitchCompat implements Runnable {
    @Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
        // Before the view is attached, for example while it is being inflated, the state is not
        // written to preferences.
        if(getParent() == null) return;
        setEnable(checked);
	}
    protected int getEnableKey() {
        return R.string.key_enable;
    }
    protected void setEnable(boolean enable) {
        PreferenceUtils.putBooleanPref(getEnableKey(), enable);
    }
    public HintSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Static, so at most one hint is tracked across all instances.
     */
    protected static Toast hintToast;
	@Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The switch shows as on only when the stored flag and isEnabledByDefault are both true.
        super.setChecked(PreferenceUtils.getBooleanPref(getEnableKey()) && isEnabledByDefault());
        if(PreferenceUtils.getBooleanPref(R.string.key_firstrun)) return;
        // The first-run flag is set before any check below, so the hint is tried only once even if
        // it never appears.
        PreferenceUtils.putBooleanPref(R.string.key_firstrun, true);
        if(isEnabledByDefault() && PreferenceUtils.getBooleanPref(getEnableKey())) return;
        hintToast = new Toast(getContext());
        WindowManager.LayoutParams params = Toasts.getLayoutParams(hintToast);
        // If Toasts yields no layout parameters, no hint is shown.
        if(params == null) return;
        // Assignment replaces any existing flags instead of adding to them.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        View v = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.emphasis_text_switch, new FrameLayout(getContext()), false);
        hintToast.setView(v);
        hintToast.setGravity(Gravity.FILL, 0, 0);
        hintToast.setDuration(Toast.LENGTH_SHORT);
        hintToast.show();
        positionToast();
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getParent() != null) {
            setPadding(0, 0, ((ViewGroup) getParent()).getChildCount() == 1 ? 30 : 0, 0);   // extra right padding when the switch is the parent's only child
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(hintToast == null) return;
        positionToast();
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Becoming visible re-syncs the checked state from preferences.
            run();
        } else if(hintToast != null) {
            hintToast.cancel();
            hintToast = null;
        }
    }
    private void positionToast() {
        // Failures while positioning the hint are ignored
        try {
            EmphasisView emphasisPanel = (EmphasisView) hintToast.getView().findViewById(android.R.id.background);
            View fillPadView = hintToast.getView().findViewById(android.R.id.content);
            Rect r = new Rect();
            getGlobalVisibleRect(r);
            // Insets by the padding, including the 30px right padding from onMeasure, so the
            // highlight covers only the switch itself.
            r.left += getPaddingLeft();
            r.top += getPaddingTop();
            r.right -= getPaddingRight();
            r.bottom -= getPaddingBottom();
            emphasisPanel.setRect(r);
            emphasisPanel.invalidate();
            // bottom*2 - (bottom - top) equals bottom + top, e.g. top 100 and bottom 160 give a
            // height of 260.
            fillPadView.getLayoutParams().height = r.bottom * 2 - (r.bottom - r.top);
            fillPadView.getLayoutParams().width = r.left;
        } catch (Exception ignored) {   }
    }
    protected abstract boolean isEnabledByDefault();
    @Override
    public void run() {
        super.setChecked(PreferenceUtils.getBooleanPref(getEnableKey()) && isEnabledByDefault());
    }
}
