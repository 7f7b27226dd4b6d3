/*
 * Turns editor filter ids into configured GPUImage filters and supplies the display resources for
 * each type. FilterType.getFilter resolves a string id in two steps: it first tries the enum keys,
 * then the table of custom lookup resources. createFilterForType then builds the matching filter,
 * decoding its map or lookup bitmaps from raw resources on every call and applying strength only
 * when it is positive. For CUSTOM the caller must pass the same id again as typeId, because the
 * enum value alone does not say which lookup resource to load. sResourceMap gives the color and
 * string resources shown for each built-in type, and getDefaultFilter picks a random ordinal from
 * two landscape types and one food type.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ss.android.bling.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Creates the GPUImage filters for the editor's filter types.
 */
public class GPUImageFilterTools {
    /**
     * Category codes stored in each FilterType's mCategory and returned by getCategory. Many
     * constants share one code, so a category groups types rather than naming one.
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_RECOMMEND = 1;
    public static final int FILTER_SELFIE = 2;
    public static final int FILTER_FOOD = 3;
    public static final int FILTER_LANDSCAPE = 4;
    private static final int FILTER_RECOMMEND_SIZE = 3;
    public static final int FILTER_CUSTOM = 100;
    public static final int FILTER_AUTO = 101;
    /**
     * Maps "filter_" plus a lowercase custom id to the raw resource holding its lookup bitmap.
     * getFilter and the CUSTOM branch of createFilterForType both build keys with this prefix from
     * lowercased input, so new entries must use lowercase names. The "filter_" entry maps to -1,
     * which the CUSTOM branch treats as having no bitmap. The map is built with double-brace
     * initialization, which makes an anonymous HashMap subclass. It is filled once when the class
     * loads and is only read afterwards.
     */
    private static final Map<String, Integer> CUSTOM_FILTER_MAP = new HashMap<String, Integer>() {{
        put("filter_",                  -1);
        put("filter_aurum",        R.raw.aurum);
        put("filter_brandy",       R.raw.brandy);
        put("filter_caramel",      R.raw.caramel);
        put("filter_chunfen",      R.raw.chunfen);
        put("filter_delicious",    R.raw.delicious);
        put("filter_dongzhi",      R.raw.dongzhi);
        put("filter_gin",          R.raw.gin);
        put("filter_guyu",         R.raw.guyu);
        put("filter_latte",        R.raw.latte);
        put("filter_lichun",       R.raw.lichun);
        put("filter_lidong",       R.raw.lidong);
        put("filter_lime",         R.raw.lime);
        put("filter_liqiu",        R.raw.liqiu);
        put("filter_lixia",        R.raw.lixia);
        put("filter_luscious",     R.raw.luscious);
        put("filter_mousses",      R.raw.mousses);
        put("filter_peach",        R.raw.peach);
        put("filter_pincushion",   R.raw.pincushion);
        put("filter_platycodon",   R.raw.platycodon);
        put("filter_qiufen",       R.raw.qiufen);
        put("filter_rum",          R.raw.rum);
        put("filter_sakura",       R.raw.sakura);
        put("filter_sundae",       R.raw.sundae);
        put("filter_tasty",        R.raw.tasty);
        put("filter_tequila",      R.raw.tequila);
        put("filter_tulip",        R.raw.tulip);
        put("filter_violet",       R.raw.violet);
        put("filter_vodka",        R.raw.vodka);
        put("filter_whisky",       R.raw.whisky);
        put("filter_wine",         R.raw.wine);
        put("filter_xiaoshu",      R.raw.xiaoshu);
        put("filter_xiazhi",       R.raw.xiazhi);
        put("filter_daxue",        R.raw.daxue);
    }};

    /**
     * Each constant pairs the key string used for lookup with a category code. Declaration order
     * matters: getFilter scans in this order and returns the first suffix match, and
     * getDefaultFilter returns ordinals. Reordering or inserting constants changes both results.
     */
    public enum FilterType {
        NONE             ("filter_none",              FILTER_NONE),
        RECOMMEND        ("filter_recommend",         FILTER_RECOMMEND),
        DUBAI            ("filter_dubai",             FILTER_FOOD),
        LARK             ("filter_lark",              FILTER_FOOD),
        CACHAN           ("filter_cachan",            FILTER_FOOD),
        NICE             ("filter_nice",              FILTER_FOOD),
        OKARA            ("filter_okara",             FILTER_LANDSCAPE),
        HELSINKI         ("filter_helsinki",          FILTER_LANDSCAPE),
        HAWAII           ("filter_hawaii",            FILTER_LANDSCAPE),
        SANTORINI        ("filter_santorini",         FILTER_LANDSCAPE),
        ORPHALESE        ("filter_orphalese",         FILTER_LANDSCAPE),
        KYOTO            ("filter_kyoto",             FILTER_LANDSCAPE),
        HOKKAIDO         ("filter_hokkaido",          FILTER_LANDSCAPE),
        MELBOURNE        ("filter_melbourne",         FILTER_LANDSCAPE),
        SAIPAN           ("filter_saipan",            FILTER_LANDSCAPE),
        VALENCIA         ("filter_valencia",          FILTER_LANDSCAPE),
        LOMOFI           ("filter_lomofi",            FILTER_LANDSCAPE),
        INKWELL          ("filter_inkwell",           FILTER_LANDSCAPE),
        LILY             ("filter_lily",              FILTER_SELFIE),
        GARDENIA         ("filter_gardenia",          FILTER_SELFIE),
        HYACINTH         ("filter_hyacinth",          FILTER_SELFIE),
        LOTUS            ("filter_lotus",             FILTER_SELFIE),
        CHERRYBLOSSOMS   ("filter_cherryblossoms",    FILTER_SELFIE),
        JASMINE          ("filter_jasmine",           FILTER_SELFIE),
        IRIS             ("filter_iris",              FILTER_SELFIE),
        PANSY            ("filter_pansy",             FILTER_SELFIE),
        ORCHID           ("filter_orchid",            FILTER_SELFIE),
        REDBUD           ("filter_redbud",            FILTER_SELFIE),
        DATURA           ("filter_datura",            FILTER_SELFIE),
        CUSTOM           ("filter_custom",            FILTER_CUSTOM),

        /**
         * Has category FILTER_AUTO and no entry in sResourceMap, so a lookup there returns null
         * for it.
         */
        AUTO_BEAUTY      ("filter_autobeauty",        FILTER_AUTO);

        /**
         * mType is compared by suffix in getFilter; mCategory holds one of the FILTER_ codes
         * above.
         */
        private String mType;
        private int mCategory;

        FilterType(String type, int category) {
            this.mType = type;
            this.mCategory = category;
        }

        public String getType() {
            return mType;
        }
        public int getCategory() { return mCategory; }

        /**
         * Resolves a loose id in three steps. The lowercased input is matched as a suffix of each
         * key in declaration order, then looked up as "filter_" plus the input in the custom
         * table, and any other input falls back to RECOMMEND instead of failing. Examples: "Lark"
         * becomes "lark" and matches "filter_lark", giving LARK; "tequila" ends no key, but
         * "filter_tequila" is in the table, giving CUSTOM; "xyz" gives RECOMMEND. Because only the
         * end must match, a fragment such as "ark" also gives LARK. A null type throws
         * NullPointerException at toLowerCase.
         */
        @Deprecated
        public static FilterType getFilter(String type) {
            type = type.toLowerCase();
            for (FilterType filterType : FilterType.values()) {
                if (filterType.mType.endsWith(type)) {
                    return filterType;
                }
            }

            // Reached only when no enum key ends with the input. The resource id found here is not
            // returned, so the caller has to keep the string to pass as typeId later.
            if (CUSTOM_FILTER_MAP.containsKey("filter_" + type)) {
                return FilterType.CUSTOM;
            }

            return FilterType.RECOMMEND;
        }
    }

    /**
     * Passes an empty typeId and strength -1f, so every positive-strength branch is skipped and
     * each filter keeps its own default, except CACHAN, which gets 0.85f. Called with CUSTOM, the
     * key becomes "filter_", its value -1 is found, and a lookup filter with no bitmap is
     * returned.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        return createFilterForType(context, type, "", -1f);
    }

    /**
     * Builds a new filter on each call and decodes its bitmaps from raw resources again each time,
     * so the decoding cost is paid per call. strength counts only when greater than zero. typeId
     * is read only by the CUSTOM branch. A null filterType throws NullPointerException at the
     * switch.
     */
    @Deprecated
    public static GPUImageFilter createFilterForType(final Context context, final FilterType filterType,
                                                     String typeId, float strength) {
        GPUImageFilter filter = null;
        switch (filterType) {
            case DUBAI:
                // Lookup-fix branches (DUBAI, OKARA, all selfie types and CUSTOM) take strength
                // through the constructor. Any value at or below zero is replaced by 0f here
                // instead of being skipped, as the setter-based branches do.
                GPUImageLookupFixFilter dubaiFix = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                dubaiFix.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.vsco_g2));
                return dubaiFix;
            case OKARA:
                GPUImageLookupFixFilter okaraFix = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                okaraFix.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.vsco_c1));
                return okaraFix;
            case CACHAN:
                GPUImageColorTempFilter colorTempFilter;
                colorTempFilter = new GPUImageColorTempFilter();
                // CACHAN is the only branch that supplies its own fallback. For example, strength
                // 0 or -1f sets temperature 0.85f, while 0.4f sets 0.4f.
                if (strength > 0) {
                    colorTempFilter.setTemperature(strength);
                } else {
                    colorTempFilter.setTemperature(0.85f);
                }
                return colorTempFilter;

            case LARK:
                // LARK, like the map filters, takes the context and its decoded map in the
                // constructor; setStrength runs afterwards only for positive values, leaving the
                // filter's default otherwise.
                GPUImageLarkFilter larkFilter = new GPUImageLarkFilter(context,
                        GPUImageFilterUtils.decodeRawResource(context, R.raw.lark_map));
                if (strength > 0) {
                    larkFilter.setStrength(strength);
                }
                return larkFilter;
            case LOMOFI:
                // LOMOFI and VALENCIA each need two decoded bitmaps, passed in the constructor's
                // parameter order, so these branches decode two resources per call.
                GPUImageLomofiFilter lomofiFilter = new GPUImageLomofiFilter(
                        GPUImageFilterUtils.decodeRawResource(context, R.raw.lomo_map),
                        GPUImageFilterUtils.decodeRawResource(context, R.raw.vignette_map));
                if (strength > 0) {
                    lomofiFilter.setStrength(strength);
                }
                return lomofiFilter;
            case VALENCIA:
                GPUImageValenciaFilter valenciaFilter = new GPUImageValenciaFilter(
                        GPUImageFilterUtils.decodeRawResource(context, R.raw.valencia_map),
                        GPUImageFilterUtils.decodeRawResource(context, R.raw.valencia_gradientmap));
                if (strength > 0) {
                    valenciaFilter.setStrength(strength);
                }
                return valenciaFilter;
            case INKWELL:
                // INKWELL receives its bitmap through setBitmap after construction, unlike the
                // other map-based branches, which pass it to the constructor.
                GPUImageInkWellFilter inkWellFilter = new GPUImageInkWellFilter();
                inkWellFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.inkwell_map));
                if (strength > 0) {
                    inkWellFilter.setStrength(strength);
                }
                return inkWellFilter;

            case  HAWAII:
                // The nine GPUImageMapFilter branches from here to SAIPAN differ only in the raw
                // map resource they decode. Each sets strength only when it is positive.
                GPUImageMapFilter hawaii = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.hawaii_map));
                if (strength > 0) {
                    hawaii.setStrength(strength);
                }
                return hawaii;
            case HELSINKI:
                GPUImageMapFilter helsinki = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.helsinki_map));
                if (strength > 0) {
                    helsinki.setStrength(strength);
                }
                return helsinki;
            case SANTORINI:
                GPUImageMapFilter santorini = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.santorini_map));
                if (strength > 0) {
                    santorini.setStrength(strength);
                }
                return santorini;
            case MELBOURNE:
                GPUImageMapFilter melbourne = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.melbourne_map));
                if (strength > 0) {
                    melbourne.setStrength(strength);
                }
                return melbourne;
            case NICE:
                GPUImageMapFilter nice = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.nice_map));
                if (strength > 0) {
                    nice.setStrength(strength);
                }
                return nice;
            case ORPHALESE:
                GPUImageMapFilter orphalese = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.orphalese_map));
                if (strength > 0) {
                    orphalese.setStrength(strength);
                }
                return orphalese;
            case KYOTO:
                GPUImageMapFilter kyoto = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.kyoto_map));
                if (strength > 0) {
                    kyoto.setStrength(strength);
                }
                return kyoto;
            case HOKKAIDO:
                GPUImageMapFilter hokkaido = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.hokkaido_map));
                if (strength > 0) {
                    hokkaido.setStrength(strength);
                }
                return hokkaido;
            case SAIPAN:
                GPUImageMapFilter saipan = new GPUImageMapFilter(context, GPUImageFilterUtils.decodeRawResource(context, R.raw.saipan_map));
                if (strength > 0) {
                    saipan.setStrength(strength);
                }
                return saipan;
            case LILY:
                // The eleven selfie branches follow the DUBAI and OKARA pattern exactly and differ
                // only in the raw lookup resource attached.
                GPUImageLookupFixFilter lilyFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                lilyFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.lily));
                return lilyFilter;
            case GARDENIA:
                GPUImageLookupFixFilter gardeniaFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                gardeniaFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.gardenia));
                return gardeniaFilter;
            case HYACINTH:
                GPUImageLookupFixFilter hyacinthFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                hyacinthFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.hyacinth));
                return hyacinthFilter;
            case LOTUS:
                GPUImageLookupFixFilter lotusFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                lotusFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.lotus));
                return lotusFilter;
            case CHERRYBLOSSOMS:
                GPUImageLookupFixFilter cherryBlossomsFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                cherryBlossomsFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.cherry_blossoms));
                return cherryBlossomsFilter;
            case JASMINE:
                GPUImageLookupFixFilter jasmineFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                jasmineFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.jasmine));
                return jasmineFilter;
            case IRIS:
                GPUImageLookupFixFilter irisFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                irisFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.iris));
                return irisFilter;
            case PANSY:
                GPUImageLookupFixFilter pansyFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                pansyFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.pansy));
                return pansyFilter;
            case ORCHID:
                GPUImageLookupFixFilter orchidFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                orchidFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.orchid));
                return orchidFilter;
            case DATURA:
                GPUImageLookupFixFilter daturaFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                daturaFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.datura));
                return daturaFilter;

            case REDBUD:
                GPUImageLookupFixFilter redbudFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                redbudFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, R.raw.redbud));
                return redbudFilter;

            case CUSTOM:
                GPUImageLookupFixFilter customFilter = new GPUImageLookupFixFilter(strength > 0 ? strength : 0f);
                int lutRes = -1;
                // Builds the key the same way getFilter does. A null typeId throws
                // NullPointerException at toLowerCase, even though the filter was already created
                // above.
                String fKey = "filter_" + typeId.toLowerCase();
                if (CUSTOM_FILTER_MAP.containsKey(fKey)) {
                    lutRes = CUSTOM_FILTER_MAP.get(fKey);
                }
                // An id missing from the table and the "filter_" entry both leave lutRes at -1. In
                // that case the filter is still returned, without a bitmap, and only a debug log
                // records the miss. Example: typeId "Rum" gives "filter_rum", which is found, so
                // its raw resource is decoded and attached. typeId "foo" gives "filter_foo", which
                // is not found, so no bitmap is set.
                if (lutRes != -1) {
                    customFilter.setBitmap(GPUImageFilterUtils.decodeRawResource(context, lutRes));
                }else {
                    Log.d("Filter", "can not find filter = " + fKey);
                }
                return customFilter;

            // none and recommend use the plain pass-through filter
            case NONE:
            case RECOMMEND:
                // Only NONE and RECOMMEND break out to the shared return below; every other branch
                // returns its own filter directly.
                filter = new GPUImageFilter();
                break;

            default:
                // Among the current constants, only AUTO_BEAUTY reaches this case. A newly added
                // constant without a branch also lands here, failing at run time rather than at
                // compile time.
                throw new IllegalStateException("No filter for the type: " + filterType.name());
        }
        return filter;
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the exception is printed, not
     * rethrown. The stream is closed either way.
     */
    public static Bitmap loadAssets(Context context, String assetName) {
        Bitmap bitmap = null;
        // The asset is opened through the context's AssetManager by its path inside the assets
        // folder, and the result is decoded straight from the stream.
        try (InputStream is = context.getAssets().open(assetName)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public static int getDefaultFilter(long reserved) {
        // Math.random() is in [0, 1), so multiplying by 3 and truncating gives 0, 1 or 2 with
        // about equal chance. For example, 0.5 becomes 1.5 and then 1, which selects HAWAII, whose
        // ordinal is 8 in the current order. LARK's ordinal is 3 and HELSINKI's is 7. The result
        // is an ordinal, not a category code.
        int d = (int) (Math.random() * 3);
        switch (d) {
            case 1: return FilterType.HAWAII.ordinal();
            case 2:
                return FilterType.LARK.ordinal();
            // Also handles case 0, so HELSINKI is returned for a third of the calls.
            default: return FilterType.HELSINKI.ordinal();
        }
    }

    // color and name resources of each filter
    public static final ArrayMap<FilterType, Pair> sResourceMap = new ArrayMap<FilterType, Pair>() {{
        // Each value pairs a color resource id (first) with a string resource id (second). Pair is
        // used as a raw type, so its elements read back as Object. CUSTOM and AUTO_BEAUTY have no
        // entry, so get returns null for them.
        put(FilterType.NONE, new Pair<>(R.color.filter_none, R.string.editor_type_filterOriginal));
        // RECOMMEND is shown with the auto-beauty string resource, not a recommend-named one.
        put(FilterType.RECOMMEND, new Pair<>(R.color.filter_recommend, R.string.editor_type_filterAutoBeauty));

        // Selfie
        put(FilterType.LILY, new Pair<>(R.color.filter_lily, R.string.editor_type_filterLily));

        // The selfie entries cover the same eleven types that createFilterForType builds as
        // lookup-fix filters.
        put(FilterType.GARDENIA, new Pair<>(R.color.filter_gardenia, R.string.editor_type_filterGardenia));
        put(FilterType.HYACINTH, new  Pair<>(R.color.filter_hyacinth, R.string.editor_type_filterHyacinth));
        put(FilterType.LOTUS, new Pair<>(R.color.filter_lotus, R.string.editor_type_filterLotus));
        put(FilterType.CHERRYBLOSSOMS, new Pair<>(R.color.filter_cherryblossoms, R.string.editor_type_filterCherryBlossoms));
        put(FilterType.JASMINE , new Pair<>(R.color.filter_jasmine, R.string.editor_type_filterJasmine));
        put(FilterType.IRIS , new Pair<>(R.color.filter_iris, R.string.editor_type_filterIris));
        put(FilterType.PANSY , new Pair<>(R.color.filter_pansy, R.string.editor_type_filterPansy));
        put(FilterType.ORCHID , new Pair<>(R.color.filter_orchid, R.string.editor_type_filterOrchid));
        put(FilterType.REDBUD , new Pair<>(R.color.filter_redbud, R.string.editor_type_filterRedbud));
        put(FilterType.DATURA , new Pair<>(R.color.filter_datura, R.string.editor_type_filterDatura));

        // Food
        put(FilterType.DUBAI, new Pair<>(R.color.filter_dubai, R.string.filter_dubai));
        // Food entries here match the FILTER_FOOD constants of FilterType: DUBAI, LARK, CACHAN and
        // NICE.
        put(FilterType.LARK, new Pair<>(R.color.filter_lark, R.string.editor_type_filterLark));
        put(FilterType.CACHAN, new Pair<>(R.color.filter_cachan, R.string.filter_cachan));
        put(FilterType.NICE, new Pair<>(R.color.filter_nice, R.string.editor_type_filterNice));

        // Landscape
        put(FilterType.OKARA, new Pair<>(R.color.filter_okara, R.string.filter_okara));
        put(FilterType.HELSINKI, new Pair<>(R.color.filter_helsinki, R.string.editor_type_filterHelsinki));
        put(FilterType.HAWAII, new Pair<>(R.color.filter_hawaii, R.string.editor_type_filterHawaii));
        put(FilterType.SANTORINI, new Pair<>(R.color.filter_santorini, R.string.editor_type_filterSantorini));
        put(FilterType.ORPHALESE, new Pair<>(R.color.filter_orphalese, R.string.editor_type_filterorphalese));
        put(FilterType.KYOTO, new Pair<>(R.color.filter_kyoto, R.string.editor_type_filterKyoto));
        put(FilterType.HOKKAIDO, new Pair<>(R.color.filter_hokkaido, R.string.editor_type_filterHokkaido));
        put(FilterType.MELBOURNE, new Pair<>(R.color.filter_melbourne, R.string.editor_type_filterMelbourne));
        put(FilterType.SAIPAN, new Pair<>(R.color.filter_saipan, R.string.editor_type_filterSaipan));

        // VALENCIA, LOMOFI and INKWELL also carry FILTER_LANDSCAPE in FilterType, so together with
        // the group above they complete the landscape category.
        put(FilterType.VALENCIA, new Pair<>(R.color.filter_valencia, R.string.editor_type_filterValencia));
        put(FilterType.LOMOFI, new Pair<>(R.color.filter_lomofi, R.string.editor_type_filterLomofi));
        put(FilterType.INKWELL, new Pair<>(R.color.filter_inkwell, R.string.editor_type_filterInkwell));
    }};
}
