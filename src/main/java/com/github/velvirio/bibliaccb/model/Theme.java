/*
 * Builds themes from a JSON array, each with a name, an icon number and a list of verse ranges,
 * and maps the icon number to a drawable resource. setupJson is an instance method that ignores
 * the receiver's fields and returns fresh Theme objects. Each of those holds ThemeReference
 * entries built from its nested "theme_references" array. getIconById translates the stored iconId
 * at display time and falls back to one default drawable for numbers it does not list.
 */
package com.github.velvirio.bibliaccb.model;

import com.github.velvirio.bibliaccb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theme {

    private String name;
    private List<ThemeReference> references;
    private int iconId;

    public Theme() {
    }

    public Theme(String name, List<ThemeReference> references, int iconId) {
        this.name = name;
        this.references = references;
        this.iconId = iconId;
    }

    /**
     * Expects a top-level JSON array whose objects carry "name", "icon_id" and "theme_references".
     * A missing key or wrong type anywhere throws JSONException, which discards every theme parsed
     * so far and returns null, so callers must check for null. An empty array gives an empty list.
     */
    public List<Theme> setupJson(String data) {
        try {
            List<Theme> themes = new ArrayList<>();
            JSONArray mainArray = new JSONArray(data);

            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject object = mainArray.getJSONObject(i);
                String name = object.getString("name");
                int iconId = object.getInt("icon_id");
                JSONArray referencesArray = object
                        .getJSONArray("theme_references");
                List<ThemeReference> references = new ArrayList<>();

                for (int j = 0; j < referencesArray.length(); j++) {
                    JSONObject referenceObject = referencesArray.getJSONObject(j);
                    // The JSON book_id is one-based while ordination is zero-based, so book_id 1
                    // becomes ordination 0.
                    int ordination = referenceObject.getInt("book_id") - 1;
                    int chapter = referenceObject.getInt("chapter");
                    int verseFrom = referenceObject.getInt("verse_from");
                    int verseTo = referenceObject.getInt("verse_to");
                    // verseFrom and verseTo are copied exactly as given, with no check on their
                    // order or range.
                    references.add(new ThemeReference(ordination, chapter,
                            verseFrom, verseTo));
                }
                themes.add(new Theme(name, references, iconId));
            }
            return themes;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ThemeReference> getReferences() {
        return references;
    }

    public void setReferences(List<ThemeReference> references) {
        this.references = references;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconById() {
        // Only the listed numbers get their own icon. 1, 13, zero, negatives and values above 28
        // all reach the default case: 14 gives ic_action_volunteer_activism, while 13 gives
        // ic_action_accessibility_new.
        switch (this.iconId) {
            case 2:
                return R.drawable.ic_action_hearing;
            case 3:
                return R.drawable.ic_action_hardware;
            case 4:
                return R.drawable.ic_action_account_balance;
            case 5:
                return R.drawable.ic_action_av_timer;
            case 6:
                return R.drawable.ic_action_beach_access;
            case 7:
                return R.drawable.ic_action_filter_drama;
            case 8:
                return R.drawable.ic_action_local_hospital;
            case 9:
                return R.drawable.ic_action_self_improvement;
            case 10:
                return R.drawable.ic_action_sentiment_very_dissatisfied;
            case 11:
                return R.drawable.ic_action_sentiment_very_satisfied;
            case 12:
                return R.drawable.ic_action_supervised_user_circle;
            case 14:
                return R.drawable.ic_action_volunteer_activism;
            case 15:
                return R.drawable.ic_action_wc;
            case 16:
                return R.drawable.ic_action_category;
            case 17:
                return R.drawable.ic_action_wb_incandescent;
            case 18:
                return R.drawable.ic_action_wb_twighlight;
            case 19:
                return R.drawable.ic_action_favorite;
            case 20:
                return R.drawable.ic_action_gavel;
            case 21:
                return R.drawable.ic_action_campaign;
            case 22:
                return R.drawable.ic_action_grade;
            case 23:
                return R.drawable.ic_action_history_edu;
            case 24:
                return R.drawable.ic_action_child_care;
            case 25:
                return R.drawable.ic_action_public;
            case 26:
                return R.drawable.ic_action_local_florist;
            case 27:
                return R.drawable.ic_action_hourglass_bottom;
            case 28:
                return R.drawable.ic_action_cake;
            default:
                return R.drawable.ic_action_accessibility_new;
        }
    }
}
