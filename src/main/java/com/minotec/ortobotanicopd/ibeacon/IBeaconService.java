/*
 * Runs a periodic beacon scan in the background and turns the nearest eligible beacon into a stop
 * notification. onHandleIntent starts a Timer that calls scanBeacons every 2 seconds, and
 * scanBeacons alternately starts and stops an IBeaconProtocol scan. Stopping a scan makes the
 * protocol call searchState, the only listener method here with a body. searchState asks the
 * protocol for the chosen beacon and applies the application's notification flags and block timer.
 * It then posts a local broadcast and a system notification through setNotification, with state
 * shared through static fields of OrtoBotanicoApplication such as isTimerON and stopNotifiche.
 */
package com.minotec.ortobotanicopd.ibeacon;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.minotec.ortobotanicopd.MainActivity;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.CategoriaTappa;
import com.minotec.ortobotanicopd.utilities.IBeaconOrto;
import com.minotec.ortobotanicopd.utilities.LoginWSModel;
import com.minotec.ortobotanicopd.utilities.Percorso;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.TappaNotifica;

import java.util.Timer;
import java.util.TimerTask;

public class IBeaconService extends IntentService implements IBeaconListener  {

    public static final String EXTENDED_DATA_STATUS = "com.minotec.ortobotanicopd.STATUS";
    public static final String BROADCAST_ACTION = "com.minotec.ortobotanicopd.BROADCAST";
    public static final int REQUEST_BLUETOOTH_ENABLE = 1;
    /**
     * Toggled on each tick of scanBeacons that finds Bluetooth enabled, so scans alternate with
     * idle ticks.
     */
    private boolean scanNow = true;

    private IBeaconProtocol ibp;

    /**
	 * A constructor is required, and must call the super
	 * IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public IBeaconService() {
		super("IBEACONSERVICE");
	}

	/**
	 * Usually, we provide a similar constructor that takes a name for the
	 * worker thread as an argument.
	 * 
	 * @param name
	 */
	public IBeaconService(String name) {
		super(name);
		
		// Unlike the no-argument constructor, this one also binds the listener and starts the
		// timer. The timer field is already initialized when this body runs, even though it is
		// declared further down.
		ibp = IBeaconProtocol.getInstance(this);
		ibp.setListener(this);
		
        TimerTask scanTask = new TimerTask() {
            @Override
            public void run() {
                scanBeacons();
            }
        };

        timer.scheduleAtFixedRate(scanTask, 1000, 2000);
	}
    /**
     * Ticks 2 seconds apart make a 4-second cycle: tick 1 starts a scan, tick 2 stops it without
     * restarting, and tick 3 starts again. Each stop fires searchState(SEARCH_END_SUCCESS), so
     * notifications are evaluated once per cycle after about 2 seconds of scanning.
     */
    private void scanBeacons(){
        ibp = IBeaconProtocol.getInstance(this);
        // Rechecked on every tick, because getInstance checks Bluetooth only when it first creates
        // the instance. While Bluetooth is off, a tick does nothing and leaves scanNow unchanged.
        if(ibp.initializeBluetoothAdapter(this)) {
            ibp.setListener(this);

            if (ibp.isScanning()) {
                ibp.scanIBeacons(false);
            }

            if(scanNow) {
                // Clears the nearest-beacon memory before each new scan.
                ibp.reset();
                ibp.scanIBeacons(true);
            }

            scanNow = !scanNow;
        }
    }
    /**
     * Replaced rather than reused in onHandleIntent, because a cancelled Timer cannot schedule new
     * tasks.
     */
    Timer timer = new Timer();
    TimerTask searchIbeaconTask;

    /**
     * Runs the single task that clears OrtoBotanicoApplication.isTimerON when the notification
     * block period ends.
     */
    Timer timerBlock = new Timer();
    public LoginWSModel loginModel;

    /**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        intent.getDataString();
        ibp = IBeaconProtocol.getInstance(this);
        ibp.setListener(this);

        searchIbeaconTask = new TimerTask() {
            @Override
            public void run() {
                scanBeacons();
            }
        };

        // Cancelling first makes a new start intent replace the running schedule instead of adding
        // a second one. The Timer's own thread keeps ticking after this method returns.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(searchIbeaconTask, 1000, 2000);
    }

    @Override
    public void beaconFound(IBeacon iBeacon) {

    }

    @Override
    public void enterRegion(IBeacon iBeacon) {

    }

    @Override
    public void exitRegion(IBeacon iBeacon) {

    }

    @Override
    public void operationError(int i) {

    }

    @Override
    public void searchState(int state) {
        // Only the end of a scan is handled; SEARCH_STARTED is ignored.
        if( state == IBeaconProtocol.SEARCH_END_SUCCESS){
            if (OrtoBotanicoApplication.getNotificheFromPrefs(getApplicationContext())) {
                IBeacon ibeacon = this.ibp.getIBeaconNotification();
                if (ibeacon != null) {

                    Log.i("ALGORITMO GO|", "ALGORITMO GO!" + ibeacon.toString() );

                    if(!OrtoBotanicoApplication.stopNotifiche) {

                        // The lookup relies on the scan callback having accepted only beacons that
                        // match an entry of listAvailableBeacons.
                        IBeaconOrto ibo = OrtoBotanicoApplication.listAvailableBeacons.get((OrtoBotanicoApplication.listAvailableBeacons.indexOf(new IBeaconOrto(ibeacon))));

                        // A notification goes out when no block period is running, and always for
                        // a beacon whose priority string is "1".
                        if (!OrtoBotanicoApplication.isTimerON || ibo.ib_priorita.equals("1")) {

                            TimerTask timerBL = new TimerTask() {
                                @Override
                                public void run() {
                                    OrtoBotanicoApplication.isTimerON = false;
                                }
                            };

                            // Cancel and recreate, so each new notification restarts the block
                            // period from now.
                            timerBlock.cancel();
                            timerBlock = new Timer();

                            loginModel = (OrtoBotanicoApplication.loginModel == null) ? OrtoBotanicoApplication.getLoginObjFromPrefs(getApplicationContext()) : OrtoBotanicoApplication.loginModel;

                            // tempo_notifica is parsed as an integer and multiplied by 3000 ms, so
                            // a value of "10" blocks for 30000 ms, which is 30 seconds.
                            timerBlock.schedule(timerBL, Integer.valueOf(loginModel.tempo_notifica) * 3000);

                            ibeacon._tappaID = Integer.valueOf(ibo.id_tappa);

                            // The beacon travels as the EXTENDED_DATA_STATUS extra, the same key
                            // ResponseBeaconReceiver reads back.
                            Intent localIntent = new Intent(BROADCAST_ACTION).putExtra(EXTENDED_DATA_STATUS, ibeacon);

                            setNotification(ibeacon._tappaID, ibeacon);

                            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

                            // Set after sending, and cleared by the timerBL task when the block
                            // period ends.
                            OrtoBotanicoApplication.isTimerON = true;
                        }
                    }
                }
            }
        }
    }

    public void setNotification(int tappa_id, IBeacon ibeacon){
        Tappa tappa = OrtoBotanicoApplication.getTappaById(String.valueOf(tappa_id));

        // The stop is added to the notification lists only when insertTappaNotifica returns a
        // positive value; the system notification below is built either way.
        if(OrtoBotanicoApplication.dbLocaleManager.insertTappaNotifica(tappa_id, 0) > 0){
            CategoriaTappa ct = OrtoBotanicoApplication.dbLocaleManager.getCategoriaIdByTappaId(tappa_id);

            // Uses the cached taxonomy, or the one stored in preferences when the cache is null.
            // It attaches the first route whose category list contains the stop's category id as a
            // string.
            for(Percorso percorso : ((OrtoBotanicoApplication.tassonomia != null) ? OrtoBotanicoApplication.tassonomia : OrtoBotanicoApplication.getTassonomiaObjFromPrefs(getApplicationContext())).percorsi){
                if(percorso.categorie.contains("" + ct.categoria_id)){
                    tappa.percorso = percorso;
                    break;
                }
            }

            OrtoBotanicoApplication.listTappeNotifiche.add(tappa);

            TappaNotifica tappaNotifica = new TappaNotifica();
            tappaNotifica.tappa_id = tappa_id;
            tappaNotifica.letta = 0;

            OrtoBotanicoApplication.listTappeNotificheNONLette.add(tappaNotifica);

        }

        /* Create a Builder object */
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder( this )
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(tappa.nome)
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.tappa_rilevata));


            /* New Intent to start an Activity on notification press */
        Intent pushIntent = new Intent(this, MainActivity.class );
        pushIntent.putExtra( "PUSH", true );

        pushIntent.putExtra( "TAPPA_ID", tappa_id);
        pushIntent.putExtra( "PUSHBEACON", ibeacon);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create( this );
        stackBuilder.addNextIntent(pushIntent);

        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so its
        // extras match the current stop.
        PendingIntent pIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_CANCEL_CURRENT );
        builder.setContentIntent( pIntent );

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the fixed id 1, so each new notification replaces the previous one instead of
        // stacking.
        nm.notify(1, builder.build());
    }

    @Override
    public void onDestroy() {
        Log.d("TAG", "onDestroy");
        super.onDestroy();
    }
}
