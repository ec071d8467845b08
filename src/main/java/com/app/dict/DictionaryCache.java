/*
 * Serves lookup lists of id/name pairs read from two cached text files: look_kvs.txt holds the
 * category dictionaries and area.txt a nested province, city and district tree. One instance is
 * shared through getInstance, and the first call to any category getter fills every category at
 * once by parsing the whole file with Gson and numbering entries by position. Area lists are
 * parsed by hand from a JSONArray kept in memory, with cities and districts found by walking
 * cityList and areaList under matching ids. Names are resolved from ids by linear search, and
 * parse failures are printed, leaving lists null or empty instead of throwing.
 */
package com.app.dict;

import android.content.Context;

import com.app.LookApplication;
import com.app.entity.model.IdNamePair;
import com.app.entity.model.User;
import com.base.util.cache.CacheUtil;
import com.base.util.text.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryCache {

    private static DictionaryCache instance = null;

    public static synchronized DictionaryCache getInstance() {
        if (instance == null) {
            instance = new DictionaryCache(LookApplication.getInstance());
        }
        return instance;
    }

    /**
     * Like the no-argument overload, this ignores the passed context and keeps the application
     * instance instead.
     */
    public static synchronized DictionaryCache getInstance(Context context) {
        if (instance == null) {
            instance = new DictionaryCache(LookApplication.getInstance());
        }
        return instance;
    }

    /**
     * Dropping the reference makes the next getInstance build a new cache, so both files are read
     * again on first use.
     */
    public static void releaseInstance() {
        instance = null;
    }

    private DictionaryCache(Context context) {
        this.context = context;
    }

    private List<IdNamePair> industries;
    private List<IdNamePair> works;
    private List<IdNamePair> tags;
    private List<IdNamePair> sports;
    private List<IdNamePair> musics;
    private List<IdNamePair> foods;
    private List<IdNamePair> movies;
    private List<IdNamePair> books;
    private List<IdNamePair> travels;
    private List<IdNamePair> infoQuestions;

    private ArrayList<IdNamePair> areas;
    private JSONArray areaArray;
    private Context context;

    /**
     * Each entry's index becomes its list position, so entry 0 gets index 0 and entry 3 gets index
     * 3; a null list is skipped.
     */
    private void assignIndexes(List<IdNamePair> list) {
        if (list == null) {
            return;
        }

        int len = list.size();
        for (int i = 0; i < len; i++) {
            IdNamePair pair = list.get(i);
            pair.setIndex(i);
        }
    }

    /**
     * Reassigns all ten categories in a fixed order; if a key is missing, getJSONArray throws, and
     * every category after it keeps its previous value, null on first load, so those getters
     * return null and retry on their next call.
     */
    private void loadDictionaries() {

        Gson gson = new Gson();
        User user = LookApplication.getInstance().getUser();
        if (user != null) {
            user.getSex();
        }
        // Text that is not a valid JSON object makes the constructor throw JSONException, caught
        // below, and no category changes.
        String jsonStr = CacheUtil.readFile(context, "look_kvs.txt", false);
        try {
            JSONObject json = new JSONObject(jsonStr);
            Type listType = new TypeToken<List<IdNamePair>>() {
            }.getType();
            industries = gson.fromJson(json.getJSONArray("industry").toString(), listType);
            assignIndexes(industries);
            works = gson.fromJson(json.getJSONArray("works").toString(), listType);
            assignIndexes(works);
            tags = gson.fromJson(json.getJSONArray("tags").toString(), listType);
            assignIndexes(tags);
            sports = gson.fromJson(json.getJSONArray("sports").toString(), listType);
            assignIndexes(sports);
            musics = gson.fromJson(json.getJSONArray("musics").toString(), listType);
            assignIndexes(musics);
            foods = gson.fromJson(json.getJSONArray("foods").toString(), listType);
            assignIndexes(foods);
            movies = gson.fromJson(json.getJSONArray("movies").toString(), listType);
            assignIndexes(movies);
            books = gson.fromJson(json.getJSONArray("books").toString(), listType);
            assignIndexes(books);
            travels = gson.fromJson(json.getJSONArray("travels").toString(), listType);
            assignIndexes(travels);
            infoQuestions = gson.fromJson(json.getJSONArray("infoQuestions").toString(), listType);
            assignIndexes(infoQuestions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<IdNamePair> getIndustries() {
        if (industries == null) {
            loadDictionaries();
        }
        // The cast relies on Gson creating an ArrayList for a List type; the cached list itself is
        // returned, so a caller's changes are seen by later calls.
        return (ArrayList<IdNamePair>) industries;
    }

    public ArrayList<IdNamePair> getWorks() {
        if (works == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) works;
    }

    public ArrayList<IdNamePair> getTags() {
        if (tags == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) tags;
    }

    public ArrayList<IdNamePair> getSports() {
        if (sports == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) sports;
    }

    public ArrayList<IdNamePair> getMusics() {
        if (musics == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) musics;
    }

    public ArrayList<IdNamePair> getFoods() {
        if (foods == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) foods;
    }

    public ArrayList<IdNamePair> getMovies() {
        if (movies == null) {
            loadDictionaries();
        }
        return (ArrayList<IdNamePair>) movies;
    }

    public ArrayList<IdNamePair> getBooks() {
        if (books == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) books;
    }

    public ArrayList<IdNamePair> getTravels() {
        if (travels == null) {
            loadDictionaries();

        }
        return (ArrayList<IdNamePair>) travels;
    }

    // The questions are always reloaded from the cache file
    public ArrayList<IdNamePair> getInfoQuestions() {
        // When the list exists it is cleared first, which also empties any list a caller kept from
        // an earlier call; then loadDictionaries assigns a new list. On the first call the file is
        // parsed twice, and each call replaces every other category's list too.
        if (infoQuestions == null) {
            loadDictionaries();

        } else {
            infoQuestions.clear();
        }
        loadDictionaries();
        return (ArrayList<IdNamePair>) infoQuestions;
    }

    /**
     * Returns the name of the first pair whose id equals the given id, or an empty string for a
     * null list, an empty id or no match.
     */
    private String findNameById(List<IdNamePair> list, String id) {

        if (list == null || StringUtils.isEmpty(id)) {
            return "";
        }

        for (IdNamePair pair: list) {
            if (pair.getId().equals(id)) {
                return pair.getName();
            }
        }

        return "";
    }

    /**
     * Only String ids are looked up; any other type, including null or an Integer, yields an empty
     * string.
     */
    public String findName(List<IdNamePair> list, Object kvsId) {
        if (kvsId instanceof String) {
            String strKvsId = (String)kvsId;
            return findNameById(list, strKvsId);
        }
        return "";
    }

    /**
     * Output has one entry per input id in the same order, with an empty string for ids not found,
     * e.g. ids [a, x] where only a exists give [name of a, ""]; a null id list gives an empty
     * list.
     */
    public List<String> findNames(List<IdNamePair> list, List<String> kvsIds) {

        List<String> names = new ArrayList<String>();
        if (kvsIds != null) {
            for (String kvsId : kvsIds) {
                names.add(findNameById(list, kvsId));
            }
        }

        return names;
    }

    /**
     * The parsed area tree is kept once read; a parse failure leaves it null, so the next call
     * reads the file again.
     */
    private void loadAreaArray() {
        if (areaArray == null) {
            String jsonStr = CacheUtil.readFile(context, "area.txt", false);
            try {
                areaArray = new JSONArray(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starting from an empty list means a missing or unparseable file yields an empty, non-null
     * result that is cached and not retried.
     */
    public ArrayList<IdNamePair> getAreas() {

        if (areas == null) {
            loadAreaArray();
            areas = new ArrayList<IdNamePair>();
            try {
                if (areaArray != null) {
                    areas = parseList(areaArray, IdNamePair.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return areas;
    }

    /**
     * Returns the cities under the province with the matching id, or an empty list when the tree,
     * the province or its cityList is absent; the result is rebuilt on every call and not cached.
     */
    public ArrayList<IdNamePair> getCities(String provinceId) {
        loadAreaArray();
        ArrayList<IdNamePair> areas = new ArrayList<IdNamePair>();
        try {
            JSONArray cities = findSubArray(areaArray, provinceId, "cityList");
            if (cities != null) {
                areas = parseList(cities, IdNamePair.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return areas;
    }

    /**
     * Walks two levels, first the province's cityList and then the city's areaList inside it; e.g.
     * provinceId "p1" with cityId "c2" returns the areaList of city c2 under p1, while a city id
     * from another province finds nothing.
     */
    public ArrayList<IdNamePair> getDistricts(String provinceId, String cityId) {
        loadAreaArray();
        ArrayList<IdNamePair> areas = new ArrayList<IdNamePair>();
        try {
            JSONArray cities = findSubArray(areaArray, provinceId, "cityList");
            if (cities != null) {
                JSONArray districts = findSubArray(cities, cityId, "areaList");
                if (districts != null) {
                    areas = parseList(districts, IdNamePair.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return areas;
    }

    /**
     * clazz is instantiated through its no-argument constructor and cast to IdNamePair for
     * filling, so it must be IdNamePair or a subtype; each item's index is its array position.
     */
    private <T> ArrayList<T> parseList(JSONArray array, Class<T> clazz) throws IllegalAccessException, InstantiationException, JSONException {
        int len = array.length();
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < len; ++i) {
            JSONObject item = array.optJSONObject(i);
            T pair = clazz.newInstance();
            fillPair((IdNamePair) pair, item, i);
            list.add(pair);
        }

        return list;
    }

    /**
     * Returns the childKey array of the first item whose "id" equals idValue, or null when root is
     * null, idValue is empty or nothing matches; an empty idValue still loops over every item
     * without matching.
     */
    private JSONArray findSubArray(JSONArray root, String idValue, String childKey) throws JSONException {
        JSONArray subArray = null;

        if (root == null) {
            return subArray;
        }

        int len = root.length();
        for (int i = 0; i < len; ++i) {
            JSONObject item = root.optJSONObject(i);
            if (!StringUtils.isEmpty(idValue)) {
                if (idValue.equals(item.getString("id"))) {
                    subArray = item.getJSONArray(childKey);
                    return subArray;
                }
            }
        }

        return subArray;
    }

    /**
     * A missing id or name throws JSONException, which the public area getters catch, leaving
     * their whole result as an empty list.
     */
    private void fillPair(IdNamePair pair, JSONObject jsonObject, int index) throws JSONException {
        pair.setId(jsonObject.getString("id"));
        pair.setName(jsonObject.getString("name"));
        pair.setIndex(index);
    }
}
