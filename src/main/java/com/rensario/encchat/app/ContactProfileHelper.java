/*
 * Static helpers for contact profiles and account requests. A contact's vCard is fetched with
 * parseEncryptedVCard, which parses the server's JSON through parseVCardJson. It is then written
 * into a Contact with fillContactFromVCard or updateContactFromVCard. After that, avatar checks
 * run on a background pool through VCardApplyTask or VCardSaveTask. The helpers that build request
 * URLs fill AppConfig templates with URL-encoded values and post them through CustomHttpClient;
 * three of them switch to ServerApi when AppConfig.IS_SECURE_MODE is set. Each of these
 * URL-building helpers catches every exception, logs it, and returns null or false. fastBlur is a
 * separate two-pass stack blur for bitmaps.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.net.URLEncoder;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ContactProfileHelper {
    /**
     * A radius of 8 gives a window of 2*8+1 = 17 pixels, weighted 1,2,...,9,...,2,1; those weights
     * add up to 81.
     */
    private static final int blurRadius = 8;

    // Stack blur over the RGB channels; the result is always fully opaque.
    public static final Bitmap fastBlur(Bitmap sentBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        // Blurs a mutable copy, so the caller's bitmap keeps its pixels.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        int radius = blurRadius;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Pixels are packed ARGB ints in row-major order, so pixel (x, y) is at y*w + x.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = (radius * 2) + 1;
        // r, g and b hold the result of the horizontal pass, and the vertical pass reads them.
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int yi = 0;
        // vmin caches the clamped index of the pixel that enters the window. It is filled on the
        // first row or column and reused for the rest, and it is sized for the longer side so both
        // passes fit.
        int[] vmin = new int[Math.max(w, h)];
        // Division lookup table: with radius 8, divsum is 9 and divsum2 is 81, the total weight.
        // The largest weighted sum, 255*81 = 20655, stays below the table size 81*256 = 20736, so
        // dv[sum] gives sum/81 without a division per pixel.
        int divsum = (div + 1) >> 1;
        int divsum2 = divsum * divsum;
        int[] dv = new int[divsum2 * 256];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / divsum2;
        }
        int yw = 0;
        // Ring buffer of div RGB triples holding the pixels currently in the window; both passes
        // reuse it.
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int r1 = radius + 1;
        int y = 0;
        // Horizontal pass: each row is blurred from pix into r, g and b.
        while (y < h) {
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            // Offsets run from -radius to radius. Offsets left of column 0 clamp to 0 and those
            // past wm clamp to wm, so edge pixels are repeated to fill the window.
            int bitmapw = -radius;
            while (bitmapw <= radius) {
                int p = pix[Math.min(wm, Math.max(bitmapw, 0)) + yi];
                int[] sir = stack[bitmapw + radius];
                sir[0] = (p & 16711680) >> 16;
                sir[1] = (p & 65280) >> 8;
                sir[2] = p & 255;
                // Weight is r1 - |offset|: 9 at the centre falling to 1 at both ends, which makes
                // a tent-shaped weighted sum.
                int rbs = r1 - Math.abs(bitmapw);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // insum holds the right half (offset > 0) and outsum the left half plus the
                // centre. Sliding one step right raises every insum weight by one and lowers every
                // outsum weight by one.
                if (bitmapw > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                bitmapw++;
            }
            int stackstart = radius;
            int x = 0;
            while (x < w) {
                int stackend = stackstart;
                // Writes the current window average for pixel yi before the window slides.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Subtracting outsum lowers each left-side weight by one. The oldest slot, radius
                // positions behind stackstart, then leaves outsum, and that slot is reused for the
                // incoming pixel.
                int rsum2 = rsum - routsum;
                int gsum2 = gsum - goutsum;
                int bsum2 = bsum - boutsum;
                int[] sir2 = stack[((stackend - radius) + div) % div];
                int routsum2 = routsum - sir2[0];
                int goutsum2 = goutsum - sir2[1];
                int boutsum2 = boutsum - sir2[2];
                if (y == 0) {
                    // Computed on row 0 only. The incoming column x+radius+1 is clamped to wm and
                    // is the same for every row.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                // yw is the index where the current row starts, so the incoming pixel is read from
                // the same row.
                int p2 = pix[yw + vmin[x]];
                sir2[0] = (p2 & 16711680) >> 16;
                sir2[1] = (p2 & 65280) >> 8;
                sir2[2] = p2 & 255;
                // The incoming pixel joins insum, and the sum with weight 1.
                int rinsum2 = rinsum + sir2[0];
                int ginsum2 = ginsum + sir2[1];
                int binsum2 = binsum + sir2[2];
                rsum = rsum2 + rinsum2;
                gsum = gsum2 + ginsum2;
                bsum = bsum2 + binsum2;
                // Advances the ring. The slot now at stackstart becomes the centre and moves from
                // insum to outsum, keeping the halves in step for the next pixel.
                stackstart = (stackstart + 1) % div;
                int[] sir3 = stack[stackstart % div];
                int routsum3 = routsum2 + sir3[0];
                int goutsum3 = goutsum2 + sir3[1];
                int boutsum3 = boutsum2 + sir3[2];
                rinsum = rinsum2 - sir3[0];
                ginsum = ginsum2 - sir3[1];
                binsum = binsum2 - sir3[2];
                yi++;
                x++;
                routsum = routsum3;
                goutsum = goutsum3;
                boutsum = boutsum3;
            }
            yw += w;
            y++;
        }
        // Vertical pass: each column is blurred from r, g and b back into pix, using the same
        // sliding scheme as the horizontal pass but moving down one row at a time.
        for (int x = 0; x < w; x++) {
            int rinsum3 = 0;
            int ginsum3 = 0;
            int binsum3 = 0;
            int routsum4 = 0;
            int goutsum4 = 0;
            int boutsum4 = 0;
            int rsum3 = 0;
            int gsum3 = 0;
            int bsum3 = 0;
            // Rows above the top clamp to row 0. yp stops advancing once i reaches hm, which
            // keeps short images in range.
            int yp = -radius * w;
            int i = -radius;
            while (i <= radius) {
                int yi2 = Math.max(0, yp) + x;
                int[] sir4 = stack[i + radius];
                sir4[0] = r[yi2];
                sir4[1] = g[yi2];
                sir4[2] = b[yi2];
                int rbs2 = r1 - Math.abs(i);
                rsum3 += r[yi2] * rbs2;
                gsum3 += g[yi2] * rbs2;
                bsum3 += b[yi2] * rbs2;
                if (i > 0) {
                    rinsum3 += sir4[0];
                    ginsum3 += sir4[1];
                    binsum3 += sir4[2];
                } else {
                    routsum4 += sir4[0];
                    goutsum4 += sir4[1];
                    boutsum4 += sir4[2];
                }
                if (i < hm) {
                    yp += w;
                }
                i++;
            }
            // The window starts centred on row 0, which is ring slot radius.
            int stackstart2 = radius;
            int yi3 = x;
            int stackend2 = 0;
            while (stackend2 < h) {
                // Packs the result with alpha 0xFF and the red, green and blue averages shifted
                // into place; any source alpha is dropped.
                pix[yi3] = (-16777216) | (dv[rsum3] << 16) | (dv[gsum3] << 8) | dv[bsum3];
                int rsum4 = rsum3 - routsum4;
                int gsum4 = gsum3 - goutsum4;
                int bsum4 = bsum3 - boutsum4;
                int[] sir5 = stack[((stackstart2 - radius) + div) % div];
                int routsum5 = routsum4 - sir5[0];
                int goutsum5 = goutsum4 - sir5[1];
                int boutsum5 = boutsum4 - sir5[2];
                if (x == 0) {
                    // vmin now stores the row offset (row*w) of the incoming row, clamped to hm.
                    // It is computed on column 0 and overwrites the horizontal-pass values, which
                    // are no longer needed.
                    vmin[stackend2] = Math.min(radius + stackend2 + 1, hm) * w;
                }
                int p3 = x + vmin[stackend2];
                sir5[0] = r[p3];
                sir5[1] = g[p3];
                sir5[2] = b[p3];
                int rinsum4 = rinsum3 + sir5[0];
                int ginsum4 = ginsum3 + sir5[1];
                int binsum4 = binsum3 + sir5[2];
                rsum3 = rsum4 + rinsum4;
                gsum3 = gsum4 + ginsum4;
                bsum3 = bsum4 + binsum4;
                stackstart2 = (stackstart2 + 1) % div;
                int[] sir6 = stack[stackstart2];
                routsum4 = routsum5 + sir6[0];
                goutsum4 = goutsum5 + sir6[1];
                boutsum4 = boutsum5 + sir6[2];
                rinsum3 = rinsum4 - sir6[0];
                ginsum3 = ginsum4 - sir6[1];
                binsum3 = binsum4 - sir6[2];
                // Moves yi3 down one row in the same column.
                yi3 += w;
                stackend2++;
            }
        }
        // Writes the blurred pixels into the copy, which is then returned.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Contact refreshContact(Contact contact, Context context) {
        // Always passes isSync true, so the background avatar check also runs.
        return applyContactVCard(contact, context, true);
    }

    public static Contact applyContactVCard(Contact contact, Context context, boolean isSync) {
        try {
            // Any failure while fetching, parsing or applying the vCard is logged. The same
            // contact object is returned either way.
            VCard vCard = parseEncryptedVCard(contact.getContactId());
            updateContactFromVCard(vCard, contact, context);
            if (isSync) {
                // Runs after the database update on a pool thread; this method returns without
                // waiting for the avatar check.
                BackgroundExecutor.submitToPool(new VCardApplyTask(vCard, contact, context));
            }
        } catch (Exception e) {
            AppLogger.logException(ContactProfileHelper.class.getSimpleName(), e);
        }
        return contact;
    }

    public static Contact fetchContactFromVCard(String jid, Context context) {
        Contact contact = null;
        try {
            // The contact is only built after parsing succeeds; its contact id is the requested
            // jid.
            VCard vCard = parseEncryptedVCard(jid);
            contact = new Contact();
            contact.setContactId(jid);
            fillContactFromVCard(vCard, contact);
            // The task gets the jid so it can clear the cached avatar stored under that key.
            BackgroundExecutor.submitToPool(new VCardSaveTask(vCard, contact, context, jid));
        } catch (Exception e) {
            AppLogger.logException(ContactProfileHelper.class.getSimpleName(), e);
            // Returns null on any failure, including one while submitting the task.
            contact = null;
        }
        return contact;
    }

    public static String getDeviceType(Context context) {
        // "phone" is Context.TELEPHONY_SERVICE, and phone type 0 is PHONE_TYPE_NONE (no telephony
        // radio), which is reported as TABLET.
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        if (tm.getPhoneType() == 0) {
            return "TABLET";
        }
        return "PHONE_BASE";
    }

    public static String requestImsiToken(Context context, String imsi) {
        try {
            String URL = ChatService.getCurrentJid(context);
            // JID and IMSI are URL-encoded as UTF-8 before they replace their placeholders in the
            // template.
            String url = AppConfig.UPDATE_MSISDN_FLAG_URL.replace("[JID]", URLEncoder.encode(URL, "UTF-8")).replace("[IMSI_REAL]", URLEncoder.encode(imsi, "UTF-8"));
            CustomHttpClient httpClient = new CustomHttpClient();
            String response = httpClient.postSimple(url, "[TOKEN]", context);
            JsonResultHandler rh = new JsonResultHandler(response);
            // Returns the handler's description only when the response reports an error; otherwise
            // it returns null, which is also the result when any step throws.
            if (rh.hasError()) {
                return rh.describe();
            }
            return null;
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
            return null;
        }
    }

    public static String sendPhoneNumber(Context context, String countryCode, String msisdn, String code) {
        try {
            String response;
            // Secure mode sends the values through ServerApi.verifyCode; otherwise the three
            // values are URL-encoded into the UPDATE_MSISDN_URL template.
            if (AppConfig.IS_SECURE_MODE) {
                response = ServerApi.verifyCode(context, countryCode, code, msisdn);
            } else {
                String url = AppConfig.UPDATE_MSISDN_URL.replace("[COUNTRY_CODE]", URLEncoder.encode(countryCode, "UTF-8")).replace("[MSISDN]", URLEncoder.encode(msisdn, "UTF-8")).replace("[CODE]", URLEncoder.encode(code, "UTF-8"));
                CustomHttpClient httpClient = new CustomHttpClient();
                response = httpClient.postSimple(url, "[TOKEN]", context);
            }
            AppLogger.logInfo("TestEncryptionClass", "setPhoneNumberToServer:page:" + response);
            return response;
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
            return null;
        }
    }

    public static String checkItemValidation(Context context, String platform, String token, String productId, String orderId) {
        String page;
        try {
            String URL = ChatService.getCurrentJid(context);
            // The order id fills the [TRANSACTION_ID] placeholder; the raw server response is
            // returned, or null if any step throws.
            String url = AppConfig.CHECK_IAP_VALIDITY_URL.replace("[JID]", URLEncoder.encode(URL, "UTF-8")).replace("[PLATFORM]", URLEncoder.encode(platform, "UTF-8")).replace("[PURCHASE_TOKEN]", URLEncoder.encode(token, "UTF-8")).replace("[PRODUCT_ID]", URLEncoder.encode(productId, "UTF-8")).replace("[TRANSACTION_ID]", URLEncoder.encode(orderId, "UTF-8"));
            CustomHttpClient httpClient = new CustomHttpClient();
            page = httpClient.postSimple(url, "[TOKEN]", context);
            AppLogger.logInfo("checkItemValidation", "checkItemValidation:page:" + page);
        } catch (Exception e) {
            AppLogger.logError("checkItemValidation", "checkItemValidation:e:" + e);
            page = null;
        }
        return page;
    }

    public static String checkApiRestore(Context context, String platform, String token, String serviceId, String packageName, String productId, String currencyCode, String receipt) {
        String page;
        try {
            String URL = ChatService.getCurrentJid(context);
            // Each value is URL-encoded as UTF-8 before it replaces its placeholder in
            // IAP_RESTORE_URL; the raw response is returned, or null on any exception.
            String url = AppConfig.IAP_RESTORE_URL.replace("[JID]", URLEncoder.encode(URL, "UTF-8")).replace("[PLATFORM]", URLEncoder.encode(platform, "UTF-8")).replace("[PURCHASE_TOKEN]", URLEncoder.encode(token, "UTF-8")).replace("[SERVICE_ID]", URLEncoder.encode(serviceId, "UTF-8")).replace("[PACKAGE_NAME]", URLEncoder.encode(packageName, "UTF-8")).replace("[PRODUCT_ID]", URLEncoder.encode(productId, "UTF-8")).replace("[PURCHASE_TOKEN]", URLEncoder.encode(token, "UTF-8")).replace("[CURRENCY_CODE]", URLEncoder.encode(currencyCode, "UTF-8")).replace("[RECEIPT]", URLEncoder.encode(receipt, "UTF-8"));
            CustomHttpClient httpClient = new CustomHttpClient();
            page = httpClient.postSimple(url, "[TOKEN]", context);
            AppLogger.logInfo("checkApiRestore", "checkApiRestore:page:" + page);
        } catch (Exception e) {
            AppLogger.logError("checkApiRestore", "checkApiRestore:e:" + e);
            page = null;
        }
        return page;
    }

    public static String decodeOrDefault(String encoded, String fallback) {
        // Null or empty input returns the fallback, e.g. an empty display_name yields the
        // masking_id passed in.
        if (TextUtils.isEmpty(encoded)) {
            return fallback;
        }
        byte[] decoded = CryptoUtils.base64Decode(encoded);
        // When the decoder returns null, the input is returned unchanged. Decoded bytes become a
        // String in the platform default charset.
        if (decoded != null) {
            return new String(decoded);
        }
        return encoded;
    }

    public static VCard parseEncryptedVCard(String jid) throws Exception {
        String response = ServerApi.requestJidInfo(jid);
        return parseVCardJson(response);
    }

    public static void deleteProfileImages() {
        // Looks in the profile folder under the ROOT_DIR path on external storage; if the folder
        // is missing or cannot be listed, nothing is deleted.
        File imgdir = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "profile/");
        File[] files = imgdir.exists() ? imgdir.listFiles() : null;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Only the full-size and thumbnail profile images are removed; other files in the
                // folder stay.
                if (files[i].getName().equals("profile.jpeg") || files[i].getName().equals("profile_tb.jpeg")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Field mapping: masking_id goes to internal id, and the decoded display_name (or masking_id
     * if empty) goes to jid. MSISDN goes to formatted number, and email (or "" if absent) goes to
     * status note.
     */
    private static void fillContactFromVCard(VCard vCard, Contact contact) {
        String keyName = vCard.getField("masking_id");
        String userName = vCard.getField("display_name");
        String phone = vCard.getField("MSISDN");
        String about = vCard.getField("email");
        String aboutValue = about == null ? "" : about;
        // A display_name that the decoder turns into null is kept as the raw string.
        String userNameValue = decodeOrDefault(userName, keyName);
        contact.setInternalId(keyName);
        contact.setStatusNote(aboutValue);
        contact.setJid(userNameValue);
        contact.setFormattedNumber(phone);
    }

    public static void updateContactFromVCard(VCard vCard, Contact contact, Context context) {
        String keyName = vCard.getField("masking_id");
        String userName = vCard.getField("display_name");
        String phone = vCard.getField("MSISDN");
        String about = vCard.getField("email");
        String aboutValue = about == null ? "" : about;
        // A current jid ending in "_Jid" or "_PNB" is kept. Otherwise an empty display_name falls
        // back to masking_id, and a non-empty one is base64-decoded when possible.
        if (isJidBasedName(contact)) {
            userName = contact.getJid();
        } else if (TextUtils.isEmpty(userName)) {
            userName = keyName;
        } else {
            byte[] decoded = CryptoUtils.base64Decode(userName);
            if (decoded != null) {
                userName = new String(decoded);
            }
        }
        // Nothing is written unless jid, status note or formatted number differ, so a change to
        // masking_id alone is not saved.
        if (hasContactChanged(contact, aboutValue, userName, phone)) {
            // The database row is written first, then the same values are copied into the
            // in-memory contact.
            ContactDatabase.getInstance(context).updateContactFull(contact.getContactId(), userName, contact.getStatusMessage(), phone, aboutValue, contact.getContactId());
            contact.setStatusNote(aboutValue);
            contact.setInternalId(keyName);
            contact.setJid(userName);
            contact.setFormattedNumber(phone);
            // These manager calls come after the setters, so they receive the contact with its new
            // fields.
            ContactManager.getInstance().removeListener(contact);
            ContactManager.getInstance().updateName(contact);
        }
    }

    private static boolean isJidBasedName(Contact contact) {
        String name = contact.getJid();
        // A null jid counts as not name-based.
        return name != null && (name.endsWith("_Jid") || name.endsWith("_PNB"));
    }

    /**
     * True when any of jid, status note or formatted number differs.
     */
    private static boolean hasContactChanged(Contact contact, String status, String userName, String phone) {
        return !Validator.equals(contact.getJid(), (CharSequence) userName) || !Validator.equals(contact.getStatusNote(), (CharSequence) status) || !Validator.equals(contact.getFormattedNumber(), (CharSequence) phone);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String sendMsisdnToServer(Context context, String msisdn) {
        try {
            String jid = ChatService.getCurrentJid(context);
            String response = null;
            // Secure mode looks the MSISDN up through ServerApi. Otherwise JID, MSISDN and the
            // IMSI from AppUtils are URL-encoded into UPDATE_MSISDN_URL.
            if (AppConfig.IS_SECURE_MODE) {
                response = ServerApi.requestMsisdnLookup(context, msisdn);
            } else {
                String url = AppConfig.UPDATE_MSISDN_URL.replace("[JID]", URLEncoder.encode(jid, "UTF-8")).replace("[MSISDN]", URLEncoder.encode(msisdn, "UTF-8")).replace("[IMSI_REAL]", URLEncoder.encode(AppUtils.getImsi(context), "UTF-8"));
                CustomHttpClient httpClient = new CustomHttpClient();
                response = httpClient.postSimple(url, "[TOKEN]", context);
            }
            return response;
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
            return null;
        }
    }

    public static VCard parseVCardJson(String json) throws Exception {
        // Expects a JSON object whose "VCARD" string holds vCard XML. getString throws if the key
        // is missing, and an empty value throws too, so callers only get a parsed card.
        JSONObject obj = new JSONObject(json);
        String vcardXml = obj.getString("VCARD");
        if (TextUtils.isEmpty(vcardXml)) {
            throw new Exception("Vcard is empty");
        }
        XmlPullParser xmlParser = Xml.newPullParser();
        // Namespace processing is turned off before the XML is handed to Smack's VCardProvider.
        xmlParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        xmlParser.setInput(new ByteArrayInputStream(vcardXml.getBytes("UTF-8")), null);
        VCardProvider vCardProvider = new VCardProvider();
        VCard vCard = vCardProvider.parse(xmlParser, 1);
        // The MSISDN comes from the top-level JSON, not the XML, and is stored as a vCard field
        // for the fill and update methods. optString gives "" when the key is absent.
        vCard.setField("MSISDN", obj.optString("MSISDN"));
        return vCard;
    }

    /**
     * Looks up an existing contact by this contact's formatted number, which holds the MSISDN after
     * fillContactFromVCard.
     */
    public static void mergeContact(Contact from, Context context) {
        String about = from.getStatusNote();
        String internalId = from.getInternalId();
        String contactUserName = from.getJid();
        String number = from.getFormattedNumber();
        String contactId = from.getContactId();
        // A null result means no contact with this number exists yet, so a new row is inserted.
        Contact to = ContactManager.getInstance().findByPhone(number);
        if (to != null) {
            // A match with the same contact id changes nothing here; only reset runs.
            if (!Validator.equals(to.getContactId(), (CharSequence) contactId)) {
                // For a different id, the pending request under this contact's id is deleted. The
                // contact then takes the found contact's phone number, is saved, and replaces the
                // found entry in the manager under that number.
                ContactDatabase.getInstance(KryptoApplication.getInstance()).deleteRequest(from.getContactId());
                from.setPhoneNumber(to.getPhoneNumber());
                from.saveInDatabase();
                ContactManager.getInstance().removeByPhone(number);
                ContactManager.getInstance().addListener(from);
            }
        } else {
            // The new row uses the jid for both name arguments. The contact is then marked as
            // pending sync and not yet synced before it is added.
            ContactDatabase.getInstance(context).insertContactWithNotifications(contactId, internalId, number, about, contactUserName, contactUserName, "1", "1");
            from.setPendingSync(true);
            from.setSynced(false);
            ContactManager.getInstance().addListener(from);
        }
        // Runs on every path, including when nothing was changed.
        ContactManager.getInstance().reset();
    }

    public static boolean checkAvatarUpdate(VCard vCard, Contact contact, Context context) {
        // Both background tasks treat true as a sign to drop the cached avatar image.
        return AvatarImageLoader.updateAvatar(vCard, contact, context);
    }

    public static String checkDuplicatePhoneNumber(Context context, String msisdn) {
        String page;
        try {
            String URL = ChatService.getCurrentJid(context);
            // JID and MSISDN are URL-encoded into CHANGE_MSISDN_URL. Both the URL and the response
            // are logged, and the raw response is returned, or null on any exception.
            String url = AppConfig.CHANGE_MSISDN_URL.replace("[JID]", URLEncoder.encode(URL, "UTF-8")).replace("[MSISDN]", URLEncoder.encode(msisdn, "UTF-8"));
            CustomHttpClient httpClient = new CustomHttpClient();
            page = httpClient.postSimple(url, "[TOKEN]", context);
            AppLogger.logInfo("TestEncryptionClass", "checkDoublicatePhoneNumberToServer:url:" + url);
            AppLogger.logInfo("TestEncryptionClass", "checkDoublicatePhoneNumberToServer:page:" + page);
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
            page = null;
        }
        return page;
    }

    public static String stripDomain(String originalJID) {
        if (TextUtils.isEmpty(originalJID)) {
            return "";
        }
        // 64 is the character code of '@'.
        int pos = originalJID.indexOf(64);
        // Cuts at the first '@' only when it is past index 0, e.g. "user@host" gives "user", while
        // "@host" and "user" come back unchanged.
        return pos > 0 ? originalJID.substring(0, pos) : originalJID;
    }

    public static boolean isNameAvailable(Context context, String newName) {
        try {
            String response = null;
            // Secure mode asks ServerApi for the name; otherwise JID and name are URL-encoded into
            // UPDATE_DISPLAY_NAME_URL.
            if (AppConfig.IS_SECURE_MODE) {
                response = ServerApi.requestDisplayName(context, newName);
            } else {
                String URL = ChatService.getCurrentJid(context);
                String url = AppConfig.UPDATE_DISPLAY_NAME_URL.replace("[JID]", URLEncoder.encode(URL, "UTF-8")).replace("[DISPLAY_NAME]", URLEncoder.encode(newName, "UTF-8"));
                CustomHttpClient httpClient = new CustomHttpClient();
                response = httpClient.postSimple(url, "[TOKEN]", context);
            }
            // True only when the response parses without an error. An error response or any
            // exception, including a failed parse, gives false.
            JsonResultHandler rh = new JsonResultHandler(response);
            if (rh.hasError()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
            return false;
        }
    }
}
