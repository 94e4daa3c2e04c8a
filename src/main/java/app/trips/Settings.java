/*
 * Each list is stored as one JSON array string of id and name objects under its own key in the
 * default SharedPreferences. Every read goes through load, which parses that string again. When
 * nothing is stored or the string cannot be parsed, load numbers the resource defaults from 1.
 * Screens get a TripSelection of SelectionItems with a selected position, and setSelection
 * overwrites the whole array.
 */
package app.trips;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lorsanor.mpgtracker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ui.SelectionItem;
import ui.TripSelection;

/**
 * A persisted list of numbered, named items that a refill refers to by id: here the payment
 * methods. Preferences (petrol station names) and Storage (fuel grades) are the other two lists.
 * Until a list is set, it holds its default items, numbered from 1.
 */
public class Settings {

    private final SharedPreferences preferences;
    private final String key;
    private final String[] defaults;

    Settings(Context context, String key, int defaultsId) {
        Context appContext = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.key = key;
        this.defaults = appContext.getResources().getStringArray(defaultsId);
    }

    public static Settings get(Context context) {
        return new Settings(context, "payment_methods", R.array.default_payment_methods);
    }

    /**
     * The list with the item of that id selected, or the first item when no item has it.
     */
    public TripSelection selectionFor(int id) {
        ArrayList items = load();
        int position = 0;
        // Linear search by id, where the first match wins. An id that matches nothing, such as 99
        // in a default list numbered 1 to 3, leaves position 0.
        for (int i = 0; i < items.size(); i++) {
            if (((SelectionItem) items.get(i)).getId() == id) {
                position = i;
                break;
            }
        }
        return new TripSelection(items, position);
    }

    /**
     * The list with the item at that position selected.
     */
    public TripSelection getSelection(int position) {
        return new TripSelection(load(), position);
    }

    /**
     * Replaces the stored list with the selection's items.
     */
    public void setSelection(TripSelection selection) {
        JSONArray array = new JSONArray();
        try {
            for (Object item : selection.getItems()) {
                JSONObject object = new JSONObject();
                object.put("id", ((SelectionItem) item).getId());
                object.put("name", ((SelectionItem) item).getName());
                array.put(object);
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so setSelection declares no checked
            // exception.
            throw new IllegalArgumentException(e);
        }
        // apply writes to disk in the background, but a load right after it already reads the new
        // string from the in-memory copy.
        preferences.edit().putString(key, array.toString()).apply();
    }

    private ArrayList load() {
        ArrayList items = new ArrayList();
        String stored = preferences.getString(key, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    items.add(new SelectionItem(object.getInt("id"), object.getString("name")));
                }
                return items;
            } catch (JSONException e) {
                // an unreadable list falls back to the defaults
                items.clear();
            }
        }
        for (int i = 0; i < defaults.length; i++) {
            // Defaults get ids 1, 2, 3 and so on in resource order, so reordering the resource
            // array changes which item a stored id refers to.
            items.add(new SelectionItem(i + 1, defaults[i]));
        }
        return items;
    }
}
