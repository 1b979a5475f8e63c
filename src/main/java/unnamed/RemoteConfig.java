package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import remotecontrol.host.R;
import remotecontrol.host.ui.DialogActivity;

/**
 * The file transfer with the agent. The agent's FILE commands (their code first) list the phone's
 * folders and files through FileManager, make folders, delete, rename, send a file to the phone
 * (PUT, then its data in chunks, then PUT_END), ask for a file of the phone (GET: the phone sends
 * its data in chunks), open a received file, and ask for a photo or a file (camera or browse).
 * What changes the phone's files or hands them out waits for the user's answer in DialogActivity,
 * one request at a time; the dialog calls back the send* method of its type. An answer with
 * "apply to all" answers the rest of its batch (the request's count of files) the same way.
 * Answers and data go to the agent as CONTROL packets whose first field is a code below.
 */
public class RemoteConfig {
    private static final String TAG = "HelpU";

    // The agent's commands (FILE), with their fields
    /** path ("" = the top folder, external storage) */
    public static final int LIST = 1;
    /** path */
    public static final int MAKE_FOLDER = 2;
    /** path (a file, or a folder with what it holds) */
    public static final int DELETE = 3;
    /** path, new name */
    public static final int RENAME = 4;
    /** transfer id, folder ("" = Download), file name, size, files left in the batch with this one */
    public static final int PUT = 5;
    /** transfer id, bytes */
    public static final int PUT_DATA = 6;
    /** transfer id */
    public static final int PUT_END = 7;
    /** transfer id, path, files left in the batch with this one, whether the agent has it already */
    public static final int GET = 8;
    /** path */
    public static final int OPEN = 9;
    /** (no fields): the agent asks for a file, by the camera or by browsing */
    public static final int PICK = 10;
    /** (no fields): the agent wants to open the camera */
    public static final int CAMERA = 11;

    // The phone's answers (CONTROL), with their fields after the code
    /** path, whether it could be read, UTF-16LE JSON: path, free, total, entries (folders first) */
    public static final int LIST_RESULT = 301;
    /** command, done, path */
    public static final int RESULT = 302;
    /** transfer id, accepted, apply to all, files accepted */
    public static final int PUT_ANSWER = 303;
    /** transfer id, received whole, path on the phone */
    public static final int PUT_DONE = 304;
    /** transfer id, accepted, apply to all, files accepted, file name, size */
    public static final int GET_ANSWER = 305;
    /** transfer id, chunk index, bytes */
    public static final int GET_DATA = 306;
    /** transfer id, chunks, sent whole */
    public static final int GET_END = 307;
    /** choice (0 cancel, 1 camera, 2 browse), the folder to look in */
    public static final int PICK_ANSWER = 308;
    /** accepted, the camera's folder */
    public static final int CAMERA_ANSWER = 309;

    // DialogActivity's dialog types
    public static final int DIALOG_CAMERA_OR_BROWSE = 1;
    public static final int DIALOG_RECEIVE_ALL = 3;
    public static final int DIALOG_SEND_ALL = 4;
    public static final int DIALOG_RECEIVE_REPLACE = 5;
    public static final int DIALOG_SEND_REPLACE = 6;
    public static final int DIALOG_SEND = 7;
    public static final int DIALOG_DELETE = 8;
    public static final int DIALOG_RECEIVE = 9;
    public static final int DIALOG_RENAME = 10;
    public static final int DIALOG_CAMERA = 11;

    public static final int CHUNK_SIZE = 32 * 1024;
    /** FileManagerReceiver opens the file of this broadcast's "file_path". */
    public static final String ACTION_OPEN_FILE = "kr.co.helpu.action.FILE_TRANSFER";
    public static final int RECEIVED_NOTICE_ID = 1003;

    /** A request of the agent that waits for the user's answer. */
    static final class Request {
        final short connectionId;
        final int command;
        final int transferId;
        final File file;
        final String newName;
        final int count;
        final boolean existsOnAgent;
        int dialogType;

        Request(short connectionId, int command, int transferId, File file, String newName, int count, boolean existsOnAgent) {
            this.connectionId = connectionId;
            this.command = command;
            this.transferId = transferId;
            this.file = file;
            this.newName = newName;
            this.count = count;
            this.existsOnAgent = existsOnAgent;
        }
    }

    /** A file the phone is receiving. */
    static final class Receiving {
        final short connectionId;
        final File file;
        final OutputStream out;

        Receiving(short connectionId, File file, OutputStream out) {
            this.connectionId = connectionId;
            this.file = file;
            this.out = out;
        }
    }

    public final Context context;
    public final MessageSender messageSender;
    public final Notifier notifier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService fileSender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "file-sender");
        thread.setDaemon(true);
        return thread;
    });
    private final ArrayDeque<Request> waiting = new ArrayDeque<>();
    /** The request whose dialog shows. */
    private Request asking;
    /** By batch dialog type (3-6): how many more requests an "apply to all" answers, and how. */
    private final int[] autoCount = new int[7];
    private final boolean[] autoAccept = new boolean[7];
    private final HashMap<Integer, Receiving> receiving = new HashMap<>();
    private final HashSet<Integer> sending = new HashSet<>();

    public RemoteConfig(Context context, MessageSender messageSender, Notifier notifier) {
        this.context = context;
        this.messageSender = messageSender;
        this.notifier = notifier;
    }

    /** An agent's file command; called on the connection's thread. */
    public void onFileCommand(short connectionId, int command, PacketReader data) throws IOException {
        Logger.debug(TAG, String.format("[Native -> Main] file command <command : %d>", command));
        switch (command) {
            case LIST:
                sendListing(connectionId, data.readString());
                break;
            case MAKE_FOLDER: {
                String path = data.readString();
                FileManager.createDirectory(path);
                sendResult(connectionId, command, new File(path).isDirectory(), path);
                break;
            }
            case DELETE:
                ask(new Request(connectionId, command, 0, new File(data.readString()), null, 1, false));
                break;
            case RENAME:
                ask(new Request(connectionId, command, 0, new File(data.readString()), data.readString(), 1, false));
                break;
            case PUT: {
                int transferId = data.readInt();
                String folder = data.readString();
                String name = new File(data.readString()).getName();
                data.readInt();
                int count = data.readInt();
                File target = new File(folder.isEmpty() ? downloadFolder() : new File(folder), name);
                ask(new Request(connectionId, command, transferId, target, null, count, false));
                break;
            }
            case PUT_DATA:
                receiveData(data.readInt(), data.readBytes());
                break;
            case PUT_END:
                receiveEnd(data.readInt());
                break;
            case GET: {
                int transferId = data.readInt();
                File file = new File(data.readString());
                int count = data.readInt();
                ask(new Request(connectionId, command, transferId, file, null, count, data.readBoolean()));
                break;
            }
            case OPEN: {
                String path = data.readString();
                boolean exists = new File(path).isFile();
                if (exists) {
                    context.sendBroadcast(openFileIntent(path));
                }
                sendResult(connectionId, command, exists, path);
                break;
            }
            case PICK:
                showDialog(DIALOG_CAMERA_OR_BROWSE, connectionId, 0, null, null);
                break;
            case CAMERA:
                showDialog(DIALOG_CAMERA, connectionId, 0, null, null);
                break;
            default:
                Logger.debug(TAG, String.format("[Native -> Main] unknown file command <command : %d>", command));
                break;
        }
    }

    /** The session ended or is being restored: what is under way is dropped. */
    public void resetTransfers() {
        synchronized (this) {
            waiting.clear();
            asking = null;
            Arrays.fill(autoCount, 0);
            sending.clear();
            for (Receiving partial : receiving.values()) {
                closeQuietly(partial.out);
                partial.file.delete();
            }
            receiving.clear();
        }
    }

    // The dialogs' answers, by dialog type

    /** 3: receive the agent's files (several). */
    public void answerReceiveAll(boolean accept, boolean applyAll, int count) {
        onAnswer(DIALOG_RECEIVE_ALL, accept, applyAll, count);
    }

    /** 4: send files to the agent (several). */
    public void answerSendAll(boolean accept, boolean applyAll, int count) {
        onAnswer(DIALOG_SEND_ALL, accept, applyAll, count);
    }

    /** 5: replace a file of the phone with the agent's. */
    public void answerReceiveReplace(boolean accept, boolean applyAll, int count) {
        onAnswer(DIALOG_RECEIVE_REPLACE, accept, applyAll, count);
    }

    /** 6: send a file that the agent has already (it is replaced there). */
    public void answerSendReplace(boolean accept, boolean applyAll, int count) {
        onAnswer(DIALOG_SEND_REPLACE, accept, applyAll, count);
    }

    /** 7: send a file to the agent. */
    public void answerSend(boolean accept, String fileName) {
        onAnswer(DIALOG_SEND, accept, false, accept ? 1 : 0);
    }

    /** 9: receive a file of the agent. */
    public void answerReceive(boolean accept, String fileName) {
        onAnswer(DIALOG_RECEIVE, accept, false, accept ? 1 : 0);
    }

    /** 8: delete a file or folder of the phone. */
    public void answerDelete(boolean accept, String fileName) {
        onAnswer(DIALOG_DELETE, accept, false, accept ? 1 : 0);
    }

    /** 10: rename a file or folder of the phone. */
    public void answerRename(boolean accept, String fileName) {
        onAnswer(DIALOG_RENAME, accept, false, accept ? 1 : 0);
    }

    /**
     * 1: the agent asked for a file. Camera (1) opens the camera for a photo, whose folder the
     * agent is told; browse (2) hands the agent the top folder's listing to pick from; 0 cancels.
     */
    public void onCameraOrBrowse(int choice, int agentId) {
        short connectionId = (short) agentId;
        String folder = "";
        if (choice == 1) {
            openCamera();
            folder = cameraFolder().getPath();
        } else if (choice == 2) {
            folder = FileManager.externalRoot;
        }
        messageSender.enqueue(packet(connectionId).writeInt(PICK_ANSWER).writeInt(choice).writeString(folder));
        if (choice == 2) {
            sendListing(connectionId, "");
        }
    }

    /** 11: the agent may open the camera, whose photos it finds in the folder it is told. */
    public void onOpenCamera(boolean accept, int agentId) {
        if (accept) {
            openCamera();
        }
        messageSender.enqueue(packet((short) agentId).writeInt(CAMERA_ANSWER).writeBoolean(accept)
                .writeString(accept ? cameraFolder().getPath() : ""));
    }

    // Requests and answers

    private synchronized void ask(Request request) {
        waiting.add(request);
        askNext();
    }

    /** Answers the waiting requests that an "apply to all" covers, up to one that needs a dialog. */
    private synchronized void askNext() {
        while (asking == null && !waiting.isEmpty()) {
            Request request = waiting.poll();
            int type = dialogType(request);
            int batch = batchType(type);
            if (batch != 0 && autoCount[batch] > 0) {
                autoCount[batch]--;
                answer(request, autoAccept[batch], true, autoAccept[batch] ? 1 : 0);
            } else {
                request.dialogType = type;
                asking = request;
                showDialog(type, request.connectionId, request.count, request.file.getName(), request.newName);
            }
        }
    }

    private synchronized void onAnswer(int dialogType, boolean accept, boolean applyAll, int count) {
        Request request = asking;
        if (request == null || request.dialogType != dialogType) {
            return;
        }
        asking = null;
        int batch = batchType(dialogType);
        if (batch != 0 && applyAll) {
            autoCount[batch] = request.count - 1;
            autoAccept[batch] = accept;
        }
        answer(request, accept, applyAll, count);
        askNext();
    }

    private static int dialogType(Request request) {
        switch (request.command) {
            case DELETE:
                return DIALOG_DELETE;
            case RENAME:
                return DIALOG_RENAME;
            case PUT:
                return request.file.exists() ? DIALOG_RECEIVE_REPLACE : request.count > 1 ? DIALOG_RECEIVE_ALL : DIALOG_RECEIVE;
            default:
                return request.existsOnAgent ? DIALOG_SEND_REPLACE : request.count > 1 ? DIALOG_SEND_ALL : DIALOG_SEND;
        }
    }

    /** The single-file dialogs share the "apply to all" answer of their batch dialog. */
    private static int batchType(int dialogType) {
        if (dialogType == DIALOG_RECEIVE) {
            return DIALOG_RECEIVE_ALL;
        }
        if (dialogType == DIALOG_SEND) {
            return DIALOG_SEND_ALL;
        }
        return dialogType >= DIALOG_RECEIVE_ALL && dialogType <= DIALOG_SEND_REPLACE ? dialogType : 0;
    }

    private void answer(Request request, boolean accept, boolean applyAll, int count) {
        switch (request.command) {
            case DELETE: {
                boolean existed = request.file.exists();
                if (accept) {
                    FileManager.deleteDirectory(request.file.getPath());
                }
                sendResult(request.connectionId, DELETE, accept && existed && !request.file.exists(), request.file.getPath());
                break;
            }
            case RENAME: {
                File renamed = new File(request.file.getParentFile(), request.newName);
                if (accept) {
                    FileManager.renameFile(request.file.getPath(), renamed.getPath());
                }
                sendResult(request.connectionId, RENAME, accept && renamed.exists() && !request.file.exists(), renamed.getPath());
                break;
            }
            case PUT:
                if (accept) {
                    accept = startReceiving(request);
                }
                messageSender.enqueue(packet(request.connectionId).writeInt(PUT_ANSWER).writeInt(request.transferId)
                        .writeBoolean(accept).writeBoolean(applyAll).writeInt(count));
                break;
            case GET: {
                accept = accept && request.file.isFile();
                messageSender.enqueue(packet(request.connectionId).writeInt(GET_ANSWER).writeInt(request.transferId)
                        .writeBoolean(accept).writeBoolean(applyAll).writeInt(count).writeString(request.file.getName())
                        .writeInt((int) FileManager.getFileSize(request.file.getPath())));
                if (accept) {
                    startSending(request);
                }
                break;
            }
        }
    }

    // Receiving a file

    private synchronized boolean startReceiving(Request request) {
        try {
            request.file.getParentFile().mkdirs();
            receiving.put(request.transferId, new Receiving(request.connectionId, request.file, new FileOutputStream(request.file)));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, String.format("[Main] receive file <error : %s>", e.toString()));
            return false;
        }
    }

    private synchronized void receiveData(int transferId, byte[] chunk) {
        Receiving incoming = receiving.get(transferId);
        if (incoming == null) {
            return;
        }
        try {
            incoming.out.write(chunk);
        } catch (IOException e) {
            Logger.error(TAG, String.format("[Main] receive file <error : %s>", e.toString()));
            receiving.remove(transferId);
            closeQuietly(incoming.out);
            incoming.file.delete();
            sendReceived(transferId, incoming, false);
        }
    }

    private synchronized void receiveEnd(int transferId) {
        Receiving incoming = receiving.remove(transferId);
        if (incoming == null) {
            return;
        }
        boolean whole = true;
        try {
            incoming.out.close();
        } catch (IOException e) {
            whole = false;
            incoming.file.delete();
        }
        sendReceived(transferId, incoming, whole);
        if (whole) {
            showReceivedNotice(incoming.file);
        }
    }

    private void sendReceived(int transferId, Receiving incoming, boolean whole) {
        messageSender.enqueue(packet(incoming.connectionId).writeInt(PUT_DONE).writeInt(transferId).writeBoolean(whole)
                .writeString(incoming.file.getPath()));
    }

    /** The received file's notice: tapping it opens the file through FileManagerReceiver. */
    private void showReceivedNotice(File file) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(NotificationHelper.CHANNEL_ID,
                context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        PendingIntent open = PendingIntent.getBroadcast(context, 0, openFileIntent(file.getPath()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.file_received_title))
                .setContentText(String.format(context.getString(R.string.file_received_message), file.getName()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        manager.notify(RECEIVED_NOTICE_ID, notification);
    }

    private Intent openFileIntent(String path) {
        return new Intent(ACTION_OPEN_FILE).setPackage(context.getPackageName()).putExtra("file_path", path);
    }

    // Sending a file

    private void startSending(final Request request) {
        synchronized (this) {
            sending.add(request.transferId);
        }
        fileSender.execute(() -> {
            int index = 0;
            boolean whole = false;
            try (InputStream in = new FileInputStream(request.file)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                for (int read; (read = in.read(buffer)) > 0; index++) {
                    if (!isSending(request.transferId)) {
                        return;
                    }
                    messageSender.enqueue(packet(request.connectionId).writeInt(GET_DATA).writeInt(request.transferId)
                            .writeInt(index).writeBytes(Arrays.copyOf(buffer, read)));
                }
                whole = true;
            } catch (IOException e) {
                Logger.error(TAG, String.format("[Main] send file <error : %s>", e.toString()));
            }
            synchronized (this) {
                if (!sending.remove(request.transferId)) {
                    return;
                }
            }
            messageSender.enqueue(packet(request.connectionId).writeInt(GET_END).writeInt(request.transferId)
                    .writeInt(index).writeBoolean(whole));
        });
    }

    private synchronized boolean isSending(int transferId) {
        return sending.contains(transferId);
    }

    // Listing

    /** The folder's entries (folders first, each sorted by name) with the storage's free and total space. */
    public void sendListing(short connectionId, String path) {
        String folder = path.isEmpty() ? FileManager.externalRoot : Paths.get(path).normalize().toString();
        if (!folder.endsWith("/")) {
            folder = folder + "/";
        }
        FileManager fileManager = new FileManager();
        fileManager.navigateTo(folder);
        boolean readable = fileManager.getCurrentPath().equals(folder);
        JSONObject listing = new JSONObject();
        try {
            JSONArray entries = new JSONArray();
            for (Iterator it = fileManager.entries.iterator(); it.hasNext(); ) {
                FileEntry entry = (FileEntry) it.next();
                JSONObject item = new JSONObject().put("name", entry.getName()).put("folder", entry.isDirectory());
                if (entry instanceof RegularFileEntry) {
                    item.put("size", ((RegularFileEntry) entry).getSize());
                }
                entries.put(item.put("modified", entry.getLastModified()));
            }
            listing.put("path", folder).put("free", FileManager.getAvailableSpace())
                    .put("total", FileManager.getTotalSpace()).put("entries", entries);
        } catch (JSONException e) {
            Logger.error(TAG, String.format("[Main] list folder <error : %s>", e.toString()));
        }
        messageSender.enqueue(packet(connectionId).writeInt(LIST_RESULT).writeString(folder).writeBoolean(readable)
                .writeBytes(listing.toString().getBytes(StandardCharsets.UTF_16LE)));
    }

    private void sendResult(short connectionId, int command, boolean done, String path) {
        messageSender.enqueue(packet(connectionId).writeInt(RESULT).writeInt(command).writeBoolean(done).writeString(path));
    }

    // Helpers

    private static ControlMessage packet(short connectionId) {
        return new ControlMessage(connectionId);
    }

    /** Opens DialogActivity on the main thread; its answer comes back to the send* methods. */
    private void showDialog(int dialogType, short connectionId, int fileCount, String fileName1, String fileName2) {
        final Intent intent = new Intent(context, DialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("dialogType", dialogType)
                .putExtra("agentID", (int) connectionId)
                .putExtra("fileCount", fileCount)
                .putExtra("fileName1", fileName1)
                .putExtra("fileName2", fileName2);
        mainHandler.post(() -> context.startActivity(intent));
    }

    private void openCamera() {
        try {
            context.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, String.format("[Main] open camera <error : %s>", e.toString()));
        }
    }

    private static File cameraFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    private static File downloadFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            Logger.debug(TAG, String.format("[Main] close file <error : %s>", e.toString()));
        }
    }
}
