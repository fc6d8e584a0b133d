/*
 * Holds one TCP connection to the GPS server, writes position records to it, and keeps records
 * that fail to send in the tb_GPS_Log table for a later resend. The constructor starts MyRunnable,
 * which connects, then waits for one line from the server and hands it to the CHLogin handler.
 * GPS_Service calls CheckConn on each tick to reconnect when blnConn is false, then calls SendGPS,
 * and calls SendGPSLog once a live send works. Connect threads write the socket, stream and flag
 * fields, and the service's timer thread reads them; blnConnecting lets only one connect run at a
 * time.
 */
package com.belmevex.workhour.gps;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.Setting;
import com.belmevex.workhour.data.global.Tools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPS_Socket {
    Socket socket;
    OutputStream ops;
    InputStream ips;
    GPS_Service _context;
    DataInputStream dis;
    /**
     * Last line read from the server. CHLogin reads it after the connect thread posts its message.
     */
    String sLine = "";
    /**
     * True from a successful connect until a connect or read throws or the server closes the
     * connection.
     */
    boolean blnConn = false;
    // Set while a connect thread is connecting, so only one connects at a time.
    AtomicBoolean blnConnecting = new AtomicBoolean(false);

    public GPS_Socket(GPS_Service context) {
        try {
            this._context = context;
            Thread MyTcpConn = new Thread(new MyRunnable());
            MyTcpConn.start();
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        }
    }

    /**
     * Does nothing unless an output stream was opened. The first IOException stops the remaining
     * closes.
     */
    public void SocketClose() {
        if (ops != null) {
            try {

                ops.close();
                if (dis != null) {
                    dis.close();
                }
                if (ips != null) {
                    ips.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            }

        }
    }

    public void CheckConn() throws InterruptedException {

        // blnConn is cleared when a connect attempt or the read throws, or the server closes the
        // connection. The caller then waits 3000 ms for the new attempt.
        if (blnConn == false) {
            SocketClose();
            Thread MyTcpConn = new Thread(new MyRunnable());
            MyTcpConn.start();//執行事件
            Tools.setLog("GPS_Socket" , "重連");
            Thread.sleep(3000);
        }
    }

    public Boolean SendGPS(GPS_Info info) {
        boolean isSend = false;
        try {
            // E.g. unicode U1 and code 004008 with no fix gives
            // ">U1,004008,HHmmss,V,0.000000,0.000000,0.0,0.0,ddMMyy,IMEI" ended by CR LF. Latitude
            // (gpsy) comes before longitude (gpsx).
            String strSend = ">" + info.unicode + "," + info.warm + "," + info.time + "," + info.status + "," + info.gpsy + "," + info.gpsx +
                    "," + info.speed + "," + info.direction + "," + info.date + "," + info.mobileImei + "\r\n";
            Tools.setLog("SendGPS",strSend);
            // Before the first connect ops is null, so the write throws and the record takes the
            // backlog path like any other failure.
            ops.write(strSend.getBytes("US-ASCII"));
            isSend = true;
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            // Only live records are stored, and an empty code is not stored. Records replayed from
            // the table have codes beginning with 8, so a failed resend stays as its existing row
            // instead of being inserted again.
            if (!info.warm.trim().equals("") && !info.warm.substring(0, 1).equals("8")) {
                Tools.setLog("補傳紀錄", info.unicode + info.date + " " + info.time);
                ContentValues cv = new ContentValues();
                cv.put("imei", info.mobileImei);
                cv.put("CarUnicode", info.unicode);
                // E.g. 004008 is stored as 804008, which the check above then skips if its resend
                // fails.
                cv.put("strWarm", info.warm.replace("004008", "804008").replace("004000", "804000"));
                cv.put("Gps_X", info.gpsx);
                cv.put("Gps_Y", info.gpsy);
                cv.put("strSpeed", info.speed);
                cv.put("strBearing", info.direction);
                cv.put("Gps_datetime", info.date + " " + info.time);
                cv.put("GPSstate", info.status);
                GlobalData.DBData.getdb().insert("tb_GPS_Log", "", cv);
                SocketClose();
                // Every failed live send also starts a new connect thread, which ends at once if
                // another is connecting.
                Thread MyTcpConn = new Thread(new MyRunnable());
                MyTcpConn.start();//執行事件
                isSend = false;
            }
        }
        return isSend;
    }

    //補傳
    public void SendGPSLog() {
        // Replays every stored row in cursor order, rebuilding a GPS_Info from its columns. A row
        // that sends is deleted, one that fails stays for the next pass, and the loop goes on to
        // the next row either way.
        Cursor cur = null;
        try {
            cur = GlobalData.DBData.GetList("tb_GPS_Log");
            int count = cur.getCount();
            String strdatetime = "";

            if (count != 0) {
                cur.moveToFirst();
                for (int i = 0; i < count; i++) {
                    GPS_Info info = new GPS_Info();
                    info.unicode = cur.getString(cur.getColumnIndex("CarUnicode"));
                    info.mobileImei = cur.getString(cur.getColumnIndex("imei"));
                    info.warm = cur.getString(cur.getColumnIndex("strWarm"));
                    info.gpsy = cur.getString(cur.getColumnIndex("Gps_Y"));
                    info.gpsx = cur.getString(cur.getColumnIndex("Gps_X"));
                    info.speed = cur.getString(cur.getColumnIndex("strSpeed"));
                    info.direction = cur.getString(cur.getColumnIndex("strBearing"));
                    info.status = cur.getString(cur.getColumnIndex("GPSstate"));

                    strdatetime = cur.getString(cur.getColumnIndex("Gps_datetime"));
                    String[] datetime = strdatetime.split(" ");
                    if (datetime.length > 1) {
                        info.time = datetime[1];
                        info.date = datetime[0];
                    }

                    if (SendGPS(info) == true) {
                        // Deletion matches on Gps_datetime, so every row sharing that date and
                        // time is removed along with the one sent.
                        GlobalData.DBData.getdb().delete("tb_GPS_Log", "Gps_datetime=?", new String[]{strdatetime});
                    }

                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
        } finally {
            if (cur != null) cur.close();
        }

    }

    /**
     * Thread連線用
     */
    public class MyRunnable implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            // A thread started while another is connecting ends here, so no two connects share
            // the socket fields, and each connection is closed before the next one starts.
            if (!blnConnecting.compareAndSet(false, true)) {
                return;
            }
            boolean connecting = true;
            try {
                // The connect waits up to 10000 ms. Host and port come from Setting, and a port
                // that is not a number throws and clears blnConn like a failed connect.
                socket = new Socket();
                SocketAddress sockaddr = new InetSocketAddress(Setting.getGPSIP(), Integer.parseInt(Setting.getGPSPort()));
                socket.connect(sockaddr, 10000);
                socket.setKeepAlive(true);
                ops = socket.getOutputStream();
                ips = socket.getInputStream();
                dis = new DataInputStream(ips);
                Tools.setLog("GPS_Socket" , "連線成功");
                blnConn = true;
                connecting = false;
                blnConnecting.set(false);

                // Any line from the server ends the read loop and stays in sLine for CHLogin. The
                // server closing the connection clears blnConn, so the next tick reconnects.
                while (socket.isClosed() == false) {
                    // readLine blocks until the server sends a line or the stream ends or is
                    // closed.
                    sLine = dis.readLine();
                    if (sLine == null) {
                        blnConn = false;
                        return;
                    }
                    if (sLine != null) {
                        Tools.setLog("GPS_Socket",GlobalData.UUID + "-連線異常:"+sLine);
                        // After the first line the loop ends and this thread stops reading.
                        // blnConn stays true, and the connection goes on serving writes.
                        break;
                    }
                }
                Tools.setLog("GPS_Socket" , "結束連線");
                // The message carries no data; the handler reads sLine.
                CHLogin.sendMessage(msg);
            } catch (Exception e) {
                blnConn = false;
                // A reader's failure leaves the flag to the connect started after it.
                if (connecting) blnConnecting.set(false);
                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            }
        }
    }

    /**
     * Built with the looper of the thread that creates this object. That thread is
     * GPS_Service.onCreate on the main thread, so handleMessage runs there.
     */
    Handler CHLogin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                //伺服器回傳0表示帳號已在別處登入
                String strMsg = sLine.split("@")[1];
                if (strMsg.equals("0")) {
                    // The global flag makes the service's next tick stop it and end the process.
                    GlobalData.blnSocketSetClose = true;
                    GlobalData.mobileGPSType = GlobalData.MobileGPSType.newuserlogin;

                    Intent intent = new Intent(_context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _context.startActivity(intent);
                }

            } catch (Exception e) {
                Tools.setError(Thread.currentThread().getStackTrace()[2].toString(), e);
            }
        }
    };

}
