/*
 * Holds one promotional campaign parsed from server JSON, where Gson fills fields by their
 * serialized keys. Parsing caps long text and turns the day-only FROM_DATE and TO_DATE strings
 * into millisecond bounds that cover both whole days; isOutOfRange compares these bounds with the
 * current time. A failed parse yields the shared EMPTY instance, whose id of -1 makes isInvalid
 * true.
 */
package enc.dallas.krypto.promo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.ActionType;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class PromoCampaign {
    private static final String TAG = PromoCampaign.class.getSimpleName();
    public static PromoCampaign EMPTY = new PromoCampaign("", -1);
    /**
     * A 200-character title or offer becomes its first 160 characters plus "...", 163 in total;
     * text of 160 characters or fewer is kept.
     */
    private final int MAX_LENGTH = 160;

    @SerializedName("CID")
    private int campaignId = -1;

    @SerializedName("EXTRA_DAY")
    private int extraDays = -1;

    @SerializedName("TITLE")
    private String title = "";

    @SerializedName("OFFER_MESSAGE")
    private String offerMessage = "";

    @SerializedName("FROM_DATE")
    private String fromDate = "";

    /**
     * Whatever the JSON supplies here, parse overwrites it with midnight of FROM_DATE;
     * toDateMillis likewise gets 23:59:59 of TO_DATE.
     */
    @SerializedName("FROM_DATE_MILLIS")
    private long fromDateMillis = -1;

    @SerializedName("TO_DATE")
    private String toDate = "";

    @SerializedName("TO_DATE_MILLIS")
    private long toDateMillis = -1;

    public PromoCampaign(String title) {
        this.campaignId = (int) now();
        this.title = title;
        this.toDateMillis = addDays(campaignId, 30);
    }

    public PromoCampaign(String title, int nId) {
        this.campaignId = nId;
        this.title = title;
        this.toDateMillis = addDays(campaignId, 30);
    }

    /**
     * Adds calendar days in the default time zone through Calendar, so a 30-day step keeps the
     * clock time across daylight-saving shifts.
     */
    private long addDays(long fromTime, int numDays) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fromTime);
        c.add(Calendar.DATE, numDays);
        return c.getTimeInMillis();
    }

    /**
     * Any exception during parsing, truncation or date conversion is logged and turns into the
     * shared EMPTY instance, so callers should check isInvalid.
     */
    public static PromoCampaign parse(String campaignDetails) {
        Gson gson = new Gson();
        try {
            PromoCampaign camp = gson.fromJson(campaignDetails, PromoCampaign.class);
            camp.truncateText();
            camp.setFromDateMillis(startOfDayMillis(camp.fromDate));
            camp.setToDateMillis(endOfDayMillis(camp.toDate));
            return camp;
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
            ex.printStackTrace();
        }

        return EMPTY;
    }

    /**
     * Skips JSON nulls but keeps entries that failed to parse as EMPTY; a malformed array is
     * logged and yields whatever was collected before the error.
     */
    public static ArrayList<PromoCampaign> parseList(String campaignsArray) {
        ArrayList<PromoCampaign> campaigns = new ArrayList<PromoCampaign>();
        try {
            JSONArray jsonArr = new JSONArray(campaignsArray);
            for (int i = 0; i < jsonArr.length(); i++) {
                if (!jsonArr.isNull(i)) {
                    PromoCampaign campaign = parse(jsonArr.getJSONObject(i).toString());
                    campaigns.add(campaign);
                }
            }
        } catch (JSONException jex) {
            AppLogger.logException(TAG, jex);
            jex.printStackTrace();
        }
        return campaigns;
    }

    /**
     * Expects the yyyy-MM-dd HH:mm:ss form; the day helpers reach it by appending a fixed time to
     * a date-only string.
     */
    public static long parseDateMillis(String dateTime) {
        return TimeStampFormatter.getInstance().parseDateWithPattern(dateTime, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    private static long startOfDayMillis(String dateFormatted) {
        return parseDateMillis(dateFormatted + " 00:00:00");
    }

    private static long endOfDayMillis(String dateFormatted) {
        return parseDateMillis(dateFormatted + " 23:59:59");
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Turns a null title or offer into empty text before the length check, so parsed campaigns
     * have non-null text.
     */
    private void truncateText() {
        //validate offer message
        if (this.getOfferMessage() == null)
            setOfferMessage("");
        if (this.getOfferMessage().length() > MAX_LENGTH)
            this.setOfferMessage(this.getOfferMessage().substring(0, MAX_LENGTH) + "...");

        //validate title
        if (getTitle() == null)
            setTitle("");
        if (this.getTitle().length() > MAX_LENGTH)
            this.setTitle(this.getTitle().substring(0, MAX_LENGTH) + "...");
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setToDateMillis(long toDateMillis) {
        this.toDateMillis = toDateMillis;
    }

    /**
     * Only a negative id counts as invalid, so EMPTY (id -1) fails while id 0 passes.
     */
    public boolean isInvalid() {
        return campaignId < 0;
    }

    /**
     * Converts the campaign into a notification-list entry keyed by campaign id and labelled with
     * its title.
     */
    public ActionItem toDisplayItem() {
        return new ActionItem(ActionType.PROMO_EVENT, this.campaignId, this.title);
    }

    public void setExtraDays(int extraDays) {
        this.extraDays = extraDays;
    }

    public void setFromDateMillis(long fromDateMillis) {
        this.fromDateMillis = fromDateMillis;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExtraDays() {
        return extraDays;
    }

    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    /**
     * Both bounds are inclusive: a campaign is in range from the start of its first day through
     * 23:59:59 of its last day.
     */
    public boolean isOutOfRange() {
        return now() < getFromDateMillis() || now() > getToDateMillis();
    }

    public long getToDateMillis() {
        return toDateMillis;
    }

    public long getFromDateMillis() {
        return fromDateMillis;
    }
}
