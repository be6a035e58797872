/*
 * Represents one day in the calendar grid: it holds its bounding Rect and day number, draws the
 * number centered in the Rect with an optional filled circle and underline, and hit-tests touch
 * points. The CalendarView subclasses call a constructor and then set drawOverlay, drawUnderline
 * and the paint colors, which draw reads at paint time.
 */
package dk.telravio.android.control.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import dk.telravio.android.control.MainApplication;

public class Cell
{
    /**
     * Set by the CalendarView subclasses after the base constructor and read in draw.
     */
    protected boolean drawOverlay = false;
    protected boolean drawUnderline = false;
    /**
     * Half the text width and half the text height in pixels, measured once in the constructor and
     * used to center the number.
     */
    int dx, dy;
    boolean thisMonth = true;
    private Paint mPaint = null;
    private Rect mBound = null;
    private int mDayOfMonth = 1;
    private Paint mPaintOverlay = null;
    private Paint mPaintUnderline = null;

    /**
     * When isFullCell is true, the text size grows by one and the text is bold, with fake bold
     * used if the created typeface does not report the bold style.
     */
    Cell(int date, Rect box, float font, boolean isFullCell)
    {
        mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mPaintOverlay = new Paint();
        mPaintUnderline = new Paint();
        mDayOfMonth = date;
        mBound = box;
        mPaint.setColor(Color.BLACK);
        if (isFullCell)
        {
            font += 1;
            Typeface fontFace = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            if (fontFace.getStyle() == Typeface.BOLD)
            {
                mPaint.setTypeface(fontFace);
            } else
            {
                mPaint.setFakeBoldText(true);
            }
        }
        mPaint.setTextSize(font);
        // Defaults are a white overlay and a black underline stroked 2 dp wide; subclasses change
        // these colors.
        mPaintOverlay.setColor(Color.WHITE);
        mPaintUnderline.setColor(Color.BLACK);
        mPaintUnderline.setStyle(Paint.Style.STROKE);
        mPaintUnderline.setStrokeWidth(dpToPixel(2));
        dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
        // Half of the ascent-to-descent height; for example, an ascent of -30 and a descent of 8
        // give (30 + 8) / 2 = 19.
        dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;

    }

    Cell(int date, Rect box, float font)
    {
        this(date, box, font, false);
    }

    void draw(Canvas canvas)
    {
        int yTextOffset = 0;
        int xTextOffset = 0;
        if (drawOverlay)
        {
            // The radius is 80% of half the cell width; a cell 100 pixels wide gives 50 * .80 =
            // 40.
            int radius = (int) (((mBound.right - mBound.left) / 2) * .80);
            canvas.drawCircle(mBound.exactCenterX(), mBound.exactCenterY() + dy / 2, radius, mPaintOverlay);
        }
        // The text starts dx left of the center, which centers it horizontally, and its baseline
        // sits dy below the center.
        canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - yTextOffset - dx, mBound.centerY() + xTextOffset + dy, mPaint);
        // The underline spans the text width at 1.5 times dy below the center.
        if (drawUnderline)
            canvas.drawLine(mBound.centerX() - yTextOffset - dx, mBound.centerY() + xTextOffset + dy * 1.5f, mBound.centerX() - yTextOffset + dx, mBound.centerY() + dy * 1.5f, mPaintUnderline);
    }

    public int getDayOfMonth()
    {
        return mDayOfMonth;
    }

    public boolean isThisMonth()
    {
        return thisMonth;
    }

    boolean hitTest(int x, int y)
    {
        return mBound.contains((int) x, (int) y);
    }

    public Rect getBound()
    {
        return mBound;
    }

    @Override
    public String toString()
    {
        return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
    }

    private static int dpToPixel(float dp)
    {
        DisplayMetrics metrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        float fpixels = 0;
        try
        {
            // Scales by densityDpi over the 160 dpi baseline; for example, 480 dpi and 2 dp give 6
            // pixels, and the result is truncated to an int.
            fpixels = metrics.densityDpi / 160f;
            fpixels = dp * fpixels;
        } catch (NoSuchFieldError e)
        {
            // Fallback that converts with TypedValue.applyDimension and the same metrics.
            fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        }
        return (int) fpixels;
    }

    protected void setPaintColor(int color)
    {
        // The underline takes the text color, so the two always match.
        mPaint.setColor(color);
        mPaintUnderline.setColor(color);
    }

    protected void setPaintOverlayColor(int color)
    {
        mPaintOverlay.setColor(color);
    }
}
