/*
 * Refreshes the display names of unknown contacts. It prunes and loads the local unknown contacts
 * and sends their titles to the server as one comma-separated list. It then reads the ACCOUNT
 * array of the JSON reply and saves a JID and name pair for each local contact whose title matches
 * a JID but whose stored message differs from the returned name. Nothing is saved when the reply
 * is null, has no entries or fails to parse.
 */
package com.rensario.encchat.contact2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model2.UpdateCheck;

/**
 * Download unknown JIDs from server, cross check with local data and
 * save to database.
 */
class UnknownJidFetcher implements Runnable {
  
  UnknownJidFetcher(SyncContactsFragment s) {
    this.fragment = s;
  }
  
  public void run() {

    DbFacade.pruneUnknownContacts(fragment.getSherlockActivity());
    List<UpdateCheck> localContacts = 
        DbFacade.getUnknownContacts(fragment.getSherlockActivity());
    
    // Titles A and B give "A,B"; with no local contacts the list stays null and an empty string is
    // appended to the URL.
    String listOfJids = null;
    for (int i = 0; i < localContacts.size(); i++) {
      
      UpdateCheck board = localContacts.get(i);
      if (listOfJids == null) {
        listOfJids = board.title;
      } else {
        listOfJids += "," + board.title;
      }
      
    }
    
    CustomHttpClient http = new CustomHttpClient ();
    final String result = http.fetchUrl(
        AppConfig.GET_JNAME_URL + (listOfJids == null ? "" : listOfJids));
    if (result != null) {

      try {

        JSONObject jObj = new JSONObject(result);
        if(jObj != null) {

          List<String[]> saveList =
              new ArrayList<String[]> ();

          JSONArray settingArray = jObj.getJSONArray("ACCOUNT");
          if (settingArray != null && settingArray.length() > 0) {

            for(int i = 0; i < settingArray.length(); i++) {

              JSONObject setting = settingArray.getJSONObject(i);
              if(setting != null) {

                String jid = setting.optString(
                    "JID", null);
                // A missing or JSON-null DISPLAY_NAME becomes null, and a missing JID gives null,
                // which no title equals.
                String name = setting.isNull("DISPLAY_NAME") ? null :
                  setting.optString("DISPLAY_NAME", null);
                for (int j = 0; j < localContacts.size(); j++) {

                  UpdateCheck board = localContacts.get(j);

                  // A JID that matches several local entries is added once per match.
                  if (board.title.equals(jid) && !board.message.equals(name)) {
                    saveList.add(
                        new String[]{jid, name});
                  }

                }

              }
            }

            DbFacade.updateUnknownContactNames(fragment.getSherlockActivity(), saveList);

          }

        }

      } catch (Exception e) {
        AppLogger.logError("GetUnknownJID", "getFromOnline:e:"+e);
      }
    }
    
  }

  final SyncContactsFragment fragment;

}
