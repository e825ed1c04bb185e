package enc.dallas.kryptonemail.account;

/**
 * How far back the mail of an account is synchronised, as the options screen lists it.
 */
public enum SyncPeriod {
    LAST_1_DAY("1 day"),
    LAST_3_DAYS("3 days"),
    LAST_WEEK("1 week"),
    LAST_2_WEEKS("2 weeks"),
    LAST_MONTH("1 month"),
    ALL("All");

    private final String label;

    SyncPeriod(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
