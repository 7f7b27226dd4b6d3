package com.ss.android.bling.editor;

import com.ss.android.bling.App;
import com.ss.android.bling.editor.filters.GPUImageFaceBeautificationFilter;
import com.ss.android.bling.editor.filters.GPUImageFilterModel;
import com.ss.android.bling.editor.filters.GPUImageLookupFixFilter;
import com.ss.android.bling.editor.filters.RandomFilterFactory;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;

/**
 * How filters are chosen by the photo's kind, from LorrirenFilter.json and the lookup tables in
 * R.raw.
 */
@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterModelTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void filtersAreChosenByPhotoKind() {
        GPUImageFilterModel model = GPUImageFilterModel.getInstance();
        // Every list starts with "none"; a selfie gets the selfie filters first, another photo the
        // food ones; all hold the same 31 filters.
        List<String> food = new RandomFilterFactory(new long[]{7}, false).buildFilters();
        // The lists are compared with equals, so the model's order must be exactly the factory's
        // order.
        List<String> selfie = new RandomFilterFactory(null, true).buildFilters();
        assertEquals(model.getFoodFilters(), food);
        assertEquals(model.getSelfieFilters(), selfie);
        assertEquals("none delicious", food.get(0) + " " + food.get(1));
        assertEquals("lichun", model.getSceneryFilters().get(1));
        assertEquals("none lily", selfie.get(0) + " " + selfie.get(1));
        assertEquals(31, food.size());
        // Compared as sets: the three lists hold the same filters and differ only in order.
        assertEquals(new HashSet<>(food), new HashSet<>(selfie));
        assertEquals(new HashSet<>(food), new HashSet<>(model.getSceneryFilters()));
        // A name missing from the map would appear as "null" in the joined string.
        assertEquals("0 3 4 2", model.categoryMap.get("none") + " " + model.categoryMap.get("delicious") + " "
                + model.categoryMap.get("lichun") + " " + model.categoryMap.get("lily"));

        // A filter is its 512x512 lookup table from R.raw, mixed in at the given strength.
        GPUImageLookupFixFilter lookup = (GPUImageLookupFixFilter) model.createFilterForType("guyu", 0.5f);
        assertEquals(512, lookup.getBitmap().getWidth());
        // intensity is read by its field name through reflection, so renaming that field breaks
        // this line.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(lookup, "intensity"), 1e-6f);

        // For a selfie every filter gets face beautification before it; for another photo none.
        App app = App.getInstance();
        GPUImageFilter plain = new RandomFilterFactory(null, false).buildFilter(app, "lichun", null);
        assertEquals(GPUImageLookupFixFilter.class, plain.getClass());
        // For a selfie the factory returns a group whose first member is the beautification
        // filter.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) new RandomFilterFactory(null, true)
                .buildFilter(app, "lichun", null)).getFilters();
        assertEquals(GPUImageFaceBeautificationFilter.class, chain.get(0).getClass());
        assertEquals(GPUImageLookupFixFilter.class, chain.get(1).getClass());

        // A filter named from outside is found by the end of its English name.
        assertEquals("cherry_blossoms", model.getFilter("Blossoms"));
        // A name matching nothing gives the default rather than null.
        assertEquals(GPUImageFilterModel.DEFAULT, model.getFilter("unknown"));
    }
}
