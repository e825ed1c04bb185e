package enc.dallas.kryptonemail.text;

import android.text.Html;
import android.text.TextUtils;

/**
 * Conversions between mail bodies in HTML and plain text.
 */
public class HtmlUtils {

    /**
     * The text of an HTML body as it reads on screen; lists keep their bullets.
     */
    public static String toPlainText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, null, new HtmlListTagHandler()).toString().trim();
    }

    /**
     * The text of an HTML body with every tag and style removed and white space collapsed, for
     * one-line previews. Null stays null.
     */
    public static String stripHtml(String html) {
        if (html == null) {
            return null;
        }
        return toPlainText(html.replaceAll("(?is)<(style|script|head)[^>]*>.*?</\\1>", ""))
                .replaceAll("\\s+", " ").trim();
    }

    /**
     * A plain text body as an HTML document, its characters escaped and its line breaks kept.
     */
    public static String wrapAsHtml(String text) {
        String escaped = TextUtils.htmlEncode(text == null ? "" : text)
                .replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
        return "<html><body>" + escaped + "</body></html>";
    }
}
