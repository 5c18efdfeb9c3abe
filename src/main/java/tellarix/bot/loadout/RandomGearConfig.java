/*
 * Holds on/off switches for random gear categories and for foods, where any key never set counts
 * as allowed, and can copy itself or round-trip through a JSON object with "categories" and
 * "foods" sub-objects.
 */
package tellarix.bot.loadout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RandomGearConfig {
    /**
     * isValidKey checks names against this list, but setAllow and readFrom accept any key.
     */
    public static final String[] KEYS = {
        "allowleather", "allowcopper", "allowiron", "allowdiamond", "allownetherite",
        "allowcrystals", "allowanchors", "allowcarts",
        "allowmace", "allowtrident", "allowelytra", "allowbow", "allowcrossbow", "allowwebs",
        "allowpearls", "allowtotems", "allowgapples", "allowegaps", "allowshields",
        "allowtools", "allowblocks", "allowwindcharges", "allowsnowballs", "allowbuckets", "allowenchants"
    };

    /**
     * Insertion order is kept, so writeTo emits keys in the order they were first set.
     */
    private final Map<String, Boolean> categories = new LinkedHashMap<>();
    private final Map<String, Boolean> foods = new LinkedHashMap<>();

    /**
     * A missing key returns true, so an empty config allows everything.
     */
    public boolean allow(String key) { return categories.getOrDefault(key, Boolean.TRUE); }
    public void setAllow(String key, boolean v) { categories.put(key, v); }
    public boolean foodAllowed(String name) { return foods.getOrDefault(name, Boolean.TRUE); }
    public void setFood(String name, boolean v) { foods.put(name, v); }

    public static boolean isValidKey(String key) {
        for (String k : KEYS) if (k.equals(key)) return true;
        return false;
    }

    /**
     * These return the live maps, so changes made through them alter this config.
     */
    public Map<String, Boolean> categories() { return categories; }
    public Map<String, Boolean> foods() { return foods; }

    /**
     * The copy gets its own maps, so later setAllow or setFood calls on either object do not
     * affect the other.
     */
    public RandomGearConfig copy() {
        RandomGearConfig c = new RandomGearConfig();
        c.categories.putAll(this.categories);
        c.foods.putAll(this.foods);
        return c;
    }

    public void writeTo(JsonObject o) {
        JsonObject cats = new JsonObject();
        for (Map.Entry<String, Boolean> e : categories.entrySet()) cats.addProperty(e.getKey(), e.getValue());
        o.add("categories", cats);
        JsonObject fds = new JsonObject();
        for (Map.Entry<String, Boolean> e : foods.entrySet()) fds.addProperty(e.getKey(), e.getValue());
        o.add("foods", fds);
    }

    /**
     * A null object leaves the config unchanged. Otherwise both maps are cleared first, so any key
     * absent from the JSON goes back to allowed. A section that is not a JSON object is skipped,
     * and each value is read with Gson's getAsBoolean.
     */
    public void readFrom(JsonObject o) {
        if (o == null) return;
        categories.clear(); foods.clear();
        if (o.has("categories") && o.get("categories").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("categories").entrySet()) {
                categories.put(e.getKey(), e.getValue().getAsBoolean());
            }
        }
        if (o.has("foods") && o.get("foods").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("foods").entrySet()) {
                foods.put(e.getKey(), e.getValue().getAsBoolean());
            }
        }
    }
}
