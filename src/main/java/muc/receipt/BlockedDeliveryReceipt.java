/*
 * A delivery receipt that can also carry a blocked flag, which is written as blocked="1" only when
 * it is set.
 */
package muc.receipt;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class BlockedDeliveryReceipt extends DeliveryReceipt {

    protected boolean blocked = false;
    protected String receiptId;

    public BlockedDeliveryReceipt(String id, boolean blocked) {
        super(id);
        this.blocked = blocked;
        this.receiptId = id;
    }

    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("id", receiptId);
        // Omitted when false, so an unblocked receipt serializes as just the element and its id.
        if(blocked) {
            xml.attribute("blocked", "1");
        }
        xml.closeEmptyElement();
        return xml;
    }
}
