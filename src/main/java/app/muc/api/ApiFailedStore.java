/*
 * Keeps a list of failed ids in memory and mirrors it to private shared preferences as one
 * comma-joined string. The constructor loads the saved string once; after that each add or remove
 * that changes the list rewrites the whole string.
 */
package app.muc.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensario.encchat.app.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiFailedStore
{
    protected Context context;

    private final SharedPreferences preferences;

    protected List<String> failedIds = new ArrayList<String>();

    public ApiFailedStore(Context context)
    {
        this.context = context;
        preferences = context.getSharedPreferences("Muc_Api_Failed", Context.MODE_PRIVATE);

        load();
    }

    private void save(String ids)
    {
        preferences.edit().putString("ApiFailedList", ids).apply();
    }

    // Joins the failed ids into one comma-separated string
    private String serialize()
    {
        String combined = "";
        if (failedIds != null && failedIds.size() > 0)
        {
            for (String id : failedIds)
            {
                // Once combined holds text, each id is appended after a comma: for a, b, c the
                // loop gives a, then a,b, then a,b,c.
                if (!Validator.isEmpty(combined))
                {
                    id = combined + "," + id;
                }
                combined = id;
            }
        }
        return combined;
    }

    public List<String> getFailedIds()
    {
        // Returns the stored list itself, so callers see later changes and any change they make
        // skips persisting.
        return failedIds;
    }

    public void addFailed(String id)
    {
        if (failedIds == null)
        {
            failedIds = new ArrayList<String>();
        }

        // Duplicates are ignored and cause no write.
        if (!failedIds.contains(id))
        {
            failedIds.add(id);
            persist();
        }
    }

    protected void persist()
    {
        String combined = serialize();
        save(combined);
    }

    public void removeFailed(String id)
    {
        // Only a removal that actually finds the id triggers a write.
        if (failedIds != null && failedIds.remove(id))
        {
            persist();
        }
    }

    protected void load()
    {
        // Nothing saved yields an empty string and an empty list.
        String combined = preferences.getString("ApiFailedList", "");

        if (!Validator.isEmpty(combined))
        {
            // Splitting reverses serialize, so a,b,c comes back as three ids appended to the list.
            String[] ids = combined.split(",");
            if (ids.length > 0)
            {
                Collections.addAll(failedIds, ids);
            }
        }
    }
}
