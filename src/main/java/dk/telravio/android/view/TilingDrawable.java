package dk.telravio.android.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Repeats another drawable at its intrinsic size across its own bounds, from the top left corner,
 * as a background pattern. A drawable with no intrinsic size is stretched over the bounds instead.
 */
public class TilingDrawable extends Drawable {

    private final Drawable tile;

    public TilingDrawable(Drawable tile) {
        this.tile = tile;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = tile.getIntrinsicWidth();
        int height = tile.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            tile.setBounds(bounds);
            tile.draw(canvas);
            return;
        }
        canvas.save();
        canvas.clipRect(bounds);
        for (int top = bounds.top; top < bounds.bottom; top += height) {
            for (int left = bounds.left; left < bounds.right; left += width) {
                tile.setBounds(left, top, left + width, top + height);
                tile.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        tile.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tile.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
