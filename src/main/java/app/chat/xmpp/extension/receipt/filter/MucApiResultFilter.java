/*
 * Logs each stanza it checks under a debug tag and accepts it, leaving the base class's stanza
 * type check as the only condition for a match.
 */
package app.chat.xmpp.extension.receipt.filter;

import com.rensario.encchat.util.AppLogger;

import org.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import org.jivesoftware.smack.packet.Stanza;

public class MucApiResultFilter extends FlexibleStanzaTypeFilter<Stanza> {

    @Override
    protected boolean acceptSpecific(Stanza stanza) {
        // The stanza is joined into the message through string concatenation, so its string form
        // is built on every check.
        AppLogger.logDebug("RowanDebug", "Class(MucApiResultFilter) - Method(acceptSpecific) - Line(9): Stanza: " + stanza);
        return true;
    }
}
