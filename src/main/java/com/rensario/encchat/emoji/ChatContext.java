/*
 * Turns chat text into Spanned HTML in which each known emoji code point becomes an img tag naming
 * the drawable "e" plus its decimal code, and gives the emoji picker each tab's codes and drawable
 * ids. The range tables are expanded once at class load into per-tab arrays and joined into
 * ALL_CODES, whose positions are the indexes the recent tab stores. The recent arrays are public
 * statics shared by all instances and are not assigned in this class; an instance holds only the
 * Context for the image getter and the flag that switches format between images and plain text.
 */
package com.rensario.encchat.emoji;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.rensario.encchat.app.R;

import java.util.Map;

/**
 * Emoticon text formatter: emoji in a text are shown as the drawables named "e" + code point
 * (as in R.drawable), through Html with an image getter, and the emoji box reads its tabs here.
 * Recent codes and their indexes in the full list are kept by EmojiSelector.
 */
public class ChatContext
{
    /** Display modes of formatText: 501 shows emoji as images, 502 leaves the text plain. */
    public static final int MODE_EMOJI = 501;
    public static final int MODE_PLAIN = 502;

    /**
     * With no recent codes, the recent tab is empty. getEmoticonText reads positions from
     * recentCodes, while getTabItems draws from recentIndexes when set, so both must list the same
     * emoji in the same order for a tapped image to give its own text.
     */
    public static int[] recentCodes;
    public static int[] recentIndexes;

    /** Code point ranges of the emoji set, first and last of each, by tab. */
    private static final int[] EMOTICON_RANGES = {0x263a, 0x263a, 0x1f440, 0x1f440, 0x1f442, 0x1f4a9, 0x1f5fb, 0x1f640, 0x1f645, 0x1f64f};
    /**
     * Each table holds inclusive first/last pairs and must have even length with first <= last in
     * every pair, or expand reads past the end.
     */
    private static final int[] TRANSPORT_RANGES = {0x2693, 0x2693, 0x26f5, 0x26f5, 0x2708, 0x2708, 0x1f680, 0x1f6c5};
    private static final int[] MISC_RANGES = {0x1f300, 0x1f320, 0x1f330, 0x1f335, 0x1f337, 0x1f37c, 0x1f380, 0x1f393, 0x1f3a0, 0x1f3c4,
            0x1f3c6, 0x1f3ca, 0x1f3e0, 0x1f3f0, 0x1f400, 0x1f43e, 0x1f4aa, 0x1f4f7, 0x1f4f9, 0x1f4fc, 0x1f500, 0x1f53d, 0x1f550, 0x1f567};
    /**
     * '#' and the digits are listed here but formatText turns them into images only before a
     * keycap mark.
     */
    private static final int[] MISC2_RANGES = {0x23, 0x23, 0x30, 0x39, 0xa9, 0xa9, 0xae, 0xae, 0x203c, 0x203c, 0x2049, 0x2049, 0x2122, 0x2122,
            0x2139, 0x2139, 0x2194, 0x2199, 0x21a9, 0x21aa, 0x231a, 0x231b, 0x23e9, 0x23ec, 0x23f0, 0x23f0, 0x23f3, 0x23f3, 0x24c2, 0x24c2,
            0x25aa, 0x25ab, 0x25b6, 0x25b6, 0x25c0, 0x25c0, 0x25fb, 0x25fe, 0x2600, 0x2601, 0x260e, 0x260e, 0x2611, 0x2611, 0x2614, 0x2615,
            0x261d, 0x261d, 0x2648, 0x2653, 0x2660, 0x2660, 0x2663, 0x2663, 0x2665, 0x2666, 0x2668, 0x2668, 0x267b, 0x267b, 0x267f, 0x267f,
            0x26a0, 0x26a1, 0x26aa, 0x26ab, 0x26bd, 0x26be, 0x26c4, 0x26c5, 0x26ce, 0x26ce, 0x26d4, 0x26d4, 0x26ea, 0x26ea, 0x26f2, 0x26f3,
            0x26fa, 0x26fa, 0x26fd, 0x26fd, 0x2702, 0x2702, 0x2705, 0x2705, 0x2709, 0x270c, 0x270f, 0x270f, 0x2712, 0x2712, 0x2714, 0x2714,
            0x2716, 0x2716, 0x2728, 0x2728, 0x2733, 0x2734, 0x2744, 0x2744, 0x2747, 0x2747, 0x274c, 0x274c, 0x274e, 0x274e, 0x2753, 0x2755,
            0x2757, 0x2757, 0x2764, 0x2764, 0x2795, 0x2797, 0x27a1, 0x27a1, 0x27b0, 0x27b0, 0x27bf, 0x27bf, 0x2934, 0x2935, 0x2b05, 0x2b07,
            0x2b1b, 0x2b1c, 0x2b50, 0x2b50, 0x2b55, 0x2b55, 0x3030, 0x3030, 0x303d, 0x303d, 0x3297, 0x3297, 0x3299, 0x3299, 0x1f004, 0x1f004,
            0x1f0cf, 0x1f0cf, 0x1f170, 0x1f171, 0x1f17e, 0x1f17f, 0x1f18e, 0x1f18e, 0x1f191, 0x1f19a, 0x1f1e7, 0x1f1ec, 0x1f1ee, 0x1f1f0,
            0x1f1f3, 0x1f1f3, 0x1f1f5, 0x1f1f5, 0x1f1f7, 0x1f1fa, 0x1f201, 0x1f202, 0x1f21a, 0x1f21a, 0x1f22f, 0x1f22f, 0x1f232, 0x1f23a,
            0x1f250, 0x1f251};

    /**
     * Static fields initialise in textual order, so these must stay below the range tables; moved
     * above them, expand would get null.
     */
    private static final int[] EMOTICON_CODES = expand(EMOTICON_RANGES);
    private static final int[] TRANSPORT_CODES = expand(TRANSPORT_RANGES);
    private static final int[] MISC_CODES = expand(MISC_RANGES);
    private static final int[] MISC2_CODES = expand(MISC2_RANGES);
    /** Every code, tab after tab; getEmoticonIndex gives a place in this list. */
    private static final int[] ALL_CODES = concat(EMOTICON_CODES, TRANSPORT_CODES, MISC_CODES, MISC2_CODES);

    private final Context context;
    /**
     * Starts true, so format shows images until setEnabled(false).
     */
    private boolean enabled = true;

    public ChatContext(Context context)
    {
        this.context = context;
    }

    /**
     * The first pass sizes the array from the pairs, the second fills it; {0x2693, 0x2693, 0x26f5,
     * 0x26f5} gives count 1 + 1 = 2 and codes {0x2693, 0x26f5}.
     */
    private static int[] expand(int[] ranges)
    {
        int count = 0;
        for (int i = 0; i < ranges.length; i += 2)
        {
            count += ranges[i + 1] - ranges[i] + 1;
        }
        int[] codes = new int[count];
        int n = 0;
        for (int i = 0; i < ranges.length; i += 2)
        {
            for (int code = ranges[i]; code <= ranges[i + 1]; code++)
            {
                codes[n++] = code;
            }
        }
        return codes;
    }

    /**
     * Parts are copied in argument order, so a code's ALL_CODES index is its tab's offset plus its
     * place in the tab.
     */
    private static int[] concat(int[]... parts)
    {
        int count = 0;
        for (int[] part : parts)
        {
            count += part.length;
        }
        int[] all = new int[count];
        int n = 0;
        for (int[] part : parts)
        {
            System.arraycopy(part, 0, all, n, part.length);
            n += part.length;
        }
        return all;
    }

    /**
     * The shared arrays are returned as they are, so a caller that writes into one changes that
     * tab for everyone; an unknown tab falls back to the emoticon codes.
     */
    public static int[] getTabCodes(int tab)
    {
        switch (tab)
        {
            case EmojiSelector.TAB_RECENT:
                return recentCodes != null ? recentCodes : new int[0];
            case EmojiSelector.TAB_TRANSPORT:
                return TRANSPORT_CODES;
            case EmojiSelector.TAB_MISC:
                return MISC_CODES;
            case EmojiSelector.TAB_MISC2:
                return MISC2_CODES;
            default:
                return EMOTICON_CODES;
        }
    }

    /** Drawable ids of a tab's emoji; the recent tab goes by the stored indexes. */
    public static int[] getTabItems(int tab)
    {
        int[] codes = getTabCodes(tab);
        // Every stored index must lie inside ALL_CODES; a -1 from getEmoticonIndex would throw
        // here.
        if (tab == EmojiSelector.TAB_RECENT && recentIndexes != null)
        {
            codes = new int[recentIndexes.length];
            for (int i = 0; i < codes.length; i++)
            {
                codes[i] = ALL_CODES[recentIndexes[i]];
            }
        }
        int[] items = new int[codes.length];
        for (int i = 0; i < codes.length; i++)
        {
            // A code with no drawable gets id 0.
            items[i] = getDrawableId(codes[i]);
        }
        return items;
    }

    public static String getEmoticonText(int position, int tab)
    {
        // toChars yields two chars (a surrogate pair) for codes above 0xFFFF such as 0x1f440, one
        // char otherwise; position must be below the tab's length.
        return new String(Character.toChars(getTabCodes(tab)[position]));
    }

    /**
     * A linear scan; formatText calls it once per code point, so cost grows with text length times
     * the number of codes.
     */
    public static int getEmoticonIndex(int code)
    {
        for (int i = 0; i < ALL_CODES.length; i++)
        {
            if (ALL_CODES[i] == code)
            {
                return i;
            }
        }
        return -1;
    }

    private static int getDrawableId(int code)
    {
        try
        {
            // Looks the id up by reflection on the generated drawable class; any missing field or
            // access error gives 0.
            return R.drawable.class.getField("e" + code).getInt(null);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /** The text with its emoji as images (HTML-escaped first, line breaks kept). */
    public CharSequence format(String text)
    {
        return formatText(text, null, enabled ? MODE_EMOJI : MODE_PLAIN);
    }

    public CharSequence formatText(String text, Html.TagHandler tagHandler, int mode)
    {
        if (text == null)
        {
            return "";
        }
        // Plain mode returns the text as is, without HTML escaping or line-break handling.
        if (mode == MODE_PLAIN)
        {
            return text;
        }
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < text.length(); )
        {
            int code = text.codePointAt(i);
            int length = Character.charCount(code);
            // '#' and digits are emoji only as keycaps (followed by U+20E3), never in plain text
            boolean keycapBase = code == '#' || (code >= '0' && code <= '9');
            // Example: "#" followed by U+20E3 has code 35, length 1 and the mark at i + 1, so it
            // becomes the img "e35" and length grows to 2 to skip the mark; a lone "#" goes to the
            // escaping branch.
            if (getEmoticonIndex(code) >= 0 && (!keycapBase || text.startsWith("\u20e3", i + length)))
            {
                html.append("<img src=\"e").append(code).append("\"/>");
                length += keycapBase ? 1 : 0;
            }
            else if (code == '\n')
            {
                // Html.fromHtml collapses raw newlines, so they become explicit breaks.
                html.append("<br/>");
            }
            else
            {
                // Escaping keeps characters such as < and & in user text from being read as
                // markup.
                html.append(TextUtils.htmlEncode(text.substring(i, i + length)));
            }
            i += length;
        }
        return Html.fromHtml(html.toString(), new EmojiDataImageGetter(this, context), tagHandler);
    }

    public CharSequence toDisplayText(String text)
    {
        return format(text);
    }

    public CharSequence resolveName(String name)
    {
        return format(name);
    }

    public CharSequence formatName(String name)
    {
        return format(name);
    }

    /** Puts the map's emoticons in place of their keys, then formats the text. */
    public CharSequence replaceEmoticons(String text, Map<String, String> emoticons)
    {
        if (text != null && emoticons != null)
        {
            for (Map.Entry<String, String> entry : emoticons.entrySet())
            {
                text = text.replace(entry.getKey(), entry.getValue());
            }
        }
        // Always formats with images, whatever setEnabled chose. Replacements run in the map's
        // iteration order, so a later key can rewrite text produced by an earlier one.
        return formatText(text, null, MODE_EMOJI);
    }

    public CharSequence insertEmoticons(String text, Map<String, String> emoticons)
    {
        return replaceEmoticons(text, emoticons);
    }

    /** Back from the HTML of a formatted text (its img tags name the drawables). */
    public CharSequence toSpannable(String html)
    {
        // The input is parsed as HTML without escaping, so it should come from formatted output.
        return Html.fromHtml(html, new EmojiDataImageGetter(this, context), null);
    }
}
