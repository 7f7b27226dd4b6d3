package com.ss.android.bling.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.picker.TestPhotos;
import com.ss.android.bling.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the first start activates the device and keeps the ids the server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.startForApp();
        // Timed work (the app events' debounce) runs on a clock that stands still, so FG follows
        // OPEN within the debounce time as on a device, however slowly the activity is built here.
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler is replaced by the one standing clock. RxJavaHooks is
        // static, so the hook stays in place for the rest of the process.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
    }

    @Test
    public void coldStartActivatesTheDeviceAndKeepsItsIds() throws Exception {
        // Wi-Fi is set before the activity is built, so the network type is already in place when
        // start-up work runs.
        onWifi();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Waits up to 5000 ms for the first activation request to reach the server.
        assertTrue(server.awaitRequests("/application/activation", 1, 5000));
        StubServer.Activation activation = server.activations().get(0);
        AppModel appModel = (AppModel) BeanManager.getInstance().get("app_model");
        // The ids are stored after the response is handled, so the install id is polled for up to
        // 2000 ms. An empty value counts as not yet stored.
        TestPhotos.await("the install id", 2000,
                () -> !appModel.getStringProperty(AppModel.Property.InstallId).isEmpty());
        assertEquals(activation.deviceId, appModel.getStringProperty(AppModel.Property.DeviceId));
        assertEquals(activation.installId, appModel.getStringProperty(AppModel.Property.InstallId));
    }

    /** The device is on Wi-Fi (the emulated default network has no type name, unlike a device's). */
    static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is connected, of type TYPE_WIFI with subtype 0, and is both available and
        // connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }
}
