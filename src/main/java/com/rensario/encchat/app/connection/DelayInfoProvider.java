/*
 * Parses delayed-delivery timestamps through Smack's delay provider, first repairing timestamps
 * that contain asterisks.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.util.AppLogger;

import java.text.ParseException;
import java.util.Date;

import org.jxmpp.util.XmppDateTime;
import org.jivesoftware.smackx.delay.provider.AbstractDelayInformationProvider;

class DelayInfoProvider extends AbstractDelayInformationProvider {
    @Override
    protected Date parseDate(String input) throws ParseException {
        if (input.contains("*")) {
            AppLogger.logDebug(ConnectionManager.TAG, "Class(" + "DelayInformationProvider" + ") - Method(" + "parseDate" + ") - Line(" + 505 + "): Got weird timestamp: " + input);

            // Each asterisk becomes the digit 0 before parsing. The bracket class makes the
            // asterisk literal in the regex, so a seconds field written 4* reads as 40. A string
            // that still fails to parse throws ParseException to the caller.
            input = input.replaceAll("[*]", "0");
        }

        Date d = XmppDateTime.parseDate(input);

        AppLogger.logDebug(ConnectionManager.TAG, "Class(" + "DelayInformationProvider" + ") - Method(" + "parseDate" + ") - Line(" + 509 + "): Parse: " + input + ", result: " + d.toString());

        return d;
    }
}
