/*
 * Drives the app's screens with no cuff on the network. seen() writes a Device into
 * data.device_list as the listener would, and restart() clears the in-memory lists before starting
 * Main again, so only what was stored in preferences carries over. The tests cover Setup's and
 * Sudo's selection limits and alerts, the no-Wi-Fi and no-cuff states, Run, and the Set Values
 * rules that keep systolic above diastolic and the Korotkoff values falling. They also cover
 * presets, Configure and auto tethering. Alerts and toasts are read back through AppTest's helpers
 * and Robolectric's shadows.
 */
package com.VELROTIA.bpsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.VELROTIA.bpsim.Activities.ActivityConfigure;
import com.VELROTIA.bpsim.Activities.ActivityMain;
import com.VELROTIA.bpsim.Activities.ActivityPresets;
import com.VELROTIA.bpsim.Activities.ActivitySetValues;
import com.VELROTIA.bpsim.Activities.ActivitySetup;
import com.VELROTIA.bpsim.Adapters.Preset_Adapter;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.Sudo.ActivitySudo;
import com.VELROTIA.bpsim.Sudo.ActivitySudoConfigure;
import com.VELROTIA.bpsim.UI.SliderButtonControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** The screen jobs that need no cuff, and the rules they rest on. */
public class ScreenTest extends AppTest {

    /** A cuff seen just now, as ClientThread records one. */
    private static Device seen(int n) {
        Device d = new Device();
        d.setMac("2.0.0.0.0." + n);
        d.setName("Cuff " + n);
        d.setIP("127.0.0." + n);
        d.setFirmwareVersion(2);
        d.setState(0);
        d.setLastSeen(System.currentTimeMillis());
        // The key is the MAC string's hashCode, so calling with the same n replaces the entry
        // rather than adding a second one.
        data.device_list.put(d.getMac().hashCode(), d);
        return d;
    }

    /** Starts the app with no cuffs saved, which opens Setup. */
    private ActivitySetup openSetup() {
        start(ActivityMain.class, new Intent(app, ActivityMain.class));
        return start(ActivitySetup.class, nextStarted());
    }

    /** A new start of the app, with what was saved. */
    private ActivityMain restart() {
        // Clearing both lists makes Main rebuild its cuffs from what was saved.
        data.device_list = new HashMap<>();
        data.active_devices = null;
        return start(ActivityMain.class, new Intent(app, ActivityMain.class));
    }

    @Test
    public void setupSavesTheChosenCuffsAndANewStartListsThem() {
        seen(1);
        seen(2);
        ActivitySetup setup = openSetup();
        pick(setup.findViewById(R.id.listView_available_BP_cuffs), 1);
        // The real name of row 1 is kept so it can be matched against the one cuff listed after
        // the restart.
        String chosen = setup.listAdapter.getItem(1).getRealName();
        setup.save_devices(null);
        // A valid save opens Main.
        assertEquals(ActivityMain.class.getName(), nextStarted().getComponent().getClassName());

        ActivityMain main = restart();
        assertEquals(1, main.listAdapter.getCount());
        assertEquals(chosen, main.listAdapter.getItem(0).getRealName());
    }

    @Test
    public void setupAlertsOnNoneAndOnMoreThanFive() {
        for (int n = 1; n <= 6; n++)
            seen(n);
        ActivitySetup setup = openSetup();
        // Saving with none chosen alerts. With all six chosen, the limit of five alerts instead,
        // and no screen is started in either case.
        setup.save_devices(null);
        assertEquals("Please select 1 or more blood pressure cuffs to associate with this device.", alertMessage());

        pick(setup.findViewById(R.id.listView_available_BP_cuffs), 0, 1, 2, 3, 4, 5);
        setup.save_devices(null);
        assertEquals("You can only control 5 devices with this unit.", alertMessage());
        assertNull(nextStarted());
    }

    @Test
    public void setupWithNoCuffsShowsTheNoDevicesTextAfterTheTimer() {
        ActivitySetup setup = openSetup();
        View spinner = setup.findViewById(R.id.progressBar), text = setup.findViewById(R.id.textViewNoDevices);
        // With no cuffs, the no-devices layout shows at once, with its text still hidden until the
        // timer fires.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.LayoutNoDevices).getVisibility());
        assertEquals(View.GONE, text.getVisibility());

        // Advancing the main looper's clock by eight seconds runs the timer, which swaps the
        // spinner for the no-devices text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void setupWithNoWifiAndNoCuffsOffersOnlyToQuit() {
        setWifi(false);
        ActivitySetup setup = openSetup();
        // Without Wi-Fi and with no cuffs, Setup shows an Error dialog whose neutral button closes
        // Setup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void runOpensSetValuesForTheChosenCuffsAndAlertsOnNone() {
        seen(1);
        ActivitySetup setup = openSetup();
        pick(setup.findViewById(R.id.listView_available_BP_cuffs), 0);
        setup.save_devices(null);
        ActivityMain main = start(ActivityMain.class, nextStarted());

        // Main keeps its own selection, so Run with nothing picked alerts and starts nothing. Once
        // row 0 is picked, Run toasts the cuff's name, opens Set Values and leaves one cuff in
        // selected_devices.
        main.run_simulation(null);
        assertEquals("Please select 1 or more blood pressure cuffs to control.", alertMessage());
        assertNull(nextStarted());

        pick(main.findViewById(R.id.listView_available_BP_cuffs), 0);
        main.run_simulation(null);
        assertEquals("Cuff 1", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivitySetValues.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, data.selected_devices.size());
    }

    private ActivitySetValues openSetValues() {
        start(ActivityMain.class, new Intent(app, ActivityMain.class));    // the app starts here, and opens its settings
        data.selected_devices = new HashMap<>();
        return start(ActivitySetValues.class, new Intent(app, ActivitySetValues.class));
    }

    /**
     * These are the rules every change on Set Values must keep: systolic above diastolic, K0 to K6
     * strictly falling, K1 equal to systolic and K5 equal to diastolic.
     */
    private static void assertInOrder(ActivitySetValues v) {
        assertTrue(v.npSystolic.getValue() > v.npDiastolic.getValue());
        SliderButtonControl[] k = {v.slide_button_view0, v.slide_button_view1, v.slide_button_view2,
                v.slide_button_view3, v.slide_button_view4, v.slide_button_view5, v.slide_button_view6};
        for (int i = 1; i < k.length; i++)
            assertTrue("K" + i, k[i - 1].getValue() > k[i].getValue());
        assertEquals(v.npSystolic.getValue(), v.slide_button_view1.getValue());
        assertEquals(v.npDiastolic.getValue(), v.slide_button_view5.getValue());
    }

    @Test
    public void slidersKeepSystolicAboveDiastolicAndKorotkoffFalling() {
        ActivitySetValues v = openSetValues();
        // Diastolic 130 and then systolic 50 each cross the other value, so the other value and
        // the K values must move to keep the order.
        v.npDiastolic.setValue(130);
        assertInOrder(v);
        v.npSystolic.setValue(50);
        assertInOrder(v);

        // A fresh screen tests the Korotkoff sliders: K3 at 95 leaves K2 at 97, and K5 at 50
        // leaves K6 at 49, with the order kept each time.
        v = openSetValues();
        v.slide_button_view3.setValue(95);
        assertEquals(97, v.slide_button_view2.getValue());
        assertInOrder(v);
        v.slide_button_view5.setValue(50);
        assertEquals(49, v.slide_button_view6.getValue());
        assertInOrder(v);
        // K0 at 20 sits below the values under it, so they must all come down for the order check
        // to pass.
        v.slide_button_view0.setValue(20);
        assertInOrder(v);
    }

    @Test
    public void volumeControlsMirrorAndPanelsSwitch() {
        ActivitySetValues v = openSetValues();
        // Set Values opens on the basic panel, where the presets button views presets. The
        // advanced panel turns it into Save as Preset and turns the toggle into Basic Settings.
        assertEquals(View.VISIBLE, v.basic.getVisibility());
        assertEquals(View.INVISIBLE, v.advanced.getVisibility());
        assertEquals("View Presets", v.bnPresets.getText().toString());

        v.bnShowAdvanced.performClick();
        assertEquals(View.INVISIBLE, v.basic.getVisibility());
        assertEquals(View.VISIBLE, v.advanced.getVisibility());
        assertEquals("Save as Preset", v.bnPresets.getText().toString());
        assertEquals("Basic Settings", v.bnShowAdvanced.getText().toString());

        // The two volume controls mirror each other: low on the advanced one sets the basic one to
        // 0, and high on the basic one sets the advanced one to 2.
        touch(v.vcAdvanced.findViewById(R.id.ibLow));
        assertEquals(0, v.vcBasic.getValue());
        touch(v.vcBasic.findViewById(R.id.ibHi));
        assertEquals(2, v.vcAdvanced.getValue());
    }

    @Test
    public void presetsAreSavedListedChosenAndDeleted() {
        ActivitySetValues v = openSetValues();
        v.bnShowAdvanced.performClick();
        v.bnPresets.performClick();
        // The name is saved trimmed, since the row later reads Rest; a second preset, Run,
        // follows.
        answer(" Rest ");
        assertEquals("Your preset was Saved", ShadowToast.getTextOfLatestToast());
        v.bnPresets.performClick();
        answer("Run");

        // Back on the basic panel, the same button opens the presets list.
        v.bnShowAdvanced.performClick();
        v.bnPresets.performClick();
        ActivityPresets presets = start(ActivityPresets.class, nextStarted());
        ListView list = presets.findViewById(R.id.listview_presets);
        assertEquals(View.GONE, presets.findViewById(R.id.tv_no_preset).getVisibility());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Rest", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Rest comes first and shows the systolic value of 120 it was saved with.
        assertEquals("Systolic: 120mmhg", ((TextView) row.findViewById(R.id.tv_systolic)).getText().toString());

        presets.findViewById(R.id.save).performClick();
        // Save with no row picked only alerts.
        assertEquals("Please select 1 preset first.", alertMessage());

        // A row bound again for another preset, as a scrolled list reuses it, picks, shows and deletes that one
        Preset_Adapter adapter = (Preset_Adapter) list.getAdapter();
        adapter.getView(1, row, list).performClick();
        // Picking through the reused row selects preset 1 and not preset 0. Binding the row back
        // to preset 0 must then clear its checkbox.
        assertTrue(adapter.getItem(1).isSelected);
        assertFalse(adapter.getItem(0).isSelected);
        adapter.getView(0, row, list);
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        adapter.getView(1, row, list).findViewById(R.id.delete).performClick();
        // Delete asks first. The count stays 2 until the positive button is pressed, then drops to
        // 1, and the stored presets keep Rest.
        assertEquals("Are you sure you want to delete preset \"Run\"?", alertMessage());
        assertEquals(2, list.getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rest", new com.VELROTIA.bpsim.DataTypes.Presets().getAll().get(0).name);
    }

    @Test
    public void configureChecksThePasswordAndOpensTheCuffsPage() {
        seen(1);
        ActivitySetup setup = openSetup();
        clickConfig(setup.findViewById(R.id.listView_available_BP_cuffs));
        ActivityConfigure configure = start(ActivityConfigure.class, nextStarted());

        ((LinearLayout) configure.findViewById(R.id.calibrationLayout)).getChildAt(1).performClick();
        // A wrong calibration password alerts and leaves the calibration layout hidden.
        answer("wrong");
        assertEquals("Invalid Password", alertMessage());
        assertEquals(View.GONE, configure.findViewById(R.id.calibrate_layout).getVisibility());

        ((LinearLayout) configure.findViewById(R.id.cuff_webserver)).getChildAt(0).performClick();
        // The web-server row opens the cuff's address as an http page.
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1", page.getDataString());
    }

    @Test
    public void aConfigButtonTakesItsCuffsAddressWhenTheRowIsBoundAgain() {
        Device saved = seen(1);
        saved.setIP(null);
        ActivitySetup setup = openSetup();
        clickConfig(setup.findViewById(R.id.listView_available_BP_cuffs));
        assertEquals("There is not enough information to configure this device.", alertMessage());

        saved.setIP("127.0.0.7");
        setup.listAdapter.notifyDataSetChanged();
        clickConfig(setup.findViewById(R.id.listView_available_BP_cuffs));
        assertEquals("127.0.0.7", nextStarted().getStringExtra("IP"));
    }

    @Test
    public void sudoSavesOneToFiveForTheNextStartAndToastsOtherwise() {
        for (int n = 1; n <= 6; n++)
            seen(n);
        start(ActivityMain.class, new Intent(app, ActivityMain.class));
        ActivitySudo sudo = start(ActivitySudo.class, new Intent(app, ActivitySudo.class));
        ListView list = sudo.findViewById(R.id.listView_available_BP_cuffs);
        // Sudo reports by toast, first for none chosen, then for six chosen over the limit of
        // five, and the screen stays open.
        sudo.save_devices(null);
        assertEquals("Please select 1 or more blood pressure cuffs to use.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).populateItems();
        for (int i = 0; i < 6; i++)
            list.getChildAt(i).findViewById(R.id.checkbox).performClick();
        sudo.save_devices(null);
        assertEquals("You can only control 5 devices with this unit.", ShadowToast.getTextOfLatestToast());
        assertFalse(sudo.isFinishing());

        // Unchecking rows 1 to 5 leaves only row 0, so the save finishes Sudo and a new start
        // lists that one cuff.
        for (int i = 1; i < 6; i++)
            list.getChildAt(i).findViewById(R.id.checkbox).performClick();
        sudo.save_devices(null);
        assertTrue(sudo.isFinishing());
        ActivityMain main = restart();
        assertEquals(1, main.listAdapter.getCount());
        assertEquals(sudo.listAdapter.getItem(0).getRealName(), main.listAdapter.getItem(0).getRealName());
    }

    @Test
    public void sudoConfigureOfAnUnknownAddressClosesWithAToast() {
        // No cuff has this address, so Sudo Configure closes at start with a toast naming it.
        ActivitySudoConfigure configure = start(ActivitySudoConfigure.class,
                new Intent(app, ActivitySudoConfigure.class).putExtra("IP", "127.0.0.9"));
        assertTrue(configure.isFinishing());
        assertEquals("A DEVICE WITH IP ADDRESS 127.0.0.9 WAS UNABLE TO BE LOCATED.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoTetheringTurnsWifiOffAtStart() {
        // With auto_tethering stored as true, starting Main turns Wi-Fi off.
        app.getSharedPreferences("com.VELROTIA.bpsim", Context.MODE_PRIVATE).edit().putBoolean("auto_tethering", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        start(ActivityMain.class, new Intent(app, ActivityMain.class));
        assertFalse(wifi.isWifiEnabled());
    }
}
