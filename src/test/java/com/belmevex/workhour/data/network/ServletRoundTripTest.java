package com.belmevex.workhour.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmevex.workhour.data.DataManager;
import com.belmevex.workhour.data.network.model.request.InsertPhysiologicalDataRequest;
import com.belmevex.workhour.data.network.model.request.UpdateAbnormalRequest;
import com.belmevex.workhour.data.network.model.request.UpdateCustPhoneInfoRequest;
import com.belmevex.workhour.data.network.model.response.AdnormalResponse;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.CheckAlcoholBarCodeResqponse;
import com.belmevex.workhour.data.network.model.response.CheckSameCarResqponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.data.network.model.response.HistoryResponse;
import com.belmevex.workhour.data.network.model.response.InsertMobileCarLogResqponse;
import com.belmevex.workhour.data.network.model.response.ModifyResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateCarDiverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateNewCarDriverResqponse;
import com.belmevex.workhour.data.network.model.response.UpdateTimeSameCarResqponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ServletServer;
import stubserver.StubServers;

/** NetworkHelper / NetworkRequest against the stand-in servlet: what one call stores, a later call reads back. */
@RunWith(RobolectricTestRunner.class)
public class ServletRoundTripTest {
    static {
        StubServers.startAll();
    }

    private final INetworkHelper helper = DataManager.getInstance().getNetworkHelper();

    interface Request<T> {
        void send(INetworkResponse<T> callback) throws Exception;
    }

    /** Sends one request and waits for its callback on NetworkRequest's executor; the call must succeed. */
    private static <T> T call(Request<T> request) throws Exception {
        Object[] reply = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        request.send((data, message) -> {
            reply[0] = data;
            reply[1] = message;
            done.countDown();
        });
        assertTrue("no callback", done.await(30, TimeUnit.SECONDS));
        assertNull((String) reply[1]);
        assertNotNull(reply[0]);
        @SuppressWarnings("unchecked") T data = (T) reply[0];
        return data;
    }

    private static JSONObject raw(JSONObject param) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        CountDownLatch done = new CountDownLatch(1);
        NetworkRequest.newRequest(param, new NetworkRequest.IRequestCallback() {
            @Override
            public void onCompleted(JSONObject data) {
                reply[0] = data;
                done.countDown();
            }

            @Override
            public void onError(String error) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNotNull(reply[0]);
        return reply[0];
    }

    /** Taipei time, yyyy-MM-dd HH:mm:ss, hours from now, as the alcohol and blood screens send it. */
    private static String taipei(int hours) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return sdf.format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    private static JsonObject last(String table) {
        JsonArray rows = ServletServer.table(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    private static InsertPhysiologicalDataRequest physiological() {
        InsertPhysiologicalDataRequest data = new InsertPhysiologicalDataRequest();
        data.setCustID("C001");
        data.setDriverID(1001);
        data.setDriverName("Test Driver");
        data.setCarUnicode("U000001");
        data.setCarNumber("ABC-1234");
        return data;
    }

    private static JsonObject row(String table, String key, String value) {
        for (JsonElement e : ServletServer.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void carBindingChainRefusesAnotherDriverUntilForcedAndUnbinds() throws Exception {
        UpdateCarDiverResqponse refused = call(cb -> helper.requestUpdateCarDiver("U000002", "Test Driver", "1001", "C001", cb));
        assertFalse(refused.isStatus());
        assertEquals("Other Driver", refused.getCar_Driver());
        assertEquals("XYZ-5678", refused.getCar_Number());
        CheckSameCarResqponse other = call(cb -> helper.requestCheckSameCar("U000002", "1001", cb));
        assertFalse(other.isStatus());
        assertEquals("Other Driver", other.getDriver_Name());

        UpdateNewCarDriverResqponse forced = call(cb -> helper.requestUpdateNewCarDriver("U000002", "Test Driver", "1001", "C001", cb));
        assertTrue(forced.isStatus());
        String logId = String.valueOf(Integer.parseInt(forced.getDriverLog_ID()));
        assertTrue(call((Request<CheckSameCarResqponse>) cb -> helper.requestCheckSameCar("U000002", "1001", cb)).isStatus());
        assertTrue(call((Request<UpdateTimeSameCarResqponse>) cb -> helper.requestUpdateTimeSameCar("U000002", "1001", cb)).isStatus());

        // Car_Driver "" ends the work: the car is free and the log is closed.
        assertTrue(call((Request<UpdateCarDiverResqponse>) cb -> helper.requestUpdateCarDiver("U000002", "", "1001", "C001", cb)).isStatus());
        assertEquals("", row("Cars", "Car_Unicode", "U000002").get("DriverID").getAsString());
        assertNotEquals("", row("DriverLogs", "DriverLog_ID", logId).get("EndTime").getAsString());

        // A free car binds with a plain UpdateCarDiver (this gives the car back to the seed's driver).
        UpdateCarDiverResqponse bound = call(cb -> helper.requestUpdateCarDiver("U000002", "Other Driver", "1002", "C001", cb));
        assertTrue(bound.isStatus());
        assertNotEquals(logId, bound.getDriverLog_ID());
        assertTrue(call((Request<CheckSameCarResqponse>) cb -> helper.requestCheckSameCar("U000002", "1002", cb)).isStatus());
    }

    @Test
    public void alcoholRecordIsListedInItsWindowWithoutImageAndFullById() throws Exception {
        InsertPhysiologicalDataRequest data = physiological();
        data.setHaveAlcohol(true);
        data.setAlcoholConcentration(25);
        data.setStandard(false);
        data.setUsageCount(4242);
        data.setDriverImage("SU1BR0U=");
        data.setDeviceID("ALC0001");
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestInsertPhysiologicalData(data, cb)));

        // The helper takes the end bound before the start bound.
        List<HistoryResponse> list = call(cb -> helper.requestGetAlcoholHistory(1001, taipei(1), taipei(-1), cb));
        HistoryResponse mine = null;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                assertTrue(list.get(i - 1).getTime().compareTo(list.get(i).getTime()) >= 0);
            }
            if (list.get(i).getUsageCount() == 4242) {
                mine = list.get(i);
            }
        }
        assertNotNull(mine);
        assertEquals(0.25f, mine.getAlcohol(), 0.0001f);
        assertEquals(0, mine.getIsStandard());
        assertEquals("", mine.getImage());
        int id = mine.getId();
        for (HistoryResponse h : call((Request<List<HistoryResponse>>) cb -> helper.requestGetAlcoholHistory(1001, taipei(-24), taipei(-48), cb))) {
            assertNotEquals(id, h.getId());
        }

        List<HistoryResponse> full = call(cb -> helper.requestGetAlcoholHistory_Image(id, cb));
        assertEquals(1, full.size());
        assertEquals("SU1BR0U=", full.get(0).getImage());
        assertEquals("ABC-1234", full.get(0).getCarNumber());
    }

    @Test
    public void bloodRecordIsReadBackAndAnEmptyWindowGivesStatus3() throws Exception {
        InsertPhysiologicalDataRequest data = physiological();
        data.setHaveBlooadPressure(true);
        data.setHeartRate(77);
        data.setLowPressure(81);
        data.setHighPressure(123);
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestInsertPhysiologicalData(data, cb)));

        // The keys BloodPressureActivity.SendBloodHistory sends.
        JSONObject param = new JSONObject();
        param.put("Driver_ID", 1001);
        param.put("StartTime", taipei(-1));
        param.put("EndTime", taipei(1));
        param.put("MethodName", "GetBloodPressureRecord");
        JSONObject reply = raw(param);
        assertEquals(1, reply.getInt("status"));
        JSONObject newest = reply.getJSONArray("result").getJSONObject(reply.getJSONArray("result").length() - 1);
        assertEquals(77, newest.getInt("HeartRate"));
        assertEquals(81, newest.getInt("LowPressure"));
        assertEquals(123, newest.getInt("HighPressure"));

        param.put("StartTime", taipei(-48));
        param.put("EndTime", taipei(-24));
        reply = raw(param);
        assertEquals(3, reply.getInt("status"));
        assertEquals(0, reply.getJSONArray("result").length());
    }

    @Test
    public void breathalyzerNameIsAcceptedOnlyWhenListed() throws Exception {
        assertTrue(call((Request<CheckAlcoholBarCodeResqponse>) cb -> helper.CheckAlcoholBarCode("ALC0002", cb)).isStatus());
        assertFalse(call((Request<CheckAlcoholBarCodeResqponse>) cb -> helper.CheckAlcoholBarCode("ALC9999", cb)).isStatus());
    }

    private List<Integer> orderIds(String driverId, boolean byTimeAndLocation, List<CarOrderResponse> out) throws Exception {
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        List<CarOrderResponse> orders = byTimeAndLocation
                ? call(cb -> helper.requestGetDispatchCarOrderByTimeAndLocation(driverId, today, cb))
                : call(cb -> helper.requestGetDispatchCarOrderByDriverID(driverId, today, new ArrayList<>(), cb));
        List<Integer> ids = new ArrayList<>();
        for (CarOrderResponse o : orders) {
            ids.add(o.getCarOrderID());
        }
        if (out != null) {
            out.addAll(orders);
        }
        return ids;
    }

    private static CarOrderResponse order(List<CarOrderResponse> orders, int id) {
        for (CarOrderResponse o : orders) {
            if (o.getCarOrderID() == id) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void dispatchSettingsOrdersStatusSequenceAndAbnormalRoundTrip() throws Exception {
        List<Integer> steps = new ArrayList<>();
        List<DispathSettingResponse> settings = call(cb -> helper.getDispatchSetting("1001", cb));
        Collections.sort(settings, (a, b) -> a.getSequence() - b.getSequence());
        for (DispathSettingResponse s : settings) {
            if (s.getType() == 2 && s.getIsShow() == 1) {
                steps.add(s.getfID());
            }
        }
        assertEquals(Arrays.asList(31, 32, 36, 33, 37, 34), steps);

        // The dragged order is sent as 1-based sequences and comes back in that order.
        List<CarOrderResponse> orders = new ArrayList<>();
        orderIds("1001", false, orders);
        List<CarOrderResponse> dragged = Arrays.asList(order(orders, 5002), order(orders, 5003), order(orders, 5001));
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestUpdateDispatchCarOrderSequence(dragged, cb)));
        assertEquals(Arrays.asList(5002, 5003, 5001), orderIds("1001", false, null));
        List<CarOrderResponse> seed = Arrays.asList(order(orders, 5001), order(orders, 5002), order(orders, 5003));
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestUpdateDispatchCarOrderSequence(seed, cb)));

        // The time-and-location list needs Weight, Volume and Quantity on every order; the earliest order comes first.
        orders.clear();
        assertEquals(5003, (int) orderIds("1001", true, orders).get(0));
        assertEquals(10, order(orders, 5001).getQuantity());
        assertEquals(120.5, order(orders, 5001).getWeight(), 0.001);

        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestUpdateCarOrderStatus("1001", 5001, 32, 121517055, 25047675, cb)));
        orders.clear();
        assertEquals(Arrays.asList(5001, 5002, 5003), orderIds("1001", false, orders));
        assertEquals(32, order(orders, 5001).getStatus());
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestUpdateCarOrderStatus("1001", 5001, 0, 121517055, 25047675, cb)));

        UpdateAbnormalRequest abnormal = new UpdateAbnormalRequest();
        abnormal.setDriverID(1002);
        abnormal.setCarOrderID(5004);
        abnormal.setIsAbnormal(1);
        abnormal.setAbnormalReason("Flat tyre");
        abnormal.setImageData("VFlSRQ==");
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestUpdateAbnormal(abnormal, cb)));
        List<AdnormalResponse> records = call(cb -> helper.requestGetAbnormal(5004, cb));
        assertEquals(1, records.size());
        assertEquals(5004, records.get(0).getCarOrderID());
        assertEquals("Flat tyre", records.get(0).getAbnormalReason());
        assertEquals("VFlSRQ==", records.get(0).getImageData());
        orders.clear();
        orderIds("1002", false, orders);
        assertEquals(1, order(orders, 5004).getIsAbnormal());
    }

    @Test
    public void mobileCarLogAndPhoneInfoAreStored() throws Exception {
        assertTrue(call((Request<InsertMobileCarLogResqponse>) cb ->
                helper.requestInsertMobileCarLog("uuid-log-1", "U000001", 1, "login", "AndroidCode116", "2024-05-06 07:08:09", cb)).isStatus());
        JsonObject log = last("MobileCarLog");
        assertEquals("uuid-log-1", log.get("MCL_IMEI").getAsString());
        assertEquals("U000001", log.get("MCL_Unicode").getAsString());
        assertEquals(1, log.get("MCL_Status").getAsInt());
        assertEquals("AndroidCode116", log.get("MCL_MobileYype").getAsString());
        assertEquals("2024-05-06 07:08:09", log.get("MCL_DateTime").getAsString());

        UpdateCustPhoneInfoRequest phone = new UpdateCustPhoneInfoRequest();
        phone.setCustID("C001");
        phone.setImei("imei-1");
        phone.setGcmID("gcm-1");
        phone.setKind(2);
        assertNotNull(call((Request<ModifyResqponse>) cb -> helper.requestUpdateCustPhoneInfo(phone, cb)));
        JsonObject info = last("CustPhoneInfo");
        assertEquals("imei-1", info.get("IMEI").getAsString());
        assertEquals("gcm-1", info.get("GCMID").getAsString());
        assertEquals(2, info.get("Kind").getAsInt());
    }
}
