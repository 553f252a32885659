package com.VELROTIA.bpsim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.VELROTIA.bpsim.Activities.ActivityConfigure;
import com.VELROTIA.bpsim.Activities.ActivityMain;
import com.VELROTIA.bpsim.Activities.ActivityPresets;
import com.VELROTIA.bpsim.Activities.ActivitySetValues;
import com.VELROTIA.bpsim.Activities.ActivitySetup;
import com.VELROTIA.bpsim.Sudo.ActivitySudo;
import com.VELROTIA.bpsim.Sudo.ActivitySudoConfigure;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubs.StandInCuff;

/** The jobs that talk to a cuff, run against stand-in cuffs over UDP and TCP on loopback. */
public class CuffTest extends AppTest {

    /** Starts the app with nothing saved and waits in Setup until the cuffs are listed. */
    private ActivitySetup setupWith(int cuffs) throws Exception {
        // With nothing saved, Main starts Setup, which is read from the next started intent. The
        // test then waits until Setup lists exactly the given number of cuffs.
        start(ActivityMain.class, new Intent(app, ActivityMain.class));
        ActivitySetup setup = start(ActivitySetup.class, nextStarted());
        waitFor("the cuffs in Setup", () -> setup.listAdapter.getCount() == cuffs);
        return setup;
    }

    /** Chooses every found cuff in Setup, then picks them all in ActivityMain and presses Run. */
    private ActivitySetValues setValuesFor(int cuffs) throws Exception {
        ActivitySetup setup = setupWith(cuffs);
        // Holds positions 0 to cuffs-1, for example {0, 1} for two, so every listed cuff is
        // chosen.
        int[] all = new int[cuffs];
        for (int i = 0; i < cuffs; i++)
            all[i] = i;
        pick(setup.findViewById(R.id.listView_available_BP_cuffs), all);
        setup.save_devices(null);
        ActivityMain main = start(ActivityMain.class, nextStarted());
        // Choosing in Setup only saves the cuffs; Main keeps its own selection, so they are picked
        // again before Run.
        pick(main.findViewById(R.id.listView_available_BP_cuffs), all);
        main.run_simulation(null);
        return start(ActivitySetValues.class, nextStarted());
    }

    private static StandInCuff.Command expect(StandInCuff cuff, String what, Predicate<StandInCuff.Command> matches)
            throws InterruptedException {
        // Makes up to 200 polls of 50 ms, about ten seconds, and runs the looper after each poll
        // so replies handled on the main thread go on. Commands that don't match are dropped, so a
        // later expect sees only what arrives after this match.
        for (int i = 0; i < 200; i++) {
            StandInCuff.Command c = cuff.commands.poll(50, TimeUnit.MILLISECONDS);
            idle();
            if (c != null && matches.test(c))
                return c;
        }
        fail("the cuff did not receive " + what);
        // Never reached, since fail throws; the line only satisfies the return type.
        return null;
    }

    private static StandInCuff.Command expectMode(StandInCuff cuff, int mode, int aux1, int aux2) throws InterruptedException {
        return expect(cuff, "mode " + mode + " " + aux1 + " " + aux2,
                c -> c.mode == mode && c.aux1 == aux1 && c.aux2 == aux2);
    }

    @Test
    public void foundCuffIsListedInSetupAndMainAndOtherPacketsAreIgnored() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "Alpha", "DEVICE_PASSWORD");
        ActivitySetup setup = setupWith(1);
        assertEquals("Alpha", setup.listAdapter.getItem(0).getName());

        try (DatagramSocket udp = new DatagramSocket()) {
            // Two announcements are altered as their names say: one at bytes 9 and 44, one cut to
            // 79 bytes. Both are sent to port 30303 and must not add a cuff.
            byte[] wrongType = cuff.announcement();
            wrongType[9] = 9;
            wrongType[44] = 2;
            byte[] wrongLength = Arrays.copyOf(cuff.announcement(), 79);
            wrongLength[9] = 8;
            InetAddress here = InetAddress.getLoopbackAddress();
            udp.send(new DatagramPacket(wrongType, 80, here, 30303));
            udp.send(new DatagramPacket(wrongLength, 79, here, 30303));
        }
        // Waiting for data received after the sends gives the listener time to handle both packets
        // before the map is checked for still one cuff.
        long sent = System.currentTimeMillis();
        waitFor("the next announcement", () -> data.last_data_received > sent);
        assertEquals(1, data.device_list.size());

        pick(setup.findViewById(R.id.listView_available_BP_cuffs), 0);
        setup.save_devices(null);
        ActivityMain main = start(ActivityMain.class, nextStarted());
        ListView list = main.findViewById(R.id.listView_available_BP_cuffs);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // A cuff that has just announced itself shows the online icon and the blue battery bar.
        assertEquals(R.drawable.btn_cuff_online, shadowOf(((ImageView) row.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_battery_bluebar, shadowOf(((ImageView) row.findViewById(R.id.battery_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void setSendsTheBasicPanelsDerivedValuesToEveryChosenCuff() throws Exception {
        StandInCuff one = cuff("127.0.0.1", "One", "DEVICE_PASSWORD");
        StandInCuff two = cuff("127.0.0.2", "Two", "DEVICE_PASSWORD");
        ActivitySetValues values = setValuesFor(2);
        values.npHeartRate.setValue(70);
        values.bnSetButton.performClick();

        // These are the twelve Korotkoff values the basic panel derives from its defaults. Both
        // cuffs must get these same values, heart rate 70 and the default password.
        int[] derived = {132, 121, 120, 108, 107, 96, 95, 73, 72, 61, 60, 48};
        for (StandInCuff cuff : new StandInCuff[] {one, two}) {
            StandInCuff.Command c = expect(cuff, "the values", x -> x.heartRate == 70);
            assertArrayEquals(derived, c.korotkoff);
            assertEquals("DEVICE_PASSWORD", c.password);
        }
    }

    @Test
    public void setSendsTheAdvancedPanelsValuesAsTheyStand() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "One", "DEVICE_PASSWORD");
        ActivitySetValues values = setValuesFor(1);
        values.bnShowAdvanced.performClick();
        // In the advanced panel, values are sent as set: K3 at 80 arrives as 80 at index 6, and
        // the high button sends volume 2.
        values.slide_button_view3.setValue(80);
        touch(values.vcAdvanced.findViewById(R.id.ibHi));
        values.bnSetButton.performClick();

        StandInCuff.Command c = expect(cuff, "the values", x -> x.heartRate == 50);
        assertArrayEquals(new int[] {126, 121, 120, 93, 92, 81, 80, 77, 76, 61, 60, 56}, c.korotkoff);
        assertEquals(2, c.volume);
    }

    @Test
    public void aChosenPresetReachesTheChosenCuffs() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "One", "DEVICE_PASSWORD");
        ActivitySetValues values = setValuesFor(1);
        values.bnShowAdvanced.performClick();
        // K0 is raised to 140 before saving as preset High, so the preset can be told apart from
        // the defaults by its first value.
        values.slide_button_view0.setValue(140);
        values.bnPresets.performClick();
        answer("High");

        // A second press returns to the basic panel, where the same button opens the presets list
        // instead of saving one.
        values.bnShowAdvanced.performClick();
        values.bnPresets.performClick();
        ActivityPresets presets = start(ActivityPresets.class, nextStarted());
        pick(presets.findViewById(R.id.listview_presets), 0);
        presets.findViewById(R.id.save).performClick();
        presets.findViewById(R.id.save).performClick();         // again at once, with none chosen now

        StandInCuff.Command c = expect(cuff, "the preset", x -> x.korotkoff[0] == 140);
        // 121 is the second value the other tests see from the defaults, so the rest of the preset
        // arrives unchanged.
        assertEquals(121, c.korotkoff[1]);
    }

    @Test
    public void aRejectedPasswordIsAskedForAndCarriedByTheNextSend() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "Locked", "secret");
        // The cuff's password is secret, so the first send with the default DEVICE_PASSWORD is
        // rejected, and its reply brings up the prompt.
        ActivitySetValues values = setUntilPrompted();

        expect(cuff, "the first send", c -> "DEVICE_PASSWORD".equals(c.password));
        assertEquals("Password Prompt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer("secret");
        // Clearing the latest dialog lets assertNoPromptFollows see only dialogs raised after this
        // point.
        ShadowAlertDialog.reset();

        // The next send must carry the typed password; since the cuff accepts it, no new prompt
        // may appear.
        values.bnSetButton.performClick();
        expect(cuff, "the entered password", c -> "secret".equals(c.password));
        assertNoPromptFollows();
    }

    @Test
    public void aCuffThatGoesAwayEndsItsRepliesWithNoMorePrompts() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "Locked", "secret");
        setUntilPrompted();
        ShadowAlertDialog.reset();

        // With the cuff stopped after the prompt, no further reply may bring up another prompt.
        cuff.stop();
        assertNoPromptFollows();
    }

    /** Opens Set Values for the one found cuff and presses Set until the cuff's reply brings up a dialog. */
    private ActivitySetValues setUntilPrompted() throws Exception {
        ActivitySetValues values = setValuesFor(1);
        values.bnSetButton.performClick();
        waitFor("the password prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return values;
    }

    private static void assertNoPromptFollows() throws InterruptedException {
        // Waiting 300 ms and then running the looper gives any late reply the chance to show a
        // dialog before the check.
        Thread.sleep(300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void calibrationAndRenameSendTheirModes() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "Alpha", "DEVICE_PASSWORD");
        ActivitySetup setup = setupWith(1);
        clickConfig(setup.findViewById(R.id.listView_available_BP_cuffs));
        ActivityConfigure configure = start(ActivityConfigure.class, nextStarted());

        ((LinearLayout) configure.findViewById(R.id.calibrationLayout)).getChildAt(1).performClick();
        // The calibration password opens calibration and sends mode 2 with 5 and 0.
        answer("kbsimulation");
        expectMode(cuff, 2, 5, 0);

        View next = configure.findViewById(R.id.button3), previous = configure.findViewById(R.id.button4);
        View slider = configure.findViewById(R.id.sliderButtonControlConfig);
        next.performClick();                                    // Begin
        // Each Next, Previous and slider step sends mode 3, with the point in aux1 and its value
        // in aux2. Begin gives point 0 at 61, Next gives point 1 at 122, and Previous gives point
        // 0 at 61 again.
        expectMode(cuff, 3, 0, 61);
        next.performClick();                                    // Next Point
        expectMode(cuff, 3, 1, 122);
        previous.performClick();
        expectMode(cuff, 3, 0, 61);
        slider.findViewById(R.id.imageButton2).performClick();  // +
        expectMode(cuff, 3, 0, 62);
        slider.findViewById(R.id.imageButton1).performClick();  // -
        expectMode(cuff, 3, 0, 61);
        SeekBar seekBar = slider.findViewById(R.id.related_seek_bar);
        for (int pwm = 62; pwm <= 120; pwm++)                  // a drag: the cuff ends at its last value
            seekBar.setProgress(pwm);
        int last = 61;
        // Drains commands until 500 ms pass with nothing new. Not every step of the drag need
        // arrive, but point 0's value may never go back and must end at 120.
        for (StandInCuff.Command c; (c = cuff.commands.poll(500, TimeUnit.MILLISECONDS)) != null; last = c.aux2)
            assertTrue("point 0 went back from " + last + " to " + c.aux2, c.mode == 3 && c.aux1 == 0 && c.aux2 >= last);
        assertEquals(120, last);
        seekBar.setProgress(61);
        expectMode(cuff, 3, 0, 61);
        for (int point = 1; point <= 5; point++)
            next.performClick();                                // ... Complete
        // The fifth Next is Complete, which sends mode 4 with 4 and 305, followed by mode 0.
        expectMode(cuff, 4, 4, 305);
        expect(cuff, "mode 0", c -> c.mode == 0);

        ((EditText) configure.findViewById(R.id.editTextDeviceName)).setText("Renamed");
        ((LinearLayout) configure.findViewById(R.id.setNameLayout)).getChildAt(1).performClick();
        // Renaming sends mode 5 carrying the typed name.
        assertEquals("Renamed", expect(cuff, "mode 5", c -> c.mode == 5).name);
    }

    @Test
    public void sudoWithWifiOffSendsMode6AndCloses() throws Exception {
        StandInCuff cuff = cuff("127.0.0.1", "Alpha", "DEVICE_PASSWORD");
        setupWith(1);
        ActivitySudo sudo = start(ActivitySudo.class, new Intent(app, ActivitySudo.class));
        clickConfig(sudo.findViewById(R.id.listView_available_BP_cuffs));
        ActivitySudoConfigure configure = start(ActivitySudoConfigure.class, nextStarted());

        // The Wi-Fi toggle is turned off before set_values. set_values then toasts the settings it
        // sends, sends mode 6 and finishes the screen.
        configure.findViewById(R.id.WifiToggle).performClick();
        configure.set_values(null);

        assertEquals("WiFi: false\nTransmit Power: 2\nWifi Channel: 2\nDatarate: true", ShadowToast.getTextOfLatestToast());
        expect(cuff, "mode 6", c -> c.mode == 6);
        assertTrue(configure.isFinishing());
    }
}
