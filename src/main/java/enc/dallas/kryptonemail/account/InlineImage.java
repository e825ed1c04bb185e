package enc.dallas.kryptonemail.account;

/**
 * An image embedded in a message (referenced from its HTML as "cid:<content id>"), with its data
 * as a base64 string.
 */
class InlineImage {

    private final String contentId;
    private final String data;

    InlineImage(String contentId, String data) {
        this.contentId = contentId;
        this.data = data;
    }

    String getContentId() {
        return contentId;
    }

    String getData() {
        return data;
    }
}
