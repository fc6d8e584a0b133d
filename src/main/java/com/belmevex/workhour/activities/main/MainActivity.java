/*
 * Hosts the app's web front end in a WebView and links it to native features: location, camera and
 * gallery images, printing, the measurement activities, a draggable chat bubble and push-message
 * dialogs. The page calls in through the SendToJS object registered as "Android", and native
 * results go back to it as javascript: URLs loaded into the static webView. onCreate sets the
 * theme before inflating the layout and loads the page. requestImei then resolves the device ids,
 * reloads the page through setLayout and starts requestLocation, whose callback races an 8-second
 * timer to send one location. State is shared through the GlobalData, UserData and ChatData
 * singletons and the tGPS and tCheck timers, which are null while idle.
 */
package com.belmevex.workhour.activities.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.AlcoholActivity;
import com.belmevex.workhour.activities.bloodpressure.BloodPressureActivity;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.room.RoomActivity;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.ContextHolder;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.global.Tools;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.chatnetwork.NetworkClient;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.request.UpdateDeviceIdRequest;
import com.belmevex.workhour.data.network.model.response.ChatLoginResqponse;
import com.belmevex.workhour.data.network.model.response.InsertMobileCarLogResqponse;
import com.belmevex.workhour.data.network.socket.NetworkSocketUtils;
import com.belmevex.workhour.data.network.socket.SocketSendData;
import com.belmevex.workhour.dialogs.AlertAdnormalDialog;
import com.belmevex.workhour.dialogs.NotificationDialog;
import com.belmevex.workhour.sqldb.DBTools;
import com.belmevex.workhour.utils.BitmapUtils;
import com.belmevex.workhour.utils.Constants;
import com.belmevex.workhour.utils.EupWebChromeClient;
import com.belmevex.workhour.utils.IImeiHandler;
import com.belmevex.workhour.utils.MyLocationManager;
import com.belmevex.workhour.utils.PermissionUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnTouchListener so the chat icon, the unread badge and their container can all send
 * touches into one handler, and a drag that starts on any of them moves the whole bubble.
 */
public class MainActivity extends Activity implements View.OnTouchListener {

    /**
     * Offset from the finger's raw screen position to the bubble's top-left corner, taken on
     * ACTION_DOWN. Each MOVE adds it back, so the bubble keeps its grip point and does not jump so
     * that its corner sits under the finger.
     */
    float chatDragable_dY, chatDragable_dX;

    public static final String LANGUAGE = "language";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static, so isActivityVisible can read it without an instance. It is set true in onCreate and
     * false in onDestroy, and no resume or pause callback changes it.
     */
    private static boolean activityVisible;

    /**
     * Static so that code holding no activity reference can reach the page. setLayout looks it up
     * again by id each time it runs, which gives back the same view for this activity.
     */
    public static WebView webView;
    private EupWebChromeClient eupWebChromeClient;
    private ProgressDialog progressDialog;

    MyLocationManager locationManager;
    /**
     * Location permissions requested by checkHasAllPermissions. checkBACKGROUND replaces the array
     * with a three-entry list that adds background location, and that longer list also applies to
     * any later checkHasAllPermissions call.
     */
    String[] permList = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    int REQ_CODE_PERM = 0;

    protected DataManager dataManager;
    protected UserData userData;
    /**
     * Alias of this activity, used by the anonymous callbacks and timer tasks below, where plain
     * this would refer to the inner object.
     */
    Context context = this;

    /**
     * Holds the handler passed to requestImei when that method has to ask for the phone-state
     * permission instead of answering right away.
     */
    private IImeiHandler iImeiHandler = null;

    private String TAG = "MainActivity";
    ChatData                chatData = ChatData.getInstance();
    ImageView               chatImageView;
    TextView                unreadMessageCount;
    ConstraintLayout        chatContainer;
    /**
     * Display size in pixels, measured once in onCreate. onTouchChatIcon uses it as the bounds
     * that keep the dragged bubble on screen.
     */
    private int             width, height;
    private long            chatDragable_startClickTime;
    /**
     * A touch lifted less than 200 ms after ACTION_DOWN counts as a tap and opens the chat,
     * however far the finger moved.
     */
    private static final int chatDragable_MAX_CLICK_DURATION = 200;
    int                     chatDragable_lastAction;

    Gson                    gson = new Gson();

    String currentLang;
    Locale myLocale;

    /**
     * Polling timer started by setReLoad while the device is offline. Null means no polling is
     * running, which is what keeps a second timer from being created.
     */
    Timer tCheck = null;
    /**
     * Fallback timer created by requestLocation. sendGPS cancels it and sets it to null, so a null
     * value means the location for the current request has already been sent.
     */
    Timer tGPS = null;

    /**
     * Off-screen WebView created in setLayout and never added to the layout. createWebPrintJob
     * renders HTML into it to print.
     */
    WebView printerWebView;

    SendToJS sendToJS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContextHolder.initial(this);
        // Strings for the GPS log and notification, until the page sets a language (setLocale).
        GlobalData.res = getResources();
        // The theme is picked from the country setting (TW, TH, or any other value for the English
        // theme). It must be applied before setContentView so that the inflated views use it.
        if (Setting.getInstance().getcountry() == Setting.cType.TW)
            super.setTheme(R.style.AppThemeCht);
        else if (Setting.getInstance().getcountry() == Setting.cType.TH)
            super.setTheme(R.style.AppThemeTh);
        else
            super.setTheme(R.style.AppThemeEng);
        // getInstance throws when Firebase is not set up. The catch lets the activity go on
        // starting without a token.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // On failure GlobalData.GCM_TOKEN keeps whatever it held before, and
                    // loginChat's updateDeviceId later sends that value.
                    if (!task.isSuccessful()) {
                        Log.w("Token", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    GlobalData.GCM_TOKEN = task.getResult();
                    Tools.setLog("FCMID", GlobalData.GCM_TOKEN);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "FirebaseInstanceId or Fabric Exception " + e.getMessage());
        }
        setContentView(R.layout.activity_main);

        activityVisible = true;

        // The display metrics give the pixel size of the whole display. The drag clamping compares
        // them with raw screen coordinates.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        chatImageView = findViewById(R.id.chat_icon);
        unreadMessageCount = findViewById(R.id.unread_message_count);
        chatContainer = findViewById(R.id.chat_container);
        // All three chat views share this activity's onTouch, so a press on the badge or the icon
        // drags and taps the same way as a press on the container.
        chatImageView.setOnTouchListener(this);
        chatContainer.setOnTouchListener(this);
        unreadMessageCount.setOnTouchListener(this);

        // Push-message receiver. onResume registers it for the "AlcoholAdnormal" action and
        // onPause unregisters it, so these dialogs appear only while the activity is in the
        // foreground. The three extras are checked independently, so one intent can open up to
        // three dialogs.
        pushMessageBroadCastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Objects.toString turns a missing extra into "", so the dialog only appears for
                // non-empty text.
                notificationMsg = Objects.toString(intent.getStringExtra("AlcoholAdnormalMessage"), "");
                if(notificationMsg != null && !"".equals(notificationMsg)) {
                    showDialogAlertAdnormal(getString(R.string.alert_alcohol_adnormal_title), notificationMsg);
                }

                checkInAbnormalMsg = Objects.toString(intent.getStringExtra("CheckInAbnormalMessage"), "");
                if(checkInAbnormalMsg != null && !"".equals(checkInAbnormalMsg)) {
                    showDialogNotification(getString(R.string.alert_alcohol_title), checkInAbnormalMsg);
                }
                notificationDispatch = Objects.toString(intent.getStringExtra("NotificationDispatch"), "");
                if (notificationDispatch != null && !"".equals(notificationDispatch)) {
                    // Dispatch notices are shown with an empty title, and the text is the whole
                    // message.
                    showDialogNotification("", notificationDispatch);
                }
            }
        };

        locationManager = new MyLocationManager(this);

        userData = UserData.getInstance();
        // DataManager is a shared singleton. Handing it this activity as its context ties its
        // later calls to this instance.
        dataManager = DataManager.getInstance();
        dataManager.setContext(context);


        // This first call loads the page before any device id is known. The handler below calls
        // setLayout again once an IMEI or UUID arrives, which reloads the page after GlobalData
        // holds the ids.
        this.setLayout();
        this.requestImei(new IImeiHandler() {
            @Override
            public void onSuccess(String imei, String uuid) {
                // The flag keeps the page from loading twice when both ids arrive. For example,
                // imei "" and uuid "abc" set both values, but only the imei branch calls
                // setLayout. On Android 10 and later requestImei passes "", not null, so the imei
                // branch still runs there and stores an empty IMEI.
                boolean flag = false;
                if (imei != null) {
                    flag = true;
                    userData.setImei(imei);
                    GlobalData.IMEI = imei;
                    setLayout();
                }

                if (uuid != null) {
                    userData.setUuid(uuid);
                    GlobalData.UUID = uuid;
                    if (!flag) {
                        setLayout();
                    }
                } else {
                    Tools.setLog("uuid", "無法取得資訊");
                }
            }
        });

        // Turns on remote debugging of WebView contents on KitKat and later. The setting is static
        // and covers every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Listens for both "MessageComplete" and "RegistrationComplete" local broadcasts, but only
        // "MessageComplete" does anything.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("MessageComplete".equals(intent.getAction())) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    System.out.println("Vao day " + message);

                    // The page receives the literal string "data", not the message text. The text
                    // itself is only printed to standard output.
                    SendToJS.onNotificationMessageReceived(webView, "data");
                }
            }
        };
        // registerReceiver is guarded by isReceiverRegistered. onResume calls it again right after
        // onCreate, and the flag stops the receiver from being registered twice.
        registerReceiver();

        ((ImageView) findViewById(R.id.image_landing)).setVisibility(View.GONE);

        // The location-permission check runs last, after the page and receivers are set up. Its
        // result comes back to onRequestPermissionsResult with REQ_CODE_PERM.
        checkHasAllPermissions();
    }

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * True between registerReceiver and onPause. onPause clears it so that the next onResume
     * registers again.
     */
    private boolean               isReceiverRegistered;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return onTouchChatIcon(v, ev);
    }

    /**
     * Handles touches only for the three chat views. It returns true for DOWN, MOVE and UP, which
     * consumes the gesture so the later events keep arriving here, and false for any other view or
     * action.
     */
    public boolean onTouchChatIcon(View v, MotionEvent ev) {

        final int id = v.getId();

        if (id == chatImageView.getId() ||
                id == unreadMessageCount.getId() ||
                id == chatContainer.getId()) {

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: with the container at x=300 and the finger at rawX=320, dX is -20.
                    // A later move to rawX=500 places the container at x=480.
                    chatDragable_dX = chatContainer.getX() - ev.getRawX();
                    chatDragable_dY = chatContainer.getY() - ev.getRawY();
                    chatDragable_lastAction = MotionEvent.ACTION_DOWN;
                    chatDragable_startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float posY = ev.getRawY() + chatDragable_dY;
                    float posX = ev.getRawX() + chatDragable_dX;
                    // Clamps the bubble inside the display. With width 1080 and a container 160
                    // wide, maxPosX is 920, so a computed posX of 1000 becomes 920 and a negative
                    // one becomes 0.
                    int maxPosY = height - chatContainer.getHeight();
                    int maxPosX = width - chatContainer.getWidth();
                    if(posY < 0) posY = 0;
                    else if(posY > maxPosY) posY = maxPosY;
                    if(posX < 0) posX = 0;
                    else if(posX > maxPosX) posX = maxPosX;
                    chatContainer.setY(posY);
                    chatContainer.setX(posX);
                    chatDragable_lastAction = MotionEvent.ACTION_MOVE;
                    break;

                case MotionEvent.ACTION_UP:
                    // Only the time since ACTION_DOWN is tested, not the distance moved, so a
                    // quick flick released within 200 ms also opens the chat.
                    if(Calendar.getInstance().getTimeInMillis() - chatDragable_startClickTime < chatDragable_MAX_CLICK_DURATION) {
                        openChat();
                    }
                    break;

                default:
                    // Other actions, such as ACTION_CANCEL or extra pointers, return false and
                    // leave the bubble where it is.
                    return false;
            }

            return true;
        }

        return false;
    }

    public void openChat() {
        startActivity(new Intent(this, RoomActivity.class));
    }

    /**
     * Called after the location permission is granted. The English title and message are passed to
     * PermissionUtils as they stand.
     */
    private void requestCamera() {
        PermissionUtils.requestPermissionCameraMain(this, "Request Camera", "You need turn on permission camera");

    }

    /**
     * Sends the page exactly one location per request. Any enabled provider lets the location
     * manager look up a position. With no provider, 0,0 is sent at once. Either way, the 8-second
     * timer is the fallback in case no callback arrives.
     */
    public void requestLocation() {
        int providerEnabled;
        if (tGPS == null) {
            tGPS = new Timer();
            // The first run is after 8000 ms and the period is also 8000 ms. sendGPS cancels the
            // timer on its first run, so in practice it fires at most once.
            tGPS.schedule(new gpsTimerTask(), 8000L, 8000L);
        }
        LocationManager systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the network or the GPS provider being enabled is enough to try a real lookup.
        if (systemLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providerEnabled = 1;
        }
        else providerEnabled = 0;
        if(providerEnabled != 0) {
            // The callback stores the coordinates, resolves an address through Tools.setAddr, and
            // then calls sendGPS. If the timer has already fired, sendGPS finds tGPS null, and the
            // new coordinates stay in GlobalData without reaching the page.
            locationManager.requestLocation((lat, lng, address) -> {
                GlobalData.Lat = lat;
                GlobalData.Long = lng;
                Tools.setAddr(MainActivity.this, GlobalData.Long, GlobalData.Lat);
                sendGPS();
            });
        } else {
            // With no provider enabled, 0,0 is stored and sent right away, and sendGPS cancels the
            // timer created just above.
            GlobalData.Lat = 0.00;
            GlobalData.Long = 0.00;
            Tools.setAddr(MainActivity.this, GlobalData.Long, GlobalData.Lat);
            sendGPS();
        }
    }

    /**
     * Runs on the Timer's own thread, which is why sendGPS posts its WebView call to the UI
     * thread.
     */
    class gpsTimerTask extends TimerTask {

        @Override
        public void run() {
            sendGPS();
        }
    }

    /**
     * Sends at most once per timer. Whichever runs first, the location callback or the 8 s
     * gpsTimerTask, cancels and clears tGPS, and the other then finds it null and does nothing. If
     * the timer wins, GlobalData.Lat/Long are sent as they stand. Synchronized, since the two can
     * run at once. The JS call is posted with runOnUiThread because the timer calls this from its
     * own thread.
     */
    synchronized void sendGPS() {
        if (tGPS != null) {
            tGPS.cancel();
            tGPS = null;
            runOnUiThread(() -> {
                // Latitude comes first. For example, Lat 12.5 and Long 45.25 give
                // javascript:webView_connect.setCurrentLocation(12.5,45.25);
                String url = "javascript:webView_connect.setCurrentLocation(" + GlobalData.Lat + "," + GlobalData.Long + ");";
                webView.loadUrl(url);
                System.out.println("Send location : "+url);
            });
        }
    }

    /**
     * Resolves the device ids and then starts the location request. A random UUID saved in the
     * default SharedPreferences persists across launches. On Android 10 and later the IMEI is
     * passed as "". On older systems it is read from TelephonyManager only when READ_PHONE_STATE
     * is granted; otherwise the handler is stored and the permission is requested, and no ids are
     * delivered on that path.
     */
    public void requestImei(IImeiHandler imeiHandler) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String uid = preferences.getString("UUID", "");

        // First launch only: a new random UUID is stored. apply() writes to disk in the
        // background, but the in-memory preferences are updated at once, so the read on the next
        // line already returns the new value.
        if (uid.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            String uuid = UUID.randomUUID().toString();
            editor.putString("UUID", uuid);
            editor.apply();
            uid = preferences.getString("UUID", "");
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Android 10 and later do not expose the IMEI to ordinary apps, so only the UUID is
        // reported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            imeiHandler.onSuccess("", uid);
            requestLocation();
        } else if (telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // getImei on Android 8 and later, getDeviceId before that. A null result
                    // becomes "" so that the handler's imei branch still runs.
                    imeiHandler.onSuccess(telephonyManager.getImei() != null ? telephonyManager.getImei() : "", uid);
                } else {
                    imeiHandler.onSuccess(telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() : "", uid);
                }
                requestLocation();
            } else {
                // The grant for this request is handled under MY_PERMISSIONS_REQUEST_READ_PHONE in
                // onRequestPermissionsResult, which starts requestLocation.
                this.iImeiHandler = imeiHandler;
                PermissionUtils.requestPermissionReadPhone(this, getResources().getString(R.string.permission_title), getResources().getString(R.string.permission_request_readphone_content));
            }

        } else {
            if (!uid.equals("")) {
                imeiHandler.onSuccess("", uid);
                requestLocation();
            } else {
                this.iImeiHandler = imeiHandler;
                PermissionUtils.requestPermissionReadPhone(this, getResources().getString(R.string.permission_title), getResources().getString(R.string.permission_request_readphone_content));
            }
        }
    }

    //chat

    public void onMessage(String message) {

        Log.e(TAG, "onMessage: " + message);

        // Takes a raw JSON message from the chat socket. Messages are ignored until loginChat has
        // stored the room list, and a message for an unknown room is dropped. setIncoming compares
        // the message with the logged-in user. Only incoming messages raise the room's unread
        // count and the badge, but every valid message is appended to the room's history.
        List<Room> roomList = chatData.getRoomList();
        if (roomList == null || roomList.size() == 0) return;

        // Gson returns null for an empty payload, and the null check below covers that case.
        Message messageObj = gson.fromJson(message, Message.class);

        if (messageObj != null && messageObj.isValid()) {
            messageObj.setIncoming(chatData.getUser());
            Room room = chatData.getRoom(messageObj.getRoomName());
            if (room != null) {
                if (messageObj.isIncoming()) {
                    // Example: a room at 3 unread goes to 4. The badge then shows the total across
                    // all rooms, not just this room's count.
                    chatData.setRoomUnreadMessages(room.getRoomName(), room.getUnreadMessages() + 1);
                    int totalUnreadMessages = chatData.getTotalUnreadMessages();
                    updateUnreadMessagesCount(totalUnreadMessages);
                }

                // The room's history list has the message appended and is then stored back through
                // chatData under the room name.
                List<Message> history = room.getHistory();
                history.add(messageObj);
                chatData.setRoomHistory(room.getRoomName(), history);
            }
        }
    }

    //socket
    public void joinRoom() {
        // Needs a logged-in chat user, because getUser is only set by a successful loginChat.
        String userId = chatData.getUser().getUserId();

        SocketSendData.joinRoom(userId);
    }

    /**
     * Fetches the app's Play Store page with Jsoup synchronously. Android forbids network work on
     * the main thread, so this must run on a background thread, as updateRunnable does. It returns
     * 1 only when the major version on the store is higher than the installed one, and 0 otherwise
     * or on any exception.
     */
    private int checkVersion() {
        Document doc;
        String webVersion = null;
        String localVersion = "";
        try {
            doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + this.getPackageName()).get();
            Elements versionElements = doc.select(".hAyfc .htlgb");
            // Takes the own text of the eighth element that matches the selector.
            webVersion = versionElements.get(7).ownText();
            try {
                // If the package lookup fails, localVersion stays "". indexOf then returns -1,
                // substring throws, and the outer catch returns 0.
                localVersion = context.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Only the parts before the first dot are compared. For example, "3.2.1" on the store
            // against "2.9" installed gives 3 - 2 = 1, so the method returns 1. "2.5" against
            // "2.1" gives 0.
            if (Integer.parseInt(webVersion.substring(0, webVersion.indexOf("."))) - Integer.parseInt(localVersion.substring(0, localVersion.indexOf("."))) > 0) {
                return 1;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }


    private void registerReceiver() {
        if (!isReceiverRegistered) {
            // One receiver handles both actions, and LocalBroadcastManager delivers only
            // broadcasts sent inside this app's process.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("MessageComplete"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("RegistrationComplete"));

            isReceiverRegistered = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver();

        // Registered on every resume and unregistered on every pause, so the registrations stay
        // paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushMessageBroadCastReceiver,
                new IntentFilter("AlcoholAdnormal"));

        // Refreshes the badge and sets the socket up again only when a chat login has already
        // succeeded.
        if(chatData.isLogin) {
            updateUnreadMessagesCount(chatData.getTotalUnreadMessages());
            NetworkSocketUtils.getInstance().setupSocket(this);
        }
        // Clears the current measurement data on every resume. onActivityResult runs before
        // onResume, so it can still read the values a measurement activity left there.
        userData.getCurrentPhysiologicalDataRequest().reSet();
        checkGPSStatus();
        // Tells the page the app's state: 1 on resume, 2 on pause.
        SendToJS.sendStatusApp(webView, 1);

    }

    @Override
    protected void onPause() {

        // Both receivers are dropped while paused. Clearing the flag lets onResume's
        // registerReceiver register them again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushMessageBroadCastReceiver);
        isReceiverRegistered = false;

        super.onPause();
        SendToJS.sendStatusApp(webView, 2);
    }


    /**
     * With true, it starts 5-second polling only if no timer exists and the device is offline.
     * When online it does nothing, and myTimerTask reloads the page and stops the polling once the
     * connection returns. With false, any running polling is stopped.
     */
    public void setReLoad(boolean reLoad) {
        if (reLoad) {
            if (tCheck == null) {
                if (!DetectConnection.checkInternetConnection(context)) {
                    Toast.makeText(context, context.getString(R.string.nonetwork), Toast.LENGTH_LONG).show();

                    tCheck = new Timer(); // At this line a new Thread will be created
                    tCheck.schedule(new myTimerTask(), 5000, 5000);
                }
            }
        } else {
            // Stop the thread when closing the task
            if (tCheck != null) {
                tCheck.cancel();
                tCheck = null;
            }
        }
    }

    /**
     * Configures the main WebView and loads the start page. It runs from onCreate and again from
     * the requestImei handler. Each run clears the cache and history, installs new clients,
     * registers a new SendToJS object, creates a new printer WebView, and checks the connection.
     */
    private void setLayout() {

        // Starts watching the connection first, so a page load made while offline is retried once
        // the device is back online.
        setReLoad(true);

        webView = (WebView) findViewById(R.id.webview);

        // clearCache(true) also deletes the disk cache, so every setLayout fetches the page fresh.
        webView.clearCache(true);

        webView.clearHistory();

        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is needed by the page itself and by every javascript: URL this class loads to
        // send it data.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true); //網頁LocalStorage支援

        // The page's viewport setting is honoured, and the page is first shown zoomed out to fit
        // the screen width.
        webView.getSettings().setLoadWithOverviewMode(true); //webview layout
        webView.getSettings().setUseWideViewPort(true);

        // Pinch zoom works, but no on-screen zoom buttons are shown.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.requestFocus();
        // This anonymous subclass replaces MyWebViewClient's URL handling. It keeps the class
        // type, but its own shouldOverrideUrlLoading is the one that runs.
        webView.setWebViewClient(new MyWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links open the dialer with the number filled in. ACTION_DIAL does not place
                // the call, so it needs no call permission.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    overridePendingTransition(0, 0);
                    return true;
                } else {
                    // Links outside the configured domain never load in the WebView. http and
                    // https links open in an outside app, and any other scheme is simply swallowed
                    // by returning true.
                    if (!isWithinDomain(url, Setting.getInstance().getDomain())) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    } else {
                        // Matched case-insensitively, so "login.html?logout" also hides the
                        // bubble. With the bubble hidden, onPageFinished may log in to chat again
                        // on a later page.
                        if(url.toLowerCase().contains("login.html?Logout".toLowerCase())) {
                            chatContainer.setVisibility(View.INVISIBLE);
                        }
                        // Returning false lets the WebView load the in-domain URL itself.
                        return false; // then it is not handled by default action
                    }
                }
            }

            // For customers whose option string contains "9H", a finished page other than the
            // login page starts a chat login while the bubble is hidden. The bubble becomes
            // visible only when a login succeeds.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(userData.getCustOption().contains("9H") && chatContainer.getVisibility() != View.VISIBLE && !url.contains("login.html")) {
                    loginChat(userData.getAccount(), userData.getPassword());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error starts the offline watch. setReLoad still does nothing if the
                // device is online.
                setReLoad(true);
            }

        });
        // The chrome client wrapper also receives the activity results at the end of
        // onActivityResult.
        eupWebChromeClient = new EupWebChromeClient(this);
        webView.setWebChromeClient(eupWebChromeClient.getWebChromeClient());

        // Objects added with addJavascriptInterface appear to the page from its next load, which
        // the loadUrl below provides. Each setLayout run registers a new SendToJS under the same
        // name.
        sendToJS = new SendToJS(this, this);
        webView.addJavascriptInterface(sendToJS, "Android");

        webView.loadUrl(Setting.getInstance().getWebUrl());


        // Not attached to any layout. It only renders the HTML passed to createWebPrintJob.
        printerWebView = new WebView(this);
        printerWebView.setWebViewClient(new WebViewClient());

    }


    /**
     * Accepts a URL only if it starts with the domain and the next character ends the host or
     * path. With domain "ab.cd", "ab.cd/x" and "ab.cd?q" pass but "ab.cdx" fails. A domain ending
     * in "/" accepts any URL that starts with it. A null URL or domain, or an empty domain, is
     * never within it.
     */
    private static boolean isWithinDomain(String url, String domain) {
        if (url == null || domain == null || domain.isEmpty() || !url.startsWith(domain)) return false;
        if (url.length() == domain.length() || domain.endsWith("/")) return true;
        char next = url.charAt(domain.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Posts its work to the UI thread, so it can be called from any thread. It loads the HTML into
     * the off-screen WebView and hands that view's print adapter to the system print service.
     */
    void createWebPrintJob(String content) {
        Log.d(TAG, "createWebPrintJob");
        runOnUiThread(() -> {
            printerWebView.loadData(content, "text/HTML", "UTF-8");
            PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
            // Example: an app name of "App" gives the job name "App Document".
            String jobName = getString(R.string.app_name) + " Document";
            printManager.print(jobName, printerWebView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
        });
    }

    /**
     * Base client that loads every navigation in the same WebView. setLayout subclasses it and
     * replaces this behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


    }

    /**
     * On status 1 the order matters. The token is stored and handed to the network interface
     * before updateDeviceId, which uses dataManager's interface. Template messages are
     * optional, and any exception there does not stop the login. The room list is stored before
     * the socket starts, since onMessage ignores messages while the list is empty. Showing the
     * bubble last marks chat as logged in for onPageFinished.
     */
    private void loginChat(String account, String pass) {

        // The third argument is the literal 1. On Android, Retrofit delivers these callbacks on
        // the main thread, so the view calls below do not need runOnUiThread.
        DataManager.getInstance().getNetworkInterface().login(account, pass, 1).enqueue(new Callback<ChatLoginResqponse>() {

            @Override
            public void onResponse(Call<ChatLoginResqponse> call, Response<ChatLoginResqponse> response) {

                ChatLoginResqponse responseServer = response.body();
                // A null body, which is what an unsuccessful HTTP response gives, or a status
                // other than 1 is only logged, and the bubble stays hidden.
                if (responseServer != null && responseServer.getStatus() == 1) {

                    chatData.isLogin = true;
                    String token = responseServer.getToken();
                    chatData.setToken(token);
                    dataManager.setNetworkInterface(NetworkClient.getNetworkHelper(token));
                    chatData.setUser(responseServer.getUser());
                    try {
                        // Template messages come from an optional settings block. Any exception
                        // there, for example a missing block, is ignored, and the login goes on
                        // without them.
                        chatData.setTemplateMessages(responseServer.getSetting().getTemplateMessages());
                    } catch (Exception ignored) {
                    }

                    // The badge's starting count comes from the login response, not from the
                    // rooms' own counts.
                    int totalUnreadMessages = responseServer.getData().getUser().getUnreadMessages();
                    updateUnreadMessagesCount(totalUnreadMessages);
                    updateDeviceId(responseServer.getUser().getUserId());

                    chatData.setRoomList(responseServer.getRoomList());

                    NetworkSocketUtils.getInstance().setupSocket(MainActivity.this);

                    chatContainer.setVisibility(View.VISIBLE);
                    // bringToFront puts the bubble above the WebView in the layout's drawing
                    // order.
                    chatContainer.bringToFront();

                } else {
                    Log.e(TAG, "login: onResponse: server fail");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(TAG, "LOGIN: onFailure: An error has occurred " + t.getMessage());
            }

            // Registers the current FCM token with the chat server for this user. It uses the
            // network interface replaced on successful login, so the request carries the chat
            // token. The response and any failure are ignored.
            private void updateDeviceId(String userId) {
                try {
                    UpdateDeviceIdRequest request = new UpdateDeviceIdRequest();
                    // If onCreate's token callback has not run yet, this sends whatever GCM_TOKEN
                    // held before.
                    request.setDeviceId(GlobalData.GCM_TOKEN);
                    request.setDeviceType("android");
                    request.setUserId(userId);

                    Log.d(TAG, "updateDeviceId: " + gson.toJson(request));

                    dataManager.getNetworkInterface().updateDeviceId(request).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "updateDeviceId: Exception " + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the badge with the count when it is above zero. For example, 12 appears as "12". The
     * badge is shown through runOnUiThread, so a call from a background thread can update it. A
     * count of zero or less hides it.
     */
    private void updateUnreadMessagesCount(int totalUnreadMessages) {
        if(totalUnreadMessages > 0) {
            runOnUiThread(()-> {
                unreadMessageCount.setVisibility(View.VISIBLE);
                unreadMessageCount.bringToFront();
                unreadMessageCount.setText(totalUnreadMessages + "");
            });
        } else {
            unreadMessageCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Kept as a field because openAlcoholActivity may have to wait for Bluetooth to be switched
     * on. The BLUETOOTH_REQUEST_CODE result then starts this same intent.
     */
    Intent newsIntent;

    /**
     * Builds the alcohol-test launch from JSON sent by the page. getString and getInt throw on a
     * missing key, and the catch then logs the error without launching. It switches this
     * activity's resources to the given language. If Bluetooth is off, checkBLE asks to enable it
     * and onActivityResult launches later.
     */
    public void openAlcoholActivity(String jsonData, String language, String functionRight) {
        try {
            JSONObject json = new JSONObject(jsonData);

            newsIntent = new Intent(MainActivity.this, AlcoholActivity.class);
            newsIntent.putExtra("ViewResult", true);
            newsIntent.putExtra("cust_ID",     json.getString("cust_ID"));
            newsIntent.putExtra("DriverName",  json.getString("CD_Name"));
            newsIntent.putExtra("CarNumber",   json.getString("Car_Number"));
            newsIntent.putExtra("CarUnicode",  json.getString("Car_Unicode"));
            newsIntent.putExtra("DriverID",    json.getString("CD_ID"));
            newsIntent.putExtra("Type",        json.getInt("Type"));
            newsIntent.putExtra("Language",    language);
            newsIntent.putExtra("FunctionRight",  functionRight);
            newsIntent.putExtra("ListCar", json.getString("listCar"));
            newsIntent.putExtra("IsDirectCar",  json.getInt("Test_CarDirect"));
            // Address is optional. When present, it is copied into GlobalData for use outside this
            // activity.
            if(json.has("Address")) GlobalData.strWebAddress = json.getString("Address");

            // The language string becomes a Locale. updateConfiguration then changes this
            // activity's resources to it, so later getString calls here return text in that
            // language.
            myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            newsIntent.putExtra(currentLang, language);

            if (checkBLE()) {
                // Request code 1 makes onActivityResult reload the page when the activity returns
                // RESULT_OK.
                startActivityForResult(newsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
            }
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    /**
     * Same flow as openAlcoholActivity, with three differences: it does not check Bluetooth, it
     * puts the unicode under "Car_Unicode", and it sends no car list or direct-car flag. The local
     * newsIntent shadows the field, so the Bluetooth relaunch path never uses this intent.
     */
    public void openBloodActivity(String jsonData, String language, String functionRight) {
        try {
            JSONObject json = new JSONObject(jsonData);

            Intent newsIntent = new Intent(MainActivity.this, BloodPressureActivity.class);
            newsIntent.putExtra("ViewResult", true);
            newsIntent.putExtra("cust_ID",    json.getString("cust_ID"));
            newsIntent.putExtra("DriverName", json.getString("CD_Name"));
            newsIntent.putExtra("CarNumber",  json.getString("Car_Number"));
            newsIntent.putExtra("DriverID",   json.getString("CD_ID"));
            newsIntent.putExtra("Car_Unicode",json.getString("Car_Unicode"));
            newsIntent.putExtra("Type",       json.getInt("Type"));
            newsIntent.putExtra("Language",   language);
            newsIntent.putExtra("FunctionRight", functionRight);
            if(json.has("Address")) GlobalData.strWebAddress = json.getString("Address");

            myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            newsIntent.putExtra(currentLang, language);
            startActivityForResult(newsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    private String currentPhotoPath = "";

    /**
     * Without the camera permission, it asks for it. onRequestPermissionsResult then starts the
     * capture under MY_PERMISSIONS_REQUEST_CAMERA if the permission is granted.
     */
    public void openCameraView() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionUtils.MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            startTakePicture();
        }
    }

    /**
     * Copies the driver id, language and rights into GlobalData as well as into the intent, so
     * code that reads GlobalData also gets these values. A null carNumber is sent as "". The
     * result comes back with request code 1, like the measurement activities.
     */
    public void openNewRNActivity(
            String driverName,
            String carNumber,
            int driverId,
            int Type,
            String language,
            String functionRight,
            String token,
            String car_unicode,
            String listCar,
            String pageName,
            String cust_ID,
            String TeamID) {

        GlobalData.driverID = Objects.toString(driverId, "");
        GlobalData.localeName = language;
        GlobalData.functionRight = functionRight;

        Intent intent = new Intent(MainActivity.this, RnActivity.class);
        intent.putExtra("ViewResult", true);
        intent.putExtra("DriverName", driverName);
        intent.putExtra("carNumber", Objects.toString(carNumber, ""));
        intent.putExtra("DriverID", Objects.toString(driverId, ""));
        intent.putExtra("Type", Type);
        intent.putExtra("Language", language);
        intent.putExtra("FunctionRight", functionRight);
        intent.putExtra("Token", token);
        intent.putExtra("car_unicode", car_unicode);
        intent.putExtra("listCar", listCar);
        intent.putExtra("pageName", pageName);
        intent.putExtra("cust_ID", cust_ID);
        intent.putExtra("TeamID", TeamID);


        myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        intent.putExtra(currentLang, language);

        startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
    }

    /**
     * The file the camera app writes to. onActivityResult reads the EXIF orientation back from it.
     */
    private File photoFileStorage;

    /**
     * The pick comes back under CHOOSE_PHOTO_REQUEST_CODE, with the chosen image's URI in the
     * result intent.
     */
    public void choosePicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,"File Browser"), Constants.CHOOSE_PHOTO_REQUEST_CODE);
    }

    /**
     * Has the camera app write a full-size image into a file of this app. No intent is sent when
     * no camera app is installed or the file cannot be created.
     */
    private void startTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                photoFileStorage = photoFile;
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider throws IllegalArgumentException unless this authority matches a
                // provider declared for the app. The camera app gets a content URI for the file
                // rather than a file path.
                photoURI = FileProvider.getUriForFile(this,
                        "com.belmevex.workhourvn.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Constants.TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir is app-specific storage and needs no storage permission. When it
        // returns null, createTempFile falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random digits between the prefix and ".jpg", so two photos taken in
        // the same second still get different names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private Uri photoURI;
    private ExifInterface exif;

    /**
     * The steps run in a fixed order: the location manager sees every result, a pending
     * page-update flag forces a reload, and then a result that carries isBackToWebWork is sent to
     * the page, which returns early. After that, results are handled by request code, and the
     * chrome client receives whatever reaches the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        locationManager.onActivityResult(requestCode, resultCode);

        // The flag is set outside this class. Clearing it first means that one result causes one
        // reload.
        if(userData.isBlnUpdateWeb()) {
            userData.setBlnUpdateWeb(false);
            webView.reload();
        }

        int returnType = -1;
        // A measurement activity that reports back is turned into a JSON object built from the
        // shared physiological request. Types 2, 4 and 5 call the page's start-work function,
        // types 8, 9 and 10 call its finish-work function, and any other type calls neither.
        // Either way the method returns here without reaching the chrome client.
        if(data != null && data.hasExtra("isBackToWebWork")) {
            returnType = data.getIntExtra("Type", returnType);
            InsertPhysiologicalDataRequest physiologicalDataRequest = UserData.getInstance().getCurrentPhysiologicalDataRequest();

            JSONObject json = new JSONObject();
            try {
                json.put("cust_id",         physiologicalDataRequest.getCustID());
                json.put("Driver_ID",       physiologicalDataRequest.getDriverID());
                json.put("Driver_Name",     physiologicalDataRequest.getDriverName());
                json.put("Car_Number",      physiologicalDataRequest.getCarNumber());
                json.put("CarUnicode",      physiologicalDataRequest.getCarUnicode());
                json.put("type",            returnType);
                json.put("AlcoholConcentration",    physiologicalDataRequest.getAlcoholConcentration());
                json.put("AlcoholStandard", physiologicalDataRequest.isStandard());
                // Local device time in the default time zone, not UTC.
                json.put("DateTime",        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                json.put("AlcoholUsageCount", physiologicalDataRequest.getUsageCount());
                json.put("AlcoholDriverImage",  physiologicalDataRequest.getDriverImage());
                json.put("AlcoholDeviceID",     physiologicalDataRequest.getDeviceID());
                json.put("CheckSlop",           physiologicalDataRequest.getCheckSlop());
                json.put("TestSlop",            physiologicalDataRequest.getNowSlop());
                json.put("CheckTemp",           physiologicalDataRequest.getCheckTemp());
                json.put("TestTemp",            physiologicalDataRequest.getNowTemp());
                json.put("BAH_UsageCountCmd",   physiologicalDataRequest.getBAH_UsageCountCmd());
                json.put("HeartRate",           physiologicalDataRequest.getHeartRate());
                json.put("LowPressure",         physiologicalDataRequest.getLowPressure());
                json.put("HighPressure",        physiologicalDataRequest.getHighPressure());
                // Blood oxygen and breath rate are always sent as 0.
                json.put("BloodOxygen",         0);
                json.put("BreathRate",          0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url ;
            if(returnType == 2 || returnType == 4 || returnType == 5) {
                // The JSON is inserted as a JavaScript object literal. For type 4 the URL reads
                // javascript:PunchCardOnline.CallServletStartWork({...}); with the fields above in
                // place of the braces' contents.
                url = "javascript:PunchCardOnline.CallServletStartWork(" + json + ");";
                webView.loadUrl(url);
            }

            if(returnType == 8 || returnType == 9 || returnType == 10) {
                url = "javascript:PunchCardOnline.ExecFinishWork(" + json + ");";
                webView.loadUrl(url);
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    webView.reload();
                    break;
                case Constants.TAKE_PHOTO_REQUEST_CODE:
                    try {
                        try {
                            // getBitmap decodes the raw pixels without applying the EXIF
                            // orientation, so the tag is read from the file and applied by
                            // fixOrientationBitmap. If reading fails, the orientation stays 0 and
                            // the image is passed on unrotated.
                            exif = new ExifInterface(photoFileStorage.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            exif = null;
                        }
                        int imageOrientation = 0;
                        if(exif != null) imageOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoURI);


                        Bitmap fixedBitmap = BitmapUtils.fixOrientationBitmap(bitmap, imageOrientation);
                        String imageData = BitmapUtils.bitMapTostring(fixedBitmap, 100000);
                        // The image string is wrapped in double quotes and passed to the page's
                        // displayImage function.
                        String url = "javascript:displayImage(\"" + imageData +"\");";
                        webView.loadUrl(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case Constants.BLUETOOTH_REQUEST_CODE:
                    // Bluetooth has just been turned on, so the saved alcohol-test intent is
                    // launched again. Only openAlcoholActivity assigns newsIntent.
                    if(checkBLE()) {
                        startActivityForResult(newsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
                    }
                    break;
                case Constants.CHOOSE_PHOTO_REQUEST_CODE:
                    // Gallery images go through the same string conversion as camera photos, but
                    // with no orientation correction.
                    Uri selectedImageUri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50 , bytes);
                        Log.e("Activity", "Pick from Gallery::>>> ");

                        String imageData = BitmapUtils.bitMapTostring(bitmap, 100000);
                        String url = "javascript:displayImage(\"" + imageData +"\");";
                        webView.loadUrl(url);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case Constants.LOCATION_REQUEST_CODE: {
                    // The user accepted the location-settings prompt, so the location request
                    // starts again and sends a fresh position.
                    requestLocation();
                }break;

            }
        } else if (resultCode == RESULT_CANCELED) {
            // Declining the location-settings prompt only shows a short toast, and no location is
            // sent.
            if (requestCode == Constants.LOCATION_REQUEST_CODE){
                Toast.makeText(MainActivity.this, "Location Service not Enabled",
                        Toast.LENGTH_SHORT).show();
            }
        }
        eupWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void SendData(String Value, WebView webview) {
        // Pass the value as a quoted JS string literal
        webview.loadUrl("javascript:webView_connect.receiveString(" + JSONObject.quote(Value) + ")");
    }

    /**
     * Runs in a fixed order: the visibility flag is cleared, reload polling stops, the page is
     * blanked, and the WebView cache is cleared after super.onDestroy. Any exception is swallowed.
     */
    protected void onDestroy() {
        try {
            activityVisible = false;
            setReLoad(false);
            webView.loadUrl("");
            super.onDestroy();
            webView.clearCache(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {

        // Back sends the user to the home screen instead of finishing, so the activity and its
        // loaded page stay alive.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // Each case handles one request code. Several accept a grant only when the first result is
        // PERMISSION_GRANTED. An empty result array, which the system gives when the request is
        // interrupted, counts as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case PermissionUtils.MY_PERMISSIONS_REQUEST_READ_PHONE : {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granting the phone-state permission starts the location request. The stored
                    // IMEI handler is not called here.
                    requestLocation();

                }
                break;
            }

            case PermissionUtils.MY_PERMISSIONS_REQUEST_CALL_PHONE : {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    }
                }
            }
            break;
            case Constants.LOCATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once location is granted, the location is requested and then the camera
                    // permission is asked for.
                    requestLocation();
                    requestCamera();
                }else {
                    // Android 12 and later, where the denial is explained in a dialog whose second
                    // button opens this app's settings page.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.update_dialog_title)
                                .setMessage(R.string.noOpenLocationTips)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.permission_setting, (dialog, which) -> toSettingPage())
                                .setCancelable(false)
                                .show();
                    }
                }
                break;
            case PermissionUtils.MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        startTakePicture();
                }
                break;
            case PermissionUtils.ACCESS_BACKGROUND_LOCATION : {

                // The GPS service is started no matter what the grant results are.
                Tools.setGPSService(this, true);

            }break;
            case PermissionUtils.MY_PERMISSIONS_REQUEST_CAMERA_MAIN: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    }
                }
            } break;
        }
    }

    private void toSettingPage(){
        // Opens the system details page for this package, where the user can change the app's
        // permissions.
        Intent intent = new Intent(android.provider.Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns true when Bluetooth is on. Otherwise it asks the system to turn it on and returns
     * false, and the BLUETOOTH_REQUEST_CODE result continues the launch.
     */
    private boolean checkBLE() {
        if (!BluetoothUtils.isBluetoothEnabled()) {
            Intent btoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(btoothIntent, Constants.BLUETOOTH_REQUEST_CODE);
            return false;
        }

        return true;
    }

    /**
     * Created on first use with a transparent background and a custom layout, then shown again on
     * later calls. Any exception, for example while the window is gone, is only printed.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, null, true);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_bar);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private BroadcastReceiver pushMessageBroadCastReceiver;
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    private String notificationMsg;
    private String checkInAbnormalMsg;
    private String notificationDispatch;

    /**
     * Posted to the UI thread, so receivers and callbacks on any thread can call it. Each call
     * opens a new dialog.
     */
    public void showDialogAlertAdnormal(String title, String content)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertAdnormalDialog(MainActivity.this,title, content).show();
            }
        });
    }

    public void showDialogNotification(String title, String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NotificationDialog(MainActivity.this, title, content).show();
            }
        });
    }

    /**
     * Sends a mobile car log entry and adjusts the GPS service from the reply on the UI thread. A
     * true status with MCL_Status 1 copies strgetUnicode into strSendUnicode and starts the
     * service once background location is allowed. A true status with any other MCL_Status stops
     * it, a false status stops it, and a null reply changes nothing.
     */
    private void InsertMobileCarLog (String UUID,String Car_Unicode ,final int MCL_Status, String MCL_Memo, String deviceSn,String MCL_Time){
        try {
            DataManager.getInstance().getNetworkHelper().requestInsertMobileCarLog(UUID,Car_Unicode,MCL_Status,MCL_Memo,deviceSn,MCL_Time, new INetworkResponse<InsertMobileCarLogResqponse>() {

                public void data(InsertMobileCarLogResqponse data, String errMsg) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (data != null){
                                    if(data.isStatus() == true){
                                        if(MCL_Status == 1){
                                            GlobalData.strSendUnicode = GlobalData.strgetUnicode ;
                                            // checkBACKGROUND may show a dialog or ask for
                                            // permissions and return false. In that case the
                                            // service starts from the dialog's button or from the
                                            // permission result instead.
                                            if(checkBACKGROUND()) {
                                                Tools.setGPSService(MainActivity.this, true);
                                            }
                                        }
                                        else{
                                            Tools.setGPSService(MainActivity.this, false);
                                        };
                                    }else {
                                        if(data != null && data.isStatus() == false){
                                            Tools.setGPSService(MainActivity.this, false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    /**
     * Consumes the pending GPS event set elsewhere. For none, or for login while the service is
     * already running, it returns early and leaves the type as it was. For login or logout it
     * sends a car log with status 1 or 0. For any other type showGPSError stops the service and
     * shows the message. After those paths the type is reset to none.
     */
    public void checkGPSStatus() {
        try {
            if (GlobalData.DBData == null) {
                // The database helper is created on first use and shared through GlobalData.
                GlobalData.DBData = new DBTools(this);
            }
            if (GlobalData.mobileGPSType == GlobalData.MobileGPSType.none) return;

            if (Tools.isServiceRunning(this)) {
                if (GlobalData.mobileGPSType == GlobalData.MobileGPSType.login) return;
            }

            if (GlobalData.mobileGPSType == GlobalData.MobileGPSType.login || GlobalData.mobileGPSType == GlobalData.MobileGPSType.logout) {
                int MCL_Status = (GlobalData.mobileGPSType == GlobalData.MobileGPSType.login) ? 1 : 0;
                String MCL_Memo = Tools.getMobileGPSMsg(this, GlobalData.mobileGPSType);
                // The log time is UTC, unlike the local time used for measurement results.
                InsertMobileCarLog(GlobalData.UUID, GlobalData.strgetUnicode, MCL_Status, MCL_Memo, "AndroidCode116", Tools.getUTCTime("yyyy-MM-dd HH:mm:ss"));
            }
            showGPSError();
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
        GlobalData.mobileGPSType = GlobalData.MobileGPSType.none;
    }

    /**
     * Only events other than none, login and logout reach the dialog. Those stop the GPS service
     * and show that event's message.
     */
    void showGPSError() {
        //隱藏 Login logout
        if (GlobalData.mobileGPSType == GlobalData.MobileGPSType.none) return;
        if (GlobalData.mobileGPSType == GlobalData.MobileGPSType.login ||
                GlobalData.mobileGPSType == GlobalData.MobileGPSType.logout) {
            return;
        }

        Tools.setGPSService(this, false);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.messages))
                .setMessage(Tools.getMobileGPSMsg(this, GlobalData.mobileGPSType))
                .setIcon(R.drawable.logo)
                .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Applies the user's language to the app's resources and to the JVM's default locale. "ENU" or
     * "en" in any case becomes "en", "zh_TW" becomes Locale("zh","TW"), and parts past the second
     * underscore are ignored. A null language becomes "", the root locale. GlobalData.res then
     * gives the localized resources to code outside this activity.
     */
    public void setLocale() {
        try {
            String language = userData.getLanguage();
            if (language == null) language = "";

            if ("ENU".equals(language.toUpperCase()) || "en".equals(language.toLowerCase())) {
                language = "en";
            }
            String[] language_u = language.split("_");
            if (language_u.length == 1)
                myLocale = new Locale(language);
            else
                myLocale = new Locale(language_u[0], language_u[1]);
            Locale.setDefault(myLocale);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

            GlobalData.res = res;
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);

        }
    }

    // Asks for background location access before the GPS service is started
    boolean checkBACKGROUND() {
        try {
            // Below Android 8 no check is made and the method returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String backgroundPer = Tools.readLocalDataStr(GlobalData.LocalDataType.ACCESS_BACKGROUND_LOCATION);
                // Until the user confirms the explanation once, the dialog is shown and false is
                // returned. Its OK button stores "1" and calls this method again, so the
                // permission check below runs next.
                if(!backgroundPer.equals("1")){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContextHolder.getContext());

                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setMessage(getString(R.string.background_permission));

                    alertDialog.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Tools.writeLocalDataStr(GlobalData.LocalDataType.ACCESS_BACKGROUND_LOCATION, "1");
                            if(checkBACKGROUND()) {
                                Tools.setGPSService(MainActivity.this, true);
                            }
                        }
                    });
                    alertDialog.show();
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    permList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                }
                // The whole list is requested if any entry is missing. The result arrives under
                // ACCESS_BACKGROUND_LOCATION, which starts the GPS service.
                for (String permName : permList) {
                    if (ActivityCompat.checkSelfPermission(this, permName) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, permList, PermissionUtils.ACCESS_BACKGROUND_LOCATION);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            // An exception counts as permission given, so the caller goes on to start the service.
            return true;
        }
    }

    void checkHasAllPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only logs. The real check is the loop below.
            Log.e("checkHasAllPermissions", "checkHasAllPermissions: ");
        }
        boolean needPermission = false;

        // Checks every entry in permList, which can hold three entries after checkBACKGROUND has
        // run.
        for (int i = 0; i < permList.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permList[i])
                    != PackageManager.PERMISSION_GRANTED) {
                needPermission = true;
            }
        }

        if (needPermission) {
            // Check if we should show the request permission rationale for the first permission.
            // If so, all permissions in the list are requested after the dialog.
            boolean shouldProvideRationale =
                    (permList.length > 0) && ActivityCompat
                            .shouldShowRequestPermissionRationale(this, permList[0]);

            if (shouldProvideRationale) {
                new AlertDialog.Builder(this)
                        .setTitle("請開啟相關APP權限")
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> ActivityCompat.requestPermissions(this,
                                        permList,
                                        REQ_CODE_PERM))
                        .setCancelable(false)
                        .show();
            } else {
                // On first start up, directly ask for permission, without explanation
                // why we need it.
                ActivityCompat.requestPermissions(this, permList, REQ_CODE_PERM);

            }
        }
    }

    /**
     * Runs every 5 s on the timer thread and moves to the UI thread because it touches the
     * WebView. It does nothing while the device is offline.
     */
    class myTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reload the page once the connection is back
                    if (DetectConnection.checkInternetConnection(context)) {
                        // setReLoad(false) after the reload cancels this timer, so polling stops
                        // after the first successful check.
                        webView.reload();
                        setReLoad(false);
                    }
                }
            });
        }
    }

    /**
     * Must run on a background thread because checkVersion does network work. If a newer major
     * version exists, it shows a dialog that cannot be dismissed except through its buttons:
     * Cancel closes it, and Update opens the store page for this package.
     */
    public class updateRunnable implements Runnable {

        @Override
        public void run() {
            if (checkVersion() == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog updateDialog = new Dialog(context, R.style.FullHeightDialog);
                        updateDialog.setContentView(R.layout.update_dialog);

                        Button btnCancel = (Button) updateDialog.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateDialog.dismiss();
                            }
                        });

                        Button btnUpdate = (Button) updateDialog.findViewById(R.id.btn_update);
                        btnUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateDialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // A market: URI opens the store app's page for this package, so an
                                // update can be started from there.
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                        });

                        updateDialog.setCancelable(false);
                        updateDialog.show();
                    }
                });
            }
        }
    }
}
