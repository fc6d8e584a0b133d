/*
 * Base activity that gets its presenter from the subclass's getPresenterImpl and implements the
 * IBaseView callbacks that presenter calls. A local broadcast receiver built in onCreate turns
 * "OnMessage" intents into notification dialogs and "AlcoholAdnormal" intents into
 * abnormal-alcohol dialogs. The receiver only listens between onResume and onPause. The dialog
 * helpers post their work through runOnUiThread, so a presenter's network callback can call them
 * from another thread. The progress dialog is created on first use and then reused.
 */
package com.belmevex.workhour.activities.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmevex.workhour.R;
import com.belmevex.workhour.dialogs.AlcoholAlertDialog;
import com.belmevex.workhour.dialogs.AlertAdnormalDialog;
import com.belmevex.workhour.dialogs.NotificationDialog;

import java.util.Objects;

public abstract class BaseActivity<T extends IBasePresenter> extends AppCompatActivity implements IBaseView {

    private ProgressDialog progressDialog;
    protected T presenter;
    private BroadcastReceiver pushMessageBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists once super.onCreate returns to a subclass. BasePresenterImpl's
        // constructor calls getContext on this activity, which already works at this point.
        presenter = getPresenterImpl();

        pushMessageBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Intents without an action are ignored.
                if(action == null) return;
                switch (action) {
                    case "OnMessage": {
                        // Missing extras become empty strings, so the dialog never gets a null
                        // title or message.
                        String content = Objects.toString(intent.getStringExtra("Content"), "");
                        String title = Objects.toString(intent.getStringExtra("Title"), "");
                        showDialogNotification(title,content);
                    }
                    break;

                    case "AlcoholAdnormal": {
                        String adnormalMessage = Objects.toString(intent.getStringExtra("AlcoholAdnormalMessage"), "");
                        // An absent or empty message shows no dialog at all.
                        if(adnormalMessage == null || "".equals(adnormalMessage)) return;
                        showDialogAlertAdnormal(getString(R.string.alert_alcohol_adnormal_title),adnormalMessage);
                    }
                    break;
                }
            }
        };
    }

    @Override
    public Context getContext() {
        return this;
    }

    protected abstract T getPresenterImpl();

    @Override
    public void showProgress() {
        // ProgressDialog.show both creates and shows the dialog; later calls reuse the same
        // instance.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null,
                    null, true);

            // The transparent window background hides the default dialog frame, leaving only the
            // progress_bar layout visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_bar);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing if showProgress never ran; the dismissed dialog is kept so the next
        // showProgress can reuse it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        // Posted to the UI thread because presenters call this from response callbacks; the OK
        // button only closes the dialog.
        runOnUiThread(() -> {
            new AlertDialog.Builder(BaseActivity.this).setTitle(getString(R.string.messages)).setMessage(message).setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        });

    }

    public T getPresenter() {
        return presenter;
    }

    protected boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names and returns true on the first running service that
        // matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void updateCarOrderStatusBase(String driverID, int carOrderID, int status,int GISX,int GISY){
        // The presenter shows progress, sends the request, and reports a failure back through
        // showMessage.
        presenter.updateCarOrderStatusBase(driverID,carOrderID,status,GISX,GISY);
    }

    public void showDialogNotification(String title,String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationDialog notificationDialog = new NotificationDialog(BaseActivity.this,title,message);
                notificationDialog.show();
            }
        });
    }

    @Override
    public void showDialogAlert(String title,String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlcoholAlertDialog alertDialog = new AlcoholAlertDialog(BaseActivity.this,title,message);
                alertDialog.show();
            }
        });
    }

    public void showDialogAlertAdnormal(String title,String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertAdnormalDialog alertAdnormalDialog = new AlertAdnormalDialog(BaseActivity.this,title,message);
                alertAdnormalDialog.show();
            }
        });
    }

    /**
     * Keeps showDialog to one dialog at a time. It is cleared when that dialog closes, by its
     * button, the back key or a tap outside it.
     */
    boolean blnShow = false;

    public void showDialog(final String title ,final String message){
        // Drops the call while a dialog from this method is open. The flag is set before posting,
        // so a second call made before the runnable runs is also dropped.
        if(blnShow) return;
        blnShow = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setMessage(message)
                        .setTitle(title)
                        .setNegativeButton(getString(R.string.alert_adnormal_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                blnShow = false;
                            }
                        });
                builder.setOnDismissListener(d -> blnShow = false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts reach only the foreground
        // activity. Both actions the receiver handles are registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushMessageBroadCastReceiver, new IntentFilter("AlcoholAdnormal"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushMessageBroadCastReceiver, new IntentFilter("OnMessage"));
    }

    @Override
    protected void onPause() {
        // One call removes the receiver from both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushMessageBroadCastReceiver);
        super.onPause();
    }
}
