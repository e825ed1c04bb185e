/*
 * Pulls a marker-delimited key block out of header text and uses it to decrypt a file for the
 * current user's JID. decryptMessageFile() takes the block from the header's ToAddress value and
 * hands it to decryptFile(). The remaining helpers strip an "_enc" marker from file names and
 * decode MIME headers.
 */
package enc.dallas.kryptonemail.account;

import android.content.Context;
import android.text.Html;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.FileCipher;
import com.rensario.encchat.app.ChatService;

import enc.dallas.kryptonemail.model.MessageHeader;

import java.io.File;

public class MailTextUtils {
    public static final String BLOCK_SHORT_MARKER = "--##";
    public static final String BLOCK_END_MARKER = "--##--";
    public static final String ENC_SUFFIX = "_enc";
    public static final String DECRYPTED_PREFIX = "Decrypted_";

    public static String decryptMessageFile(File attFile, MessageHeader headerRecord,
                                            Context mContext) {
        String headersKeyBlock = extractBody(headerRecord.getToAddress());
        return decryptFile(attFile, headersKeyBlock, mContext);
    }

    /**
     * Returns null when there is no key block. Otherwise the FileCipher is built with the current
     * JID as its only recipient and loads its key from the block before decrypting the file path.
     */
    public static String decryptFile(File attFile, String mKeyBlock, Context mContext) {
        String decryptedMsg = null;
        if (mKeyBlock == null)
            return null;
        String[] selfJidToArray = new String[]{ChatService.getCurrentJid(mContext)};
        FileCipher mFileCipher = new FileCipher(
                mContext, selfJidToArray, CipherAction.DECRYPT
        );
        mFileCipher.loadKeyFromMessage(mKeyBlock);
        decryptedMsg = mFileCipher.decryptFile(attFile.getPath());
        return decryptedMsg;
    }

    // Returns the HTML-stripped block between the first and last end markers, or null if there is none
    public static String extractBody(String msgKeyBlock) {
        // A block ending in "--##" is widened to end in "--##--" first. Example: "--##--KEY--##"
        // becomes "--##--KEY--##--", and the substring from index 0 to 9+6=15 keeps it whole. If
        // HTML stripping throws, the widened text is returned without trimming.
        String mKeyBlock = msgKeyBlock.contains(MailTextUtils.BLOCK_END_MARKER) ?
                msgKeyBlock : null;
        if (mKeyBlock != null) {
            if (mKeyBlock.endsWith(MailTextUtils.BLOCK_SHORT_MARKER)) {
                mKeyBlock = mKeyBlock.substring(0, mKeyBlock.length() - MailTextUtils.BLOCK_SHORT_MARKER.length()) +
                        MailTextUtils.BLOCK_END_MARKER;
            }
            String keyBlock = mKeyBlock.substring(mKeyBlock.indexOf(MailTextUtils.
                                    BLOCK_END_MARKER), mKeyBlock.lastIndexOf(MailTextUtils.BLOCK_END_MARKER) +
                            MailTextUtils.BLOCK_END_MARKER.length());
            try {
                mKeyBlock = Html.fromHtml(keyBlock).toString();
            } catch (Exception e) {

            }
        }

        return mKeyBlock;
    }

    /**
     * Only the last "_enc" is removed, and only when it is not at index 0. For example,
     * "photo_enc.jpg" becomes "photo.jpg", while "_enc.txt" stays unchanged.
     */
    public static String stripEncSuffix(String name) {
        int encIndex = name.lastIndexOf(ENC_SUFFIX);
        if (encIndex > 0) {
            name = name.substring(0, encIndex) + name.substring(encIndex + ENC_SUFFIX.length(), name.length());
        }
        return name;
    }

    /**
     * Decodes the encoded words ("=?UTF-8?B?...?=") of a header value; a value that can't be
     * decoded is returned as it is.
     */
    public static String decodeHeader(String header) {
        try {
            return javax.mail.internet.MimeUtility.decodeText(header);
        } catch (java.io.UnsupportedEncodingException e) {
            return header;
        }
    }
}
