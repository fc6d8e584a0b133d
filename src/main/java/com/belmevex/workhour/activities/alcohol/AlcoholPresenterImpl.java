/*
 * Drives the alcohol breath-test screen: it loads past test records for a date window, turns a
 * camera JPEG into a rotated, compressed photo kept in userData, and records a finished test.
 * insertAlcoholHistory gathers the session identity, the selected car, the device readings and
 * that photo into one request, and stores it as the current request. Depending on the type, it
 * then either opens the result directly or uploads first. getDataDetailDriver rebuilds a display
 * record from the stored current request. So setCaptureImage must run before insertAlcoholHistory,
 * and insertAlcoholHistory before getDataDetailDriver.
 */
package com.belmevex.workhour.activities.alcohol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Base64;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.ble.BlePresenterImpl;
import com.belmevex.workhour.activities.ble.IBleView;
import com.belmevex.workhour.data.global.ContextHolder;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.INetworkResponse;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class AlcoholPresenterImpl extends BlePresenterImpl<IAlcoholView> implements IAlcoholPresenter {

    /**
     * Shared by every history call; history sets its time zone before formatting, so both window
     * bounds come out as Taipei wall-clock time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected AlcoholPresenterImpl(IAlcoholView iView, IBleView iBleView) {
        super(iView, iBleView);
    }

    @Override
    public void history(int driverId, int days) {

        iView.showProgress();

        System.out.println("######################################showHistory Start");

        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        String strDateTo = sdf.format(new Date());
        Date convertedDate = new Date();

        String strDateFrom = "";
        Calendar c = Calendar.getInstance();
        c.setTime(convertedDate);

        // Moves back whole calendar days at the same clock time; for days = 7 the start is exactly
        // one week before now, and for days = 0 both bounds are the same instant.
        c.add(Calendar.DATE, -days);

        Date startDate = c.getTime();
        strDateFrom = sdf.format(startDate);

        // The window's end is passed before its start in this call's argument order.
        dataManager.getNetworkHelper().requestGetAlcoholHistory(driverId, strDateTo, strDateFrom, new INetworkResponse<List<HistoryResponse>>() {
            @Override
            public void data(List<HistoryResponse> responses, String msg) {
                iView.showHistory(responses);
                System.out.println("######################################showHistory END");

                // The progress indicator shown at the top stays up until this callback runs.
                iView.hideProgress();
            }
        });
    }

    @Override
    public void setCaptureImage(byte[] data) {
        try {
            // decodeByteArray returns null for bytes it cannot decode; the getWidth call below
            // then throws, which the catch turns into a dialog.
            Bitmap sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            matrix.setScale(1, 1);
            // A wider-than-tall frame is turned 270 degrees, so a 640x480 frame becomes 480x640;
            // any other frame is turned upside down.
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                matrix.postRotate(270);
            } else {
                matrix.postRotate(180);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap rotateBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            Bitmap bitmap = Bitmap.createScaledBitmap(rotateBitmap, rotateBitmap.getWidth(), rotateBitmap.getHeight(), false);

            // On API 26 and below the photo is a single quality-80 JPEG; on newer versions
            // getCompressImage lowers the quality until the result fits its size limit.
            if (Build.VERSION.SDK_INT <= 26) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                userData.setCaptureImageData(baos.toByteArray());
            } else {
                userData.setCaptureImageData(getCompressImage(bitmap));
            }

            sourceBitmap.recycle();
            bitmap.recycle();
        } catch (Exception ex) {
            // Any failure in decoding, rotating or compressing is shown with the exception text;
            // if it happens before the store, the earlier capture data remains.
            iView.showDialog(ContextHolder.getContext().getString(R.string.update_dialog_title), ex.toString());
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100, then keeps re-encoding at quality 100, 90, 80
     * and so on until the size, counted in whole KB, is 400 or less. For example, if quality 100
     * gives 600 KB and quality 90 gives 350 KB, the loop encodes at 100 again, then at 90, and
     * returns that 350 KB result.
     */
    public byte[] getCompressImage(Bitmap img) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int sizeKB;//原始圖片大小
        while (true) {
            // Integer division rounds down, so anything up to 410,623 bytes counts as 400 KB and
            // ends the loop.
            sizeKB = baos.toByteArray().length / 1024;
            if (sizeKB > 400) {
                baos.reset();
                img.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            } else {
                break;
            }
        }
        return baos.toByteArray();
    }

    @Override
    public void insertAlcoholHistory(float bah_res, int bah_count, boolean isStandardBah, int type, String bah_UsageCountCmd) {

        iView.showProgress();

        // These copies feed only the trace attributes and metrics at the end; the request reads
        // the same values again.
        String customerID = userData.getCustID();
        String driverName = userData.getDriverName();
        int driverID = userData.getDriverID();

        String carNumber = iView.getSelectCarNumber();
        String carUnicode = iView.getSelectCarUnicode();

        // The trace starts here and is stopped at the end of this method, not in the upload
        // callback.
        Trace alcohol_log = FirebasePerformance.getInstance().newTrace("insertAlcoholHistory");
        alcohol_log.start();

        InsertPhysiologicalDataRequest data = new InsertPhysiologicalDataRequest();
        data.setCustID(userData.getCustID());
        data.setDriverName(userData.getDriverName());
        data.setCarNumber(iView.getSelectCarNumber());
        data.setCarUnicode(iView.getSelectCarUnicode());
        // Stored in hundredths and rounded, since a float such as 0.53 times 100 comes out just
        // under 53. For example, 0.25 becomes 25, which getDataDetailDriver turns back into 0.25.
        int concentration = Math.round(bah_res * 100);
        data.setAlcoholConcentration(concentration);
        data.setStandard(isStandardBah);
        data.setUsageCount(bah_count);
        data.setBAH_UsageCountCmd(bah_UsageCountCmd);

        // Encoded with NO_WRAP so the photo is one line of text; this relies on setCaptureImage
        // having stored bytes first.
        String img = Base64.encodeToString(userData.getCaptureImageData(), Base64.NO_WRAP);
        data.setDriverImage(img);
        data.setDriverID(userData.getDriverID());
        // Objects.toString turns a missing device name into an empty string.
        data.setDeviceID(Objects.toString(userData.getAlcoholData().getDeviceName(), ""));
        data.setCheckSlop(userData.getAlcoholData().getCheckSlop());
        data.setNowSlop(userData.getAlcoholData().getNowSlop());
        data.setCheckTemp(userData.getAlcoholData().getCheckTemp());
        data.setNowTemp(userData.getAlcoholData().getNowTemp());
        data.setHaveAlcohol(true);

        // Kept as the current request so the detail screen can be rebuilt from it by
        // getDataDetailDriver.
        UserData.getInstance().setCurrentPhysiologicalDataRequest(data);

        // These modes open the result directly without uploading
        if (type == 5 || type == 10 || type == 2 || type == 8) {
            iView.hideProgress();
            iView.openDetailDriverAlcoholActivity(type);
        } else {
            dataManager.getNetworkHelper().requestInsertPhysiologicalData(userData.getCurrentPhysiologicalDataRequest(), new INetworkResponse<ModifyResqponse>() {
                @Override
                public void data(ModifyResqponse response, String message) {
                    iView.hideProgress();
                    // A null response counts as failure and shows the helper's message; on
                    // success, the result screen opens with the same type.
                    if (response == null) {
                        iView.showMessage("InsertAlcoholHistory Fail:" + message);
                    } else {
                        iView.openDetailDriverAlcoholActivity(type);
                    }
                }
            });
        }

        // Null identity values are replaced with empty strings before being passed as trace
        // attributes.
        alcohol_log.putAttribute("CD", customerID == null ? "" : customerID);
        alcohol_log.putAttribute("DN", driverName == null ? "" : driverName);
        alcohol_log.putAttribute("CN", carNumber == null ? "" : carNumber);
        alcohol_log.putAttribute("CU", carUnicode == null ? "" : carUnicode);

        // Each metric starts at zero on a new trace, so incrementing records the driver ID and the
        // usage count as the metric values.
        alcohol_log.incrementMetric("DD", driverID);
        alcohol_log.incrementMetric("usageCount", bah_count);
        alcohol_log.stop();
    }

    @Override
    public HistoryResponse getDataDetailDriver() {
        HistoryResponse data = new HistoryResponse();
        data.setCust_id(userData.getCustID());
        data.setDriverName(userData.getCurrentPhysiologicalDataRequest().getDriverName());
        data.setCarNumber(userData.getCurrentPhysiologicalDataRequest().getCarNumber());
        data.setAlcohol(1f * userData.getCurrentPhysiologicalDataRequest().getAlcoholConcentration() / 100);
        data.setImage(userData.getCurrentPhysiologicalDataRequest().getDriverImage());

        int isStandard = userData.getCurrentPhysiologicalDataRequest().isStandard() ? 1 : 0;
        data.setStandard(isStandard);
        data.setUsageCount(userData.getCurrentPhysiologicalDataRequest().getUsageCount());
        data.setDriverID(userData.getCurrentPhysiologicalDataRequest().getDriverID());
        data.setCheckSlop(userData.getCurrentPhysiologicalDataRequest().getCheckSlop());
        data.setNowSlop(userData.getCurrentPhysiologicalDataRequest().getNowSlop());
        data.setCheckTemp(userData.getCurrentPhysiologicalDataRequest().getCheckTemp());
        data.setNowTemp(userData.getCurrentPhysiologicalDataRequest().getNowTemp());
        data.setCarUnicode(userData.getCurrentPhysiologicalDataRequest().getCarUnicode());

        return data;
    }

    @Override
    public void setDriverNameAndCarNumber(final String driverName, final String carNumber, int driverID, String customerID) {
        userData.setDriverName(driverName);
        userData.setCarNumber(carNumber);
        userData.setDriverID(driverID);
        userData.setCustID(customerID);
    }

    @Override
    public void setCurrentHistoryResponse(HistoryResponse data) {
        userData.setCurrentAlcoholHistoryResponse(data);
    }

    @Override
    public void history_Image(int id) {

        iView.showProgress();

        // Loads one record by its ID. Only the first entry of a non-empty list reaches
        // clickItemHistory; a null or empty list opens nothing, but the progress indicator is
        // still hidden.
        dataManager.getNetworkHelper().requestGetAlcoholHistory_Image(id, new INetworkResponse<List<HistoryResponse>>() {
            @Override
            public void data(List<HistoryResponse> response, String msg) {
                System.out.println("####################################history_Image@data:");
                System.out.println(response);
                if (response != null && response.size() > 0) {
                    iView.clickItemHistory(response.get(0));
                }

                iView.hideProgress();
            }
        });
    }

    @Override
    public void setLanguageFuntionRight(String language, String functionRight) {
        userData.setLanguage(language);
        userData.setFunctionRight(functionRight);
    }

    @Override
    public void putPosition(int position) {
        // Saved through the preferences helper, so getPosition returns it even after this
        // presenter is gone.
        dataManager.getPreferencesHelper().putPosition(position);
    }

    @Override
    public int getPosition() {
        return dataManager.getPreferencesHelper().getPosition();
    }
}
