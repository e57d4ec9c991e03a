/*
 * Persists the login flag, a display name and light settings in the private SharedPreferences file
 * "Humanitas_Prefs", with one getter and setter per key. Scalars are stored directly. Each int
 * array is wrapped in a JSON object whose single key equals the preference key, and that object's
 * text is stored as a string. Every method reopens the same file and reassigns the shared prefs
 * and editor fields before using them, so no call depends on an earlier one. Setters use commit,
 * which writes to disk before returning, and array getters return null when a key is unset or its
 * text does not parse.
 */
package com.melverel.humanitas.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Custom and preset arrays, and value and time arrays, are all kept under separate keys, so
 * writing one never changes another.
 */
public class SettingsStore {
    /**
     * Used only to open the preferences file on each call.
     */
    private Context context;
    /**
     * prefs and editor hold whatever the most recent call opened; every method assigns them before
     * reading them, so a value left by an earlier call is never used.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public SettingsStore(Context context) {
        this.context = context;
    }

    /**
     * putBoolean takes a primitive, so a null loggedIn is unboxed and throws NullPointerException.
     */
    public void setLoggedIn(Boolean loggedIn) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("loggedin", loggedIn);
        editor.commit();
    }

    /**
     * Returns false until setLoggedIn has stored a value; the result is a boxed primitive and is
     * never null.
     */
    public Boolean getLoggedIn() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("loggedin", false);
    }

    /**
     * Under the SharedPreferences editor contract, putting null removes the key, so a later
     * getModumName falls back to "MODUM".
     */
    public void setModumName(String modumName) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("modum_name", modumName);
        editor.commit();
    }

    /**
     * "MODUM" is returned whenever no name is stored.
     */
    public String getModumName() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        return prefs.getString("modum_name", "MODUM");
    }

    /**
     * Written independently of cct_min; nothing here keeps the maximum above the minimum.
     */
    public void setCctMax(int cctMax) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt("cct_max", cctMax);
        editor.commit();
    }

    public int getCctMax() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        // With nothing stored, the range defaults to 2700..6500, the lowest and highest
        // temperatures kelvinToColor gives fixed colours for.
        return prefs.getInt("cct_max", 6500);
    }

    public void setCctMin(int cctMin) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt("cct_min", cctMin);
        editor.commit();
    }

    public int getCctMin() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        // Default lower bound when setCctMin has never been called.
        return prefs.getInt("cct_min", 2700);
    }

    public void setDimmingValue(int dimmingValue) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt("dimming_value", dimmingValue);
        editor.commit();
    }

    public int getDimmingValue() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        // Until setDimmingValue is called, the value comes from the BrightnessRange constant, so
        // changing that constant changes what an unset store reports.
        return prefs.getInt("dimming_value", BrightnessRange.DEFAULT_DIMMING);
    }

    public void setCctValue(int cctValue) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt("cct_value", cctValue);
        editor.commit();
    }

    public int getCctValue() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        // Defaults to 6500, the same as getCctMax, so an unset store reports the top of its
        // default range.
        return prefs.getInt("cct_value", 6500);
    }

    /**
     * ccts must not be null: the for-each loop would throw NullPointerException, which the
     * JSONException handler does not catch. Example: {2700, 6500} is stored as the text
     * {"custom_ccts":[2700,6500]}.
     */
    public void setCustomCcts(int[] ccts) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String ccts_string = "";
        try {
            for (int value : ccts) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_ccts", m_jArry);
            ccts_string = json.toString();
        } catch (JSONException e) {
        }
        // If building the JSON failed, the empty initial text is stored instead; JSONObject cannot
        // parse it, so the matching getter then returns null.
        editor.putString("custom_ccts", ccts_string);
        editor.commit();
    }

    /**
     * Reverses setCustomCcts by parsing the stored text, taking its "custom_ccts" array and
     * copying each element with getInt. It returns null if nothing was stored, if the text is not
     * an object holding that array, or if an element is not a number. A stored empty array gives a
     * zero-length array, not null.
     */
    public int[] getCustomCcts() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        int[] ccts_int_array;
        String ccts_string = prefs.getString("custom_ccts", "");
        try {
            // The JSONObject constructor reads one value from the tokener and throws JSONException
            // unless that value is an object.
            JSONObject json = new JSONObject(new JSONTokener(ccts_string));
            JSONArray ccts_json = json.getJSONArray("custom_ccts");
            ccts_int_array = new int[ccts_json.length()];
            for (int i = 0; i < ccts_json.length(); i++) {
                ccts_int_array[i] = ccts_json.getInt(i);
            }
        } catch (JSONException e) {
            // Callers must check for null before indexing, since an unset key ends here.
            ccts_int_array = null;
        }
        return ccts_int_array;
    }

    /**
     * Stored under its own key; nothing ties its length to the custom_ccts array, so callers
     * pairing the two by index must keep their lengths equal.
     */
    public void setCustomCctsTimes(int[] ccts_times) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String ccts_times_string = "";
        try {
            for (int value : ccts_times) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_ccts_times", m_jArry);
            ccts_times_string = json.toString();
        } catch (JSONException e) {
        }

        editor.putString("custom_ccts_times", ccts_times_string);
        editor.commit();
    }

    /**
     * Same decoding as getCustomCcts under "custom_ccts_times"; null means unset or unreadable.
     */
    public int[] getCustomCctsTimes() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        int[] ccts_times_int_array;
        String ccts_times_string = prefs.getString("custom_ccts_times", "");
        try {
            JSONObject json = new JSONObject(new JSONTokener(ccts_times_string));
            JSONArray ccts_times_json = json.getJSONArray("custom_ccts_times");
            ccts_times_int_array = new int[ccts_times_json.length()];
            for (int i = 0; i < ccts_times_json.length(); i++) {
                ccts_times_int_array[i] = ccts_times_json.getInt(i);
            }
        } catch (JSONException e) {
            ccts_times_int_array = null;
        }
        return ccts_times_int_array;
    }

    /**
     * Same encoding as setCustomCcts under "custom_dims"; dims must not be null.
     */
    public void setCustomDims(int[] dims) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String dims_string = "";
        try {
            for (int value : dims) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_dims", m_jArry);
            dims_string = json.toString();
        } catch (JSONException e) {
        }
        editor.putString("custom_dims", dims_string);
        editor.commit();
    }

    /**
     * Writes only "custom_ccts_preset"; the array read by getCustomCcts keeps its value.
     */
    public void setCustomCctsPreset(int[] ccts) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String ccts_string = "";
        try {
            for (int value : ccts) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_ccts_preset", m_jArry);
            ccts_string = json.toString();
        } catch (JSONException e) {
        }
        editor.putString("custom_ccts_preset", ccts_string);
        editor.commit();
    }

    /**
     * Returns null until setCustomCctsPreset has stored a parseable array.
     */
    public int[] getCustomCctsPreset() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        String ccts_string = prefs.getString("custom_ccts_preset", "");
        int[] ccts_int_array;
        try {
            JSONObject json = new JSONObject(new JSONTokener(ccts_string));
            JSONArray ccts_json = json.getJSONArray("custom_ccts_preset");
            ccts_int_array = new int[ccts_json.length()];
            for (int i = 0; i < ccts_json.length(); i++) {
                ccts_int_array[i] = ccts_json.getInt(i);
            }
        } catch (JSONException e) {
            ccts_int_array = null;
        }
        return ccts_int_array;
    }

    /**
     * The preset times array has its own key and its own length; no check matches it to the preset
     * values.
     */
    public void setCustomCctsTimesPreset(int[] ccts_times) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String ccts_times_string = "";
        try {
            for (int value : ccts_times) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_ccts_times_preset", m_jArry);
            ccts_times_string = json.toString();
        } catch (JSONException e) {
        }

        editor.putString("custom_ccts_times_preset", ccts_times_string);
        editor.commit();
    }

    /**
     * Decodes "custom_ccts_times_preset" as the other array getters do; a malformed element makes
     * the whole result null, not a partial array.
     */
    public int[] getCustomCctsTimesPreset() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        int[] ccts_times_int_array;
        String ccts_times_string = prefs.getString("custom_ccts_times_preset", "");
        try {
            JSONObject json = new JSONObject(new JSONTokener(ccts_times_string));
            JSONArray ccts_times_json = json.getJSONArray("custom_ccts_times_preset");
            ccts_times_int_array = new int[ccts_times_json.length()];
            for (int i = 0; i < ccts_times_json.length(); i++) {
                ccts_times_int_array[i] = ccts_times_json.getInt(i);
            }
        } catch (JSONException e) {
            ccts_times_int_array = null;
        }
        return ccts_times_int_array;
    }

    /**
     * Same encoding under "custom_dims_preset"; a null argument throws before anything is written.
     */
    public void setCustomDimsPreset(int[] dims) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String dims_string = "";
        try {
            for (int value : dims) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_dims_preset", m_jArry);
            dims_string = json.toString();
        } catch (JSONException e) {
        }
        editor.putString("custom_dims_preset", dims_string);
        editor.commit();
    }

    /**
     * Null when the preset was never stored; a stored empty preset yields a zero-length array.
     */
    public int[] getCustomDimsPreset() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        String dims_string = prefs.getString("custom_dims_preset", "");
        int[] dims_int_array;
        try {
            JSONObject json = new JSONObject(new JSONTokener(dims_string));
            JSONArray dims_json = json.getJSONArray("custom_dims_preset");
            dims_int_array = new int[dims_json.length()];
            for (int i = 0; i < dims_json.length(); i++) {
                dims_int_array[i] = dims_json.getInt(i);
            }
        } catch (JSONException e) {
            dims_int_array = null;
        }
        return dims_int_array;
    }

    /**
     * Reads the array written by setCustomDims; it is independent of the preset read by
     * getCustomDimsPreset.
     */
    public int[] getCustomDims() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        String dims_string = prefs.getString("custom_dims", "");
        int[] dims_int_array;
        try {
            JSONObject json = new JSONObject(new JSONTokener(dims_string));
            JSONArray dims_json = json.getJSONArray("custom_dims");
            dims_int_array = new int[dims_json.length()];
            for (int i = 0; i < dims_json.length(); i++) {
                dims_int_array[i] = dims_json.getInt(i);
            }
        } catch (JSONException e) {
            dims_int_array = null;
        }
        return dims_int_array;
    }

    /**
     * Stored under "custom_dims_times", separate from "custom_dims"; equal lengths are left to the
     * caller.
     */
    public void setCustomDimsTimes(int[] dims_times) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String dims_times_string = "";
        try {
            for (int value : dims_times) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_dims_times", m_jArry);
            dims_times_string = json.toString();
        } catch (JSONException e) {
        }
        editor.putString("custom_dims_times", dims_times_string);
        editor.commit();
    }

    /**
     * Writes only the preset copy of the dimming times.
     */
    public void setCustomDimsTimesPreset(int[] dims_times) {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        JSONArray m_jArry = new JSONArray();
        JSONObject json = null;
        String dims_times_string = "";
        try {
            for (int value : dims_times) {
                m_jArry.put(value);
            }
            json = new JSONObject();
            json.put("custom_dims_times_preset", m_jArry);
            dims_times_string = json.toString();
        } catch (JSONException e) {
        }
        editor.putString("custom_dims_times_preset", dims_times_string);
        editor.commit();
    }

    /**
     * Null when "custom_dims_times" was never stored or does not parse; otherwise one int per
     * stored element, in the same order.
     */
    public int[] getCustomDimsTimes() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        String dims_times_string = prefs.getString("custom_dims_times", "");
        int[] dims_times_int_array;
        try {
            JSONObject json = new JSONObject(new JSONTokener(dims_times_string));
            JSONArray dims_times_json = json.getJSONArray("custom_dims_times");
            dims_times_int_array = new int[dims_times_json.length()];
            for (int i = 0; i < dims_times_json.length(); i++) {
                dims_times_int_array[i] = dims_times_json.getInt(i);
            }
        } catch (JSONException e) {
            dims_times_int_array = null;
        }
        return dims_times_int_array;
    }

    /**
     * Last of the array getters, using the same parse and copy steps; any JSONException, whether
     * from parsing or from getInt, yields null.
     */
    public int[] getCustomDimsTimesPreset() {
        prefs = context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE);
        String dims_times_string = prefs.getString("custom_dims_times_preset", "");
        int[] dims_times_int_array;
        try {
            JSONObject json = new JSONObject(new JSONTokener(dims_times_string));
            JSONArray dims_times_json = json.getJSONArray("custom_dims_times_preset");
            dims_times_int_array = new int[dims_times_json.length()];
            for (int i = 0; i < dims_times_json.length(); i++) {
                dims_times_int_array[i] = dims_times_json.getInt(i);
            }
        } catch (JSONException e) {
            dims_times_int_array = null;
        }
        return dims_times_int_array;
    }
}
