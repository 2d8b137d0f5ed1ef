/*
 * Plays content in the background as a foreground service, with an ongoing notification that holds
 * play/pause and remove actions. onCreate registers the notification channel, builds the
 * notification and goes foreground; each start intent then reaches onStartCommand, which
 * dispatches on its action. ACTION_START creates or reuses a VasBackgroundPlayer, plays the
 * content's tvImageUrl and takes a partial wake lock. ACTION_PLAY flips playback and the label of
 * the first action, and ACTION_REMOVE stops the service. onDestroy pauses the player and releases
 * the lock, and ACTION_PLAY needs an earlier ACTION_START in the same instance.
 */
package gttv.views.show.service.play;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.player.VasBackgroundPlayer;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;

public class PlayerService extends IntentService {

	/** TAG **/
	public static final String TAG = PlayerService.class.getSimpleName();
	
	/** notification id **/
	private static final int NOTIFICATION_ID = 87;
	
	/** notification channel id **/
	private static final String CHANNEL_ID = "gttv.views.show.Channel";
	
	/** notification channel name **/
	private static final String CHANNEL_NAME = "gttv.views.show.player";
	
	/** wake lock instance */
	private WakeLock wakeLock;
	
	/** background player */
	private VasBackgroundPlayer backgroundPlayer;

	/** play background content */
	private ContentObj content;
	
	/** notification builder instance */
	private NotificationCompat.Builder notificationBuilder;
	
	/**
	 * Actions ID for audio player.
	 *
	 */
	public interface PlayerActions {
		/** action start service ID */
		String ACTION_START = "gttv.views.show.player.service.action.start";
		
		/** action remove service  ID */
		String ACTION_REMOVE = "gttv.views.show.player.service.action.remove";
		
		/** action play ID */
		String ACTION_PLAY = "gttv.views.show.player.service.action.play";
	} 
	
	/**
	 * The name passed to super labels IntentService's worker thread.
	 */
	public PlayerService() {
		super("PlayerService");
	}

	/**
	 * Acquire wake lock for background service.
	 */
	private void acquireWakeLock() {
		// A repeated ACTION_START releases the held lock before taking a new one, so this class
		// holds at most one lock at a time.
		if(wakeLock != null) {
			releaseWakeLock();
		}
		
		if(wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running while the screen is off, and the class name
			// serves as the lock's tag.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
			// acquire() without a timeout holds the lock until releaseWakeLock runs, from
			// onDestroy or from the next ACTION_START.
			wakeLock.acquire();
		}
	}
	
	/**
	 * Release wake lock for background service.
	 */
	private void releaseWakeLock() {
		// isHeld is checked first because releasing an unheld lock throws; setting the field to
		// null afterwards lets acquireWakeLock create a fresh lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Notification channels exist only on API 26 and later, where a notification must name a
		// registered channel to be shown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// IMPORTANCE_LOW shows the notification and its actions without a sound.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
			// Private visibility shows the notification on a secure lock screen but hides its
			// content.
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(channel);
		}
			
			// The first action is the play/pause toggle that ACTION_PLAY switches; the second ends the service.
			notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notification_pause)
					.setContentTitle(getString(R.string.app_name))
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.addAction(R.drawable.ic_notification_play, "pause", PendingIntent.getService(this, 0, new Intent(this, PlayerService.class).setAction(PlayerActions.ACTION_PLAY), PendingIntent.FLAG_IMMUTABLE))
					.addAction(0, "remove", PendingIntent.getService(this, 0, new Intent(this, PlayerService.class).setAction(PlayerActions.ACTION_REMOVE), PendingIntent.FLAG_IMMUTABLE));
			// The two PendingIntents share request code 0 but differ by action, so the system
			// keeps them apart, and tapping either one starts this service again through
			// onStartCommand.
			startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}
	
	@Override
	public void onDestroy() {
		// Pausing stops playback before the service goes away; the player is null if no
		// ACTION_START ever arrived.
		if(backgroundPlayer != null) {
			backgroundPlayer.pause();
		}
		// Releasing the partial lock lets the CPU sleep once the service is gone.
		releaseWakeLock();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		Logger.logInfo(TAG, "onHandleIntent = " + intent);
	}

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Posts the current builder state again under the same id, which keeps the service in the
        // foreground.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }
    
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    	Logger.logInfo(TAG, "onStartCommand = " + intent + " : " + flags + " : " + startId);
    	
    	// A null intent arrives when the system restarts this sticky service after killing it, and
    	// in that case nothing is done.
    	if(intent != null) {
    		// getAction() is compared on every branch without a null check, so each start intent
    		// must carry an action.
    		if(intent.getAction().equals(PlayerActions.ACTION_START)) {
    			// Records in the preferences that playback runs in the background; nothing in this
    			// class resets the flag.
    			Preferences.AppPrefs.setBooleanPref(getApplication(), "is_background", true);
    			
    			// The player is reused across starts, and only the first ACTION_START creates it.
    			if(backgroundPlayer == null) {
    				backgroundPlayer = new VasBackgroundPlayer(AppController.getInstance());
    			}
    			
    			// The content extra must be present because its tvImageUrl is read next; it is
    			// kept so that ACTION_PLAY can resume it.
    			content = intent.getParcelableExtra("content");
    			backgroundPlayer.play(content.tvImageUrl);
    			
    			// The wake lock is taken after play starts and is replaced on each later
    			// ACTION_START.
    			acquireWakeLock();
    		}
    		else if(intent.getAction().equals(PlayerActions.ACTION_REMOVE)) {
    			// Removing the notification along with the foreground state and then stopping
    			// leads to onDestroy, which pauses the player and releases the lock.
    			stopForeground(true);
    			stopSelf();
    		} else if (intent.getAction().equals(PlayerActions.ACTION_PLAY)) {
    			// The builder's first action is the play/pause toggle added in onCreate.
    			NotificationCompat.Action action = notificationBuilder.mActions.get(0);
    			
        		// The title tracks which button is shown: "pause" means playback is running, so a
        		// tap pauses it and flips the label to "play", and the other branch flips it back.
        		if (action.getTitle().equals("pause")) {
        			action.title = "play";
        			action.icon = R.drawable.ic_notification_pause;

    				// backgroundPlayer and content come from ACTION_START, so this branch assumes
    				// one has already run.
    				backgroundPlayer.pause();
        		} else {
        			action.title = "pause";
        			action.icon = R.drawable.ic_notification_play;
        			
    				// Resumes by calling play again with the stored content's tvImageUrl.
    				backgroundPlayer.play(content.tvImageUrl);
        		}
        		
        		// The action was changed in place inside the builder, so the notification is
        		// rebuilt and posted again under the same id to show the new label.
        		startForeground(NOTIFICATION_ID, notificationBuilder.build());
			} 
    	}
    	// START_STICKY asks the system to recreate the service if it is killed; the new instance
    	// starts with no player or content.
    	return START_STICKY;
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is driven only through start intents.
		return null;
	}
}
