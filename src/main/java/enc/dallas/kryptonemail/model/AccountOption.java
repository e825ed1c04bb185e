/*
 * Holds one account's mail options and turns them into a single comma-separated line and back.
 * toString writes fourteen values in the order of the fourteen-argument constructor, passing text
 * through AccountConfig.escape, and the String constructor reads them back by the same positions
 * with AccountConfig.unescape, so both must change together if a field is added or moved. The
 * interval labels are read from the app's string resources when the class is first initialised, so
 * the application instance must exist before any code touches this class. Several getters and
 * setters are second names for the same field.
 */
package enc.dallas.kryptonemail.model;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

public class AccountOption {

    /**
     * Each label is read once, at class initialisation, and keeps the resource text of that
     * moment; later resource changes do not reach these constants.
     */
    public static final String fiveMin = KryptoApplication.getInstance().getResources().getString(R.string.five_min);
    public static final String tenMin = KryptoApplication.getInstance().getResources().getString(R.string.ten_min);
    public static final String fifteenMin = KryptoApplication.getInstance().getResources().getString(R.string.fifteen_min);
    public static final String thirtyMin = KryptoApplication.getInstance().getResources().getString(R.string.thirty_min);
    public static final String everyHour = KryptoApplication.getInstance().getResources().getString(R.string.every_hour);
    public static final String twoHour = KryptoApplication.getInstance().getResources().getString(R.string.two_hour);
    public static final String fourHour = KryptoApplication.getInstance().getResources().getString(R.string.four_hour);
    public static final String onceDay = KryptoApplication.getInstance().getResources().getString(R.string.once_day);

    private String accountName;
    private String emailAddress;
    private boolean syncEnabled;
    private boolean pushEnabled;
    private boolean notifyEnabled;
    private String signature;
    private int checkInterval;
    private String sound;
    private int maxMessages;
    private int maxDays;
    private boolean showPreview;
    private boolean vibrate;
    private boolean notifyOnSend;
    private String password;

    public AccountOption(){

    }

    /**
     * The id argument is not stored. A null for any of the three Boolean arguments throws
     * NullPointerException when it is unboxed into its primitive field. Fields not passed keep
     * their defaults: null text, zero numbers and false flags.
     */
    public AccountOption(int id, String accountName, String emailAddress, Boolean syncEnabled, Boolean pushEnabled,
                         Boolean notifyEnabled){
        this.accountName = accountName;
        this.emailAddress = emailAddress;
        this.syncEnabled = syncEnabled;
        this.pushEnabled = pushEnabled;
        this.notifyEnabled = notifyEnabled;
        init();
    }

    /**
     * Reads the toString layout, unescaping text fields, so a comma inside any value stays in its
     * field. Non-numeric text in fields 6, 8 or 9 throws NumberFormatException, which is not
     * caught. Any text other than "true" in either case parses as false, including "null".
     */
    public AccountOption(String data){
        // split without a limit drops trailing empty strings, so a line whose last values are
        // empty yields fewer than fourteen parts. For example, toString with an empty password
        // ends in ",", the array has thirteen entries, and fields[13] goes to the catch below,
        // which sets password to "" anyway. An empty data string gives one part, so only
        // accountName is set, to "".
        String []fields = data.split(",");

        // Fields are filled in order until the array runs out. A short line keeps what was read,
        // leaves the rest at defaults, and sets password to "". For example,
        // "Work,user@host,true,false,true" fills five fields, and then fields[5] throws.
        try{
            // A null value written by toString comes back as the four-letter text "null", not as
            // null, because escape writes null that way and unescape leaves it unchanged.
            this.accountName = AccountConfig.unescape(fields[0]);
            this.emailAddress = AccountConfig.unescape(fields[1]);
            this.syncEnabled = Boolean.parseBoolean(fields[2]);
            this.pushEnabled = Boolean.parseBoolean(fields[3]);
            this.notifyEnabled = Boolean.parseBoolean(fields[4]);
            this.signature = AccountConfig.unescape(fields[5]);
            this.checkInterval = Integer.parseInt(fields[6]);
            this.sound = AccountConfig.unescape(fields[7]);
            this.maxMessages = Integer.parseInt(fields[8]);
            this.maxDays = Integer.parseInt(fields[9]);
            this.showPreview = Boolean.parseBoolean(fields[10]);
            this.vibrate = Boolean.parseBoolean(fields[11]);
            this.notifyOnSend = Boolean.parseBoolean(fields[12]);
            this.password = AccountConfig.unescape(fields[13]);
        } catch (IndexOutOfBoundsException ex){
            this.password = "";
            AppLogger.logException("AccoutOption", ex);
        }
    }



    /**
     * Every Boolean argument except notifyOnSend is unboxed here, so a null in any of them throws
     * NullPointerException. Unlike the shorter constructor, this one does not call init.
     */
    public AccountOption(String accountName, String emailAddress, Boolean syncEnabled, Boolean pushEnabled,
                         Boolean notifyEnabled, String signature, int checkInterval,
                         String sound, int maxMessages, int maxDays, Boolean showPreview,
                         Boolean vibrate, boolean notifyOnSend, String password){

        this.accountName = accountName;
        this.emailAddress = emailAddress;
        this.syncEnabled = syncEnabled;
        this.pushEnabled = pushEnabled;
        this.notifyEnabled = notifyEnabled;
        this.signature = signature;
        this.checkInterval = checkInterval;
        this.sound = sound;
        this.maxMessages = maxMessages;
        this.maxDays = maxDays;
        this.showPreview = showPreview;
        this.vibrate = vibrate;
        this.notifyOnSend = notifyOnSend;
        this.password = password;

    }

    public String getPassword() {
        return password;
    }

    public void setCheckInterval(int checkInterval) {
        this.checkInterval = checkInterval;
    }

    /**
     * Unboxes the argument into a primitive field, so null throws NullPointerException; the same
     * holds for every Boolean setter in this class.
     */
    public void setNotifyEnabled(Boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void init(){

    }

    public void setMaxMessages(int maxMessages) {
        this.maxMessages = maxMessages;
    }

    public void setSyncEnabled(Boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }

    public void setPushEnabled(Boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Writes the same field as setNotifyEnabled.
     */
    public void setNotifyFlag(Boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * Writes accountName, the field also set by setAccountName and read by both getAccountName and
     * getAccountLabel.
     */
    public void setAccountLabel(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Boolean getters box a primitive field, so they never return null.
     */
    public Boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    public void setShowPreview(Boolean showPreview) {
        this.showPreview = showPreview;
    }

    /**
     * Writes emailAddress, the field shared with setEmailAddress, getEmailAddress and
     * getEmailLabel.
     */
    public void setEmailLabel(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getAccountLabel() {
        return accountName;
    }

    public void setVibrate(Boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmailLabel() {
        return emailAddress;
    }

    public void setNotifyOnSend(Boolean notifyOnSend) {
        this.notifyOnSend = notifyOnSend;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public Boolean getSyncEnabled() {
        return syncEnabled;
    }

    public Boolean getPushEnabled() {
        return pushEnabled;
    }

    /**
     * Returns the same value as getNotifyEnabled.
     */
    public Boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public String getSignature() {
        return signature;
    }

    public int getCheckInterval() {
        return checkInterval;
    }

    public String getSound() {
        return sound;
    }

    public int getMaxMessages() {
        return maxMessages;
    }

    public int getMaxDays() {
        return maxDays;
    }

    public Boolean getShowPreview() {
        return showPreview;
    }

    public Boolean getVibrate() {
        return vibrate;
    }

    public Boolean getNotifyOnSend() {
        return notifyOnSend;
    }

    @Override
    public String toString(){
        // Numbers and flags are written bare, while text goes through escape, so a comma in
        // signature or password becomes %2C and cannot split the line. The result has thirteen
        // commas and fourteen values, matching indices 0 to 13 read by the String constructor.
        return AccountConfig.escape(accountName) + ","
                + AccountConfig.escape(emailAddress) + "," + syncEnabled + "," +
                pushEnabled + "," + notifyEnabled + "," +
                AccountConfig.escape(signature) + "," + checkInterval  + "," +
                AccountConfig.escape(sound) + "," + maxMessages + "," + maxDays + "," +
                showPreview + "," + vibrate + "," + notifyOnSend + "," + AccountConfig.escape(password);
    }
}
