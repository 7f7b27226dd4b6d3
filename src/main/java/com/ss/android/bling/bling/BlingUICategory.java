/*
 * Builds a category model of sections and their templates from the template list cached in the app
 * model. parseAllSectionMap groups every cached template under each of its type strings and sorts
 * each group newest first by updatedAt. toUICategory follows the server's section list for one
 * uploaded media result, resolves each section's template ids against the same cached list, and
 * records which section starts selected. Both methods read the cached NTemplateResponse again on
 * every call.
 */
package com.ss.android.bling.bling;

import android.text.TextUtils;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;
import com.ss.android.bling.utils.Lists;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlingUICategory {
    public List<CategoryItem> items = new ArrayList<>();
    /**
     * Index into items of the first section whose name equals the result's default section; it
     * stays 0 when no name matches.
     */
    public int defaultSelectIndex = 0;

    public void add(CategoryItem item) {
        items.add(item);
    }

    /**
     * A template with several types is added to several lists as the same object. When nothing is
     * cached, or the cached list is empty, this returns an empty map rather than null.
     */
    public static Map<String, List<NTemplateResponse.Template>> parseAllSectionMap() {
        AppModel appModel = BeanManager.getInstance().get("app_model");
        NTemplateResponse templates = appModel.getCustomProperty(AppModel.Property.Templates, new NTemplateResponse.NTemplateStringer());
        Map<String, List<NTemplateResponse.Template>> allSectionByType = new HashMap<>();

        if (templates != null && templates.data != null && !Lists.isEmpty(templates.data.templates)) {
            for (NTemplateResponse.Template template : templates.data.templates) {
                if (Lists.isEmpty(template.types)) {
                    continue;
                }

                for (String type : template.types) {
                    // The list for a type is created the first time that type is seen, so get
                    // below never returns null.
                    if (!allSectionByType.containsKey(type)) {
                        allSectionByType.put(type, new ArrayList<NTemplateResponse.Template>());
                    }

                    allSectionByType.get(type).add(template);
                }
            }

            for (String section : allSectionByType.keySet()) {
                List<NTemplateResponse.Template> sectionTemplates = allSectionByType.get(section);
                // Sorts descending by updatedAt: comparing 5 with 9 returns 1, so the template
                // with 9 comes first, and equal values keep their order because the sort is
                // stable.
                Collections.sort(sectionTemplates, (lhs, rhs) -> {
                    if (lhs.updatedAt < rhs.updatedAt) {
                        return 1;
                    } else if (lhs.updatedAt > rhs.updatedAt) {
                        return -1;
                    } else {
                        return 0;
                    }
                });
            }
        }

        return allSectionByType;
    }

    /**
     * Returns null when no templates are cached or when the result lists no sections, so callers
     * must check for null. Items keep the server's section order.
     */
    public static BlingUICategory toUICategory(NUploadedMediaResultResponse.UploadedMediaResult result) {
        AppModel appModel = BeanManager.getInstance().get("app_model");
        NTemplateResponse templates = appModel.getCustomProperty(AppModel.Property.Templates, new NTemplateResponse.NTemplateStringer());
        if (templates == null) {
            return null;
        }

        BlingUICategory category = new BlingUICategory();
        if (!Lists.isEmpty(result.templates)) {
            for (NUploadedMediaResultResponse.ServerTemplate section : result.templates) {
                CategoryItem item;
                // A section with no ids still becomes an item, with an empty template list that
                // isEmpty reports.
                if (Lists.isEmpty(section.data)) {
                    item = new CategoryItem(result.md5, section.name);
                } else {
                    item = CategoryItem.toCategoryItem(result.md5, section.name, section.data, templates);
                }

                category.add(item);
            }
        } else {
            return null;
        }

        // The first matching name wins; TextUtils.equals treats two null names as equal.
        for (int i = 0; i < category.items.size(); i++) {
            if (TextUtils.equals(category.items.get(i).getName(), result.defaultSection)) {
                category.defaultSelectIndex = i;
                break;
            }
        }
        return category;
    }

    public static class CategoryItem {
        public List<NTemplateResponse.Template> templates = new ArrayList<>();
        public String name;
        public String md5;

        public CategoryItem(String md5, String name) {
            this.md5 = md5;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isEmpty() {
            return Lists.isEmpty(templates);
        }

        /**
         * Keeps the order of idList and drops ids that find cannot resolve. A repeated id adds the
         * same template twice, and idList must not be null.
         */
        public static CategoryItem toCategoryItem(String md5, String name, List<String> idList, NTemplateResponse templates) {
            CategoryItem item = new CategoryItem(md5, name);
            for (String id : idList) {
                NTemplateResponse.Template template = templates.find(id);
                if (template != null) {
                    item.templates.add(template);
                }
            }
            return item;
        }
    }
}
