/*
 * Loads the filter template JSON from assets once, inside a lazily created singleton, and keeps
 * four category lists of filter entries. Parsing fills sResourceMap from id to entry and
 * categoryMap from id to category code. If the template is missing, unparsable or has an empty
 * category, the lists and maps stay empty. The get*Filters methods return ids: the first none
 * entry, then all three categories with the requested one first. createFilterForType turns an id
 * into a lookup filter from the raw resource named by its nameEng, and getFilter maps a name
 * suffix back to an id.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.ss.android.bling.App;

import lorriren.model.util.Jsons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import solid.util.FileUtils;
import solid.util.Lists;

public class GPUImageFilterModel {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * model.
     */
    private static volatile GPUImageFilterModel instance;

    /**
     * The first caller builds the model on its own thread, which reads and parses the asset file
     * synchronously.
     */
    public static GPUImageFilterModel getInstance() {
        if (instance == null) {
            synchronized (GPUImageFilterModel.class) {
                if (instance == null) {
                    instance = new GPUImageFilterModel(App.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GPUImageFilterModel(Context context) {
        initTemplate(context);
    }

    private static final String TAG = "GPUImageFilterModel";
    private static final String RAW = "raw";


    private static final String FILTER_TEMPLATE_FILE = "LorrirenFilter.json";


    //每类filter的具体描述
    public ArrayMap<String, GPUImageFilterInfo> sResourceMap = new ArrayMap<>();
    /**
     * Values are the FILTER_ category codes below.
     */
    public ArrayMap<String, Integer> categoryMap = new ArrayMap<>();
    //每种Category对应的filter
    private List<GPUImageFilterInfo> none = new ArrayList<>();
    private List<GPUImageFilterInfo> food = new ArrayList<>();
    private List<GPUImageFilterInfo> scenery = new ArrayList<>();
    private List<GPUImageFilterInfo> selfie = new ArrayList<>();

    public static final int FILTER_NONE = 0;
    public static final int FILTER_FOOD = 3;
    public static final int FILTER_SCENERY = 4;
    public static final int FILTER_SELFIE = 2;
    public static final String DEFAULT = "default";

    /**
     * Returns early on a null parse or any empty category, so either all four lists are replaced
     * and both maps filled, or nothing changes.
     */
    private void initTemplate(Context context) {
        final String templateStr = readFilterTemplateInfo(context, FILTER_TEMPLATE_FILE);
        final GPUImageFilterTemplate filterTemplate = Jsons.parse(templateStr, GPUImageFilterTemplate.class);
        if (filterTemplate == null) {
            Log.e(TAG, "filter template is null");
            return;
        }
        if (Lists.isEmpty(filterTemplate.none) || Lists.isEmpty(filterTemplate.food) || Lists
                .isEmpty(filterTemplate.scenery) || Lists.isEmpty(filterTemplate.selfie)) {
            Log.e(TAG, "some filter category is null");
            return;
        }

        none = filterTemplate.none;
        food = filterTemplate.food;
        scenery = filterTemplate.scenery;
        selfie = filterTemplate.selfie;

        initFiltersResourceMap(filterTemplate);
    }

    private void initFiltersResourceMap(GPUImageFilterTemplate filterTemplate) {
        processFilterCategory(filterTemplate.none, FILTER_NONE);
        processFilterCategory(filterTemplate.food, FILTER_FOOD);
        processFilterCategory(filterTemplate.scenery, FILTER_SCENERY);
        processFilterCategory(filterTemplate.selfie, FILTER_SELFIE);
    }

    /**
     * Later calls overwrite earlier entries with the same id in both maps, so a shared id keeps
     * the last category in the order none, food, scenery, selfie.
     */
    private void processFilterCategory(List<GPUImageFilterInfo> list, int category) {
        for (int i = 0; i < list.size(); i++) {
            GPUImageFilterInfo filterInfo = list.get(i);
            sResourceMap.put(filterInfo.id, filterInfo);
            categoryMap.put(filterInfo.id, category);
        }
    }


    /**
     * Example: none [n0, n1], food [f1, f2], scenery [s1], selfie [p1] gives [n0, f1, f2, s1, p1];
     * only the first none entry is used.
     */
    public ArrayList<String> getFoodFilters() {
        ArrayList<String> filter = new ArrayList<>();
        if (checkCategoryEmpty()) {
            return filter;
        }
        filter.add(none.get(0).id);
        buildFoodCategory(filter);
        buildSceneryCategory(filter);
        buildSelfieCategory(filter);
        return filter;
    }

    /**
     * Guards the get*Filters methods, which read none.get(0) and so need non-empty lists; any
     * empty category makes their result empty.
     */
    private boolean checkCategoryEmpty() {
        return Lists.isEmpty(none) || Lists.isEmpty(food) || Lists.isEmpty(scenery) || Lists.isEmpty(selfie);
    }

    public ArrayList<String> getSceneryFilters() {
        ArrayList<String> filter = new ArrayList<>();
        if (checkCategoryEmpty()) {
            return filter;
        }
        filter.add(none.get(0).id);
        buildSceneryCategory(filter);
        buildFoodCategory(filter);
        buildSelfieCategory(filter);
        return filter;
    }

    public ArrayList<String> getSelfieFilters() {
        ArrayList<String> filter = new ArrayList<>();
        if (checkCategoryEmpty()) {
            return filter;
        }
        filter.add(none.get(0).id);
        buildSelfieCategory(filter);
        buildSceneryCategory(filter);
        buildFoodCategory(filter);
        return filter;
    }

    private void buildFoodCategory(ArrayList<String> filter) {
        for (int i = 0; i < food.size(); i++) {
            filter.add(food.get(i).id);
        }
    }

    private void buildSceneryCategory(ArrayList<String> filter) {
        for (int i = 0; i < scenery.size(); i++) {
            filter.add(scenery.get(i).id);
        }
    }

    private void buildSelfieCategory(ArrayList<String> filter) {
        for (int i = 0; i < selfie.size(); i++) {
            filter.add(selfie.get(i).id);
        }
    }

    /**
     * Needs typeId present in sResourceMap. The entry's nameEng names a raw resource in the app
     * package, decoded into the bitmap given to GPUImageLookupFixFilter along with intensity.
     */
    public GPUImageFilter createFilterForType(String typeId, float intensity) {

        String typename = sResourceMap.get(typeId).nameEng;

        ApplicationInfo appInfo = App.getInstance().getApplicationInfo();
        int rawId = App.getInstance().getResources().getIdentifier(typename, RAW, appInfo.packageName);

        GPUImageLookupFixFilter filter = new GPUImageLookupFixFilter(intensity);
        filter.setBitmap(GPUImageFilterUtils.decodeRawResource(App.getInstance(), rawId));
        return filter;
    }

    /**
     * Only the argument is lowercased, so a nameEng ending in capitals never matches. The scan
     * stops at the first match in ArrayMap iteration order, which follows key hashes rather than
     * template order; with no match it returns DEFAULT.
     */
    public String getFilter(String filter) {

        String filterName = filter.toLowerCase();

        Set<Map.Entry<String, GPUImageFilterInfo>> entries = sResourceMap.entrySet();

        Iterator<Map.Entry<String, GPUImageFilterInfo>> iterator = entries.iterator();
        String id = DEFAULT;
        while (iterator.hasNext()) {
            Map.Entry<String, GPUImageFilterInfo> next = iterator.next();
            GPUImageFilterInfo info = next.getValue();
            if (info.nameEng.endsWith(filterName)) {
                id = info.id;
                break;
            }
        }
        return id;

    }

    @NonNull
    private String readFilterTemplateInfo(Context context, String filename) {
        String str = "";
        try {
            str = FileUtils.read(context.getAssets().open(filename));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }
}
