/*
 * Stand-in for the servers and the support agent that the app talks to, which can't be had here:
 * the relay (key management) server, the licence server, and the agent's console, in one small
 * program on this machine. It answers the access code it is given at its start, accepts the
 * session, prints every message the host sends, decoded, and sends the agent's commands typed at
 * its prompt ("help" lists them). The licence server refuses every app.
 *
 * Run: java stubs/agent/agent/AgentStandIn.java --code 123456 [--port 7000] [--name Agent --tel 100]
 * Tests start it in-process on a free port: new AgentStandIn("123456", 0).start().
 */
package agent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import javax.crypto.Cipher;

public class AgentStandIn {
    // Frames of the host (see the app's NativeHost)
    static final String[] HOST_FRAMES = new String[18];
    static {
        String[] names = {"", "HELLO", "", "MOBILE_INIT", "ROTATION", "QUALITY", "MODE", "FLAG", "RAW",
                "APP_REMOVED", "CONTROL", "SCREEN", "CHAT", "SCALE", "INVITE", "DUMMY", "STOP", "ANGLE"};
        System.arraycopy(names, 0, HOST_FRAMES, 0, names.length);
    }
    // Frames of the agent
    public static final int CONNECTED = 101;
    public static final int VIEWER_SIZE = 102;
    public static final int ROTATE = 103;
    public static final int REQUEST_INIT = 104;
    public static final int END = 105;
    public static final int CHAT = 106;
    public static final int COMMAND = 107;
    public static final int FILE = 108;
    public static final int INPUT = 109;
    public static final int DRAW = 110;

    /** One frame the host sent, with its fields decoded. */
    public static final class Frame {
        public final int type;
        public final String name;
        public final int connectionId;
        public final List<Object> fields;

        Frame(int type, int connectionId, List<Object> fields) {
            this.type = type;
            this.name = type < HOST_FRAMES.length ? HOST_FRAMES[type] : String.valueOf(type);
            this.connectionId = connectionId;
            this.fields = fields;
        }

        public int intAt(int index) {
            return (Integer) fields.get(index);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append(" conn=").append(connectionId).append(" [");
            for (int i = 0; i < fields.size(); i++) {
                text.append(i == 0 ? "" : ", ").append(describe(fields.get(i)));
            }
            return text.append(']').toString();
        }
    }

    /** A command typed at the prompt. */
    public interface Command {
        void run(AgentStandIn agent, String[] args) throws IOException;
    }

    /** The prompt's commands, by name: "usage" text and what it does. */
    static final Map<String, Command> COMMANDS = new LinkedHashMap<>();
    static final Map<String, String> USAGE = new LinkedHashMap<>();

    static void command(String name, String usage, Command command) {
        COMMANDS.put(name, command);
        USAGE.put(name, usage);
    }

    static {
        // == session ==
        command("help", "help: lists the commands", (agent, args) -> {
            for (String usage : USAGE.values()) {
                agent.print("  " + usage);
            }
        });
        command("connect", "connect [mobileSetting]: accepts the session now (it is accepted on the host's invite anyway)",
                (agent, args) -> agent.sendFrame(CONNECTED, 0, args.length > 1 ? Integer.parseInt(args[1]) : agent.mobileSetting));
        command("size", "size <width> <height>: the viewer's size",
                (agent, args) -> agent.sendFrame(VIEWER_SIZE, 0, Integer.parseInt(args[1]), Integer.parseInt(args[2])));
        command("rotate", "rotate <right|left|absolute|refresh> [angle]: turns the phone's screen as shown to the agent",
                (agent, args) -> agent.sendFrame(ROTATE, 0,
                        Arrays.asList("", "right", "left", "absolute", "refresh").indexOf(args[1]),
                        args.length > 2 ? Integer.parseInt(args[2]) : 0));
        command("init", "init: asks the host for its screen size again", (agent, args) -> agent.sendFrame(REQUEST_INIT, 0));
        command("end", "end: ends the session", (agent, args) -> agent.endSession());
        command("drop", "drop: cuts the connection without ending the session (the host restores it)",
                (agent, args) -> agent.dropConnection());
        command("slow", "slow <ms>: the relay answers the access code that much later (0: at once)",
                (agent, args) -> agent.answerDelay = Long.parseLong(args[1]));
        // == chat ==
        command("chat", "chat <text>: a chat message to the user",
                (agent, args) -> agent.sendFrame(CHAT, 0, agent.rest(args, 1)));
        // == quick settings and device information (ControlHandler) ==
        // COMMAND codes of the app's ControlHandler: 1 allow quick settings?, 2 page, 3 set, 4 close
        // quick settings, 5 device info, 6 processes, 7 memory, 8 kill, 9 log, 10 lock app, 11 agree?,
        // 12 close the prompt. The phone answers with CONTROL packets: a page [page, JSON, 1], a change
        // [setting, result, earlier state, category, status] (and [26, 15]: restart notice), and
        // 701 allowed, 705 device info, 706 processes (JSON chunk, chunks left), 707 memory,
        // 708 kill [pid, ended], 709 log (JSON chunk, chunks left), 710 lock, 711 agree [type, 1 yes / 2 no].
        List<String> quickPages = Arrays.asList("", "wifi", "bluetooth", "data", "connections", "sound", "display",
                "location", "password", "language", "datetime", "talkback", "system");
        command("quick", "quick: asks the user to allow the quick settings",
                (agent, args) -> agent.sendFrame(COMMAND, 0, 1));
        command("page", "page <1-12 | wifi bluetooth data connections sound display location password language datetime talkback system>: a quick-settings page",
                (agent, args) -> agent.sendFrame(COMMAND, 0, 2, quickPages.contains(args[1]) ? quickPages.indexOf(args[1]) : Integer.parseInt(args[1])));
        command("set", "set <setting> <value>: changes a quick setting (e.g. set 603 2: screen timeout, the 3rd of the list)",
                (agent, args) -> agent.sendFrame(COMMAND, 0, 3, Integer.parseInt(args[1]), Integer.parseInt(args[2])));
        command("quickend", "quickend: closes the quick settings", (agent, args) -> agent.sendFrame(COMMAND, 0, 4));
        command("info", "info: the phone's information", (agent, args) -> agent.sendFrame(COMMAND, 0, 5));
        command("ps", "ps: the phone's processes, then its memory, CPU and disk", (agent, args) -> agent.sendFrame(COMMAND, 0, 6));
        command("mem", "mem: the phone's memory, CPU and disk", (agent, args) -> agent.sendFrame(COMMAND, 0, 7));
        command("kill", "kill <pid>: ends a process of the phone", (agent, args) -> agent.sendFrame(COMMAND, 0, 8, Integer.parseInt(args[1])));
        command("log", "log <levels VDIWEF, e.g. EW, or a mask> [count]: the phone's log at those levels, of its last count lines (100)",
                (agent, args) -> {
                    int mask = 0;
                    if (args[1].matches("\\d+")) {
                        mask = Integer.parseInt(args[1]);
                    } else {
                        for (char level : args[1].toUpperCase().toCharArray()) {
                            mask |= 1 << "VDIWEF".indexOf(level);
                        }
                    }
                    agent.sendFrame(COMMAND, 0, 9, mask, args.length > 2 ? Integer.parseInt(args[2]) : 100);
                });
        command("lock", "lock <package>: locks an application of the phone", (agent, args) -> agent.sendFrame(COMMAND, 0, 10, args[1], true));
        command("unlock", "unlock <package>: unlocks it", (agent, args) -> agent.sendFrame(COMMAND, 0, 10, args[1], false));
        command("agree", "agree [type]: asks the user's consent (type 1: to go on)",
                (agent, args) -> agent.sendFrame(COMMAND, 0, 11, args.length > 1 ? Integer.parseInt(args[1]) : 1));
        command("closeprompt", "closeprompt: closes the prompt the phone shows", (agent, args) -> agent.sendFrame(COMMAND, 0, 12));
        // == file transfer (RemoteConfig) ==
        // FILE commands by the codes of the app's RemoteConfig; the phone answers with CONTROL
        // packets whose first field is 301-309 (listing, result, put answer/done, get answer/data/end,
        // pick and camera answers). Files the agent gets are saved in received/ (or --to <folder>).
        java.util.concurrent.atomic.AtomicInteger transferIds = new java.util.concurrent.atomic.AtomicInteger(1);
        class FileTransfers {
            Frame answer(AgentStandIn agent, int code, int id, long timeout) throws InterruptedException {
                return agent.awaitFrame(frame -> frame.name.equals("CONTROL") && frame.fields.size() > 1
                        && frame.fields.get(0).equals(code) && frame.fields.get(1).equals(id), timeout);
            }

            void put(AgentStandIn agent, java.io.File file, String folder, int left) throws Exception {
                int id = transferIds.getAndIncrement();
                byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                agent.sendFrame(FILE, 0, 5, id, folder, file.getName(), data.length, left);
                Frame answer = answer(agent, 303, id, 600_000);
                if (answer == null || !(Boolean) answer.fields.get(2)) {
                    agent.print("put " + file.getName() + ": " + (answer == null ? "no answer" : "refused"));
                    return;
                }
                for (int at = 0; at < data.length; at += 32 * 1024) {
                    agent.sendFrame(FILE, 0, 6, id, Arrays.copyOfRange(data, at, Math.min(data.length, at + 32 * 1024)));
                }
                agent.sendFrame(FILE, 0, 7, id);
                Frame done = answer(agent, 304, id, 60_000);
                agent.print("put " + file.getName() + ": " + (done != null && (Boolean) done.fields.get(2) ? "saved as " + done.fields.get(3) : "failed"));
            }

            void get(AgentStandIn agent, String path, java.io.File folder, int left) throws Exception {
                int id = transferIds.getAndIncrement();
                java.io.File target = new java.io.File(folder, new java.io.File(path).getName());
                agent.sendFrame(FILE, 0, 8, id, path, left, target.exists());
                Frame answer = answer(agent, 305, id, 600_000);
                if (answer == null || !(Boolean) answer.fields.get(2)) {
                    agent.print("get " + path + ": " + (answer == null ? "no answer" : "refused"));
                    return;
                }
                Frame end = answer(agent, 307, id, 600_000);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (Frame chunk : agent.frames()) {
                    if (chunk.name.equals("CONTROL") && chunk.fields.size() > 3 && chunk.fields.get(0).equals(306) && chunk.fields.get(1).equals(id)) {
                        data.write((byte[]) chunk.fields.get(3));
                    }
                }
                if (end == null || !(Boolean) end.fields.get(3)) {
                    agent.print("get " + path + ": failed");
                    return;
                }
                folder.mkdirs();
                java.nio.file.Files.write(target.toPath(), data.toByteArray());
                agent.print("get " + path + ": saved " + target.getAbsolutePath() + " (" + data.size() + " bytes)");
            }

            void run(AgentStandIn agent, String name, java.util.concurrent.Callable<Object> task) {
                daemon(() -> {
                    try {
                        task.call();
                    } catch (Exception e) {
                        agent.print(name + " failed: " + e);
                    }
                }, name);
            }
        }
        FileTransfers transfers = new FileTransfers();
        command("ls", "ls [phone folder]: lists a folder of the phone (without one, the top: its storage)",
                (agent, args) -> agent.sendFrame(FILE, 0, 1, agent.rest(args, 1)));
        command("mkdir", "mkdir <phone folder>: makes a folder on the phone",
                (agent, args) -> agent.sendFrame(FILE, 0, 2, agent.rest(args, 1)));
        command("rm", "rm <phone path>: deletes a file or a folder (with all it holds) of the phone, if the user allows it",
                (agent, args) -> agent.sendFrame(FILE, 0, 3, agent.rest(args, 1)));
        command("mv", "mv <phone path> <new name>: renames a file or folder of the phone, if the user allows it",
                (agent, args) -> agent.sendFrame(FILE, 0, 4, args[1], args[2]));
        command("put", "put <local file or folder> [phone folder]: sends the file (a folder: its files) to the phone once the user accepts (without a folder: Download)",
                (agent, args) -> {
                    java.io.File source = new java.io.File(args[1]);
                    java.io.File[] files = source.isDirectory() ? source.listFiles(java.io.File::isFile) : new java.io.File[] {source};
                    Arrays.sort(files);
                    String folder = args.length > 2 ? agent.rest(args, 2) : "";
                    transfers.run(agent, "put", () -> {
                        for (int i = 0; i < files.length; i++) {
                            transfers.put(agent, files[i], folder, files.length - i);
                        }
                        return null;
                    });
                });
        command("get", "get <phone path>... [--to <local folder>]: gets files of the phone once the user allows it, into received/ (or the folder)",
                (agent, args) -> {
                    List<String> paths = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
                    int to = paths.indexOf("--to");
                    java.io.File folder = new java.io.File(to >= 0 ? paths.get(to + 1) : "received");
                    if (to >= 0) {
                        paths = paths.subList(0, to);
                    }
                    List<String> files = paths;
                    transfers.run(agent, "get", () -> {
                        for (int i = 0; i < files.size(); i++) {
                            transfers.get(agent, files.get(i), folder, files.size() - i);
                        }
                        return null;
                    });
                });
        command("open", "open <phone path>: opens a file on the phone (e.g. one it received)",
                (agent, args) -> agent.sendFrame(FILE, 0, 9, agent.rest(args, 1)));
        command("pick", "pick: asks the user for a file: a photo with the camera, or browsing the phone's files",
                (agent, args) -> agent.sendFrame(FILE, 0, 10));
        command("camera", "camera: asks the user to let the camera open",
                (agent, args) -> agent.sendFrame(FILE, 0, 11));
        // == screen control (CaptureHandler) ==
        // INPUT codes: 1 touch down, 2 touch move, 3 touch up (x, y on the shared screen), 4 key down, 5 key up (key code)
        command("touch", "touch <x> <y>: taps the phone's screen at a point of the shared screen",
                (agent, args) -> {
                    int x = Integer.parseInt(args[1]);
                    int y = Integer.parseInt(args[2]);
                    agent.sendFrame(INPUT, 0, 1, x, y);
                    agent.sendFrame(INPUT, 0, 3, x, y);
                });
        command("swipe", "swipe <x1> <y1> <x2> <y2>: drags on the phone's screen from one point to the other",
                (agent, args) -> {
                    int x1 = Integer.parseInt(args[1]), y1 = Integer.parseInt(args[2]);
                    int x2 = Integer.parseInt(args[3]), y2 = Integer.parseInt(args[4]);
                    agent.sendFrame(INPUT, 0, 1, x1, y1);
                    for (int step = 1; step <= 10; step++) {
                        agent.sendFrame(INPUT, 0, 2, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
                    }
                    agent.sendFrame(INPUT, 0, 3, x2, y2);
                });
        command("key", "key <code>: presses a key on the phone (an Android key code)",
                (agent, args) -> {
                    agent.sendFrame(INPUT, 0, 4, Integer.parseInt(args[1]));
                    agent.sendFrame(INPUT, 0, 5, Integer.parseInt(args[1]));
                });
        command("back", "back: presses the phone's back key", (agent, args) -> agent.type("key 4"));
        command("home", "home: presses the phone's home key", (agent, args) -> agent.type("key 3"));
        command("recent", "recent: presses the phone's recent apps key", (agent, args) -> agent.type("key 187"));
        // == drawing (MediaManager) ==
        // DRAW codes: 1 event (type, x, y[, x2, y2] on the shared screen: 3 a stroke's point, 4 the stroke's end,
        // 7 an oval, 8 a rectangle, others a line), 2 colour (0xBBGGRR), 3 width, 4 clear,
        // 5 laser pointer at x, y, 6 laser pointer off, 7 touch point at x, y, 8 touch point off
        command("draw", "draw <type> <x> <y> [<x2> <y2>]: one drawing event (3 stroke point, 4 stroke end, 7 oval, 8 rectangle, other line)",
                (agent, args) -> {
                    Object[] fields = new Object[args.length];
                    fields[0] = 1;
                    for (int i = 1; i < args.length; i++) {
                        fields[i] = Integer.parseInt(args[i]);
                    }
                    agent.sendFrame(DRAW, 0, fields);
                });
        command("stroke", "stroke <x1> <y1> <x2> <y2> ...: draws a stroke through the points",
                (agent, args) -> {
                    for (int i = 1; i + 1 < args.length; i += 2) {
                        agent.sendFrame(DRAW, 0, 1, 3, Integer.parseInt(args[i]), Integer.parseInt(args[i + 1]));
                    }
                    agent.sendFrame(DRAW, 0, 1, 4, 0, 0);
                });
        command("shape", "shape <oval|rect|line> <x1> <y1> <x2> <y2>: draws a shape between two points",
                (agent, args) -> agent.sendFrame(DRAW, 0, 1, args[1].equals("oval") ? 7 : args[1].equals("rect") ? 8 : 9,
                        Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5])));
        command("pen", "pen <rrggbb> [width]: the colour (and width) of what is drawn next",
                (agent, args) -> {
                    int rgb = Integer.parseInt(args[1], 16);
                    agent.sendFrame(DRAW, 0, 2, ((rgb & 0xff) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 0xff));
                    if (args.length > 2) {
                        agent.sendFrame(DRAW, 0, 3, Integer.parseInt(args[2]));
                    }
                });
        command("erase", "erase: clears the drawing", (agent, args) -> agent.sendFrame(DRAW, 0, 4));
        command("laser", "laser <x> <y> | laser off: shows the laser pointer at a point, or hides it",
                (agent, args) -> {
                    if (args[1].equals("off")) {
                        agent.sendFrame(DRAW, 0, 6);
                    } else {
                        agent.sendFrame(DRAW, 0, 5, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                    }
                });
        command("touchpoint", "touchpoint <x> <y> | touchpoint off: shows where the agent touches, or hides it",
                (agent, args) -> {
                    if (args[1].equals("off")) {
                        agent.sendFrame(DRAW, 0, 8);
                    } else {
                        agent.sendFrame(DRAW, 0, 7, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                    }
                });
    }

    public final String accessCode;
    public final String agentName;
    public final String agentTel;
    public int mobileSetting = 0;
    volatile long answerDelay = 0;
    private final ServerSocket relay;
    private final ServerSocket sessions;
    private final KeyPair keys;
    private final List<Frame> frames = new ArrayList<>();
    private final List<String> printed = new ArrayList<>();
    private final List<Socket> relayClients = new ArrayList<>();
    private volatile int sessionId = 0;
    private volatile String token = "";
    private volatile Socket host;
    private DataOutputStream hostOut;
    private volatile boolean quiet = false;

    public AgentStandIn(String accessCode, int port) throws Exception {
        this(accessCode, port, "Agent", "");
    }

    public AgentStandIn(String accessCode, int port, String agentName, String agentTel) throws Exception {
        this.accessCode = accessCode;
        this.agentName = agentName;
        this.agentTel = agentTel;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        this.relay = new ServerSocket(port, 50, loopback);
        this.sessions = new ServerSocket(0, 50, loopback);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        this.keys = generator.generateKeyPair();
    }

    public int relayPort() {
        return relay.getLocalPort();
    }

    public int sessionId() {
        return sessionId;
    }

    public boolean isHostConnected() {
        return host != null;
    }

    /** Serves the relay and the session on threads of their own. */
    public AgentStandIn start() {
        daemon(this::serveRelay, "relay");
        daemon(this::serveSessions, "session");
        print(String.format("relay and licence server on %s:%d, access code %s",
                relay.getInetAddress().getHostAddress(), relayPort(), accessCode));
        return this;
    }

    /** Stops serving: the relay's connections end too. */
    public void stop() throws IOException {
        relay.close();
        sessions.close();
        synchronized (relayClients) {
            for (Socket client : relayClients) {
                client.close();
            }
        }
        dropConnection();
    }

    // The prompt

    public static void main(String[] argv) throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i + 1 < argv.length; i += 2) {
            options.put(argv[i].replaceFirst("^--", ""), argv[i + 1]);
        }
        if (!options.containsKey("code")) {
            System.err.println("usage: AgentStandIn --code <access code> [--port 7000] [--name Agent] [--tel 100]");
            System.exit(2);
        }
        AgentStandIn agent = new AgentStandIn(options.get("code"), Integer.parseInt(options.getOrDefault("port", "7000")),
                options.getOrDefault("name", "Agent"), options.getOrDefault("tel", ""));
        agent.start();
        agent.print("type help for the commands");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            agent.type(line);
        }
        agent.stop();
    }

    /** Runs one command line, as typed at the prompt. */
    public void type(String line) {
        String[] args = line.trim().split("\\s+");
        if (args[0].isEmpty()) {
            return;
        }
        Command command = COMMANDS.get(args[0]);
        if (command == null) {
            print("unknown command: " + args[0] + " (help lists the commands)");
            return;
        }
        try {
            command.run(this, args);
        } catch (IOException | RuntimeException e) {
            print("failed: " + e);
        }
    }

    String rest(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    // What the host sent, for tests

    public synchronized List<Frame> frames() {
        return new ArrayList<>(frames);
    }

    public synchronized List<String> printed() {
        return new ArrayList<>(printed);
    }

    /** The first frame received (from the start) that matches, waiting up to the timeout. */
    public synchronized Frame awaitFrame(Predicate<Frame> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Frame frame : frames) {
                if (match.test(frame)) {
                    return frame;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public Frame awaitFrame(String name, long timeoutMillis) throws InterruptedException {
        return awaitFrame(frame -> frame.name.equals(name), timeoutMillis);
    }

    public synchronized void clearFrames() {
        frames.clear();
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    synchronized void print(String line) {
        printed.add(line);
        if (!quiet) {
            System.out.println("[agent] " + line);
        }
    }

    // The relay and licence server

    private void serveRelay() {
        while (!relay.isClosed()) {
            try {
                Socket client = relay.accept();
                synchronized (relayClients) {
                    relayClients.add(client);
                }
                daemon(() -> relayClient(client), "relay-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relayClient(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            String hostKey = null;
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.split(" ");
                switch (parts[0]) {
                    case "LICENSE":
                        print("licence asked for " + (parts.length > 1 ? parts[1] : "?") + ": refused");
                        out.println("DENIED");
                        break;
                    case "HELLO":
                        hostKey = parts[1];
                        print("relay: host says hello" + (parts.length > 2 && !parts[2].equals("-") ? " from " + parts[2] : ""));
                        out.println("KEY " + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                        break;
                    case "AUTH":
                        Thread.sleep(answerDelay);
                        out.println(authenticate(decrypt(parts[1]), hostKey));
                        break;
                    case "RESTORE":
                        out.println(restore(decrypt(parts[1]), hostKey));
                        break;
                    case "STOP":
                        print("relay: host stops the session");
                        break;
                    default:
                        out.println("ERROR 1");
                        break;
                }
            }
        } catch (Exception e) {
            print("relay: " + e);
        }
    }

    private synchronized String authenticate(String code, String hostKey) throws Exception {
        if (!code.equals(String.valueOf(Integer.parseInt(accessCode)))) {
            print("relay: access code " + code + " refused");
            return "ERROR 1";
        }
        if (host != null) {
            print("relay: busy with session " + sessionId);
            return "ERROR 2";
        }
        sessionId = 100000 + new Random().nextInt(900000);
        token = Long.toHexString(new Random().nextLong());
        print("relay: access code accepted, session " + sessionId);
        return sessionLine(hostKey);
    }

    private synchronized String restore(String id, String hostKey) throws Exception {
        if (sessionId == 0 || !id.equals(String.valueOf(sessionId))) {
            return "ERROR 1";
        }
        print("relay: session " + sessionId + " restored");
        return sessionLine(hostKey);
    }

    private String sessionLine(String hostKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(hostKey))));
        String encryptedToken = Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        return String.format("SESSION %d %d %s %s %s", sessionId, sessions.getLocalPort(), encryptedToken,
                URLEncoder.encode(agentName, "UTF-8"), URLEncoder.encode(agentTel.isEmpty() ? "-" : agentTel, "UTF-8"));
    }

    private String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // The session

    private void serveSessions() {
        while (!sessions.isClosed()) {
            try {
                Socket socket = sessions.accept();
                synchronized (this) {
                    host = socket;
                    hostOut = new DataOutputStream(socket.getOutputStream());
                }
                daemon(() -> readHost(socket), "session-host");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readHost(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                received(type, payload);
            }
        } catch (IOException e) {
            synchronized (this) {
                if (host == socket) {
                    host = null;
                    hostOut = null;
                    print("host disconnected");
                }
            }
        }
    }

    private void received(int type, byte[] payload) throws IOException {
        Frame frame = new Frame(type, ByteBuffer.wrap(payload, 0, 4).getInt(), decode(Arrays.copyOfRange(payload, 4, payload.length)));
        synchronized (this) {
            frames.add(frame);
            notifyAll();
        }
        print("host: " + frame);
        if (frame.name.equals("HELLO")) {
            if (!String.valueOf(frame.fields.get(0)).equals(token) || frame.connectionId != sessionId) {
                print("session: unknown host, closing");
                dropConnection();
            } else if (frame.intAt(1) == 1) {
                print("session " + sessionId + " restored");
                sendFrame(CONNECTED, 0, mobileSetting);
            }
        } else if (frame.name.equals("INVITE")) {
            print("session " + sessionId + ": invited, joining");
            sendFrame(CONNECTED, 0, mobileSetting);
        } else if (frame.name.equals("STOP")) {
            print("session " + sessionId + ": the host ended the session");
            synchronized (this) {
                sessionId = 0;
            }
        }
    }

    /** Sends a frame to the host: the connection id, then each value as a tagged field. */
    public synchronized void sendFrame(int type, int connectionId, Object... fields) throws IOException {
        if (hostOut == null) {
            print("no host is connected");
            return;
        }
        byte[] payload = encode(connectionId, fields);
        hostOut.writeInt(type);
        hostOut.writeInt(payload.length);
        hostOut.write(payload);
        hostOut.flush();
    }

    public void endSession() throws IOException {
        sendFrame(END, 0);
        synchronized (this) {
            sessionId = 0;
        }
        dropConnection();
    }

    public synchronized void dropConnection() throws IOException {
        if (host != null) {
            host.close();
            host = null;
            hostOut = null;
        }
    }

    // The fields: a tag, then the value (I int, Z boolean, S UTF-8 string, B bytes)

    static byte[] encode(int connectionId, Object... fields) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(connectionId);
        for (Object field : fields) {
            if (field instanceof Integer || field instanceof Short || field instanceof Byte) {
                out.writeByte('I');
                out.writeInt(((Number) field).intValue());
            } else if (field instanceof Boolean) {
                out.writeByte('Z');
                out.writeBoolean((Boolean) field);
            } else if (field instanceof byte[]) {
                out.writeByte('B');
                out.writeInt(((byte[]) field).length);
                out.write((byte[]) field);
            } else {
                byte[] text = String.valueOf(field).getBytes(StandardCharsets.UTF_8);
                out.writeByte('S');
                out.writeInt(text.length);
                out.write(text);
            }
        }
        return buffer.toByteArray();
    }

    static List<Object> decode(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        List<Object> fields = new ArrayList<>();
        while (in.available() > 0) {
            byte tag = in.readByte();
            if (tag == 'I') {
                fields.add(in.readInt());
            } else if (tag == 'Z') {
                fields.add(in.readBoolean());
            } else {
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                fields.add(tag == 'S' ? new String(value, StandardCharsets.UTF_8) : value);
            }
        }
        return fields;
    }

    /** Bytes are shown as the text they hold (UTF-16LE JSON or UTF-8), else by their size. */
    static String describe(Object field) {
        if (!(field instanceof byte[])) {
            return field instanceof String ? '"' + (String) field + '"' : String.valueOf(field);
        }
        byte[] bytes = (byte[]) field;
        if (bytes.length > 1 && bytes[1] == 0 && (bytes[0] == '{' || bytes[0] == '[')) {
            return new String(bytes, StandardCharsets.UTF_16LE);
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (bytes.length <= 4096 && text.chars().allMatch(c -> c >= 0x20 || c == '\n' || c == '\t' || c == '\r')) {
            return text;
        }
        return "<" + bytes.length + " bytes>";
    }

    /** The text a field holds, for tests: bytes as describe shows them. */
    public static String text(Object field) {
        return field instanceof byte[] ? describe(field) : String.valueOf(field);
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
