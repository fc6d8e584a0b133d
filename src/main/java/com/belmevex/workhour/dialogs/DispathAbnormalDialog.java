/*
 * Bottom-anchored dialog for reporting a car order as abnormal, with a required reason and an
 * optional camera photo. showDialog stores the order's parameters and, when they changed or no
 * record is loaded, fetches the order's existing record. The fetch callback fills the fields
 * through setAbnormal and then shows the dialog. Sending posts the report, and on success
 * dismisses and chains updateCarOrderStatus, which reuses the stored order fields. The photo is
 * taken through the host activity, which receives the camera result with REQUEST_CAMERA and must
 * hand the bitmap back through setImageSelected. View changes from network callbacks are posted to
 * the UI thread through activity.
 */
package com.belmevex.workhour.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.activities.map.MapActivity;
import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.request.UpdateAbnormalRequest;
import com.belmevex.workhour.data.network.model.response.AdnormalResponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;
import com.belmevex.workhour.utils.BitmapUtils;
import com.belmevex.workhour.utils.PermissionUtils;

import java.util.List;

public class DispathAbnormalDialog extends Dialog {

    /**
     * Request code passed to startActivityForResult; the host activity matches it to route the
     * captured photo back here.
     */
    public static final int REQUEST_CAMERA = 101;
    private Context mContext;
    /**
     * Host used for the permission request, for starting the camera and for runOnUiThread.
     * dispathActivity and mapActivity may be null and are checked before use.
     */
    private BaseActivity activity;
    private DispathActivity dispathActivity;
    private MapActivity mapActivity;
    private EditText abnormalReasonEditText;
    private Button takePicture;
    private Button sendAbnormal;
    private ImageView imageSelected;
    private ImageView imageClose;
    private LinearLayout baseLayout;
    private LinearLayout wrapper;
    private LinearLayout mainLayout;
    private DataManager dataManager;
    private ProgressDialog progressDialog;
    /**
     * Last record loaded for an order; while null, showDialog always refetches instead of just
     * showing.
     */
    private AdnormalResponse adnormal;

    /**
     * Parameters from the latest showDialog call, compared on the next call and sent by
     * updateCarOrderStatus.
     */
    private String driverID;
    private int carOrderID;
    private int isAbnormal;
    private int statusFinish;
    private int lat_;
    private int long_;

    public DispathAbnormalDialog(Context context, BaseActivity act, DispathActivity disAct, MapActivity mapActivity) {
        super(context);
        mContext = context;
        activity = act;
        dispathActivity = disAct;
        this.mapActivity = mapActivity;
        // Layout and window are set up here rather than in onCreate, so the views already exist
        // when showDialog clears or fills them before the first show.
        setContentView(R.layout.dispath_adnormal_dialog);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        baseLayout = findViewById(R.id.base_layout);
        wrapper = findViewById(R.id.wrapper);
        mainLayout = findViewById(R.id.main_layout);
        imageSelected = findViewById(R.id.abnormal_image);
        imageClose = findViewById(R.id.x_close_dialog);
        abnormalReasonEditText = findViewById(R.id.abnormal_reason_edittext);
        takePicture = findViewById(R.id.btn_camera);
        sendAbnormal = findViewById(R.id.btn_send_abnormal);

        dataManager = DataManager.getInstance();

        // Runs on every construction, before any order is known.
        requestCamera();

        // The flag is read at the tap, since showDialog sets it after construction.
        takePicture.setOnClickListener( view -> {
            if (isAbnormal != 1) {
                takePicture();
            }
        });
        sendAbnormal.setOnClickListener(view -> {
            // Only an empty reason is rejected; a reason of spaces alone is sent.
            if (abnormalReasonEditText.getText().toString() == null || "".equals(abnormalReasonEditText.getText().toString())) {
                showMessage(mContext
                    .getString(R.string.abnormal_is_required));
            } else {
                updateAbnormal();
            }
        });

        imageClose.setOnClickListener(view -> dismiss());

        //disable button enter edit text
        abnormalReasonEditText.setOnEditorActionListener((v, actionId, event) -> {

            // Done, Search, or a hardware Enter key-down hides the keyboard. With Shift held, the
            // event is not consumed.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
                if (event == null || !event.isShiftPressed()) {
                    // the user is done typing.
                    hideKeyBoard();
                    return true; // consume.
                }
            }
            return false; // pass on to other listeners.
        });
    }
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the dialog's own decor view token, because the dialog has its own window separate
        // from the activity's.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }



    private void requestCamera() {
        // Goes through the host activity, since permission requests need an activity; the
        // rationale strings are fixed English text.
        PermissionUtils.requestPermissionCamera(activity, "Request Camera", "You need turn on permission camera");
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If no app can handle the capture intent, nothing happens and the user gets no message.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // The result goes to the host activity's onActivityResult, not to this dialog.
            activity.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Example: the first call has no record, so it fetches. A repeat call with identical arguments
     * after a record arrived just shows the dialog. A call with a new carOrderID clears the fields
     * and fetches. A call with the same order but a new lat keeps the fields and refetches. When
     * fetching, the dialog appears only in the fetch callback, even if the fetch fails.
     */
    public void showDialog(String _driverID, int _carOrderID, int _isAbnormal, int _statusFinish, int _lat, int _long) {
        if (adnormal == null || !_driverID.equals(driverID) || _carOrderID !=  carOrderID || _isAbnormal != isAbnormal || _statusFinish != statusFinish
                || _lat != lat_ || _long != long_) {
            // Another order starts empty; its own record, if one comes back, fills the dialog.
            if (_carOrderID != carOrderID) {
                abnormalReasonEditText.setText("");
                imageSelected.setImageDrawable(null);
                setImageSelected(null);
            }

            driverID = _driverID;
            carOrderID = _carOrderID;
            isAbnormal = _isAbnormal;
            statusFinish = _statusFinish;
            lat_ = _lat;
            long_ = _long;

            // Reads isAbnormal, so the fields must be updated before this call.
            getAbnormalByCarOrderID(carOrderID);
        } else {
            this.show();
        }
    }

    private void updateAbnormal() {
        showProgress();
        UpdateAbnormalRequest request = new UpdateAbnormalRequest();
        // The driver ID comes from the logged-in user singleton, while updateCarOrderStatus sends
        // the driverID passed to showDialog.
        request.setDriverID(UserData.getInstance().getDriverID());

        // The report is for this dialog's order, whether or not an earlier record was loaded.
        request.setCarOrderID(carOrderID);
        // Sending always marks the order abnormal; nothing here clears the flag.
        request.setIsAbnormal(1);
        request.setAbnormalReason(abnormalReasonEditText.getText().toString());

        // Only a shown photo is sent: hiding the image view also clears its drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageSelected.getDrawable();
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            String encodeString = BitmapUtils.bitMapTostring(bitmap, 100000);
            request.setImageData(encodeString);
        }

        // On success the dialog closes and the order status update follows. On failure the dialog
        // stays open with its input, so the user can resend.
        dataManager.getNetworkHelper().requestUpdateAbnormal(request, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String msg) {
                hideProgress();
                if (response != null) {
                    dismiss();

                    System.out.println("######################################UpdateAbnormalHistory Success");
                    updateCarOrderStatus();
                } else {
                    System.out.println("######################################UpdateAbnormalHistory Fail");

                    showMessage("UpdateAbnormalHistory Fail");
                }
            }
        });
    }

    /**
     * The record is stored at once, so an unchanged showDialog call can skip the fetch. The views
     * are updated on the UI thread because this is called from the network callback.
     */
    public void setAbnormal(AdnormalResponse _adnormal) {
        adnormal = _adnormal;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_adnormal == null) {
                    setImageSelected(null);
                } else {
                    // If the decoded bitmap is null, setImageSelected hides the image view.
                    Bitmap bitmap = BitmapUtils.stringToBitMap(_adnormal.getImageData());
                    setImageSelected(bitmap);
                    // A null reason keeps whatever text the field already holds.
                    if (_adnormal.getAbnormalReason() != null) {
                        abnormalReasonEditText.setText(_adnormal.getAbnormalReason());
                    }
                }
            }
        });
    }

    /**
     * The send button's state is set before the fetch, so it is already right when the callback
     * shows the dialog.
     */
    private void getAbnormalByCarOrderID(int _carOrderID) {
        // An order already marked abnormal cannot be reported again; any other order can.
        if (isAbnormal == 1) {
            sendAbnormal.setEnabled(false);
            // Tint lists need API 23, so on older devices the button is only disabled, without the
            // dimmed look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sendAbnormal.setBackgroundTintList(mContext.getColorStateList(R.color.black_overlay));
            }
        } else {
            sendAbnormal.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sendAbnormal.setBackgroundTintList(null);
            }
        }

        showProgress();
        dataManager.getNetworkHelper().requestGetAbnormal(_carOrderID, new INetworkResponse<List<AdnormalResponse>>() {
            @Override
            public void data(List<AdnormalResponse> list, String msg) {
                // Only the first record is used. An empty list or a failed call leaves the fields
                // as they were.
                if (list != null) {
                    if (list.size() == 0) {
                        System.out.println("getAbnormalByDriverID Data Empty");
                    } else {
                        System.out.println("getAbnormalByDriverID END"+list.size());
                        setAbnormal(list.get(0));
                    }
                } else {
                    System.out.println("getAbnormalByDriverID Fail");
                    System.out.println(msg);
                }
                hideProgress();
                // Posted after setAbnormal's own runnable, so the fields are filled before the
                // dialog appears.
                activity.runOnUiThread( () -> show());
            }
        });
    }

    /**
     * Creates one progress dialog lazily and reuses it on later calls. ProgressDialog.show
     * displays it, and its content is then swapped for the custom progress layout. Any exception
     * is printed and swallowed, so a failure here never blocks the request that follows.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(mContext, null, null, true);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_bar);
            }
            progressDialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void hideProgress() {
        // Does nothing if no progress dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showMessage(String msg) {
        // Posted to the UI thread so network callbacks can call this directly.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                toast.show();

            }
        });
    }

    /**
     * Null hides the image view and clears its drawable, so a hidden photo is not sent.
     */
    public void setImageSelected(Bitmap bitmap) {
        if (bitmap == null) {
            imageSelected.setVisibility(View.GONE);
            imageSelected.setImageDrawable(null);
        } else {
            imageSelected.setVisibility(View.VISIBLE);
            imageSelected.setImageBitmap(bitmap);
        }
    }

    public void updateCarOrderStatus() {
        System.out.println("######################################updateCarOrderStatus");
        showProgress();
        // Sends the values stored by showDialog. The coordinates go in long_, lat_ order.
        dataManager.getNetworkHelper().requestUpdateCarOrderStatus(driverID, carOrderID, statusFinish, long_, lat_, new INetworkResponse<ModifyResqponse>() {
            @Override
            public void data(ModifyResqponse response, String msg) {
                hideProgress();
                if (response != null) {
                    System.out.println("######################################updateCarOrderStatus@updateCustPhoneInfo Map sucsess: "+response);
                    // The map host is notified only when the request succeeds.
                    if (mapActivity != null) {
                        mapActivity.setIsChangeStatus();
                    }
                } else {
                    System.out.println("######################################updateCarOrderStatus@updateCustPhoneInfo Map fail: "+msg);
                    showMessage("UpdateCarOrderStatus Fail");
                }
            }
        });

        // This reload is posted right after the request is sent, not in its callback. It runs
        // whether the update succeeds or fails, and may run before the response arrives.
        if (dispathActivity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks the dispatch host for its orders twice, once with 1 and once with 2 as
                    // the first argument.
                    dispathActivity.getDispatchCarOrderByDriverID(1, 0);
                    dispathActivity.getDispatchCarOrderByDriverID(2, 0);
                }
            });
        }
    }
}
