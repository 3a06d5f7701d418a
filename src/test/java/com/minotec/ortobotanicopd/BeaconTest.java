/*
 * Robolectric tests that drive IBeaconService with simulated BLE scans and check what it stores
 * and shows. Before each test, setup enables the shadow Bluetooth adapter and resets the
 * application's static notice state. Each scan waits for the service to register an LE scan
 * callback, feeds it hand-built advertisements, then waits for the callback to be removed.
 * Assertions then read unread stops from the local database, posted notifications and started
 * activities. After each test, the service's private timers are cancelled through reflection so
 * they cannot fire into the next test.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.ibeacon.IBeaconService;
import com.minotec.ortobotanicopd.model.MenuElement;
import com.minotec.ortobotanicopd.utilities.TappaNotifica;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest extends StandIn {
    /**
     * Written in the format getUuidHexString produces (upper-case hex, no dashes), which is how
     * the garden's beacon list stores UUIDs.
     */
    private static final String SALVIA_UUID = "F7826DA64FA24E988024BC5B71E0893E";
    private static final String MENTA_UUID = "74278BDAB64445208F0C720EAF059935";
    private Application app;
    private IBeaconService service;

    @Before
    public void gardenAndBluetooth() throws Exception {
        startFromSplash();
        app = RuntimeEnvironment.getApplication();
        // Bluetooth is switched on in the shadow adapter before any test starts the service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A new process starts with no notice pending and no dismissed beacon.
        OrtoBotanicoApplication.isTimerON = false;
        OrtoBotanicoApplication.stopNotifiche = false;
        OrtoBotanicoApplication._arrRemovedIBeacons.clear();
    }

    @After
    public void stopTheScanTimers() throws Exception {
        // Tests that never start the service have no timers to stop.
        if (service == null) return;
        // Both Timer fields are private, so reflection is the only way to reach them; cancelling
        // stops their threads from running after the test ends.
        for (String name : new String[] {"timer", "timerBlock"}) {
            Field field = IBeaconService.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Timer) field.get(service)).cancel();
        }
    }

    /** The BLE advertisement of an iBeacon: prefix, UUID, major, minor, calibrated power. */
    private static byte[] advert(String uuid, int major, int minor) {
        // 9 prefix bytes, 16 UUID bytes, 2 for major, 2 for minor and 1 for power add up to 30.
        byte[] record = new byte[30];
        byte[] prefix = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(prefix, 0, record, 0, prefix.length);
        // Two hex digits parse to a value from 0 to 255, and the cast keeps the low 8 bits, so
        // "FF" is stored as -1. The UUID string must therefore hold 32 hex digits.
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        // Major and minor are written high byte first: major 7 becomes 0x00, 0x07 and minor 99
        // becomes 0x00, 0x63.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        return record;
    }

    private void startBeaconService() {
        // Runs onCreate and then onStartCommand as the system would, and keeps the instance so the
        // teardown can reach its timers.
        service = Robolectric.buildService(IBeaconService.class, new Intent(app, IBeaconService.class)).create().startCommand(0, 1).get();
    }

    /** Waits for the service's next scan, hands it the advertisements and waits for the scan's end. */
    private void scan(byte[]... adverts) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Iterating over a copy means a callback that stops the scan and removes itself cannot
        // disturb the loop.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Every registered callback receives every advertisement, all from the same device
            // address with RSSI -60.
            for (byte[] advert : adverts) callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, advert);
        }
        // The scan counts as finished once the service has removed its callback.
        idleUntil(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The sleep and the main-looper idle let work posted at the end of the scan run before the
        // test asserts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ArrayList<TappaNotifica> unread() {
        return OrtoBotanicoApplication.dbLocaleManager.getTappeNotificaNonLette();
    }

    @Test
    public void nearStopIsNotifiedStoredAndOpensTheStopDialog() throws Exception {
        startBeaconService();
        // A beacon with an unknown UUID leads to no stored stop and no notification.
        scan(advert("0102030405060708090A0B0C0D0E0F10", 1, 1));
        assertEquals(0, unread().size());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        scan(advert(SALVIA_UUID, 7, 99));
        // The known UUID with major 7 and minor 99 is stored as an unread notice for stop 1496.
        assertEquals(1496, unread().get(0).tappa_id);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.tappa_rilevata), shadowOf(notification).getContentTitle().toString());
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The notification's content intent opens MainActivity as the last activity in its stack.
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // Besides the notification, the service starts the PushNotificationActivity dialog
        // directly.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), dialog.getComponent().getClassName());
        PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class, dialog).setup().get();
        assertEquals("AIUOLA DELLA SALVIA", ((TextView) push.findViewById(R.id.textViewSubTitle)).getText().toString());
        // Leggi ora opens the stop page with its NID passed as a string, marks the stop read and
        // closes the dialog.
        push.findViewById(R.id.textViewLeggiOra).performClick();
        Intent page = shadowOf(push).getNextStartedActivity();
        assertEquals(LeggiInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1496", page.getStringExtra("NID"));
        assertEquals(0, unread().size());
        assertTrue(push.isFinishing());
    }

    @Test
    public void destroyedServiceEndsItsWorkerAndTheScanGoesOn() throws Exception {
        ServiceController<IBeaconService> controller = Robolectric.buildService(IBeaconService.class, new Intent(app, IBeaconService.class)).create().startCommand(0, 1);
        service = controller.get();
        // The first scan makes sure the worker thread exists before its looper is read.
        scan(advert("0102030405060708090A0B0C0D0E0F10", 1, 1));
        // mServiceLooper is a private field of IntentService that holds the worker thread's
        // looper.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        Thread worker = ((Looper) looper.get(service)).getThread();
        controller.destroy();
        worker.join(5000);
        // The worker thread has to end within five seconds of onDestroy.
        assertFalse(worker.isAlive());

        // Scanning and storing still work after the destroyed service's worker has ended.
        scan(advert(SALVIA_UUID, 7, 99));
        assertEquals(1496, unread().get(0).tappa_id);
    }

    @Test
    public void withinTheQuietTimeOnlyAPriorityBeaconIsNotified() throws Exception {
        startBeaconService();
        scan(advert(MENTA_UUID, 5, 0));
        assertEquals(1498, unread().get(0).tappa_id);
        Activity dialog = Robolectric.buildActivity(PushNotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Non ora dismisses the dialog, and the quiet time that follows holds back the salvia
        // beacon detected next.
        dialog.findViewById(R.id.textViewNonOra).performClick();
        assertTrue(dialog.isFinishing());

        scan(advert(SALVIA_UUID, 7, 99));
        // The second beacon adds no stop and opens no dialog, so the salvia beacon counts as
        // non-priority here.
        assertEquals(1, unread().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationsOffNotifyNothing() throws Exception {
        // Notifications are turned off in prefs before the service starts.
        OrtoBotanicoApplication.setNotificheToPrefs(app, false);
        startBeaconService();
        scan(advert(SALVIA_UUID, 7, 99));
        assertEquals(0, unread().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticeInfoOpensItsDialogOnTheAreaPageAndReadNowShowsIt() throws Exception {
        // Opening area 1 launches the info-notice dialog, flagged with INFO_NOTIFICA.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra(MenuActivity.NID_AREA_SCELTA, "1")).setup().get();
        Intent notice = shadowOf(menu).getNextStartedActivity();
        assertTrue(notice.getBooleanExtra(PushNotificationActivity.INFO_NOTIFICA, false));
        PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class, notice).setup().get();
        assertEquals("AVVISO", ((TextView) push.findViewById(R.id.textViewTitleNotifica)).getText().toString());
        push.findViewById(R.id.textViewLeggiOra).performClick();
        // Robolectric does not deliver activity results by itself, so the dialog's result code and
        // intent are passed back to the menu by hand.
        shadowOf(menu).receiveResult(notice, shadowOf(push).getResultCode(), shadowOf(push).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Either text appearing anywhere in the menu's view tree is enough to end the wait.
        idleUntil(() -> textView(menu.getWindow().getDecorView(), "Serre chiuse lunedì.") != null
                || textView(menu.getWindow().getDecorView(), "Dettagli") != null);
    }

    @Test
    public void notificationsListShowsTheDetectedStopsAndOpensOne() throws Exception {
        // Two stops are inserted directly, without a scan; the badge below expects 1, so only one
        // of the two counts.
        OrtoBotanicoApplication.dbLocaleManager.insertTappaNotifica(1496, 0);
        OrtoBotanicoApplication.dbLocaleManager.insertTappaNotifica(1498, 1);
        // Loaded before the area page is built, so its badge reflects both inserts.
        OrtoBotanicoApplication.getNotificheAppNoThread(app);
        MenuActivity area = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra(MenuActivity.NID_AREA_SCELTA, "2")).setup().get();
        idleUntil(() -> area.findViewById(R.id.textViewActionBarNotifiche) != null);
        assertEquals("1", ((TextView) area.findViewById(R.id.textViewActionBarNotifiche)).getText().toString());

        OrtoBotanicoApplication.setSizeToPrefs(app, "NORMAL");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.actionBarHome).performClick();
        idleUntil(() -> main.findViewById(R.id.listViewMenu) != null
                && ((ListView) main.findViewById(R.id.listViewMenu)).getAdapter() != null);
        ListView menu = main.findViewById(R.id.listViewMenu);
        int row = 0;
        while (((MenuElement) menu.getAdapter().getItem(row)).id != 102) row++;
        // getChildAt counts from the first visible row, so this lookup holds only while the list
        // is scrolled to the top.
        assertEquals("1", ((TextView) menu.getChildAt(row).findViewById(R.id.textViewNumeroNotifiche)).getText().toString());
        menu.performItemClick(menu.getChildAt(row), row, menu.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ListView stops = list.getView().findViewById(R.id.listViewNotifiche);
        // Both stops are listed, including the one the badge leaves out.
        assertEquals(2, stops.getAdapter().getCount());
        assertTrue(textView(stops, "Aiuola della salvia") != null);

        stops.performItemClick(stops.getChildAt(0), 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(LeggiInfoActivity.class.getName(), page.getComponent().getClassName());
        // Opening a stop from the list leaves no unread stops behind.
        assertEquals(0, unread().size());
    }
}
