/*
 * Builds a set IQ carrying an empty query element in the satay api namespace that names one
 * message id and the fixed muc:receipt resource.
 */
package app.iq.receipt;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder;

public class MucReceiptIq extends IQ {

    public static final String ELEMENT_NAME = "query";
    public static final String NAMESPACE = "satay:api:v1_0_0";
    public static final String RECEIPT_RESOURCE = "muc:receipt";
    protected String messageId;

    public MucReceiptIq(String messageId) {
        super(ELEMENT_NAME, NAMESPACE);
        this.messageId = messageId;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        // The query element carries attributes only, so it is written self-closing.
        xml.setEmptyElement();

        // optAttribute leaves the attribute out when the value is null, so a null message id
        // yields a query with only the resource.
        xml.optAttribute("msg_id", messageId);
        xml.optAttribute("resource", RECEIPT_RESOURCE);

        return xml;
    }
}
