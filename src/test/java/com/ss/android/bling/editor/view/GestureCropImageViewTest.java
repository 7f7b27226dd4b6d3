package com.ss.android.bling.editor.view;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.util.CropUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The crop view's parameters, as CropUtils.cropImage reads them, and their trip through a parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureCropImageViewTest {

    private final Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

    @Test
    public void cropParamsCutWhatTheFrameShows() throws Exception {
        GestureCropImageView view = cropViewOn(photo);
        assertSize(400, 200, view);

        view.setFixedRatio(true);
        view.setFixedAspsectRatio(1);
        assertSize(200, 200, view);

        view.setFixedRatio(false);
        view.reset();
        view.rotateCropRect2(90f);
        assertSize(200, 400, view);
    }

    @Test
    public void parcelledCropIsRestoredByTheView() throws Exception {
        GestureCropImageView view = cropViewOn(photo);
        view.setFixedRatio(true);
        view.setFixedAspsectRatio(0.75f);
        CropAction confirmed = new CropAction();
        view.fetchCropParams(confirmed);

        Parcel parcel = Parcel.obtain();
        confirmed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CropAction restored = CropAction.CREATOR.createFromParcel(parcel);
        view.reset();
        view.updateCropParams(restored);

        CropAction again = new CropAction();
        view.fetchCropParams(again);
        assertEquals(confirmed.cropRect, again.cropRect);
        Bitmap cropped = CropUtils.cropImage(photo, again, false);
        assertEquals(150, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    private static GestureCropImageView cropViewOn(Bitmap bitmap) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureCropImageView view = new GestureCropImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(600, 800));
        activity.setContentView(root);
        view.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        return view;
    }

    private void assertSize(int width, int height, GestureCropImageView view) throws Exception {
        CropAction action = new CropAction();
        view.fetchCropParams(action);
        Bitmap cropped = CropUtils.cropImage(photo, action, false);
        assertEquals(width, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
    }
}
