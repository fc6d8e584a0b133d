// Stand-in for the app's main backend servlet (the form-POST "SOAP" endpoint), which cannot be had here.
// It reads the form field Param (URL-encoded JSON), dispatches on MethodName and answers
// {"status":int,"result":[...]} from in-memory state seeded from servlet-seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ServletServer {

    private static final DateTimeFormatter RECORD_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private static HttpServer server;
    private static int port;

    // Tables: Drivers, Cars, DriverLogs, Alcohol, Blood, AlcoholBarCodes (strings), DispatchSettings, Orders,
    // Abnormal, MobileCarLog, CustPhoneInfo.
    private static final Map<String, JsonArray> tables = new HashMap<>();
    private static final Map<String, JsonObject> lastRequests = new HashMap<>();
    private static int nextDriverLogId = 1;
    private static int nextAlcoholId = 1;
    // A test may play an outage: the web server refusing every call (HTTP 503), or the servlet's database down (every
    // call then answers status 0, as any failure inside the servlet does).
    public static volatile boolean refusing, databaseDown;

    public static synchronized int start() {
        if (server != null) {
            return port;
        }
        load();
        // Threads inherit the daemon flag of the thread that makes them, so the server is made and
        // started on a daemon thread and its dispatcher does not keep the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    s.createContext("/", ServletServer::handle);
                    s.setExecutor(Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "ServletServer");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                    server = s;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (server == null) {
            throw new IllegalStateException("ServletServer did not start");
        }
        port = server.getAddress().getPort();
        return port;
    }

    /** The last request JSON received for a MethodName (a copy), or null. */
    public static synchronized JsonObject lastRequest(String methodName) {
        JsonObject o = lastRequests.get(methodName);
        return o == null ? null : o.deepCopy();
    }

    /** A copy of one state table, e.g. "Cars", "DriverLogs", "Alcohol", "Blood", "Orders", "Abnormal", "MobileCarLog". */
    public static synchronized JsonArray table(String name) {
        JsonArray a = tables.get(name);
        return a == null ? new JsonArray() : a.deepCopy();
    }

    private static void load() {
        try (InputStream in = ServletServer.class.getResourceAsStream("servlet-seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String name : new String[]{"Drivers", "Cars", "AlcoholBarCodes", "DispatchSettings", "Orders"}) {
                tables.put(name, seed.getAsJsonArray(name));
            }
            for (String name : new String[]{"DriverLogs", "Alcohol", "Blood", "Abnormal", "MobileCarLog", "CustPhoneInfo"}) {
                tables.put(name, new JsonArray());
            }
            // The seed holds times of day; orders are for today.
            String today = LocalDate.now().format(ORDER_DATE);
            for (JsonElement e : tables.get("Orders")) {
                JsonObject order = e.getAsJsonObject();
                for (String key : new String[]{"EstimatedStatrtTime", "EstimatedEndTime"}) {
                    if (!str(order, key).isEmpty()) {
                        order.addProperty(key, today + " " + str(order, key));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("servlet-seed.json", e);
        }
    }

    private static void handle(HttpExchange exchange) {
        String reply;
        if (refusing) {
            try {
                exchange.sendResponseHeaders(503, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exchange.close();
            return;
        }
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String param = formField(body, "Param");
            if (param == null) {
                param = formField(exchange.getRequestURI().getRawQuery(), "Param");
            }
            reply = dispatch(param);
        } catch (Exception e) {
            e.printStackTrace();
            reply = answer(0, new JsonArray());
        }
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static String formField(String form, String name) throws Exception {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && URLDecoder.decode(pair.substring(0, i), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            }
        }
        return null;
    }

    private static synchronized String dispatch(String param) {
        if (param == null) {
            return answer(0, new JsonArray());
        }
        JsonObject req = JsonParser.parseString(param).getAsJsonObject();
        String method = str(req, "MethodName");
        lastRequests.put(method, req);
        if (databaseDown) {
            return answer(0, new JsonArray());
        }
        switch (method) {
            case "UpdateCustPhoneInfo": return updateCustPhoneInfo(req);
            case "GetAlcoholHistory": return getAlcoholHistory(req);
            case "GetAlcoholHistory_Image": return getAlcoholHistoryImage(req);
            case "InsertPhysiologicalData": return insertPhysiologicalData(req);
            case "CheckAlcoholBarCode": return checkAlcoholBarCode(req);
            case "GetAbnormal": return getAbnormal(req);
            case "UpdateAbnormal": return updateAbnormal(req);
            case "GetDispatchSetting": return answer(1, tables.get("DispatchSettings"));
            case "GetDispatchCarOrderByDriverID": return getOrders(req, false);
            case "GetDispatchCarOrderOrderByTimeAndLocation": return getOrders(req, true);
            case "UpdateCarOrderStatus": return updateCarOrderStatus(req);
            case "UpdateDispatchCarOrderSequence": return updateDispatchCarOrderSequence(req);
            case "UpdateCarDiver": return updateCarDiver(req);
            case "UpdateNewCarDriver": return updateNewCarDriver(req);
            case "CheckSameCar": return checkSameCar(req);
            case "UpdateTimeSameCar": return updateTimeSameCar(req);
            case "InsertMobileCarLog": return insertMobileCarLog(req);
            case "GetBloodPressureRecord": return getBloodPressureRecord(req);
            default: return answer(0, new JsonArray());
        }
    }

    // ---- alcohol, blood pressure, breathalyzer ----

    private static String insertPhysiologicalData(JsonObject req) {
        String now = now();
        if (req.has("HaveAlcohol") && req.get("HaveAlcohol").getAsBoolean()) {
            JsonObject record = req.getAsJsonObject("AlcoholData").deepCopy();
            record.addProperty("ID", nextAlcoholId++);
            record.addProperty("DriverId", num(req, "Driver_ID"));
            record.addProperty("DriverName", str(req, "DriverName"));
            record.addProperty("Car_Unicode", str(req, "Car_Unicode"));
            record.addProperty("CarNumber", str(req, "Car_Number"));
            record.addProperty("DriverLog_ID", str(req, "DriverLog_ID"));
            record.addProperty("Time", now);
            tables.get("Alcohol").add(record);
        }
        if (req.has("HaveBlooadPressure") && req.get("HaveBlooadPressure").getAsBoolean()) {
            JsonObject data = req.getAsJsonObject("BloodPressureData");
            JsonObject record = new JsonObject();
            record.addProperty("Driver_ID", num(req, "Driver_ID"));
            record.addProperty("DriverLog_ID", str(req, "DriverLog_ID"));
            record.addProperty("DateTime", now);
            record.addProperty("HeartRate", num(data, "HeartRate"));
            record.addProperty("LowPressure", num(data, "LowPressure"));
            record.addProperty("HighPressure", num(data, "HighPressure"));
            record.addProperty("BloodOxygen", "");
            record.addProperty("BreathRate", "");
            tables.get("Blood").add(record);
        }
        return answer(1, status("SUCCESS"));
    }

    private static String getAlcoholHistory(JsonObject req) {
        JsonArray result = new JsonArray();
        for (JsonElement e : tables.get("Alcohol")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "DriverId").equals(str(req, "DriverId")) && inWindow(str(r, "Time"), req)) {
                // The list goes without images; GetAlcoholHistory_Image gives the full record.
                JsonObject item = alcoholItem(r);
                item.addProperty("DriverImage", "");
                result.add(item);
            }
        }
        return answer(1, result);
    }

    private static String getAlcoholHistoryImage(JsonObject req) {
        JsonArray result = new JsonArray();
        for (JsonElement e : tables.get("Alcohol")) {
            if (str(e.getAsJsonObject(), "ID").equals(str(req, "ID"))) {
                result.add(alcoholItem(e.getAsJsonObject()));
            }
        }
        return answer(1, result);
    }

    private static JsonObject alcoholItem(JsonObject r) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"ID", "DriverName", "CarNumber", "AlcoholConcentration", "IsStandard", "Time", "UsageCount", "DriverImage"}) {
            item.add(key, r.get(key));
        }
        return item;
    }

    private static String getBloodPressureRecord(JsonObject req) {
        JsonArray result = new JsonArray();
        for (JsonElement e : tables.get("Blood")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "Driver_ID").equals(str(req, "Driver_ID")) && inWindow(str(r, "DateTime"), req)) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"DateTime", "HeartRate", "LowPressure", "HighPressure", "BloodOxygen", "BreathRate"}) {
                    item.add(key, r.get(key));
                }
                result.add(item);
            }
        }
        return answer(result.size() > 0 ? 1 : 3, result);
    }

    private static boolean inWindow(String time, JsonObject req) {
        return time.compareTo(str(req, "StartTime")) >= 0 && time.compareTo(str(req, "EndTime")) <= 0;
    }

    private static String checkAlcoholBarCode(JsonObject req) {
        String barCode = str(req, "BarCode");
        boolean allowed = false;
        for (JsonElement e : tables.get("AlcoholBarCodes")) {
            String code = e.getAsString();
            // An entry ending in "*" allows every name starting with the text before it.
            if (code.endsWith("*") ? barCode.startsWith(code.substring(0, code.length() - 1)) : code.equals(barCode)) {
                allowed = true;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("Status", allowed);
        return answer(1, one(item));
    }

    // ---- dispatch ----

    private static String getOrders(JsonObject req, boolean byTimeAndLocation) {
        List<JsonObject> list = new ArrayList<>();
        List<String> statuses = new ArrayList<>();
        if (req.has("lstStatus")) {
            for (JsonElement e : req.getAsJsonArray("lstStatus")) {
                statuses.add(e.getAsString());
            }
        }
        for (JsonElement e : tables.get("Orders")) {
            JsonObject order = e.getAsJsonObject();
            String time = str(order, "EstimatedStatrtTime").isEmpty() ? str(order, "EstimatedEndTime") : str(order, "EstimatedStatrtTime");
            if (str(order, "DriverID").equals(str(req, "DriverID")) && time.startsWith(str(req, "Date"))
                    && (statuses.isEmpty() || statuses.contains(str(order, "Status")))) {
                list.add(order);
            }
        }
        if (byTimeAndLocation) {
            JsonObject driver = driver(str(req, "DriverID"));
            double x = driver == null ? 0 : dbl(driver, "GPSX");
            double y = driver == null ? 0 : dbl(driver, "GPSY");
            list.sort(Comparator.comparing((JsonObject o) -> str(o, "EstimatedStatrtTime"))
                    .thenComparingDouble(o -> distance(x, y, dbl(o, "StartGISX"), dbl(o, "StartGISY"))));
        } else {
            list.sort(Comparator.comparingInt(o -> num(o, "Sequence")));
        }
        JsonArray result = new JsonArray();
        for (JsonObject order : list) {
            result.add(order);
        }
        return answer(1, result);
    }

    private static double distance(double x1, double y1, double x2, double y2) {
        double dx = (x2 - x1) * Math.cos(Math.toRadians((y1 + y2) / 2));
        return Math.sqrt(dx * dx + (y2 - y1) * (y2 - y1));
    }

    private static String updateCarOrderStatus(JsonObject req) {
        JsonObject order = order(num(req, "CarOrder_ID"));
        if (order == null) {
            return answer(1, status("FAIL"));
        }
        order.addProperty("Status", num(req, "Status"));
        JsonObject driver = driver(str(req, "DriverID"));
        if (driver != null && num(req, "GISX") != 0 && num(req, "GISY") != 0) {
            driver.addProperty("GPSX", num(req, "GISX") / 1e6);
            driver.addProperty("GPSY", num(req, "GISY") / 1e6);
        }
        return answer(1, status("SUCCESS"));
    }

    private static String updateDispatchCarOrderSequence(JsonObject req) {
        for (JsonElement e : req.getAsJsonArray("UpdateData")) {
            JsonObject order = order(num(e.getAsJsonObject(), "CarOrderID"));
            if (order != null) {
                order.addProperty("Sequence", num(e.getAsJsonObject(), "Sequence"));
            }
        }
        return answer(1, status("SUCCESS"));
    }

    private static String getAbnormal(JsonObject req) {
        JsonArray result = new JsonArray();
        for (JsonElement e : tables.get("Abnormal")) {
            if (num(e.getAsJsonObject(), "CarOrder_ID") == num(req, "CarOrder_ID")) {
                result.add(e);
            }
        }
        return answer(1, result);
    }

    private static String updateAbnormal(JsonObject req) {
        int carOrderId = num(req, "CarOrder_ID");
        JsonObject order = order(carOrderId);
        JsonElement flag = req.get("IsAbnormal");
        boolean isAbnormal = flag.getAsJsonPrimitive().isBoolean() ? flag.getAsBoolean() : flag.getAsInt() != 0;
        JsonObject record = null;
        for (JsonElement e : tables.get("Abnormal")) {
            if (num(e.getAsJsonObject(), "CarOrder_ID") == carOrderId) {
                record = e.getAsJsonObject();
            }
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("Cust_ID", order == null ? "" : str(order, "Cust_ID"));
            record.addProperty("CarOrder_ID", carOrderId);
            record.addProperty("ImageData", "");
            tables.get("Abnormal").add(record);
        }
        record.addProperty("IsAbnormal", isAbnormal);
        record.addProperty("AbnormalReason", str(req, "AbnormalReason"));
        if (req.has("ImageData")) {
            record.addProperty("ImageData", str(req, "ImageData"));
        }
        if (order != null) {
            order.addProperty("IsAbnormal", isAbnormal);
        }
        return answer(1, status("SUCCESS"));
    }

    // ---- cars, drivers, driver logs ----

    private static String updateCarDiver(JsonObject req) {
        JsonObject car = car(str(req, "Car_Unicode"));
        String driverId = str(req, "CD_ID");
        if (car == null) {
            return updateResult("FAIL", "Unknown car " + str(req, "Car_Unicode"), bound("", ""));
        }
        String holder = str(car, "DriverID");
        if (!holder.isEmpty() && !holder.equals(driverId)) {
            return updateResult("FAIL", "The car is bound to another driver", bound(str(car, "DriverName"), str(car, "Car_Number")));
        }
        moveDriver(driverId, req);
        if (str(req, "Car_Driver").isEmpty()) {
            if (holder.isEmpty()) {
                return updateResult("FAIL", "The car has no driver", bound("", str(car, "Car_Number")));
            }
            car.addProperty("DriverID", "");
            car.addProperty("DriverName", "");
            JsonObject log = closeLog(driverId, str(car, "Car_Unicode"));
            return updateResult("SUCCESS", log == null ? "0" : str(log, "DriverLog_ID"), null);
        }
        return updateResult("SUCCESS", str(bind(car, req), "DriverLog_ID"), null);
    }

    private static String updateNewCarDriver(JsonObject req) {
        JsonObject car = car(str(req, "Car_Unicode"));
        if (car == null) {
            return updateResult("FAIL", "Unknown car " + str(req, "Car_Unicode"), null);
        }
        String holder = str(car, "DriverID");
        if (!holder.isEmpty() && !holder.equals(str(req, "CD_ID"))) {
            closeLog(holder, str(car, "Car_Unicode"));
        }
        moveDriver(str(req, "CD_ID"), req);
        return updateResult("SUCCESS", str(bind(car, req), "DriverLog_ID"), null);
    }

    private static String checkSameCar(JsonObject req) {
        JsonObject car = car(str(req, "Car_Unicode"));
        if (car != null && str(car, "DriverID").equals(str(req, "CD_ID"))) {
            return updateResult("true", null, null);
        }
        JsonArray names = new JsonArray();
        names.add(car == null ? "" : str(car, "DriverName"));
        return updateResult("false", null, names);
    }

    private static String updateTimeSameCar(JsonObject req) {
        JsonObject last = null;
        for (JsonElement e : tables.get("DriverLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (str(log, "DriverID").equals(str(req, "CD_ID")) && str(log, "Car_Unicode").equals(str(req, "Car_Unicode"))) {
                last = log;
            }
        }
        if (last == null) {
            return updateResult("FAIL", "No work record for this driver and car", null);
        }
        last.addProperty("EndTime", now());
        return updateResult("SUCCESS", str(last, "DriverLog_ID"), null);
    }

    /** Binds the request's driver to the car and gives the driver's open log on it (a new one if none). */
    private static JsonObject bind(JsonObject car, JsonObject req) {
        String driverId = str(req, "CD_ID");
        car.addProperty("DriverID", driverId);
        car.addProperty("DriverName", str(req, "Car_Driver"));
        for (JsonElement e : tables.get("DriverLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (str(log, "DriverID").equals(driverId) && str(log, "Car_Unicode").equals(str(car, "Car_Unicode"))
                    && str(log, "EndTime").isEmpty()) {
                return log;
            }
        }
        JsonObject log = new JsonObject();
        log.addProperty("DriverLog_ID", nextDriverLogId++);
        log.addProperty("DriverID", driverId);
        log.addProperty("DriverName", str(req, "Car_Driver"));
        log.addProperty("Car_Unicode", str(car, "Car_Unicode"));
        log.addProperty("Address", str(req, "Address"));
        log.addProperty("StartTime", now());
        log.addProperty("EndTime", "");
        tables.get("DriverLogs").add(log);
        return log;
    }

    /** Ends the driver's open log on the car; gives it, or null when there is none. */
    private static JsonObject closeLog(String driverId, String carUnicode) {
        for (JsonElement e : tables.get("DriverLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (str(log, "DriverID").equals(driverId) && str(log, "Car_Unicode").equals(carUnicode) && str(log, "EndTime").isEmpty()) {
                log.addProperty("EndTime", now());
                return log;
            }
        }
        return null;
    }

    private static void moveDriver(String driverId, JsonObject req) {
        JsonObject driver = driver(driverId);
        if (driver != null && dbl(req, "GPSX") != 0 && dbl(req, "GPSY") != 0) {
            driver.addProperty("GPSX", dbl(req, "GPSX"));
            driver.addProperty("GPSY", dbl(req, "GPSY"));
        }
    }

    private static JsonArray bound(String driverName, String carNumber) {
        JsonObject item = new JsonObject();
        item.addProperty("Car_Driver", driverName);
        item.addProperty("Car_Number", carNumber);
        return one(item);
    }

    private static String updateResult(String result, String msg, JsonArray resultList) {
        JsonObject item = new JsonObject();
        item.addProperty("UpdateResult", result);
        item.addProperty("UpdateMsg", msg == null ? "" : msg);
        if (resultList != null) {
            item.add("ResultList", resultList);
        }
        return answer(1, one(item));
    }

    // ---- phone, mobile car log ----

    private static String insertMobileCarLog(JsonObject req) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"MCL_IMEI", "MCL_Unicode", "MCL_Status", "MCL_Msg", "MCL_MobileYype", "MCL_DateTime"}) {
            row.add(key, req.get(key));
        }
        tables.get("MobileCarLog").add(row);
        return updateResult("SUCCESS", "", null);
    }

    private static String updateCustPhoneInfo(JsonObject req) {
        JsonObject row = req.deepCopy();
        row.remove("MethodName");
        tables.get("CustPhoneInfo").add(row);
        JsonObject item = new JsonObject();
        item.addProperty("Status", "SUCCESS");
        item.addProperty("Msg", "");
        return answer(1, one(item));
    }

    // ---- helpers ----

    private static JsonObject car(String unicode) {
        return find("Cars", "Car_Unicode", unicode);
    }

    private static JsonObject driver(String id) {
        return find("Drivers", "Driver_ID", id);
    }

    private static JsonObject order(int id) {
        return find("Orders", "CarOrder_ID", String.valueOf(id));
    }

    private static JsonObject find(String table, String key, String value) {
        for (JsonElement e : tables.get(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    private static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static String now() {
        return ZonedDateTime.now(ZoneId.of("Asia/Taipei")).format(RECORD_TIME);
    }

    private static JsonArray status(String value) {
        JsonObject item = new JsonObject();
        item.addProperty("Status", value);
        return one(item);
    }

    private static JsonArray one(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static String answer(int status, JsonArray result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("result", result);
        // Non-ASCII goes out as \\u escapes, so the reply reads the same whatever charset the client uses.
        String json = new Gson().toJson(o);
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
