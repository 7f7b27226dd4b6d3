/*
 * Gives the strip a three-item adapter and selects the last tab in code. It checks the selected
 * flags on the tab views and that the click listener heard nothing.
 */
package com.ss.android.bling.ui.widget;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

    /** The effects screen preselects a linked section's tab this way; that must not act as a tap. */
    @Test
    public void selectTabMovesTheSelectionWithoutNotifying() {
        Application context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c"));
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
        List<Integer> tapped = new ArrayList<>();
        // Records every position the listener reports.
        strip.setOnViewClickListener((v, position) -> tapped.add(position));
        strip.setAdapter(adapter);
        // The strip's first child holds one tab view per adapter item, in adapter order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);

        strip.selectTab(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // selectTab changes the selection without calling the listener that taps report to.
        assertTrue(tapped.isEmpty());
    }
}
