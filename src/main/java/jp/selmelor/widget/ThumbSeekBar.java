package jp.selmelor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;

public final class ThumbSeekBar extends AppCompatSeekBar {
    private Drawable thumb;

    public ThumbSeekBar(Context context) {
        super(context);
    }

    @Override
    public final void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    @Override
    public final Drawable getThumb() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? this.thumb : super.getThumb();
    }
}
