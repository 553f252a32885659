/*
 * Robolectric tests of how the app starts: where the launcher goes with and without saved cuffs,
 * the Wi-Fi warning, the boot broadcast, the options menu, the About text and the password prompt.
 * Most tests first call saveOneCuff, which writes one cuff to the app's private preferences and
 * then clears the in-memory map. Whatever the activity or Storage then shows must come from that
 * saved copy. Activities are started, and the intents they launch are read, with helpers inherited
 * from AppTest.
 */
package com.VELROTIA.bpsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.VELROTIA.bpsim.Activities.ActivityAbout;
import com.VELROTIA.bpsim.Activities.ActivityMain;
import com.VELROTIA.bpsim.Activities.ActivitySetup;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.Sudo.ActivitySudo;
import com.VELROTIA.bpsim.Utilities.PasswordPrompt;
import com.VELROTIA.bpsim.Utilities.Storage;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.HashMap;

/** Start, boot, menu, About and the password prompt. */
public class StartTest extends AppTest {

    /** The saved-cuff list as Storage keeps it, holding one cuff. */
    private Device saveOneCuff() {
        Device d = new Device();
        d.setMac("2.0.0.0.0.1");
        d.setName("Saved");
        d.setFirmwareVersion(2);
        d.setPassword("DEVICE_PASSWORD");
        // The map is keyed by the hash of the MAC string, and the tests below look the cuff up
        // with the same key.
        data.active_devices = new HashMap<>();
        data.active_devices.put(d.getMac().hashCode(), d);
        Storage.saveActiveCuffs(app.getSharedPreferences("com.VELROTIA.bpsim", Context.MODE_PRIVATE));
        // The map is cleared after saving, so the cuff can reach ActivityMain only by being read
        // back from the preferences.
        data.active_devices = null;
        return d;
    }

    /**
     * Starts the launcher activity that the manifest names. With -Dapp.run.seconds=N it goes on
     * for N seconds as the app's host: it opens each screen the app starts and prints what it shows.
     */
    @Test
    public void launcherWithNothingSavedOpensSetupAndFinishes() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        assertTrue(main instanceof ActivityMain);
        assertTrue(main.isFinishing());
        Intent next = nextStarted();
        assertEquals(ActivitySetup.class.getName(), next.getComponent().getClassName());

        Activity screen = start(ActivitySetup.class, next);
        // The property defaults to 0, so end is the current time and the loop is skipped; with
        // -Dapp.run.seconds=10 it makes about five passes of two seconds each.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.run.seconds", 0);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(2000);
            idle();
            // When the current screen has started another activity, that activity becomes the
            // screen whose rows are printed.
            if ((next = nextStarted()) != null)
                screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            ListView list = screen.findViewById(R.id.listView_available_BP_cuffs);
            StringBuilder rows = new StringBuilder(screen.getClass().getSimpleName() + ":");
            // Screens without the cuff list return null here, so their line holds only the class
            // name.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                rows.append("\n  ").append(((Device) list.getAdapter().getItem(i)).getName());
            System.out.println(rows);
        }
    }

    @Test
    public void launcherWithSavedCuffsListsThem() {
        saveOneCuff();
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));

        assertFalse(main.isFinishing());
        assertEquals(1, main.listAdapter.getCount());
        // The stored name is Saved, and the list is expected to show it with the disconnected
        // suffix.
        assertEquals("Saved (Disconnected)", main.listAdapter.getItem(0).getName());
    }

    @Test
    public void startOffWifiWarns() {
        saveOneCuff();
        // Wi-Fi is switched off before the start, so the warning comes from ActivityMain's own
        // start-up.
        setWifi(false);
        start(ActivityMain.class, new Intent(app, ActivityMain.class));
        assertEquals("Please connect to a WiFi network and try again.", alertMessage());
    }

    @Test
    public void bootCompletedStartsMain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ActivityMain.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        saveOneCuff();
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        main.onCreateOptionsMenu(new RoboMenu(main));

        // Menu items and expected screens pair by index, and each click's started intent is taken
        // off the queue before the next click.
        int[] items = {R.id.action_settings, R.id.about_settings, R.id.sudo_settings};
        Class<?>[] screens = {ActivitySetup.class, ActivityAbout.class, ActivitySudo.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheSoftwareVersion() {
        ActivityAbout about = start(ActivityAbout.class, new Intent(app, ActivityAbout.class));
        String text = ((TextView) about.findViewById(R.id.buildDate)).getText().toString();
        // The pattern accepts only 118.9.30 or 118.9.31 after the prefix, and the actual text
        // serves as the failure message.
        assertTrue(text, text.matches("Software version 118\\.9\\.3[01]"));
    }

    @Test
    public void passwordPromptSetsAndSavesThePassword() {
        Device d = saveOneCuff();
        ActivityMain main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        // This is the cuff that ActivityMain loaded, not the local d, so the check sees the object
        // the prompt edits.
        Device active = data.active_devices.get(d.getMac().hashCode());

        new PasswordPrompt().prompt(main, active);
        answer("newsecret");

        assertEquals("newsecret", active.getPassword());
        // Clearing the map and reloading from the preferences shows that the new password was
        // written to storage, not just set in memory.
        data.active_devices = null;
        Storage.loadCuffs(app.getSharedPreferences("com.VELROTIA.bpsim", Context.MODE_PRIVATE));
        assertEquals("newsecret", data.active_devices.get(d.getMac().hashCode()).getPassword());
    }
}
