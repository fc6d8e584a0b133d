// Stand-in for the chat server (REST + socket.io), which cannot be had here. One netty-socketio server on
// 127.0.0.1 serves socket.io under /socket.io/ and the REST calls of NetworkInterface on every other path of the
// same port. Users, rooms, messages and templates come from chat-seed.json and live in memory.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.scheduler.HashedWheelTimeoutScheduler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class ChatServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ThreadFactory DAEMON = new DefaultThreadFactory("chat-stub", true);
    private static final Object LOCK = new Object();

    private static int port;
    private static SocketIOServer server;
    private static long startTime;

    // All state below is guarded by LOCK.
    private static final Map<String, SeedUser> users = new LinkedHashMap<>();
    private static final Map<String, List<String>> rooms = new LinkedHashMap<>();
    private static final Map<String, List<StoredMessage>> messages = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> deviceIds = new HashMap<>();
    private static final Map<String, String> settings = new HashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static final Map<UUID, String> sessionUsers = new HashMap<>();
    private static final Map<String, Set<SocketIOClient>> online = new HashMap<>();
    private static int lastMessageId;
    private static int lastFileId;

    /** One chat message as the server keeps it. */
    public static class StoredMessage {
        public final int id;
        public final String sender;
        public final String roomName;
        public final String message;
        public final long time;
        public volatile int receiverRead;

        StoredMessage(int id, String sender, String roomName, String message, long time, int receiverRead) {
            this.id = id;
            this.sender = sender;
            this.roomName = roomName;
            this.message = message;
            this.time = time;
            this.receiverRead = receiverRead;
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("sender", sender);
            m.put("message", message);
            m.put("time", time);
            m.put("room_name", roomName);
            m.put("receiver_read", receiverRead);
            return m;
        }
    }

    static class Seed {
        List<SeedUser> users;
        List<SeedRoom> rooms;
        List<SeedMessage> messages;
    }

    static class SeedUser {
        String User_ID;
        String username;
        String password;
        String name;
        String avatar;
        List<String> messagetemplate;
    }

    static class SeedRoom {
        String room_name;
        List<String> users;
    }

    static class SeedMessage {
        String room_name;
        String sender;
        String message;
        long minutes_ago;
        int receiver_read;
    }

    public static synchronized int start() {
        if (server != null) return port;
        startTime = System.currentTimeMillis();
        loadSeed();
        RuntimeException last = null;
        for (int i = 0; i < 5; i++) {
            int p = freePort();
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(p);
            config.setAllowCustomRequests(true);
            // Polling only: netty-socketio can drop an event sent while a client upgrades to websocket.
            config.setTransports(Transport.POLLING);
            config.setHttpCompression(false);
            config.setWebsocketCompression(false);
            config.setMaxHttpContentLength(64 * 1024 * 1024);
            config.setMaxFramePayloadLength(64 * 1024 * 1024);
            config.setBossThreads(1);
            config.setWorkerThreads(2);
            config.getSocketConfig().setReuseAddress(true);
            config.setAuthorizationListener(data -> userOfToken(data.getSingleUrlParam("token")) != null);
            SocketIOServer s = new DaemonSocketIOServer(config);
            s.setPipelineFactory(new Initializer());
            addSocketListeners(s);
            try {
                port = p;
                s.start();
                server = s;
                return port;
            } catch (RuntimeException e) {
                last = e;
            }
        }
        throw last;
    }

    // ---- static access for tests ----

    /** Stores a message from userId in roomName and pushes it to both parties, as messagedetection does. */
    public static StoredMessage sendAs(String userId, String roomName, String text) {
        return storeAndEmit(userId, roomName, text);
    }

    /** The messages of a room, oldest first. */
    public static List<StoredMessage> messages(String roomName) {
        synchronized (LOCK) {
            List<StoredMessage> list = messages.get(roomName);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** The device id last sent by /update-device-id for userId, or null. */
    public static String deviceId(String userId) {
        synchronized (LOCK) {
            return deviceIds.get(userId);
        }
    }

    /** The template messages of userId (from the seed or the last /save-setting). */
    public static List<String> templates(String userId) {
        synchronized (LOCK) {
            return templatesOf(userId);
        }
    }

    /** True while userId has a connected socket. */
    public static boolean isOnline(String userId) {
        synchronized (LOCK) {
            Set<SocketIOClient> set = online.get(userId);
            return set != null && !set.isEmpty();
        }
    }

    /** Names of the stored files (uploads and avatars), served under /files/NAME. */
    public static List<String> fileNames() {
        synchronized (LOCK) {
            return new ArrayList<>(files.keySet());
        }
    }

    public static byte[] file(String name) {
        synchronized (LOCK) {
            return files.get(name);
        }
    }

    // ---- state ----

    private static void loadSeed() {
        Seed seed;
        try (InputStreamReader reader = new InputStreamReader(
                ChatServer.class.getResourceAsStream("chat-seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("chat-seed.json", e);
        }
        synchronized (LOCK) {
            for (SeedUser u : seed.users) {
                users.put(u.User_ID, u);
                if (u.messagetemplate != null) {
                    JsonObject setting = new JsonObject();
                    setting.add("messagetemplate", GSON.toJsonTree(u.messagetemplate));
                    settings.put(u.User_ID, setting.toString());
                }
                if (u.avatar != null && !u.avatar.isEmpty()) {
                    files.put(u.avatar, avatarPng(u.User_ID));
                }
            }
            for (SeedRoom r : seed.rooms) {
                rooms.put(r.room_name, new ArrayList<>(r.users));
                messages.put(r.room_name, new ArrayList<>());
            }
            for (SeedMessage m : seed.messages) {
                messages.get(m.room_name).add(new StoredMessage(++lastMessageId, m.sender, m.room_name, m.message,
                        startTime - m.minutes_ago * 60000L, m.receiver_read));
            }
        }
    }

    private static byte[] avatarPng(String userId) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((userId.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static String userOfToken(String token) {
        if (token == null) return null;
        synchronized (LOCK) {
            return tokens.get(token);
        }
    }

    private static List<String> templatesOf(String userId) {
        List<String> result = new ArrayList<>();
        String setting = settings.get(userId);
        if (setting == null) return result;
        JsonElement list = JsonParser.parseString(setting).getAsJsonObject().get("messagetemplate");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                result.add(e.getAsString());
            }
        }
        return result;
    }

    private static String otherParty(String roomName, String userId) {
        List<String> members = rooms.get(roomName);
        if (members == null) return null;
        for (String m : members) {
            if (!m.equals(userId)) return m;
        }
        return null;
    }

    private static int unread(String roomName, String userId) {
        int count = 0;
        for (StoredMessage m : messages.get(roomName)) {
            if (!m.sender.equals(userId) && m.receiverRead == 0) count++;
        }
        return count;
    }

    private static void ensureRoom(String roomName, String a, String b) {
        if (!rooms.containsKey(roomName)) {
            List<String> members = new ArrayList<>();
            members.add(a);
            members.add(b);
            rooms.put(roomName, members);
            messages.put(roomName, new ArrayList<>());
        }
    }

    private static StoredMessage storeAndEmit(String sender, String roomName, String text) {
        StoredMessage message;
        List<String> members;
        synchronized (LOCK) {
            if (!rooms.containsKey(roomName)) return null;
            message = new StoredMessage(++lastMessageId, sender, roomName, text,
                    Math.max(System.currentTimeMillis(), lastTime(roomName) + 1), 0);
            messages.get(roomName).add(message);
            members = new ArrayList<>(rooms.get(roomName));
        }
        Map<String, Object> event = event("message", message.toJson());
        for (String userId : members) {
            emit(userId, event);
        }
        return message;
    }

    private static long lastTime(String roomName) {
        List<StoredMessage> list = messages.get(roomName);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).time;
    }

    private static Map<String, Object> event(String type, Object data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        event.put("data", data);
        return event;
    }

    private static void emit(String userId, Map<String, Object> event) {
        List<SocketIOClient> clients;
        synchronized (LOCK) {
            Set<SocketIOClient> set = online.get(userId);
            if (set == null) return;
            clients = new ArrayList<>(set);
        }
        for (SocketIOClient client : clients) {
            client.sendEvent("event", event);
        }
    }

    // ---- socket.io ----

    private static void addSocketListeners(SocketIOServer s) {
        s.addConnectListener(client -> {
            String userId = userOfToken(client.getHandshakeData().getSingleUrlParam("token"));
            boolean first;
            synchronized (LOCK) {
                sessionUsers.put(client.getSessionId(), userId);
                Set<SocketIOClient> set = online.computeIfAbsent(userId, k -> new HashSet<>());
                first = set.isEmpty();
                set.add(client);
            }
            if (first) presence(userId, "online");
        });
        s.addDisconnectListener(client -> {
            String userId;
            boolean last = false;
            synchronized (LOCK) {
                userId = sessionUsers.remove(client.getSessionId());
                if (userId != null) {
                    Set<SocketIOClient> set = online.get(userId);
                    set.remove(client);
                    last = set.isEmpty();
                }
            }
            if (last) presence(userId, "offline");
        });
        s.addEventListener("join", String.class, (client, userId, ack) -> {
            client.joinRoom(userId);
            client.sendEvent("joined", userId);
        });
        s.addEventListener("createroom", Map.class, (client, data, ack) -> {
            String sender = String.valueOf(data.get("sender"));
            String receive = String.valueOf(data.get("receive"));
            String roomName = String.valueOf(data.get("currentRoom"));
            List<Map<String, Object>> histories = new ArrayList<>();
            synchronized (LOCK) {
                ensureRoom(roomName, sender, receive);
                List<StoredMessage> list = messages.get(roomName);
                for (StoredMessage m : list.subList(Math.max(0, list.size() - 20), list.size())) {
                    histories.add(m.toJson());
                }
            }
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("histories", histories);
            client.sendEvent("event", event("message", payload));
        });
        s.addMultiTypeEventListener("messagedetection", (client, args, ack) -> {
            String sender = args.get(0);
            String receiver = args.get(1);
            String roomName = args.get(2);
            String text = args.get(3);
            synchronized (LOCK) {
                ensureRoom(roomName, sender, receiver);
            }
            storeAndEmit(sender, roomName, text);
        }, String.class, String.class, String.class, String.class);
        s.addEventListener("messageRead", String.class, (client, json, ack) -> {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            int id = o.get("id").getAsInt();
            String roomName = o.get("room_name").getAsString();
            synchronized (LOCK) {
                List<StoredMessage> list = messages.get(roomName);
                if (list == null) return;
                for (StoredMessage m : list) {
                    if (m.id == id) m.receiverRead = 1;
                }
            }
        });
    }

    private static void presence(String userId, String type) {
        Map<String, String> others = new LinkedHashMap<>();
        synchronized (LOCK) {
            for (String roomName : rooms.keySet()) {
                if (rooms.get(roomName).contains(userId)) {
                    String other = otherParty(roomName, userId);
                    if (other != null) others.put(roomName, other);
                }
            }
        }
        for (Map.Entry<String, String> e : others.entrySet()) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Room_Name", e.getKey());
            data.put("User_ID", userId);
            emit(e.getValue(), event(type, data));
        }
    }

    // ---- REST ----

    private static class Reply {
        final HttpResponseStatus status;
        final String contentType;
        final byte[] body;

        Reply(HttpResponseStatus status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(HttpResponseStatus status, Object body) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(Object body) {
            return json(HttpResponseStatus.OK, body);
        }

        static Reply fail(HttpResponseStatus status) {
            return json(status, status(0));
        }
    }

    private static Map<String, Object> status(int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        return m;
    }

    private static class RestHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            String path = new QueryStringDecoder(req.uri()).path();
            if (path.startsWith("/socket.io/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            Reply reply;
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            try {
                reply = handle(req, path);
            } catch (Exception e) {
                reply = Reply.fail(HttpResponseStatus.BAD_REQUEST);
            } finally {
                req.release();
            }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, reply.status,
                    Unpooled.wrappedBuffer(reply.body));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.contentType);
            res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, reply.body.length);
            if (keepAlive) {
                res.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    private static Reply handle(FullHttpRequest req, String path) throws Exception {
        if (path.startsWith("/files/")) {
            String name = QueryStringDecoder.decodeComponent(path.substring("/files/".length()));
            byte[] bytes = file(name);
            if (bytes == null) return Reply.fail(HttpResponseStatus.NOT_FOUND);
            return new Reply(HttpResponseStatus.OK, contentTypeOf(name), bytes);
        }
        if (path.equals("/login")) {
            Map<String, String> form = new HashMap<>();
            formData(req, form, null);
            return login(form.get("username"), form.get("password"));
        }
        String userId = userOfToken(req.headers().get("x-access-token"));
        switch (path) {
            case "/update-device-id":
            case "/get-chat-history":
            case "/upload":
            case "/upload-base64-image":
            case "/save-setting":
                if (userId == null) return Reply.fail(HttpResponseStatus.UNAUTHORIZED);
                break;
            default:
                return Reply.fail(HttpResponseStatus.NOT_FOUND);
        }
        if (path.equals("/update-device-id")) {
            JsonObject body = JsonParser.parseString(req.content().toString(StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (LOCK) {
                deviceIds.put(body.get("userId").getAsString(), body.get("deviceId").getAsString());
            }
            return Reply.ok(status(1));
        }
        Map<String, String> form = new HashMap<>();
        Map<String, FileUpload> uploads = new HashMap<>();
        HttpPostRequestDecoder decoder = formData(req, form, uploads);
        try {
            switch (path) {
                case "/get-chat-history":
                    return history(form.get("room_name"), Integer.parseInt(form.get("page")),
                            Long.parseLong(form.get("currentMessTime")));
                case "/upload":
                    FileUpload upload = uploads.get("eupchat_file");
                    if (upload == null) return Reply.ok(status(0));
                    return uploaded(upload.getFilename(), upload.get());
                case "/upload-base64-image":
                    byte[] image = Base64.getMimeDecoder().decode(form.get("image_data"));
                    return uploaded("camera.jpg", image);
                default: // "/save-setting"
                    String setting = JsonParser.parseString(form.get("setting")).getAsJsonObject().toString();
                    synchronized (LOCK) {
                        settings.put(form.get("User_ID"), setting);
                    }
                    return Reply.ok(status(1));
            }
        } finally {
            decoder.destroy();
        }
    }

    private static HttpPostRequestDecoder formData(FullHttpRequest req, Map<String, String> form,
                                                   Map<String, FileUpload> uploads) throws Exception {
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req,
                StandardCharsets.UTF_8);
        for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
            if (data instanceof Attribute) {
                form.put(data.getName(), ((Attribute) data).getValue());
            } else if (data instanceof FileUpload && uploads != null) {
                uploads.put(data.getName(), (FileUpload) data);
            }
        }
        if (uploads == null) decoder.destroy();
        return decoder;
    }

    private static Reply login(String username, String password) {
        synchronized (LOCK) {
            SeedUser user = null;
            for (SeedUser u : users.values()) {
                if (u.username.equals(username) && u.password.equals(password)) user = u;
            }
            if (user == null) return Reply.ok(status(0));
            String token = UUID.randomUUID().toString();
            // One session per user: a new login ends the user's earlier token.
            tokens.values().removeIf(user.User_ID::equals);
            tokens.put(token, user.User_ID);

            List<Map<String, Object>> roomList = new ArrayList<>();
            int totalUnread = 0;
            for (String roomName : rooms.keySet()) {
                if (!rooms.get(roomName).contains(user.User_ID)) continue;
                SeedUser other = users.get(otherParty(roomName, user.User_ID));
                int unread = unread(roomName, user.User_ID);
                totalUnread += unread;
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("room_name", roomName);
                room.put("name", other == null ? roomName : other.name);
                room.put("avatar", other == null ? "" : avatarUrl(other));
                room.put("User_ID", other == null ? "" : other.User_ID);
                room.put("unread_messages", unread);
                Set<SocketIOClient> set = other == null ? null : online.get(other.User_ID);
                room.put("active", set != null && !set.isEmpty());
                roomList.add(room);
            }
            Map<String, Object> userJson = new LinkedHashMap<>();
            userJson.put("User_ID", user.User_ID);
            userJson.put("name", user.name);
            userJson.put("avatar", avatarUrl(user));
            userJson.put("unread_messages", totalUnread);
            Map<String, Object> setting = new LinkedHashMap<>();
            setting.put("messagetemplate", templatesOf(user.User_ID));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user", userJson);

            Map<String, Object> reply = status(1);
            reply.put("token", token);
            reply.put("user", userJson);
            reply.put("setting", setting);
            reply.put("data", data);
            reply.put("rooms", roomList);
            return Reply.ok(reply);
        }
    }

    private static Reply history(String roomName, int page, long before) {
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (LOCK) {
            List<StoredMessage> list = messages.get(roomName);
            if (list != null) {
                int end = 0;
                while (end < list.size() && list.get(end).time < before) end++;
                for (StoredMessage m : list.subList(Math.max(0, end - page), end)) {
                    result.add(m.toJson());
                }
            }
        }
        Map<String, Object> reply = status(1);
        reply.put("messages", result);
        return Reply.ok(reply);
    }

    private static Reply uploaded(String originalName, byte[] bytes) {
        String clean = originalName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name;
        synchronized (LOCK) {
            name = (++lastFileId) + "_" + clean;
            files.put(name, bytes);
        }
        String url = "http://127.0.0.1:" + port + "/files/" + name;
        String ext = clean.substring(clean.lastIndexOf('.') + 1).toLowerCase();
        String html;
        if (ext.equals("img") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("png")) {
            html = "<img src=\"" + url + "\">";
        } else {
            html = "<a href=\"" + url + "\">" + escape(originalName) + "</a>";
        }
        Map<String, Object> reply = status(1);
        reply.put("message", html);
        return Reply.ok(reply);
    }

    private static String avatarUrl(SeedUser user) {
        if (user.avatar == null || user.avatar.isEmpty()) return "";
        return "http://127.0.0.1:" + port + "/files/" + user.avatar;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    // ---- netty plumbing ----

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Class<?> owner, Object target, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** netty-socketio with daemon event loop threads. */
    private static class DaemonSocketIOServer extends SocketIOServer {
        DaemonSocketIOServer(Configuration config) {
            super(config);
        }

        @Override
        protected void initGroups() {
            // Unlike netty-socketio's own initGroups, which sizes the boss and worker groups from
            // the Configuration and picks epoll groups when native epoll is enabled, this override
            // always builds NIO groups of 1 and 2 daemon threads. The counts set in start() happen
            // to match, but changing setBossThreads or setWorkerThreads there has no effect here.
            setField(SocketIOServer.class, this, "bossGroup", new NioEventLoopGroup(1, DAEMON));
            setField(SocketIOServer.class, this, "workerGroup", new NioEventLoopGroup(2, DAEMON));
        }
    }

    /** netty-socketio's pipeline plus the REST handler; its timer thread is a daemon too. */
    private static class Initializer extends SocketIOChannelInitializer {
        Initializer() {
            // netty-socketio's SocketIOChannelInitializer creates its HashedWheelTimeoutScheduler
            // with the timer's default, non-daemon thread. Here the private field is replaced
            // through reflection with one built on the DAEMON factory, so this timer also runs on
            // daemon threads.
            setField(SocketIOChannelInitializer.class, this, "scheduler", new HashedWheelTimeoutScheduler(DAEMON));
        }

        @Override
        protected void initChannel(Channel ch) throws Exception {
            super.initChannel(ch);
            ch.pipeline().addAfter(AUTHORIZE_HANDLER, "chatRest", new RestHandler());
        }
    }
}
