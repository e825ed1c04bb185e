/*
 * Exposes the fixed build edition and product type as static values, and maps the edition to a
 * one-letter code and a display name.
 */
package enc.dallas.edition;

public class AppEdition {
    private static final EditionType edition = EditionType.PRO;
    private static final ProductType productType = ProductType.ONE_KRYPTO;

    public static EditionType getEdition() {
        return edition;
    }

    public static ProductType getProductType() {
        return productType;
    }

    /**
     * PRO yields "P" and LITE "L"; since the edition is fixed to PRO, this always returns "P".
     */
    public static String getEditionCode() {
        String result = "";
        switch (getEdition()) {
            case PRO:
                result = "P";
                break;
            case LITE:
                result = "L";
                break;
        }
        return result;
    }

    public static String getEditionName() {
        String result = "EncChat";
        switch (edition) {
            case PRO:
                result = "EncChat";
                break;
            case LITE:
                result = "EncChatLite";
                break;
        }
        return result;
    }
}
