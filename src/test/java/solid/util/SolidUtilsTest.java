/*
 * Checks three FileUtils and L rules. A custom logger receives the level of each call. File names
 * split at the last dot, except for a single leading dot. A move whose rename fails still succeeds
 * by other means and leaves no source behind.
 */
package solid.util;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The library's rules for log levels, file names and moves. Runs without the app's App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolidUtilsTest {

    @Test
    public void aCustomLoggerGetsTheLevelOfEachCall() {
        List<Integer> levels = new ArrayList<>();
        L.setEnable(true);
        // The logger records only the level, which is all this test compares.
        L.setLogger((level, tag, msg, t) -> levels.add(level));
        L.w("test", new Exception("w"));
        L.e("test", "e");
        L.e("test", new Exception("e"));
        // Restored before asserting, so a failing assertion cannot leave this logger on for other
        // tests.
        L.setLogger(null);
        L.setEnable(false);
        // w with a throwable reports WARN, and both forms of e report ERROR.
        assertEquals(Arrays.asList(Log.WARN, Log.ERROR, Log.ERROR), levels);
    }

    @Test
    public void aNameWithoutADotIsAllPrefixAndNoSuffix() {
        assertEquals("", FileUtils.getSuffixName(new File("/sdcard/IMG_1")));
        assertEquals("IMG_1", FileUtils.getPrefixName(new File("/sdcard/IMG_1")));
        // A name whose only dot is the leading one counts as all prefix.
        assertEquals(".nomedia", FileUtils.getPrefixName(new File("/sdcard/.nomedia")));
        // An empty path gives an empty suffix rather than an error.
        assertEquals("", FileUtils.getSuffixName(new File("")));
    }

    @Test
    public void aMoveDoneByCopyReportsSuccess() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Overrides renameTo to always fail, so moveFile cannot move the file by renaming.
        File from = new File(dir, "from.jpg") {
            @Override
            public boolean renameTo(File dest) {
                return false; // as between two file systems
            }
        };
        File to = new File(dir, "to.jpg");
        assertTrue(FileUtils.saveFile(new byte[]{1, 2, 3}, from));
        // Despite the failed rename, the move must report true, remove the source and leave the
        // same bytes at the target.
        assertTrue(FileUtils.moveFile(from, to));
        assertFalse(from.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytesFromFile(to));
    }
}
