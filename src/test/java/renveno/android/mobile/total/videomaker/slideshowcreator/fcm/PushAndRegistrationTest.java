/*
 * Checks how MyFirebaseMessagingService and FcmRegistration behave against StandInServer. Message
 * tests go through push, which turns alternating key/value arguments into a data map, clears
 * posted notifications and hands a RemoteMessage to a newly created service. push then requires
 * exactly one notification with an immutable content intent. screenOf reads which activity that
 * intent opens, and registered reads the FCM_REG preference that marks a completed registration.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrolor.external.activity.CloudbaseLoginActivity;
import com.dalrolor.external.activity.NotificationPhotoActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.OnlineScreensTest;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.FcmRegistration;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.PrefsHelper;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndRegistrationTest {

    /**
     * Built anew for each test, since JUnit makes a fresh instance of the class per test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void server() throws Exception {
        // Runs before every test, so calls the service and FcmRegistration make during a test have
        // a server to reach.
        StandInServer.ensureStarted();
    }

    private MyFirebaseMessagingService service() {
        // A new service per call, built through Robolectric so its onCreate has run before a
        // message is delivered.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private Notification push(String... data) {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments pair up as key then value, e.g. ("message", "Hi", "activity", "1") gives
        // {message=Hi, activity=1}; an odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        // Cleared first so the count of one below covers only this message's notification.
        notifications.cancelAll();
        service().onMessageReceived(new RemoteMessage(map));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Requires the PendingIntent to carry the immutable flag.
        assertTrue(shadowOf(posted.get(0).contentIntent).isImmutable());
        return posted.get(0);
    }

    private String screenOf(Notification notification) {
        // Reads the intent wrapped by the PendingIntent. It needs an explicit component, so it
        // suits activity-index messages, not the store link.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private boolean registered() {
        // False when the key was never written, so a fresh install counts as unregistered.
        return PrefsHelper.getBoolean(app, app.getString(R.string.FCM_REG), false);
    }

    @Test
    public void newTokenIsRegisteredByTheHomeScreen() throws Exception {
        // A known device id is in place before the token arrives.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        service().onNewToken("token-7");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing is checked after the token alone; the flag must appear once the home screen has
        // started, and waitFor polls for it.
        OnlineScreensTest.waitFor(this::registered);
    }

    @Test
    public void refusedRegistrationIsRetriedAfterABackoffAndNotRecorded() throws Exception {
        // registerUser runs on its own thread because a refused attempt sleeps before retrying,
        // and the test must be able to see that sleep and cut it short.
        Thread registration = new Thread(() -> FcmRegistration.registerUser(app, "device-8", ""));
        registration.start();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the thread is in TIMED_WAITING, the state a timed sleep or
        // wait puts it in, i.e. the backoff.
        while (registration.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.TIMED_WAITING, registration.getState());
        // Interrupting the backoff must end registerUser within 5 s, and the refused attempt must
        // leave the FCM_REG flag unset.
        registration.interrupt();
        registration.join(5000);
        assertFalse(registration.isAlive());
        assertFalse(registered());
    }

    @Test
    public void messageWithPackageShowsPictureAndOpensThatStorePage() {
        // A pack key makes a store notification: the title comes from app_name, the image URL
        // becomes the big picture, and a tap opens the market details page for that package.
        Notification notification = push("message", "Try it", "pack", "com.example.photoeditor",
                "image", "http://apps.example/files/apps/com.example.photoeditor.png");
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("market://details?id=com.example.photoeditor",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void messageWithoutPackageOpensTheScreenOfItsActivityIndex() {
        // Without pack, the title and big text come from the data and activity picks the screen. 0
        // opens home, 1 the photo picker, 2 NotificationPhotoActivity and 4
        // CloudbaseLoginActivity; an unlisted 9 falls back to home.
        Notification home = push("message", "Hello", "title", "News", "activity", "0");
        assertEquals("News", home.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", home.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(MainActivity.class.getName(), screenOf(home));
        assertEquals(PhotoPickerActivity.class.getName(), screenOf(push("message", "m", "activity", "1")));
        assertEquals(NotificationPhotoActivity.class.getName(), screenOf(push("message", "m", "activity", "2")));
        assertEquals(CloudbaseLoginActivity.class.getName(), screenOf(push("message", "m", "activity", "4")));
        assertEquals(MainActivity.class.getName(), screenOf(push("message", "m", "activity", "9")));
    }

    @Test
    public void dataWithoutMessageIsBroadcastLocally() {
        // A one-slot array lets the anonymous receiver pass the intent out, since it can only
        // capture effectively final locals.
        final Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter("PUSH_NOTIFICATION"));
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "silent");
        // There is no message key, so the service broadcasts locally on PUSH_NOTIFICATION instead
        // of posting a notification.
        service().onMessageReceived(new RemoteMessage(data));
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the receiver is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(received[0]);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
