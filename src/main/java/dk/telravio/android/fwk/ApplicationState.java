/*
 * Keeps the app's shared session state in one lazily created instance: login token and user,
 * department, user config, order settings, search and work-list choices, stock, a consumption item
 * list and scanned product lines. Five observer lists let screens react to changes;
 * setHasInternet, setUserConfig, setUsername, setRegistrationType and setNewWorkItemsCount each
 * call their observers synchronously, in registration order, on the calling thread, every time
 * they are called, even when the value is unchanged. clear() resets the login-related part at
 * logout while keeping registered observers.
 */
package dk.telravio.android.fwk;

import dk.telravio.android.control.database.MobilScannerGenericRegParmObj;
import dk.telravio.android.data.model.Department;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class ApplicationState
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApplicationState instance;
    private String userToken;
    private String username;
    private Department department;
    private SearchQuery searchQuery;
    private int screenWidth;
    private boolean searchQueryToSmall = false;
    private LMEnumUtils.WorkListType workListType = LMEnumUtils.WorkListType.ACTIVE;
    private OrderSettings orderSettings;
    /**
     * Empty means no date chosen; getSelectedDate then returns today's date instead.
     */
    private String selectedDate = "";
    private MobilForbrugItem forbrugsItem = new MobilForbrugItem();
    private List<MobilForbrugItem> forbrugsItemList = new ArrayList<MobilForbrugItem>();
    private int stockId;
    private String stockTitle="";
    private UserConfigResponse userConfig;
    private int newWorkItemsCount=0;
    private String reference = "";
    private LMEnumUtils.RegTypes registrationType;
    private ArrayList<DetailProductWithExtras> scannedProductDetailList = new ArrayList<DetailProductWithExtras>();
    private boolean hasInternet = false;
    private MobilScannerGenericRegParmObj regObject = new MobilScannerGenericRegParmObj();
    public boolean isHasInternet() {
        return hasInternet;
    }
    public void setHasInternet(boolean hasInternet) {
        // Notifies after storing, so observers reading isHasInternet see the new value.
        this.hasInternet = hasInternet;
        notifyInternetChangedObservers();
    }

    public interface InternetChangedObserver {
        void onInternetChanged();
    }

    /**
     * Plain ArrayList: an observer added twice is notified twice, and remove drops only one
     * occurrence.
     */
    private transient Collection<InternetChangedObserver> internetChangedObservers = new ArrayList<>();

    public void addInternetChangedObserver(InternetChangedObserver observer) {
        internetChangedObservers.add(observer);
    }

    private void notifyInternetChangedObservers() {
        // Iterates the live list, so an observer must not add or remove observers from inside its
        // callback, or the ArrayList iterator throws ConcurrentModificationException.
        for (InternetChangedObserver ob : internetChangedObservers) ob.onInternetChanged();
    }

    public void removeInternetChangedObserver(InternetChangedObserver observer) {
        internetChangedObservers.remove(observer);
    }
    public int getNewWorkItemsCount() {
        return newWorkItemsCount;
    }
    public String getReference() {
        return reference;
    }
    private transient Collection<WorkListNewChangedObserver> worklistnewObservers = new ArrayList<>();

    /**
     * Observers run after the count is stored, so getNewWorkItemsCount inside the callback returns
     * the new count.
     */
    public void setNewWorkItemsCount(int newWorkItemsCount) {
        this.newWorkItemsCount = newWorkItemsCount;
        notifyWorkListNewChangedObserver();
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public OrderSettings getOrderSettings() {
        return orderSettings;
    }

    public void setOrderSettings(OrderSettings orderSettings) {
        this.orderSettings = orderSettings;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public interface UserConfigChangedObserver
    {
        void onUserConfigChanged();
    }

    public interface WorkListNewChangedObserver
    {
        void onWorkLIstNewChanged();
    }

    private transient Collection<UserConfigChangedObserver> userConfigObservers = new ArrayList<UserConfigChangedObserver>();

    /**
     * Every caller shares this one object; state set on one screen is seen by all others.
     */
    public static ApplicationState getInstance()
    {
        if (instance == null) instance = new ApplicationState();
        return  instance;
    }

    public String getUserToken()
    {
        return userToken;
    }

    public void setUserToken(String token)
    {
        this.userToken = token;
    }

    public void setUsername(String username)
    {
        this.username = username;
        notifyUsernameObservers();
    }

    public String getUserName()
    {
        return this.username;
    }

    public void setRegistrationType(LMEnumUtils.RegTypes registrationType)
    {
        this.registrationType = registrationType;
        notifyRegistrationTypeObservers();
    }

    public LMEnumUtils.RegTypes getRegistrationType()
    {
        return this.registrationType;
    }

    /**
     * Logged in means a token is present and not empty; clear() sets it to null.
     */
    public boolean isLoggedIn() {
        return ((userToken != null) && (!"".equals(userToken)));
    }

    public void setUserConfig(UserConfigResponse config) {
        this.userConfig = config;
        notifyUserConfigObservers();
    }
    private DateTime lastUpdated;
    /**
     * Stamps the current time used by isUpdated.
     */
    public void setLastUpadted() {
        lastUpdated = DateTime.now();
    }
    /**
     * True only when the last stamp is less than 15 minutes old: 60 * 15 * 1000 is 900000 ms, so
     * 899000 ms gives true and exactly 900000 gives false; never stamped gives false.
     */
    public boolean isUpdated(){
        if(lastUpdated==null) return false;
        Period period = new Period(lastUpdated,DateTime.now(), PeriodType.millis());
        Boolean isWithin15Minutes = (period.getMillis())<(60 * 15 * 1000);
        return isWithin15Minutes;
    }

    public UserConfigResponse getUserConfig() {
        return userConfig;
    }

    /**
     * Uses the setters, so user-config observers fire first while username and token are still
     * set, then username observers fire while the token is still set. Search query, work-list
     * type, selected date, consumption list, stock, registration type, new-item count, internet
     * flag and the update stamp are left untouched.
     */
    public void clear() {
        setOrderSettings(null);
        setDepartment(null);
        setUserConfig(null);
        setUsername(null);
        setUserToken(null);
        this.setReference("");
        this.regObject = new MobilScannerGenericRegParmObj();
        this.scannedProductDetailList=new ArrayList<DetailProductWithExtras>();
    }

    public void addUserConfigObserver(UserConfigChangedObserver observer) {
        userConfigObservers.add(observer);
    }

    private void notifyUserConfigObservers() {
        for (UserConfigChangedObserver ob: userConfigObservers) ob.onUserConfigChanged();
    }

    public void removeUserConfigObserver(UserConfigChangedObserver observer) {
        userConfigObservers.remove(observer);
    }

    public void addWorkListNewChangedObserver(WorkListNewChangedObserver observer) {
        worklistnewObservers.add(observer);
    }
    private void notifyWorkListNewChangedObserver() {
        for (WorkListNewChangedObserver ob: worklistnewObservers) ob.onWorkLIstNewChanged();
    }
    public void removeWorkListNewChangedObserver(WorkListNewChangedObserver observer) {
        worklistnewObservers.remove(observer);
    }

    public interface UsernameChangedObserver
    {
        void onUsernameChanged();
    }

    private transient Collection<UsernameChangedObserver> usernameObservers = new ArrayList<UsernameChangedObserver>();

    public void addUsernameObserver(UsernameChangedObserver observer)
    {
        usernameObservers.add(observer);
    }

    private void notifyUsernameObservers()
    {
        for (UsernameChangedObserver ob : usernameObservers) ob.onUsernameChanged();
    }

    public void removeUsernameObserver(UsernameChangedObserver observer)
    {
        usernameObservers.remove(observer);
    }


    public interface RegistrationTypeChangedObserver
    {
        void onRegistrationTypeChanged();
    }

    private transient Collection<RegistrationTypeChangedObserver> registrationTypeObservers = new ArrayList<RegistrationTypeChangedObserver>();

    public void addRegistrationTypeObserver(RegistrationTypeChangedObserver observer)
    {
        registrationTypeObservers.add(observer);
    }

    private void notifyRegistrationTypeObservers()
    {
        for(RegistrationTypeChangedObserver ob : registrationTypeObservers) ob.onRegistrationTypeChanged();
    }

    /**
     * Removes a registration-type observer added with addRegistrationTypeObserver.
     */
    public void removeRegistrationType(RegistrationTypeChangedObserver observer)
    {
        registrationTypeObservers.remove(observer);
    }

    public SearchQuery getSearchquery()
    {
        return searchQuery;
    }

    public void setSearchQuery(SearchQuery searchQuery)
    {
        this.searchQuery = searchQuery;
    }

    public LMEnumUtils.WorkListType getWorkListType()
    {
        return workListType;
    }

    public void setWorkListType(LMEnumUtils.WorkListType workListType)
    {
        this.workListType = workListType;
    }

    public boolean isSearchQueryToSmall() {
        return searchQueryToSmall;
    }

    public void setSearchQueryToSmall(boolean isToSmall) {
        this.searchQueryToSmall = isToSmall;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Builds today as day-month-year with day and month padded to two digits; Calendar.MONTH
     * starts at 0, hence the +1, so day 5 and MONTH 2 give "05-03-" followed by the year.
     */
    public String getSelectedDate() {
        if (selectedDate.equals("")) {
            Calendar current = Calendar.getInstance();
            return LMDateUtils.padLeft(String.valueOf(current.get(Calendar.DAY_OF_MONTH)), "0", 2) + "-" +
                    LMDateUtils.padLeft(String.valueOf(current.get(Calendar.MONTH)+1), "0", 2) + "-" +
                    String.valueOf(current.get(Calendar.YEAR));
        }
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public MobilForbrugItem getForbrugsItem() {
        return forbrugsItem;
    }
    public void setForbrugsItem(MobilForbrugItem forbrugsItem) {
        this.forbrugsItem = forbrugsItem;
    }
    /**
     * Returns the live list; changes through it bypass the add, update and delete methods here.
     */
    public List<MobilForbrugItem> getForbrugsItemList() {
        return forbrugsItemList;
    }

    public void clearForbrugsItemList(){
        this.forbrugsItemList.clear();
    }
    /**
     * Looks up a match through MobilForbrugItem.equals; on a match the existing entry's count goes
     * up by exactly 1, ignoring the passed item's own count, otherwise the passed object itself is
     * appended.
     */
    public void addToForbrugsItemList(MobilForbrugItem forbrugsItem) {
        Integer indexExist=forbrugsItemList.indexOf(forbrugsItem);
        if(indexExist>=0){
            MobilForbrugItem temp=forbrugsItemList.get(indexExist);
            temp.setAntal(temp.getAntal()+1);
        }else {
            this.forbrugsItemList.add(forbrugsItem);
        }
    }

    public void deleteFromForbrugsItemList(MobilForbrugItem forbrugsItem) {
        this.forbrugsItemList.remove(forbrugsItem);
    }

    /**
     * Sets the count on every entry whose trimmed number equals the trimmed argument, so
     * duplicates all change; no match changes nothing.
     */
    public void UpdateForbrugsItemInList(String forbrugsnr, double antal){

         for (MobilForbrugItem mfi :forbrugsItemList){
             String num = mfi.getForbrugsnr().trim();
                if(num.equals(forbrugsnr.trim())){
                   mfi.setAntal(antal);
                }
            }


    }

    public int getStockId() {
        return stockId;
    }
    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public String getStockTitle() {
        return stockTitle;
    }
    public void setStockTitle(String stockName) {
        this.stockTitle = stockName;
    }

    /**
     * Returns the live list; clear() replaces it with a new one, so references held from before a
     * clear no longer reach the current list.
     */
    public ArrayList<DetailProductWithExtras> getScannedProductDetailList() {
        return this.scannedProductDetailList;
    }

    public void setScannedProductDetailList(ArrayList<DetailProductWithExtras> scannedProductList) {
        this.scannedProductDetailList = scannedProductList;
    }

    public MobilScannerGenericRegParmObj getRegObject() {
        return regObject;
    }

    public void setRegObject(MobilScannerGenericRegParmObj regObject) {
        this.regObject = regObject;
    }

}
