package com.VELROTIA.bpsim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.VELROTIA.bpsim.DataTypes.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInCuff;

/** What the tests share: the app's static state reset, Wi-Fi, stand-in cuffs and screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final android.app.Application app = RuntimeEnvironment.getApplication();
    private final List<StandInCuff> cuffs = new ArrayList<>();

    @Before
    public void resetApp() {
        // The UDP listener lives on between tests, so the maps it writes stay non-null.
        data.device_list = new HashMap<>();
        data.active_devices = null;
        data.selected_devices = null;
        data.state = null;
        data.finder = null;
        Device.setHandlerListener(null);
        setWifi(true);
    }

    @After
    public void stopCuffs() {
        for (StandInCuff cuff : cuffs)
            cuff.stop();
    }

    protected void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    protected StandInCuff cuff(String ip, String name, String password) throws Exception {
        StandInCuff cuff = new StandInCuff(ip, name, "02:00:00:00:00:0" + (cuffs.size() + 1), 2, password);
        cuff.start();
        cuffs.add(cuff);
        return cuff;
    }

    /** Runs the main looper until the condition holds, as the app's handlers would. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Types the text into the latest dialog's field and presses its positive button. */
    protected static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void touch(android.view.View v) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Lays the list out and presses the first row's config button. */
    protected static void clickConfig(ListView list) {
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.config).performClick();
    }

    /** Lays the list out and clicks the rows at the given positions, as a user picks them. */
    protected static void pick(ListView list, int... positions) {
        shadowOf(list).populateItems();
        for (int p : positions)
            list.getChildAt(p).findViewById(R.id.select_row).performClick();
    }
}
