package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import remotecontrol.host.ui.DialogActivity;

/**
 * The agent's commands (COMMAND frames): the quick settings, the phone's information, its
 * processes and log, ending a process, locking applications, and the prompts that ask the user's
 * consent. Each is answered with CONTROL packets on the connection it came on. The quick settings
 * and the prompts run on the service's handler; the readings run on the connection's thread.
 *
 * The quick settings open once the user allows them (the agent's QUICK_SETTINGS asks): until then
 * pages and changes are not served; stopQuickSettings closes them again.
 */
public class ControlHandler {
    public static final String TAG = "HelpU";

    // The agent's commands: the first field of a COMMAND frame, then the fields named
    /** Asks the user to allow the quick settings. Answer: QUICK_SETTINGS_ANSWER, allowed. */
    public static final int QUICK_SETTINGS = 1;
    /** int page 1-12. Answer: the page, its JSON (UTF-16LE), 1. */
    public static final int QUICK_MENU = 2;
    /** int setting, int value. Answer: the setting, result, the earlier state, category, status. */
    public static final int QUICK_SET = 3;
    /** Closes the quick settings. */
    public static final int QUICK_SETTINGS_END = 4;
    /** Answer: DEVICE_INFO_ANSWER, JSON (UTF-16LE), 0. */
    public static final int DEVICE_INFO = 5;
    /** Answer: PROCESSES_ANSWER, a JSON chunk, chunks left; then MEMORY_ANSWER. */
    public static final int PROCESSES = 6;
    /** Answer: MEMORY_ANSWER, JSON (UTF-16LE), 0. */
    public static final int MEMORY = 7;
    /** int pid. Answer: KILL_ANSWER, pid, ended. */
    public static final int KILL = 8;
    /** int level mask, int line count. Answer: LOG_ANSWER, a JSON chunk, chunks left. */
    public static final int LOG = 9;
    /** String package, boolean locked. Answer: LOCK_ANSWER, package, locked. */
    public static final int LOCK_APP = 10;
    /** int agree type. Answer (the user's): AGREE_ANSWER, agree type, 1 yes / 2 no. */
    public static final int AGREE = 11;
    /** Closes the prompt shown. */
    public static final int CLOSE_PROMPT = 12;

    // The first field of the answers
    public static final int QUICK_SETTINGS_ANSWER = 701;
    public static final int DEVICE_INFO_ANSWER = 705;
    public static final int PROCESSES_ANSWER = 706;
    public static final int MEMORY_ANSWER = 707;
    public static final int KILL_ANSWER = 708;
    public static final int LOG_ANSWER = 709;
    public static final int LOCK_ANSWER = 710;
    public static final int AGREE_ANSWER = 711;

    // DialogActivity's prompts
    public static final int DIALOG_QUICK_SETTING = 0;
    public static final int DIALOG_AGREE = 12;
    public static final int DIALOG_CLOSE = 13;

    public final Context context;
    public final Handler handler;
    public final MessageSender messageSender;
    public final Notifier notifier;
    public final ActionTarget actionTarget;
    public final InputController inputController;
    public final ProcessInfoCollector processInfo = new ProcessInfoCollector();
    /** Open while the user allows the agent the quick settings. */
    public QuickSettingsManager quickSettings;

    public ControlHandler(Context context, Handler handler, MessageSender messageSender, Notifier notifier,
                          ActionTarget actionTarget, InputController inputController) {
        this.context = context;
        this.handler = handler;
        this.messageSender = messageSender;
        this.notifier = notifier;
        this.actionTarget = actionTarget;
        this.inputController = inputController;
        this.actionTarget.setApplicationListener(inputController);
    }

    /** An agent's command; called on the connection's thread. */
    public void onCommand(final short connectionId, int command, PacketReader data) throws IOException {
        Logger.debug(TAG, String.format("[Native -> Main] command <command : %d>", command));
        switch (command) {
            case QUICK_SETTINGS:
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getQuickSettings() != null) {
                            sendQuickSettingsAnswer(true, connectionId);
                        } else {
                            showDialog(DIALOG_QUICK_SETTING, connectionId, 0);
                        }
                    }
                });
                break;
            case QUICK_MENU: {
                final int type = data.readInt();
                post(new Runnable() {
                    @Override
                    public void run() {
                        QuickSettingsManager manager = getQuickSettings();
                        if (manager == null) {
                            Logger.debug(TAG, String.format("[Main] Quick Setting - not allowed <menu : %d>", type));
                            return;
                        }
                        manager.showMenu(type);
                    }
                });
                break;
            }
            case QUICK_SET: {
                final int type = data.readInt();
                final int value = data.readInt();
                post(new Runnable() {
                    @Override
                    public void run() {
                        QuickSettingsManager manager = getQuickSettings();
                        if (manager == null) {
                            Logger.debug(TAG, String.format("[Main] Quick Setting - not allowed <type : %d>", type));
                            return;
                        }
                        manager.handleSetting(type, value, connectionId);
                    }
                });
                break;
            }
            case QUICK_SETTINGS_END:
                stopQuickSettings();
                break;
            case DEVICE_INFO:
                sendDeviceInfo(connectionId);
                break;
            case PROCESSES:
                sendProcesses(connectionId);
                break;
            case MEMORY:
                sendJson(connectionId, MEMORY_ANSWER, this.processInfo.buildMemoryInfo(this.context), 0);
                break;
            case KILL: {
                int pid = data.readInt();
                boolean ended = ProcessInfoCollector.killProcess(this.context, pid);
                Logger.debug(TAG, String.format("[Main] kill process <pid : %d><result : %b>", pid, ended));
                PacketBuilder packet = new PacketBuilder(connectionId);
                packet.writeInt(KILL_ANSWER).writeInt(pid).writeBoolean(ended);
                this.messageSender.enqueue(packet);
                break;
            }
            case LOG: {
                int levelMask = data.readInt();
                int count = data.readInt();
                sendChunks(connectionId, LOG_ANSWER, new LogCatReader().buildLogJson(levelMask, count));
                break;
            }
            case LOCK_APP: {
                String packageName = data.readString();
                boolean locked = data.readBoolean();
                this.actionTarget.lockApplication(packageName, locked);
                PacketBuilder packet = new PacketBuilder(connectionId);
                packet.writeInt(LOCK_ANSWER).writeString(packageName).writeBoolean(locked);
                this.messageSender.enqueue(packet);
                break;
            }
            case AGREE: {
                final int agreeType = data.readInt();
                post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_AGREE, connectionId, agreeType);
                    }
                });
                break;
            }
            case CLOSE_PROMPT:
                post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_CLOSE, connectionId, 0);
                    }
                });
                break;
            default:
                Logger.debug(TAG, String.format("[Native -> Main] unknown command <command : %d>", command));
                break;
        }
    }

    public synchronized QuickSettingsManager getQuickSettings() {
        return this.quickSettings;
    }

    /** Closes the quick settings: the agent must be allowed them again. */
    public void stopQuickSettings() {
        synchronized (this) {
            if (this.quickSettings != null) {
                this.quickSettings.close();
                this.quickSettings = null;
            }
        }
    }

    // The answers of DialogActivity

    /** The user's answer to the quick settings prompt (type 0). */
    public void onQuickSetting(boolean accept, int agentId) {
        if (accept) {
            synchronized (this) {
                if (this.quickSettings == null) {
                    this.quickSettings = new QuickSettingsManager(this.context, this.messageSender, this.notifier);
                }
            }
        }
        sendQuickSettingsAnswer(accept, agentId);
    }

    /** The user's answer to the agent's consent prompt (type 12): 1 yes, 2 no. */
    public void sendAgreeAnswer(int agentId, int agreeType, int answer) {
        PacketBuilder packet = new PacketBuilder(agentId);
        packet.writeInt(AGREE_ANSWER).writeInt(agreeType).writeInt(answer);
        this.messageSender.enqueue(packet);
    }

    /** The screen capture permission's answer (type 2). */
    public void onActivityResult(int resultCode, Intent data, int agentId) {
        this.inputController.onActivityResult(resultCode, data, agentId);
    }

    public void onCameraOrBrowse(int choice, int agentId) {
        RemoteControlManager.getInstance().fileTransferHandler.onCameraOrBrowse(choice, agentId);
    }

    public void onOpenCamera(boolean accept, int agentId) {
        RemoteControlManager.getInstance().fileTransferHandler.onOpenCamera(accept, agentId);
    }

    // Sending

    public void sendQuickSettingsAnswer(boolean allowed, int agentId) {
        PacketBuilder packet = new PacketBuilder(agentId);
        packet.writeInt(QUICK_SETTINGS_ANSWER).writeBoolean(allowed);
        this.messageSender.enqueue(packet);
    }

    public void sendDeviceInfo(short connectionId) {
        DeviceInfo info = new DeviceInfo();
        info.collect(this.context);
        sendJson(connectionId, DEVICE_INFO_ANSWER, info.toJson(), 0);
    }

    /** The processes, in chunks, then the memory, CPU and disk summary. */
    public void sendProcesses(short connectionId) {
        this.processInfo.refreshProcesses(this.context);
        sendChunks(connectionId, PROCESSES_ANSWER, this.processInfo.buildProcessJson());
        sendJson(connectionId, MEMORY_ANSWER, this.processInfo.buildMemoryInfo(this.context), 0);
    }

    /** Each chunk with the number of chunks still to come. */
    public void sendChunks(short connectionId, int answer, ArrayList chunks) {
        for (int i = 0; i < chunks.size(); i++) {
            sendJson(connectionId, answer, (String) chunks.get(i), chunks.size() - 1 - i);
        }
    }

    /** JSON goes as UTF-16LE text, as the quick settings pages do. */
    public void sendJson(short connectionId, int answer, String json, int value) {
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeIntBytesCommand(answer, json.getBytes(StandardCharsets.UTF_16LE), value);
        this.messageSender.enqueue(packet);
    }

    /**
     * Opens DialogActivity with the prompt. The close (type 13) replaces the prompt shown: the
     * one it clears is finished, and it finishes itself.
     */
    public void showDialog(int dialogType, int agentId, int agreeType) {
        Intent intent = new Intent(this.context, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (dialogType == DIALOG_CLOSE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("dialogType", dialogType);
        intent.putExtra("agentID", agentId);
        intent.putExtra("cusAgreeType", agreeType);
        this.context.startActivity(intent);
    }

    public void post(Runnable task) {
        this.handler.post(task);
    }
}
