/*
 * Wraps a date as a stamp element in the urn:xmpp:timestamp namespace. The date is written as a
 * time attribute in XEP-0082 format, and fromStanza reads the same element back from a stanza.
 */
package app.stamp;

import java.util.Date;

import org.jxmpp.util.XmppDateTime;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class StampExtension implements ExtensionElement {

    public static final String ELEMENT_NAME = "stamp";
    public static final String NAMESPACE = "urn:xmpp:timestamp";

    private final Date date;

    public StampExtension(Date date) {
        this.date = date;
    }

    @Deprecated
    public static StampExtension fromStanzaDeprecated(Stanza stanza) {
        // Kept only as an alias that forwards to fromStanza.
        return fromStanza(stanza);
    }

    public static StampExtension fromStanza(Stanza stanza) {
        // Returns null when the stanza carries no stamp element in this namespace.
        return stanza.getExtension(ELEMENT_NAME, NAMESPACE);
    }

    public Date getDate() {
        return date;
    }

    public XmlStringBuilder toXmlBuilder() {
        XmlStringBuilder xml = new XmlStringBuilder(this);

        xml.attribute("time", XmppDateTime.formatXEP0082Date(date));
        // The element is closed with a separate end tag rather than written self-closing.
        xml.rightAngleBracket();
        xml.closeElement(this);

        return xml;
    }

    @Override
    public String getElementName() {
        // These literals must stay equal to ELEMENT_NAME and NAMESPACE, or fromStanza will not
        // find the element.
        return "stamp";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:timestamp";
    }

    @Override
    public CharSequence toXML() {
        return toXmlBuilder();
    }
}
