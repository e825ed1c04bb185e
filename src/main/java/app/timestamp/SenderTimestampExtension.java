/*
 * Holds a sender timestamp string and writes it as a self-closing sender_timestamp element in a
 * custom namespace, with the value stored in an attribute that has the same name as the element.
 */
package app.timestamp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class SenderTimestampExtension implements ExtensionElement {

    public static final String NAMESPACE = "xmpp:custom:timestamp";
    public static final String ELEMENT_NAME = "sender_timestamp";
    protected String timestamp;

    public SenderTimestampExtension(String timestamp) {
        this.timestamp = timestamp;
    }

    public static SenderTimestampExtension fromStanza(Stanza packet) {
        // Returns null when the stanza has no such element.
        return packet.getExtension(ELEMENT_NAME , NAMESPACE);
    }

    public XmlStringBuilder toXmlBuilder() {
        XmlStringBuilder buf = new XmlStringBuilder(this);
        // Produces roughly <sender_timestamp xmlns="xmpp:custom:timestamp"
        // sender_timestamp="value"/>; the string is written as given, with no date formatting.
        buf.attribute(getElementName(), timestamp);
        buf.closeEmptyElement();
        return buf;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        return toXmlBuilder();
    }
}
