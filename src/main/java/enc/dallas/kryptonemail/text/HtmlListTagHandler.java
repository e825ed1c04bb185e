package enc.dallas.kryptonemail.text;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml passes tags it does not render itself to this handler. This handler lays out ul/li
 * as plain text: each list starts on a fresh line and each item starts with a tab and a bullet.
 */
public class HtmlListTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, final Editable output,
                          final XMLReader xmlReader) {
        if (tag.equals("ul")) {
            if (opening) {
                // start the list on a new line, unless there's already a new line
                char lastChar = output.length() > 0 ? output.charAt(output.length() - 1) : 0;
                // Empty output reads as char 0, not a newline, so a list at the very start still
                // gets a leading CRLF.
                if (lastChar != '\n') output.append("\r\n");
            } else {
                // closing tag
                output.append("\r\n");
            }
        }

        if (tag.equals("li")) {
            if (opening) {
                output.append("\t\u2022  "); // tab, bullet, two spaces
            } else {
                // Each item ends in CRLF, so the next bullet starts on its own line.
                output.append("\r\n");
            }
        }
    }
}
