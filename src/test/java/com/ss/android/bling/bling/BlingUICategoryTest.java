/*
 * Checks BlingUICategory's two conversions without the app's own Application. One turns an upload
 * answer's sections into tabs, the other groups the whole catalogue into lists keyed by type.
 * Before each test a fixed four-template catalogue is cached in AppModel, which both conversions
 * read. upload builds the answer from JSON, so each case states only its default section and its
 * section list.
 */
package com.ss.android.bling.bling;

import android.app.Application;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lorriren.model.AppModel;
import lorriren.model.util.Jsons;
import lorriren.presentation.BeanManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tabs come from the upload's sections, each filled from the cached catalogue; the grid's
 * lists come from the catalogue grouped by type. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlingUICategoryTest {
    /**
     * Four templates: 1004 has no types and so belongs to no section, and updatedAt sets the order
     * inside a type, higher first.
     */
    private static final String CATALOGUE = "{\"data\":{\"templates\":["
            + "{\"id\":\"1001\",\"name\":\"心动\",\"types\":[\"热门\",\"人像\"],\"updatedAt\":3},"
            + "{\"id\":\"1002\",\"name\":\"相框\",\"types\":[\"人像\"],\"updatedAt\":2},"
            + "{\"id\":\"1003\",\"name\":\"油画\",\"types\":[\"艺术\",\"热门\"],\"updatedAt\":1},"
            + "{\"id\":\"1004\",\"name\":\"隐藏\",\"updatedAt\":4}]}}";

    @Before
    public void cacheCatalogue() {
        // AppModel can be built once per process.
        if (BeanManager.getInstance().opt("app_model") == null) {
            BeanManager.getInstance().inject(BeanManager.BeanScope.App, "app_model",
                    new AppModel(RuntimeEnvironment.getApplication(), 1));
        }
        AppModel appModel = (AppModel) BeanManager.getInstance().get("app_model");
        // Set before every test, so each one starts from the same catalogue.
        appModel.setCustomProperty(AppModel.Property.Templates, NTemplateResponse.fromJson(CATALOGUE),
                new NTemplateResponse.NTemplateStringer());
    }

    @Test
    public void eachSectionBecomesATabOfItsKnownTemplates() {
        // Three sections: ids 1003, 9999 and 1001; an empty one; and one holding 1002, whose name
        // equals the default section.
        BlingUICategory category = BlingUICategory.toUICategory(upload("人像",
                "{\"name\":\"热门\",\"data\":[\"1003\",\"9999\",\"1001\"]},{\"name\":\"新\",\"data\":[]},"
                        + "{\"name\":\"人像\",\"data\":[\"1002\"]}"));

        assertEquals(3, category.items.size());
        // 9999 is not in the catalogue and is dropped; the rest keep the section's order, not
        // updatedAt order.
        assertEquals(Arrays.asList("1003", "1001"), ids(category.items.get(0).templates));
        assertEquals("新", category.items.get(1).getName());
        // An empty section still becomes a tab.
        assertTrue(category.items.get(1).isEmpty());
        assertEquals(Arrays.asList("1002"), ids(category.items.get(2).templates));
        // Items carry the md5 of the answer they came from.
        assertEquals("m5", category.items.get(2).md5);
        // Index 2 is the third section, the one whose name equals the default.
        assertEquals(2, category.defaultSelectIndex);

        // A default that names no section falls back to index 0.
        assertEquals(0, BlingUICategory.toUICategory(upload("别的", "{\"name\":\"热门\",\"data\":[\"1001\"]}"))
                .defaultSelectIndex);
        // An answer with no sections gives null instead of an empty category.
        assertNull(BlingUICategory.toUICategory(upload("热门", "")));
    }

    @Test
    public void theCatalogueIsGroupedByTypeNewestFirst() {
        Map<String, List<NTemplateResponse.Template>> sections = BlingUICategory.parseAllSectionMap();

        // 1004 has no types, so there are only three keys.
        assertEquals(3, sections.size());
        // 1001 (updatedAt 3) comes before 1003 (updatedAt 1), even though 1003 lists this type
        // first.
        assertEquals(Arrays.asList("1001", "1003"), ids(sections.get("热门")));
        assertEquals(Arrays.asList("1001", "1002"), ids(sections.get("人像")));
        assertEquals(Arrays.asList("1003"), ids(sections.get("艺术")));
    }

    private static NUploadedMediaResultResponse.UploadedMediaResult upload(String defaultSection, String sections) {
        return Jsons.parse("{\"md5\":\"m5\",\"default_section\":\"" + defaultSection + "\",\"templates\":["
                + sections + "]}", NUploadedMediaResultResponse.UploadedMediaResult.class);
    }

    private static List<String> ids(List<NTemplateResponse.Template> templates) {
        List<String> ids = new ArrayList<>();
        for (NTemplateResponse.Template template : templates) {
            ids.add(template.id);
        }
        return ids;
    }
}
