package jp.selmelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a translucent overlay over the whole view, with one rectangle left clear.
 */
public class EmphasisView extends View {
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private final Paint clearPaint = new Paint();
    /**
     * The default mask is black with alpha 0xBB.
     */
    private int maskColor = Color.parseColor("#BB000000");
    private Rect holeRect;

    public EmphasisView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // CLEAR makes drawRect make the pixels transparent instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width != oldWidth || height != oldHeight) {
            try {
                // The mask is rebuilt only when the size really changes. If allocation fails, the
                // previous mask stays in use.
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(maskBitmap);
            } catch (Exception ignored) {
            }
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    // Fills the view with the mask color and cuts the rectangle out of it
    @Override
    protected void onDraw(final Canvas canvas) {
        if (maskBitmap != null && maskCanvas != null && holeRect != null) {
            // Erase first so the translucent fill does not stack up from frame to frame.
            maskBitmap.eraseColor(Color.TRANSPARENT);
            maskCanvas.drawColor(maskColor);
            maskCanvas.drawRect(holeRect, clearPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw. A null rectangle hides the overlay entirely.
     */
    public void setRect(final Rect holeRect) {
        this.holeRect = holeRect;
    }

    public void setColor(final int color) {
        maskColor = color;
    }
}
