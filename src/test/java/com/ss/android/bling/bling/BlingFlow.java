/*
 * Static steps shared by the effects-screen tests. They write a JPEG carrying EXIF, turn it into
 * the MediaInfo the screen takes, open the screen from the home activity and wait for it, and read
 * tabs, template rows and the preview off its views. open goes through home, which waits for the
 * catalogue held in AppModel, so the screen never opens before the templates are cached. Waits
 * poll through TestPhotos.await, while settle pumps the main looper as real time passes so results
 * posted from background threads are delivered.
 */
package com.ss.android.bling.bling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaUtils;

import org.robolectric.Robolectric;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the effects-screen tests share: a real JPEG, the catalogue App caches at start, and the
 * screen opened on the photo as its callers open it.
 */
final class BlingFlow {
    private BlingFlow() {
    }

    /** A JPEG (left half orange, right half blue) taken 2017-06-01 10:20:30 at 31.5 N, 121.25 E. */
    static File writePhoto(Context context, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 140, 60));
        // Clipping to the right half limits the second fill to that half, so the two colours meet
        // at width / 2 (400 px for an 800 px photo).
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.rgb(40, 90, 200));
        File photo = new File(context.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The Bitmap encoder writes no EXIF, so the tags are added to the file afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2017:06:01 10:20:30");
        // EXIF GPS values are degrees, minutes and seconds as rationals: 31 + 30/60 = 31.5 and 121
        // + 15/60 = 121.25, the values the upload and save tests expect.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        // saveAttributes rewrites the file with the tags; without it the photo would carry no date
        // or place.
        exif.saveAttributes();
        return photo;
    }

    /** The photo's media info as the picker hands it on (file details, then its 1080p bounds). */
    static MediaInfo mediaInfo(Context context, File photo) {
        // toBlocking().single() blocks for the one MediaInfo and throws if the observable
        // completes empty or emits more than one item.
        return MediaUtils.fillMediaInfo(context, MediaUtils.toMediaInfo(context, photo.getPath()))
                .toBlocking().single();
    }

    /** Opens the effects screen on the photo and waits until its sections show as tabs. */
    static BlingActivity open(File photo) throws Exception {
        // Going through home first makes sure the catalogue is cached before the screen opens.
        MainActivity home = home();
        // newInstance only starts an intent from home; the test picks that intent up and builds
        // the activity from it.
        BlingActivity.newInstance(home, mediaInfo(home, photo), "album", null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup() takes the activity through create, start and resume.
        BlingActivity bling = Robolectric.buildActivity(BlingActivity.class, intent).setup().get();
        // Polls for up to 8 s until at least one tab and a preview drawable are both present.
        TestPhotos.await("the expected state", 8000, () -> tabs(bling).size() > 0 && preview(bling) != null);
        return bling;
    }

    /** The home screen, once App (coming to the foreground) has cached the catalogue. */
    static MainActivity home() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppModel appModel = (AppModel) BeanManager.getInstance().get("app_model");
        // The wait ends once the Templates property, read through the stringer, decodes to a
        // non-null catalogue.
        TestPhotos.await("the expected state", 8000, () -> appModel.getCustomProperty(AppModel.Property.Templates,
                new NTemplateResponse.NTemplateStringer()) != null);
        return home;
    }

    /** Lets background work and the main looper run for a while. */
    static void settle(long millis) throws Exception {
        // Real time is used so background threads get to run; each pass runs all the work queued
        // on the main looper and then sleeps 20 ms, so a 300 ms settle makes about 15 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static List<TextView> tabs(BlingActivity bling) {
        // The category layout's first child is taken as the strip holding one TextView per tab; a
        // child of any other type throws ClassCastException.
        ViewGroup strip = (ViewGroup) ((ViewGroup) bling.findViewById(R.id.category_layout)).getChildAt(0);
        List<TextView> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add((TextView) strip.getChildAt(i));
        }
        return tabs;
    }

    static TextView tab(BlingActivity bling, String name) {
        for (TextView tab : tabs(bling)) {
            // contentEquals compares characters, so a styled CharSequence label still matches the
            // plain name.
            if (name.contentEquals(tab.getText())) {
                return tab;
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("no tab " + name);
    }

    /** The names of the template rows the list shows, in order. */
    static List<String> shownTemplates(BlingActivity bling) {
        RecyclerView list = bling.findViewById(R.id.details);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows whose holder is an EditorViewHolder count as templates, and only attached
            // children are visited, so rows scrolled out of view are not listed.
            if (list.getChildViewHolder(row) instanceof BlingAdapter.EditorViewHolder) {
                names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return names;
    }

    static void tapTemplate(BlingActivity bling, String name) {
        RecyclerView list = bling.findViewById(R.id.details);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view are skipped, and the whole row is clicked, not its title.
            if (title != null && name.contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no template " + name + " in " + shownTemplates(bling));
    }

    static Drawable preview(BlingActivity bling) {
        return ((ImageView) bling.findViewById(R.id.preview_image)).getDrawable();
    }

    static Bitmap bitmap(Drawable drawable) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
