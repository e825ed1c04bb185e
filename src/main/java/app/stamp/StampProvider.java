/*
 * Turns a stamp element's time attribute into a StampExtension. A time that cannot be parsed
 * yields null instead of an exception.
 */
package app.stamp;

import java.text.ParseException;
import java.util.Date;

import org.jxmpp.util.XmppDateTime;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class StampProvider extends ExtensionElementProvider {

    public StampExtension parseStamp(XmlPullParser parser, int initialDepth) {

        StampExtension stamp = null;
        // A missing attribute gives null here.
        String time = parser.getAttributeValue("", "time");

        try {
            Date date = XmppDateTime.parseXEP0082Date(time);
            stamp = new StampExtension(date);
        } catch (ParseException e) {}

        return stamp;
    }

    @Override
    public Element parse(XmlPullParser parser, int i) {
        return parseStamp(parser, i);
    }
}
