package jp.selmelor.backup2;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public final class ObscuredTouchListener implements View.OnTouchListener {
    final DialogBuilder builder;

    public ObscuredTouchListener(DialogBuilder builder) {
        this.builder = builder;
    }

    // Records whether the touch went through a window covering this one.
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        // Each new press overwrites the stored flag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.builder.extra = Boolean.valueOf((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0);
        }
        // Returning false lets the view still handle the touch normally.
        return false;
    }
}
