/*
 * Builds a Contact from one account JSON object, copying five string fields into it and marking it
 * pending sync.
 */
package account.json;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.model.contact.Contact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析账户 json 结果.
 */
public class AccountJsonParser {
    public static Contact parseAccount(JSONObject json) throws JSONException {

        Contact account = new Contact();
        // org.json getString throws JSONException for a missing key, so parsing fails unless all
        // five keys are present.
        account.setContactId(json.getString("JID"));
        account.setInternalId(json.getString("MASKINGID"));
        account.setStatusNote(json.getString("EMAIL"));
        account.setFormattedNumber(json.getString("MSISDN"));

        // The internal id set above is passed as the fallback argument, so this line must stay
        // after setInternalId.
        account.setJid(ContactProfileHelper.decodeOrDefault(json.getString("DISPLAY_NAME"), account.getInternalId()));

        account.setPendingSync(true);
        return account;
    }
}
