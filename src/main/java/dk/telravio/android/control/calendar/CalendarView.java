/*
 * Draws one month as a grid of 6 rows by 7 day cells on an image view, and passes taps on single
 * cells to a listener. A static MonthDisplayHelper, shared by every instance, holds the shown
 * month. The navigation methods replace or move that helper, then initCells rebuilds the cell grid
 * and invalidate triggers onDraw, which has each Cell draw itself. Each cell's style comes from
 * the selected date, a "dd-MM-yyyy" string also kept in ApplicationState, and from
 * occupiedStringList. Cell sizes depend on the laid-out view size, so onLayout recomputes them
 * before rebuilding the cells.
 */
package dk.telravio.android.control.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;

import dk.telravio.android.R;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMDateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarView extends AppCompatImageView
{
    private static final String TAG = "CalendarView";
    /**
     * Static, so every CalendarView shares the shown month; initCalendarView, goToday,
     * setTimeInMillis and setmHelper replace it, and nextMonth and previousMonth move it.
     */
    public static MonthDisplayHelper mHelper;
    /**
     * Pixel size of one grid cell, set by calcCellSizes; it stays zero until the view has a size.
     */
    private int cell_WIDTH;
    private int cell_HEIGH;
    /**
     * Static text size read from R.dimen.cell_text_size and passed to every Cell.
     */
    private static float cell_TEXT_SIZE;

    /**
     * Filled only by initCells, so onDraw and onTouchEvent rely on initCells having run, which
     * onLayout ensures.
     */
    private Cell[][] mCells = new Cell[6][7];
    private Calendar mRightNow = null;
    public CalendarStringList calenderStringList;
    private OnCellTouchListener mOnCellTouchListener = null;
    /**
     * Entries are compared with the "dd-MM-yyyy" key built in initCells; a match marks a day of
     * the shown month as occupied.
     */
    public ArrayList<String> occupiedStringList = new ArrayList<>();
    /**
     * Touch-down position, kept until ACTION_UP for the click test.
     */
    private float startX, startY;
    Canvas canvas;
    /**
     * Empty means this view has no selection of its own, and getSelectedDate then falls back to
     * ApplicationState.
     */
    public String selectedDate = "";
    /**
     * Largest movement in pixels along either axis between down and up for the touch to still
     * count as a click.
     */
    private int CLICK_ACTION_THRESH_HOLD = 200;

    public CalendarView(Context context)
    {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initCalendarView();
    }

    @Override
    protected void onMeasure(int inCellWidthSpec, int inCellHeightSpec)
    {
        // One side length is chosen: an exact width wins, then an exact height, and otherwise the
        // smaller of the two offered sizes.
        int cellWidthMode = MeasureSpec.getMode(inCellWidthSpec);
        int cellWidthSize = MeasureSpec.getSize(inCellWidthSpec);
        int cellHeightMode = MeasureSpec.getMode(inCellHeightSpec);
        int cellHeightSize = MeasureSpec.getSize(inCellHeightSpec);
        int controlSize = cellHeightSize;
        if (cellWidthMode == MeasureSpec.EXACTLY && cellWidthSize > 0)
        {
            controlSize = cellWidthSize;
        } else if (cellHeightMode == MeasureSpec.EXACTLY && cellHeightSize > 0)
        {
            controlSize = cellHeightSize;
        } else if (cellWidthSize < cellHeightSize)
        {
            controlSize = cellWidthSize;
        }
        // The grid is 7 cells wide and 6 tall, and both specs are forced to EXACTLY; for example,
        // an exact width of 700 gives cellSize 100 and a measured size of 700 by 600.
        int cellSize = controlSize / 7;
        cellHeightSize = cellSize * 6;
        cellHeightMode = MeasureSpec.EXACTLY;
        cellWidthSize = controlSize;
        cellWidthMode = MeasureSpec.EXACTLY;
        super.onMeasure(MeasureSpec.makeMeasureSpec(cellWidthSize, cellWidthMode), MeasureSpec.makeMeasureSpec(cellHeightSize, cellHeightMode));
    }

    public CalendarStringList getCalendarStringList()
    {
        return this.calenderStringList;
    }

    private void calcCellSizes()
    {
        // Uses integer division; getWidth and getHeight return 0 before layout, which is why
        // onLayout calls this again.
        cell_WIDTH = (getWidth()) / 7;
        cell_HEIGH = getHeight() / 6;
    }

    public Calendar getDate()
    {
        return mRightNow;
    }

    public int getMonth()
    {
        return mHelper.getMonth();
    }

    public ArrayList<String> getOccupiedStringList()
    {
        return occupiedStringList;
    }

    public void setOccupiedStringList(ArrayList<String> occupiedStringList)
    {
        this.occupiedStringList = occupiedStringList;
    }

    public String getSelectedDate()
    {
        // Falls back to the app-wide selection, so a new view shows the date last chosen anywhere.
        if (selectedDate.equals(""))
            return ApplicationState.getInstance().getSelectedDate();
        else
            return selectedDate;
    }

    public void setSelectedDate(String selectedDate)
    {
        this.selectedDate = selectedDate;
        // The date is also stored in ApplicationState, so new CalendarView instances, which start
        // with an empty selectedDate, still see it.
        ApplicationState.getInstance().setSelectedDate(selectedDate);
    }

    public int getYear()
    {
        return mHelper.getYear();
    }

    public void goToday()
    {
        Calendar calendar = Calendar.getInstance();
        // Builds "dd-MM-yyyy" from the current day, with the day and the one-based month padded to
        // two digits; for example, day 7 of January gives "07-01-" followed by the year.
        setSelectedDate(LMDateUtils.padLeft(String.valueOf(calendar.get(Calendar.DATE)), "0", 2) + "-" + LMDateUtils.padLeft(String.valueOf(calendar.get(Calendar.MONTH) + 1), "0", 2) + "-" + String.valueOf(calendar.get(Calendar.YEAR)));
        mHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        // initCalendarView rebuilds mHelper from the date just selected, with Monday as the first
        // weekday, and replaces the helper set on the line above.
        initCalendarView();
        refreshCalendar();
    }

    private void initCalendarView()
    {
        mRightNow = Calendar.getInstance();
        // Moves mRightNow to the selected date, which may come from ApplicationState.
        mRightNow.set(LMDateUtils.getYearFromString(getSelectedDate()), LMDateUtils.getMonthFromString(getSelectedDate()), LMDateUtils.getDayFromString(getSelectedDate()));
        Resources resources = getResources();
        calcCellSizes();
        cell_TEXT_SIZE = resources.getDimension(R.dimen.cell_text_size);
        // Weeks start on Monday, so column 0 of every row is a Monday.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), Calendar.MONDAY);
    }

    private void initCells()
    {
        // Local holder that pairs a day number with whether it belongs to the shown month; days
        // from the neighbouring months fill the ends of the first and last rows.
        class _calendar
        {
            private int day;
            private boolean thisMonth;

            _calendar(int day)
            {
                this(day, false);
            }

            _calendar(int day, boolean thisMonth)
            {
                this.day = day;
                this.thisMonth = thisMonth;

            }
        }
        _calendar[][] calendars = new _calendar[6][7];
        _calendar _cal;
        // First pass: copies the day digits and the month membership from the helper for all 42
        // positions.
        for (int row = 0; row < calendars.length; row++)
        {
            int[] dates = mHelper.getDigitsForRow(row);
            for (int col = 0; col < dates.length; col++)
            {
                if (mHelper.isWithinCurrentMonth(row, col))
                {
                    _cal = new _calendar(dates[col], true);
                    calendars[row][col] = _cal;
                } else
                {
                    _cal = new _calendar(dates[col]);
                    calendars[row][col] = _cal;
                }
            }
        }
        // Second pass: bound starts at the top-left cell and is copied into each Cell, so each
        // Cell owns its own Rect while bound moves on.
        Rect bound = new Rect(0, 0, cell_WIDTH, cell_HEIGH);
        for (int row = 0; row < mCells.length; row++)
        {
            for (int col = 0; col < mCells[row].length; col++)
            {
                // The key always uses the shown month and year, so it names the real date only
                // when thisMonth is true; the occupied and selected tests below count only in that
                // case.
                String datum = LMDateUtils.padLeft(String.valueOf(calendars[row][col].day), "0", 2) + "-" + LMDateUtils.padLeft(String.valueOf(mHelper.getMonth() + 1), "0", 2) + "-" + String.valueOf(mHelper.getYear());
                // Picks the style in this order: occupied and selected, occupied only, selected
                // only, a plain day of this month, and gray for days of the neighbouring months.
                if (occupiedStringList.contains(datum) && calendars[row][col].thisMonth)
                {
                    if (calendars[row][col].thisMonth && (LMDateUtils.getDayFromString(getSelectedDate()) == calendars[row][col].day && mHelper.getMonth() == LMDateUtils.getMonthFromString(getSelectedDate()) && mHelper.getYear() == LMDateUtils.getYearFromString(getSelectedDate())))
                        mCells[row][col] = new OccupiedSelectedCell(calendars[row][col].day, new Rect(bound), cell_TEXT_SIZE);
                    else
                        mCells[row][col] = new OccupiedCell(calendars[row][col].day, new Rect(bound), cell_TEXT_SIZE);
                } else if (calendars[row][col].thisMonth && ((calendars[row][col].day == LMDateUtils.getDayFromString(getSelectedDate()) && LMDateUtils.getMonthFromString(getSelectedDate()) == mHelper.getMonth() && LMDateUtils.getYearFromString(getSelectedDate()) == mHelper.getYear())))
                {
                    mCells[row][col] = new SelectedCell(calendars[row][col].day, new Rect(bound), cell_TEXT_SIZE);
                } else
                {
                    if (calendars[row][col].thisMonth)
                        mCells[row][col] = new Cell(calendars[row][col].day, new Rect(bound), cell_TEXT_SIZE);
                    else if (calendars[row][col].thisMonth && (mHelper.getMonth() == LMDateUtils.getMonthFromString(getSelectedDate())))
                    {
                        mCells[row][col] = new SelectedCell(calendars[row][col].day, new Rect(bound), cell_TEXT_SIZE);

                    } else
                        mCells[row][col] = new GrayCell(calendars[row][col].day, new Rect(bound), cell_TEXT_SIZE);
                }
                // Moves one cell to the right for the next column.
                bound.offset(cell_WIDTH, 0);
            }
            // Starts the next row one cell height lower, back at the first column.
            bound.offset(0, cell_HEIGH);
            bound.left = 0;
            bound.right = cell_WIDTH;
        }
    }

    private boolean isAClick(float startX, float endX, float startY, float endY)
    {
        // Each axis is checked on its own, not as a distance; for example, down at (10, 10) and up
        // at (150, 300) moves 290 on y, which is above 200, so it is not a click.
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESH_HOLD || differenceY > CLICK_ACTION_THRESH_HOLD)
            // Movements beyond the threshold are treated as a swipe, not a click
            return false;
        return true;
    }/* isAClick() method ends */

    public boolean lastDay(int selectedDay)
    {
        // True only when selectedDay equals the number of days in the shown month, for example 30
        // for a 30-day month.
        if (mHelper.getNumberOfDaysInMonth() == selectedDay)
            return true;
        return false;
    }

    public void nextMonth()
    {
        // Moves the shared helper, rebuilds the cells for the new month and requests a redraw.
        mHelper.nextMonth();
        initCells();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        this.canvas = canvas;
        for (Cell[] mCell : mCells)
        {
            for (Cell cell : mCell)
            {
                cell.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Falls through to return true, which keeps the gesture's later events, including
                // ACTION_UP, coming to this view.
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();
                if (isAClick(startX, endX, startY, endY))
                {
                    if (mOnCellTouchListener != null)
                    {
                        for (Cell[] mCell : mCells)
                        {
                            for (Cell cell : mCell)
                            {
                                // Rect.contains leaves out the right and bottom edges, so a point
                                // on a shared border matches only one cell; the listener gets the
                                // Cell and can read its day and month flag.
                                if (cell.hitTest((int) endX, (int) endY))
                                {
                                    mOnCellTouchListener.onTouch(cell);
                                }
                            }
                        }
                    }
                }
                return true;
            default:
                // Other actions, such as ACTION_MOVE, get the image view's default handling.
                return super.onTouchEvent(event);
        }
        return true;
    }

    public void setOnCellTouchListener(OnCellTouchListener p)
    {
        mOnCellTouchListener = p;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
        {
            // Sizes are recomputed only when the bounds changed, but the cells are rebuilt on
            // every layout, which picks up changes to the selection or the occupied list.
            calcCellSizes();
        }
        initCells();
        super.onLayout(changed, left, top, right, bottom);
    }

    public void previousMonth()
    {
        mHelper.previousMonth();
        initCells();
        invalidate();
    }

    public void refreshCalendar()
    {
        initCells();
        invalidate();
    }

    public void setTimeInMillis(long milles)
    {
        mRightNow.setTimeInMillis(milles);
        // Rebuilds the helper for the month of the given time, with Monday first; the selected
        // date stays as it was.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), Calendar.MONDAY);
        initCells();
        invalidate();
    }

    public void setmHelper(int year, int month, int firstDay)
    {
        // firstDay is passed through, so on this path the caller decides which weekday starts each
        // row.
        mHelper = new MonthDisplayHelper(year, month, firstDay);
        initCells();
        refreshCalendar();
        invalidate();
    }

    /**
     * Called from onTouchEvent on ACTION_UP, for each cell under the release point, when the touch
     * counts as a click.
     */
    public interface OnCellTouchListener
    {
        void onTouch(Cell cell);
    }

    /**
     * Days outside the shown month: light gray text, with thisMonth set to false.
     */
    private class GrayCell extends Cell
    {
        GrayCell(int date, Rect box, float font)
        {
            super(date, box, font);
            setPaintColor(getContext().getResources().getColor(R.color.light_gray));
            thisMonth = false;
        }
    }

    /**
     * Bold number from the four-argument constructor, a blue-gray circle, and white text and
     * underline.
     */
    private class OccupiedSelectedCell extends Cell
    {
        OccupiedSelectedCell(int date, Rect box, float font)
        {
            super(date, box, font, true);
            drawOverlay = true;
            drawUnderline = true;
            setPaintOverlayColor(getContext().getResources().getColor(R.color.blue_gray));
            setPaintColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * Bold dark-gray number with an underline and no circle.
     */
    private class OccupiedCell extends Cell
    {
        OccupiedCell(int date, Rect box, float font)
        {
            super(date, box, font, true);
            drawUnderline = true;
            setPaintColor(getContext().getResources().getColor(R.color.dark_gray));
        }
    }

    /**
     * Regular-weight white number on a blue-gray circle.
     */
    private class SelectedCell extends Cell
    {
        SelectedCell(int date, Rect box, float font)
        {
            super(date, box, font);
            drawOverlay = true;
            setPaintOverlayColor(getContext().getResources().getColor(R.color.blue_gray));
            setPaintColor(getContext().getResources().getColor(R.color.white));
        }
    }

    public boolean firstDay(int selectedDay)
    {
        // Only day 1 counts; the month is not checked.
        if (selectedDay == 1)
            return true;
        return false;
    }
}
