/*
 * Turns incoming Firebase data messages into system notifications and stores the latest
 * registration token in preferences. onMessageReceived passes the data map to handleDataMessage.
 * If the map has a message key, handleDataMessage downloads the optional image and calls
 * showNotification; otherwise it sends a local PUSH_NOTIFICATION broadcast. showNotification picks
 * the icon, the tap target and the style from the message fields, posts the notification and
 * briefly wakes the screen. The bigImage field carries the last downloaded image between these
 * calls.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrolor.external.activity.CloudbaseLoginActivity;
import com.dalrolor.external.activity.NotificationPhotoActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.PrefsHelper;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.MainActivity;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.PhotoPickerActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Last image fetched by handleDataMessage; null when the download failed.
     */
    Bitmap bigImage;

    /**
     * Builds and posts one notification. icon and activity are small integer codes from the
     * message: icon 0 keeps R.drawable.ic_launcher, and any other value indexes
     * notificationIconsArray, so icon 2 gives R.drawable.videotomp3. A non-empty packageName takes
     * precedence over activity and opens the store page for that package.
     */
    private void showNotification(String message,String title,String packageName,int icon,int activity,Bitmap notificationBigImage) {
        int notificationIcon;
        int notificationID;
        int[] notificationIconsArray={R.drawable.launcher_icon,R.drawable.videoeditor,R.drawable.videotomp3,R.drawable.download_icon};
        if(icon!=0) {
            notificationIcon = notificationIconsArray[icon];
        }
        else{
            notificationIcon = R.drawable.ic_launcher;
        }
        String storeUri = "market://" + "details?id=" + packageName;

        // An empty title, which is also what a missing title key becomes through optString, falls
        // back to the app name.
        if(title.isEmpty()){
            title=getString(R.string.app_name);
        }

        Intent resultIntent;

        if (!packageName.isEmpty()) {
            Uri webAddress = Uri.parse(storeUri);
            resultIntent = new Intent(Intent.ACTION_VIEW, webAddress);
        }
        else if(activity==0){
            resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        }
        else if(activity==1){
            resultIntent = new Intent(getApplicationContext(), PhotoPickerActivity.class);
        }
        else if(activity==2){
            resultIntent = new Intent(getApplicationContext(), NotificationPhotoActivity.class);
        }
        else if(activity==3||activity==4||activity==5){
            resultIntent = new Intent(getApplicationContext(), CloudbaseLoginActivity.class);
        }
        else{
            resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        }

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the top, clearing
        // the activities above it, instead of stacking another one.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets this intent be sent only once; FLAG_IMMUTABLE stops whoever sends it
        // from changing it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder mBuilder;
        NotificationCompat.Style style;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String channelId = "default_channel_id";
                // The channel is looked up first so that it is created only once. Its name comes
                // from the title of the notification that created it, and later notifications do
                // not change its importance or vibration.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                    notificationChannel = new NotificationChannel(channelId, title, importance);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                mBuilder = new NotificationCompat.Builder(this, channelId);

                mBuilder.setContentTitle(title);
                mBuilder.setSmallIcon(notificationIcon);
                mBuilder.setContentText(message);
                // On Android O and above, the channel's settings govern sound and vibration, so
                // unlike the older branches this one sets no explicit sound.
                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                mBuilder.setAutoCancel(true);
                mBuilder.setContentIntent(resultPendingIntent);
                mBuilder.setTicker(title);

                // A downloaded image gets the expanded picture layout; otherwise the expanded view
                // shows the full message text.
                if (notificationBigImage != null) {
                    style = new NotificationCompat.BigPictureStyle();
                    ((NotificationCompat.BigPictureStyle) style).bigPicture(notificationBigImage);
                    mBuilder.setStyle(style);
                }
                else{
                    style = new NotificationCompat.BigTextStyle();
                    ((NotificationCompat.BigTextStyle) style).bigText(message);
                    mBuilder.setStyle(style);
                }
            }
            else{
                // Before O the builder takes no channel, so sound and large icon are set directly.
                // The large icon is the small icon's drawable decoded to a bitmap.
                mBuilder = new NotificationCompat.Builder(this);

                mBuilder.setSmallIcon(notificationIcon);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), notificationIcon));
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(soundUri);
                mBuilder.setContentIntent(resultPendingIntent);

                if (notificationBigImage != null) {
                    style = new NotificationCompat.BigPictureStyle();
                    ((NotificationCompat.BigPictureStyle) style).bigPicture(notificationBigImage);
                    mBuilder.setStyle(style);
                }
                else{
                    style = new NotificationCompat.BigTextStyle();
                    ((NotificationCompat.BigTextStyle) style).bigText(message);
                    mBuilder.setStyle(style);
                }
            }
        }
        else{
            // The oldest branch posts a plain notification with no expanded style.
            mBuilder = new NotificationCompat.Builder(this);

            mBuilder.setSmallIcon(notificationIcon);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), notificationIcon));
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(soundUri);
            mBuilder.setContentIntent(resultPendingIntent);

        }

        // IDs fall in 65..79; for example, nextInt returning 14 gives 79. Reusing an ID replaces
        // the notification still shown under it.
        notificationID = new Random().nextInt(15)+65;
        notificationManager.notify(notificationID, mBuilder.build());

        //Wake Lock
       PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

       // Turns the screen on for six seconds so the new notification is seen. The timeout passed
       // to acquire releases the lock without a separate release call.
       @SuppressWarnings("deprecation")
       PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
       wl.acquire(6000);
    }

    //Shows a notification for the data message, or broadcasts it when it has no message
    private void handleDataMessage(Map<String, String> data) {
        //convertin in json
        JSONObject json = new JSONObject(data);

        // Missing keys become an empty string or 0 through optString and optInt, so a message
        // without icon or activity gets the launcher icon and MainActivity. The image is
        // downloaded synchronously before the notification is built.
        if(json.has("message")){
            bigImage = downloadBitmap(json.optString("image"));
            showNotification(json.optString("message"),json.optString("title"),json.optString("pack"),json.optInt("icon"),json.optInt("activity"),bigImage);
        }else{
            // Without a message key nothing is shown; instead, receivers registered with
            // LocalBroadcastManager for PUSH_NOTIFICATION are told.
            Intent pushNotification = new Intent("PUSH_NOTIFICATION");
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleDataMessage(message.getData());
    }

    /**
     * Each new token is saved with PrefsHelper under the key named by R.string.FCM_TOKEN.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //store the FCM token
        PrefsHelper.putString(getApplicationContext(),getString(R.string.FCM_TOKEN),token);
    }


    /**
     * Fetches an image over HTTP and decodes it, blocking until done. Any failure, such as a
     * malformed or empty URL, a network error or an error status, is caught and returns null,
     * which showNotification treats as no image. decodeStream also returns null for data it cannot
     * decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
