/*
 * Drives GPS_Socket against the stub GPS server started in the static block. Each test builds a
 * GPS_Service through Robolectric, a GPS_Run that formats lines from it, and sockets that share
 * its GlobalData identity: strSendUnicode is the unit and UUID is the device. Lines are sent with
 * SendGPS and read back from GpsServer by unit, and its holder records which device owns the unit.
 * Sockets connect on their own threads and answers arrive asynchronously, so every check goes
 * through await, which polls while running main-looper work. GlobalData fields are static, so each
 * test sets them before connecting and clears the close state afterwards.
 */
package com.belmevex.workhour.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.gps.GPS_Run;
import com.belmevex.workhour.gps.GPS_Service;
import com.belmevex.workhour.gps.GPS_Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.GpsServer;
import stubserver.StubServers;

/** GPS_Socket lines (built by GPS_Run, as GPS_Service sends them) against the stand-in GPS server. */
@RunWith(RobolectricTestRunner.class)
public class GpsRoundTripTest {
    static {
        // Runs once when the class loads, so the servers listen before the first socket connects.
        StubServers.startAll();
    }

    private static void await(String what, BooleanSupplier condition) throws Exception {
        // Polls for up to 30 seconds, and once the deadline passes the assertion fails with the
        // waited-for name. Idling the main looper on each pass lets work that socket threads post
        // to it take effect, such as the kick below.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** GPS_Socket's package-private blnConn tells whether its link is up. */
    private static boolean up(GPS_Socket socket) {
        try {
            // Read by reflection because the test has no accessor for it; a missing field becomes
            // an AssertionError rather than a silent false.
            Field up = GPS_Socket.class.getDeclaredField("blnConn");
            up.setAccessible(true);
            return up.getBoolean(socket);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** GPS_Socket connects on its own thread. */
    private static GPS_Socket connected(GPS_Service service) throws Exception {
        GPS_Socket socket = new GPS_Socket(service);
        // The constructor returns before the link is up, so a send straight after it could fail;
        // waiting on blnConn avoids that.
        await("GPS connection", () -> up(socket));
        return socket;
    }

    @Test
    public void lineIsStoredAndASecondDeviceIsKickedUntilTheHolderStops() throws Exception {
        Setting.getInstance();
        GPS_Service service = Robolectric.buildService(GPS_Service.class).get();
        GPS_Run run = new GPS_Run(service);
        GlobalData.strSendUnicode = "G000001";
        GlobalData.UUID = "uuid-holder";
        GPS_Socket holder = connected(service);
        GPS_Socket other = null;
        try {
            // The first send makes this device the unit's holder. With no location fix yet, the
            // line carries V and a zero latitude. Field 1 is the command passed to GetGPSData and
            // field 9 is the UUID.
            assertTrue(holder.SendGPS(run.GetGPSData("004008")));
            await("line", () -> GpsServer.lines("G000001").size() == 1);
            String[] f = GpsServer.lines("G000001").get(0).split(",");
            assertEquals(10, f.length);
            assertEquals("004008", f[1]);
            assertEquals("V", f[3]);
            assertEquals("0.000000", f[4]);
            assertEquals("uuid-holder", f[9]);
            assertEquals("uuid-holder", GpsServer.holder("G000001"));

            // Another device sending for the held unit is told "@0" and asked to close.
            GlobalData.UUID = "uuid-other";
            other = connected(service);
            // The second device's line is still stored and becomes line two. The server's answer
            // sets blnSocketSetClose and newuserlogin, and MainActivity is started.
            assertTrue(other.SendGPS(run.GetGPSData("004008")));
            await("kick", () -> GlobalData.blnSocketSetClose);
            assertEquals(GlobalData.MobileGPSType.newuserlogin, GlobalData.mobileGPSType);
            assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

            GlobalData.UUID = "uuid-holder";
            // Sending 004000 as the holder releases the unit, so the third stored line carries
            // that command and holder returns null.
            assertTrue(holder.SendGPS(run.GetGPSData("004000")));
            await("stop", () -> GpsServer.lines("G000001").size() == 3);
            List<String> lines = GpsServer.lines("G000001");
            assertEquals("004000", lines.get(2).split(",")[1]);
            assertNull(GpsServer.holder("G000001"));
        } finally {
            // A set close flag makes a running GPS_Service end the process on its next tick.
            GlobalData.blnSocketSetClose = false;
            // Cleared together with the close flag so the next test starts from none.
            GlobalData.mobileGPSType = GlobalData.MobileGPSType.none;
            holder.SocketClose();
            if (other != null) {
                other.SocketClose();
            }
            run.cancel();
        }
    }

    @Test
    public void aLinkTheServerClosesIsMadeAgainOnTheNextTick() throws Exception {
        Setting.getInstance();
        GPS_Service service = Robolectric.buildService(GPS_Service.class).get();
        GPS_Run run = new GPS_Run(service);
        GlobalData.strSendUnicode = "G000002";
        GlobalData.UUID = "uuid-g2";
        GPS_Socket socket = connected(service);
        try {
            // the server restarts
            GpsServer.stop();
            // GpsServer.stop closes the link from the server side; the wait confirms the client
            // noticed before the server comes back.
            await("link down", () -> !up(socket));
            GpsServer.start();
            // a service tick: reconnect if needed, then send
            socket.CheckConn();
            assertTrue(socket.SendGPS(run.GetGPSData("004008")));
            await("line", () -> GpsServer.lines("G000002").size() == 1);
        } finally {
            socket.SocketClose();
            run.cancel();
        }
    }
}
