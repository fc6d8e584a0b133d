// Starts the stand-ins for the servers the app talks to (servlet, chat, GPS) on free local ports and points the
// app's one setting (the workhour.* system properties that Setting reads) at them. Call before the app starts.
package stubserver;

public class StubServers {
    public static synchronized void startAll() {
        String host = "http://127.0.0.1:";
        int servlet = ServletServer.start();
        System.setProperty("workhour.servlet", host + servlet + "/VN_WorkHour/EDriver_SOAP");
        System.setProperty("workhour.domain", host + servlet + "/E_Driver");
        System.setProperty("workhour.chat", host + ChatServer.start());
        System.setProperty("workhour.gps.host", "127.0.0.1");
        System.setProperty("workhour.gps.port", String.valueOf(GpsServer.start()));
    }
}
