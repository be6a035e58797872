/*
 * Holds a list of date strings and calls every registered observer each time the list is replaced
 * or grows by one.
 */
package dk.telravio.android.control.calendar;

import java.util.ArrayList;
import java.util.Collection;

public class CalendarStringList {

    private ArrayList<String> calendarArray = new ArrayList<>();

    /**
     * Transient, so Java deserialization leaves it null, and createCalendarObserverList must run
     * before observers are added or notified.
     */
    private transient Collection<CalendarStringListObserver> calendarObservers = new ArrayList<>();

    public interface CalendarStringListObserver {
        void calendarStringListChanged();
    }

    public void createCalendarObserverList() {
        calendarObservers = new ArrayList<>();
    }

    public void addCalendarObserver(CalendarStringListObserver o) {
        calendarObservers.add(o);
    }

    public void notifyCalendarObservers() {
        for (CalendarStringListObserver o : calendarObservers) {
            o.calendarStringListChanged();
        }
    }

    public void removeCalendarObserver(CalendarStringListObserver o) {
        calendarObservers.remove(o);
    }

    public ArrayList<String> getCalendarStringList() {
        return calendarArray;
    }

    /**
     * Keeps the given list itself, so later edits through either reference, like edits through the
     * getter, change it without notifying.
     */
    public void setCalendarStringList(ArrayList<String> list) {
        calendarArray = list;
        notifyCalendarObservers();
    }

    public void addSingleStringToList(String fulldate) {
        calendarArray.add(fulldate);
        notifyCalendarObservers();
    }
}
