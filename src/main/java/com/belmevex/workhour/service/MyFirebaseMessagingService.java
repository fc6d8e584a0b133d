/*
 * Receives Firebase Cloud Messaging pushes and turns them into in-app broadcasts and system
 * notifications. onMessageReceived takes title and body from the notification payload, or else
 * from the data map, then routes the body: text containing "DISPATCH" goes to
 * processMessageDispatch, a JSON object goes to processReceiveMessageWithCommand keyed by its CMD
 * field, and anything else, including JSON the command handler fails on, goes to
 * processMessageOther. The command and dispatch handlers broadcast only when MainActivity or
 * DispathActivity reports itself visible, processMessageOther broadcasts every time, and
 * notifications go through sendNotification or one of three fixed-title senders.
 */
package com.belmevex.workhour.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.Tools;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String messageBody = "";
        String messageTitle = "";
        if (message.getNotification() != null) {
            messageBody = message.getNotification().getBody();
            messageTitle = message.getNotification().getTitle();
        } else {
            // Data-only pushes carry the body under "message", with "body" as the fallback key.
            messageBody = message.getData().get("message");
            if (messageBody == null) {
                messageBody = message.getData().get("body");
            }
            messageTitle = message.getData().get("title");
        }
        // A push with no body in either payload is dropped with no notification or broadcast.
        if (messageBody == null) return;
        if (messageTitle == null || "".equals(messageTitle)) {
            messageTitle = getResources().getString(R.string.notification_title);
        }
        Tools.setLog("onMessageReceived:", messageBody);
        // This check runs before any parsing, so a JSON body containing "DISPATCH" anywhere still
        // goes to the dispatch handler.
        if (messageBody.contains("DISPATCH")) {
            processMessageDispatch(messageTitle, messageBody);
            return;
        }
        // The parse only tests that the body is a JSON object and its result is discarded. Because
        // the command handler also throws JSONException into this catch, a JSON body lacking CMD
        // or Result, or with an empty Result array, ends up in processMessageOther as well.
        try {
            new JSONObject(messageBody);
            processReceiveMessageWithCommand(messageBody);
        } catch (JSONException e) {
            e.printStackTrace();
            processMessageOther(messageTitle, messageBody);
        }
    }

    /*
     * 處理含 CMD 指令的推播訊息
     * */
    private void processReceiveMessageWithCommand(String message) throws JSONException {
        // Result may be a JSON array or a string holding one, since either is turned into text and
        // parsed again; only its first element is read, and data keeps that element's raw JSON
        // text for the broadcast extras.
        JSONObject jsonResultBase = new JSONObject(message);
        JSONArray array = new JSONArray(jsonResultBase.get("Result").toString());
        JSONObject jsonResult = new JSONObject(array.get(0).toString());
        String data = array.get(0).toString();
        JSONObject json = new JSONObject(array.get(0).toString());
        String command = jsonResultBase.get("CMD").toString();
        // Visibility is read once and only decides whether an in-app broadcast goes out; the
        // notification is posted either way.
        boolean isMainResume = MainActivity.isActivityVisible();
        // A CMD value matching none of the cases sends and shows nothing.
        switch (command) {
            case "AlcoholTestAbnormal":
                if (isMainResume) {
                    Intent intent = new Intent("AlcoholAdnormal");
                    intent.putExtra("AlcoholAdnormalMessage", data);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                // The concentration is divided by 100 for display, so 25 shows as 0.25mg/L. A null
                // or non-numeric value shows as 0.
                float alcoholValue = (float) jsonResult.optDouble("AlcoholConcentration", 0) / 100;
                sendNotification("my_channel_01", "test01", getResources().getString(R.string.alert_adnormal_dialog_title),
                        getResources().getString(R.string.alert_alcohol_adnormal_content) + alcoholValue + "mg/L");
                break;
            case "OnMessage":
                // get throws JSONException when a key is absent, so a message without Title or
                // Content falls back to processMessageOther in onMessageReceived.
                String title = Objects.toString(json.get("Title"), "");
                String content = Objects.toString(json.get("Content"), "");
                if (isMainResume) {
                    Intent intent = new Intent("OnMessage");
                    intent.putExtra("Content", content);
                    intent.putExtra("Title", title);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                this.sendNotification("my_channel_02", "test02", title, content);
                break;
            case "Dispatch":
                // The key names are matched exactly as spelled here.
                String dispatchNumber = Objects.toString(json.get("disaptchNumber"), "");
                String operation = Objects.toString(json.get("opereation"), "");
                String contentDispatch = "";
                // Only ADD and MODIFY get their own text; every other operation value gets the
                // third text.
                switch (operation) {
                    case "ADD":
                        contentDispatch = "您有新的派車任務";
                        break;
                    case "MODIFY":
                        contentDispatch = "您的派車任務有異動";
                        break;
                    default:
                        contentDispatch = "您的派車任務已被取消";
                        break;
                }
                // For dispatch number A12 the content gains a newline and a labelled line ending
                // in A12.
                contentDispatch += String.format("\n派車單號：%s", dispatchNumber);
                if (isMainResume) {
                    Intent intent = new Intent("DispatchHint");
                    intent.putExtra("Content", contentDispatch);
                    intent.putExtra("Title", "派車單通知");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                this.sendNotification("my_channel_03", "test03", "派車單通知", contentDispatch);
        }
    }

    private void processMessageDispatch(String title, String message) {
        // The text is the part between the first and the next "_"; a body with no "_" is its own
        // text.
        String[] parts = message.split("_");
        // For example "DISPATCH_A12_X" gives "A12", while a bare "DISPATCH" is used whole.
        String text = parts.length > 1 ? parts[1] : message;
        boolean isDispathActive = DispathActivity.isActivityVisible();
        // NEW_TASK lets the service start an activity from outside one, and CLEAR_TOP brings the
        // showing dispatch screen forward with the text as an extra.
        if (isDispathActive) {
            Intent intent = new Intent(this, DispathActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("notificationDispatch", text);
            startActivity(intent);
        }

        boolean isMainResume = MainActivity.isActivityVisible();

        Log.e(TAG, "test123:" + isDispathActive + "|" + isMainResume);

        if (isMainResume) {
            // Sent as "AlcoholAdnormal", whose receiver in MainActivity shows the NotificationDispatch
            // dialog.
            Intent intent = new Intent("AlcoholAdnormal");
            intent.putExtra("NotificationDispatch", text);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // The notification is posted whether or not either activity is visible.
        this.sendNotification("my_channel_00", "test00", title, text);
    }

    private void processMessageOther(String title, String message) {
        // A "★" body is split as type★content with later fields ignored: "001★x" and "★x" both
        // give a reminder, "002★x" an announcement, and any other type no notification. A body of
        // just "★" splits into an empty array, so type stays empty and an empty reminder is shown.
        if (message.contains("★")) {
            String[] messages = message.split("★");
            String type = "", content = "";
            if (messages.length > 0) {
                type = messages[0];
                content = messages.length > 1 ? messages[1] : "";
            }

            if (type.equals("002")) {
                sendAnounNotification(content);
            }

            if (type.equals("001")) {
                sendReminderNotification(content);
            }

            if (type.equals("")) {
                sendReminderNotification(content);
            }
        } else if (!message.contains("DISPATCH") &&
                !message.contains("AlcoholTestAbnormal") &&
                !message.contains("CheckInAbnormal")) {
            String carNum = "";
            String content = "";
            try {

                JSONObject jsonResultBase = new JSONObject(message);
                JSONArray result = new JSONArray(jsonResultBase.getString("result"));
                // Each entry with Car_Status "1" adds one line to content, and carNum keeps the
                // number of the last such entry.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonObj = result.getJSONObject(i);
                    String carStatus = jsonObj.getString("Car_Status");
                    if (carStatus.equals("1")) {
                        carNum = jsonObj.getString("Car_Number");
                        content += " 超速:" + jsonObj.getString("Car_StatusInfo") + "\n";
                    }
                }

                // With no matching entries nothing is posted.
                if (!content.equals("")) {
                    sendAbnormalNotification(carNum, content);
                }

            } catch (Exception e) {
                sendNotification("my_channel_00", "test00", title, message);
            }
        }
        // Sent on every path through this method. setAction replaces the "OtherMessage" action
        // given to the constructor, so receivers must listen for MESSAGE_COMPLETE.
        Intent intent = new Intent("OtherMessage");
        intent.putExtra("message", message);
        intent.setAction(QuickstartPreferences.MESSAGE_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendNotification(String CHANNEL_ID, String CHANNEL_NAME, String title, String message) {
        // NotificationChannel exists only from API 26, so below that the variable is null and
        // never used.
        NotificationChannel notificationChannel =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH) : null;

        Intent action = new Intent(this, MainActivity.class);
        // Tapping opens MainActivity: CLEAR_TOP and SINGLE_TOP reuse an existing instance rather
        // than stacking another, and NO_HISTORY drops it from the back stack once the user leaves
        // it.
        action.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        action.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder gets no channel in its constructor; setChannelId supplies it, which API 26
        // and later need for the notification to appear.
        NotificationCompat.Builder mBuilder = (new NotificationCompat.Builder(this))
                .setSmallIcon(this.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setChannelId(CHANNEL_ID)
                .setSound(sound);
        NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset it, so this can run on
            // every message.
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        // With the fixed id 1410 each notification from this method replaces the previous one
        // still shown, while the other three senders share id 0 and replace one another instead.
        mNotifyManager.notify(1410, mBuilder.build());
    }

    private void sendAnounNotification(String content) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The channel id comes from a string resource shared with reminder notifications, so both
        // use one channel's settings.
        String channelId = this.getString(R.string.about);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, channelId))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("公告")
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Math.round(0) is simply 0, the id shared with reminder and abnormal notifications.
        notificationManager.notify(Math.round(0), notificationBuilder.build());
    }

    private void sendReminderNotification(String content) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = this.getString(R.string.about);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, channelId))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("打卡提醒")
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting on id 0 replaces any announcement or abnormal notification still shown.
        notificationManager.notify(Math.round(0), notificationBuilder.build());
    }

    private void sendAbnormalNotification(String carNum, String content) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // A literal channel id gives abnormal notifications a channel apart from the other two
        // fixed-title senders.
        String channelId = "異常推播";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, channelId))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("異常推播-" + carNum)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(Math.round(0), notificationBuilder.build());
    }

    private int getNotificationIcon() {
        return R.drawable.logo;
    }
}
