package jp.selmelor.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import jp.selmelor.core.BaseApplication;

public final class BitmapUtils
{
    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap. If memory runs out it
     * returns the stock help icon instead.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        try {
            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            return BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), android.R.drawable.ic_menu_help);
        }
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the bitmap the drawable already holds rather than drawing a new one.
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return drawableToBitmap(drawable);
    }

    /**
     * Returns the int value of each field declared on the object's class, without duplicates, in
     * the order the fields are listed. Fields that cannot be read as int are skipped. A null
     * object gives an empty set.
     */
    public static Set<Integer> getIntFieldValues(Object object) {
        Set<Integer> hashSet = new LinkedHashSet<>();
        if (object != null) {
            Field[] declaredFields = object.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                try {
                    hashSet.add(field.getInt(object));
                } catch (Exception e) {
                }
            }
        }
        return hashSet;
    }
}
