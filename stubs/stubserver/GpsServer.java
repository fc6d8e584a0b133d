// Stand-in for the GPS receiving server (plain TCP), which cannot be had here.
// It reads the app's ">unicode,code,HHmmss,A|V,lat,lon,speed,bearing,ddMMyy,UUID" lines, keeps them per unit, and
// answers "<unit>@0" when a unit held by one device (UUID) sends from another; a 004000 stop line releases the unit.
// stop() takes it down as a server going down does (every connection closed without a line); start() brings it back.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GpsServer {

    private static ServerSocket serverSocket;
    private static int port; // 0 until the first start, then the port each start listens on
    private static final Map<String, List<String>> lines = new HashMap<>();
    private static final Map<String, String> holders = new HashMap<>();
    private static final List<Socket> clients = new ArrayList<>();
    private static Thread acceptThread;

    public static synchronized int start() {
        if (serverSocket == null) {
            try {
                serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                port = serverSocket.getLocalPort();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ServerSocket listening = serverSocket;
            acceptThread = daemon(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Socket socket = listening.accept();
                            synchronized (GpsServer.class) {
                                // stop() ran between accept and here: this connection goes down too.
                                if (listening.isClosed()) {
                                    socket.close();
                                    return;
                                }
                                clients.add(socket);
                            }
                            daemon(() -> serve(socket), "GpsServer-client");
                        } catch (Exception e) {
                            if (!listening.isClosed()) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                }
            }, "GpsServer");
        }
        return port;
    }

    public static void stop() throws Exception {
        Thread stopping;
        synchronized (GpsServer.class) {
            serverSocket.close();
            serverSocket = null;
            for (Socket socket : clients) {
                socket.close();
            }
            clients.clear();
            stopping = acceptThread;
        }
        // The port is free for the next start() only once the accept thread has left accept().
        stopping.join();
    }

    /** The lines received for a unit (without the leading ">" and the CRLF), oldest first. */
    public static synchronized List<String> lines(String unit) {
        List<String> list = lines.get(unit);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The UUID that holds the unit, or null. */
    public static synchronized String holder(String unit) {
        return holders.get(unit);
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String reply = receive(line.trim());
                if (reply != null) {
                    out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps one line; gives the answer to send, or null for none. */
    private static synchronized String receive(String line) {
        if (!line.startsWith(">")) {
            return null;
        }
        String[] f = line.substring(1).split(",");
        if (f.length < 10) {
            return null;
        }
        String unit = f[0];
        String code = f[1];
        String uuid = f[9];
        lines.computeIfAbsent(unit, k -> new ArrayList<>()).add(line.substring(1));
        String holder = holders.get(unit);
        if (holder == null) {
            holders.put(unit, uuid);
        } else if (!holder.equals(uuid)) {
            return unit + "@0";
        }
        if (code.equals("004000")) {
            holders.remove(unit);
        }
        return null;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
