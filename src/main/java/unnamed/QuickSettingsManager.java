/*
 * Lets a remote peer read and change this device's quick settings. showMenu builds a JSON snapshot
 * of one settings group from SettingsStore, encodes it as UTF-16LE and queues it on
 * NativePacketSender. handleSetting routes a numeric setting code and value to an apply method,
 * which reads the old state, writes the new one and replies with the success flag, the old state
 * and an access flag for the group. Changes that succeed, and every language change, also send a
 * restart notice and show a local notification. The ringtone, alarm and language lists are cached
 * by their menu builders, and the matching change codes need that cache because the incoming value
 * is an index into it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import remotecontrol.host.R;

/**
 * Holds the collaborators for one session and caches the selectable lists between a menu request
 * and the change that follows it. Menu builders and apply methods share the SettingsStore field,
 * so both sides see the same device state.
 */
public class QuickSettingsManager {
    // Screen-off timeouts in milliseconds, indexed by the menu position
    public static final int[] DURATIONS = {15000, 30000, 60000, 120000, 300000, 600000};

    /**
     * Used to read resource arrays and strings, and passed to SettingsStore and
     * QuickSettingsAccess.
     */
    public Context context;
    /**
     * Every reply, menu and restart notice built here is handed to this sender's enqueue.
     */
    public NativePacketSender packetSender;
    /**
     * Shows the local restart message from notifyRestartRequired.
     */
    public NotificationSink notifier;

    /**
     * Created by the constructor from the same context; every get and set call in this class goes
     * through it.
     */
    public SettingsStore settings;

    /**
     * Null until buildLanguageMenu fills it; applyLanguage returns without doing anything while it
     * is null, so the language menu must be requested before a language change can apply.
     */
    public ArrayList languageList;

    /**
     * Both lists are null until buildSoundMenu loads them, and are replaced by an empty list if
     * loading throws. applyRingtone and applyAlarmSound read them by index and return early while
     * they are null.
     */
    public ArrayList ringtoneList;
    public ArrayList alarmList;

    /**
     * Returns the index of the list entry whose "path/id" equals the path of the stored alarm
     * URI. When several entries match, the last one wins. With no alarm URI stored, no match or an
     * empty list the result is 0, which is the same as selecting the first entry.
     */
    public final int findAlarmSoundIndex(ArrayList list) {
        int select = 0;
        Uri uri = settings.getAlarmSoundUri();
        for (int i = 0; i < list.size(); i++) {
            String uriOfMusic = ((RingtoneItem) list.get(i)).getUri().getPath() + "/" + ((RingtoneItem)list.get(i)).getId();
            if (uri != null && uri.getPath().equals(uriOfMusic))
                select = i;
        }
        return select;
    }

    /**
     * Same matching rule as findAlarmSoundIndex, but against the default ringtone URI. No ringtone
     * set, no match or an empty list gives 0.
     */
    public final int findRingtoneIndex(ArrayList list) {
        int select = 0;
        Uri uri = settings.getDefaultRingtoneUri();
        for (int i = 0; i < list.size(); i++) {
            String uriOfMusic = ((RingtoneItem) list.get(i)).getUri().getPath() + "/" + ((RingtoneItem)list.get(i)).getId();
            if (uri != null && uri.getPath().equals(uriOfMusic))
                select = i;
        }
        return select;
    }

    /**
     * The three collaborators are stored as given; only the settings store is created here, from
     * the same context.
     */
    public QuickSettingsManager(Context context, NativePacketSender sender, NotificationSink notifier) {
        this.context = context;
        this.packetSender = sender;
        this.notifier = notifier;
        this.settings = new SettingsStore(context);
    }

    /**
     * Releases the Bluetooth service held by the settings store. The null check lets close run
     * even if settings was never assigned.
     */
    public void close() {
        if (this.settings != null) {
            this.settings.closeBluetoothService();
        }
    }

    /**
     * Dispatches one change request by its setting code. The hundreds group the codes by menu, for
     * example 1xx Wi-Fi, 5xx sound, 6xx display and 12xx system, and each apply method echoes the
     * same code in its reply. Codes not listed only produce a debug log line and no reply.
     */
    public void handleSetting(int type, int value, short connectionId) {
        switch (type) {
            // For on/off settings any positive value means on: 1 or 5 gives true, while 0 or -1
            // gives false.
            case 101:
                applyWifiState(connectionId, value > 0);
                break;
            case 201:
                applyBluetoothState(connectionId, value > 0);
                break;
            case 301:
                applyMobileData(connectionId, value > 0);
                break;
            // Airplane mode and the hotspot receive the raw int, and each setter interprets it
            // itself.
            case 401:
                applyAirplaneMode(connectionId, value);
                break;
            case 403:
                applyWifiHotspot(connectionId, value);
                break;
            case 404:
                applyBluetoothTethering(connectionId, value > 0);
                break;
            case 501:
                applyRingtone(connectionId, value);
                break;
            case 502:
                applyAlarmSound(connectionId, value);
                break;
            case 503:
                applyDialTouchSound(connectionId, value);
                break;
            case 504:
                applyDisplaySound(connectionId, value);
                break;
            case 506:
                applyDialTouchVibrate(connectionId, value);
                break;
            case 601:
                applyDisplayBrightnessAuto(connectionId, value);
                break;
            case 602:
                applyDisplayRotationAuto(connectionId, value);
                break;
            case 603:
                applyDisplayOffTimeout(connectionId, value);
                break;
            case 604:
                applyFontSize(connectionId, value);
                break;
            case 801:
                applyPasswordDisplay(connectionId, value);
                break;
            case 901:
                applyLanguage(connectionId, value);
                break;
            case 1001:
                applyAutoDateTime(connectionId, value);
                break;
            case 1002:
                applyTimeDisplayType(connectionId, value);
                break;
            case 1003:
                applyDateDisplayType(connectionId, value);
                break;
            case 1201:
                applyStayWhilePlugged(connectionId, value);
                break;
            case 1202:
                applyNoOp(connectionId, value);
                break;
            case 1203:
                applyUnsupportedOption(connectionId, value);
                break;
            case 1204:
                applyTouchExploration(connectionId, value);
                break;
            case 1205:
                applyUsageCpu(connectionId, value);
                break;
            // An unknown code sends nothing back, so the peer gets no reply for it.
            default:
                Logger.debug("HelpU", String.format("[Main] Quick Setting - set unknown Type <type : %d>", type));
        }
    }

    /**
     * Template shared by the apply methods: read the state before changing it, try the change,
     * announce a restart if it succeeded, then reply on the same connection. The before-state is
     * read first so the reply still carries the old value even when the change fails.
     */
    public final void applyWifiState(short connectionId, boolean isOn) {
        // Captured before setWifiState runs; reading it afterwards would report the new state
        // instead.
        int beforeState = settings.getWifiState();
        boolean result = settings.setWifiState(isOn);
        if (result) {
            // notifyRestartRequired queues its notice before the reply packet below is queued.
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        // Reply body: the command code, whether the setter reported success, and the state seen
        // before the change.
        packet.writeBoolIntCommand(101, result, beforeState);
        // Adds the group number, 10 for Wi-Fi, and the allowed flag that QuickSettingsAccess
        // reports for that group.
        packet.writeTwoInts(10, QuickSettingsAccess.allowedFlag(this.context, 10));
        packetSender.enqueue(packet);
    }

    /**
     * Same sequence as applyWifiState; the reply carries group number 1.
     */
    public final void applyBluetoothState(short connectionId, boolean isOn) {
        int beforeState = settings.getBluetoothState();
        boolean result = settings.setBluetoothState(isOn);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(201, result, beforeState);
        packet.writeTwoInts(1, QuickSettingsAccess.allowedFlag(this.context, 1));
        packetSender.enqueue(packet);
    }

    /**
     * Same sequence for mobile data; the reply carries group number 11.
     */
    public final void applyMobileData(short connectionId, boolean enabled) {
        int beforeState = settings.getMobileDataStatus();
        boolean result = settings.setMobileData(enabled);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(301, result, beforeState);
        packet.writeTwoInts(11, QuickSettingsAccess.allowedFlag(this.context, 11));
        packetSender.enqueue(packet);
    }

    /**
     * The raw value goes straight to the setter, and the reply uses group 2, which the hotspot and
     * Bluetooth tethering replies share.
     */
    public final void applyAirplaneMode(short connectionId, int value) {
        int beforeState = settings.getAirplaneMode();
        boolean result = settings.setAirplaneMode(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(401, result, beforeState);
        packet.writeTwoInts(2, QuickSettingsAccess.allowedFlag(this.context, 2));
        packetSender.enqueue(packet);
    }

    /**
     * The before-state is the raw hotspot value, the same one that isHotspotOn reads as on only
     * when it equals 3.
     */
    public final void applyWifiHotspot(short connectionId, int value) {
        int beforeState = settings.getWifiHotspot();
        // Only exactly 1 turns the hotspot on; 0, 2 or a negative value all request off.
        boolean result = settings.setWifiHotspot(value == 1);
        if (result)
            notifyRestartRequired(connectionId);
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(403, result, beforeState);
        packet.writeTwoInts(2, QuickSettingsAccess.allowedFlag(this.context, 2));
        packetSender.enqueue(packet);
    }

    /**
     * The getter receives this context, while the setter receives the application context.
     */
    public final void applyBluetoothTethering(short connectionId, boolean isOn) {
        int beforeState = settings.getBluetoothTether(this.context);
        boolean result = settings.setBluetoothTethering(isOn, this.context.getApplicationContext());
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(404, result, beforeState);
        packet.writeTwoInts(2, QuickSettingsAccess.allowedFlag(this.context, 2));
        packetSender.enqueue(packet);
    }

    /**
     * The value is an index into the ringtoneList cached by buildSoundMenu, not a URI.
     */
    public final void applyRingtone(short connectionId, int value) {
        // Guards against calling this before the sound menu was built and against indexes outside
        // the list; both cases return without sending any reply.
        if (this.ringtoneList == null || value < 0 || value >= this.ringtoneList.size())
            return;
        // Found before the new URI is stored, so the reply carries the index that was selected
        // before this change.
        int beforeRingtoneIndex = findRingtoneIndex(this.ringtoneList);
        RingtoneItem selectItem = (RingtoneItem) this.ringtoneList.get(value);
        if (selectItem == null)
            return;
        // The stored value is the item's URI, a slash and the id. findRingtoneIndex rebuilds
        // the same shape from the URI path, so a later lookup can match it.
        boolean result = settings.setRingtoneUri(selectItem.getUri() + "/" + selectItem.getId());
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        // Unlike most replies, the old state here is a list index rather than a raw setting value.
        packet.writeBoolIntCommand(501, result, beforeRingtoneIndex);
        packet.writeTwoInts(12, QuickSettingsAccess.allowedFlag(this.context, 12));
        packetSender.enqueue(packet);
    }

    /**
     * Mirrors applyRingtone, using alarmList and the alarm sound URI; the value is an index into
     * the cached alarm list.
     */
    public final void applyAlarmSound(short connectionId, int value) {
        // A missing list or an index outside it, for example 7 in a five-item list, returns
        // without sending a reply.
        if (this.alarmList == null || value < 0 || value >= this.alarmList.size())
            return;
        int beforeAlarmIndex = findAlarmSoundIndex(this.alarmList);
        RingtoneItem selectedAlarmItem = (RingtoneItem) this.alarmList.get(value);
        if (selectedAlarmItem == null)
            return;
        // Stored as the item's URI, a slash and the id, the shape findAlarmSoundIndex compares
        // against.
        boolean result = settings.setAlarmSoundUri(selectedAlarmItem.getUri() + "/" + selectedAlarmItem.getId());
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(502, result, beforeAlarmIndex);
        packet.writeTwoInts(12, QuickSettingsAccess.allowedFlag(this.context, 12));
        packetSender.enqueue(packet);
    }

    /**
     * Same sequence as applyWifiState; the sound settings (codes 501 to 506) all report group 12.
     */
    public final void applyDialTouchSound(short connectionId, int value) {
        int beforeState = settings.getDialTouchSound();
        boolean result = settings.setDialTouchSound(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(503, result, beforeState);
        packet.writeTwoInts(12, QuickSettingsAccess.allowedFlag(this.context, 12));
        packetSender.enqueue(packet);
    }

    public final void applyDisplaySound(short connectionId, int value) {
        int beforeState = settings.getDisplaySoundStatus();
        boolean result = settings.setDisplaySound(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(504, result, beforeState);
        packet.writeTwoInts(12, QuickSettingsAccess.allowedFlag(this.context, 12));
        packetSender.enqueue(packet);
    }

    public final void applyDialTouchVibrate(short connectionId, int value) {
        int beforeState = settings.getDialTouchVibrate();
        boolean result = settings.setDialTouchVibrate(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(506, result, beforeState);
        packet.writeTwoInts(12, QuickSettingsAccess.allowedFlag(this.context, 12));
        packetSender.enqueue(packet);
    }

    /**
     * Display settings (codes 601 to 604) all report group 3.
     */
    public final void applyDisplayBrightnessAuto(short connectionId, int value) {
        int beforeState = settings.getDisplayBrightnessAuto();
        boolean result = settings.setDisplayBrightnessAuto(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(601, result, beforeState);
        packet.writeTwoInts(3, QuickSettingsAccess.allowedFlag(this.context, 3));
        packetSender.enqueue(packet);
    }

    public final void applyDisplayRotationAuto(short connectionId, int value) {
        int beforeState = settings.getDisplayRotationAuto();
        boolean result = settings.setDisplayRotationAuto(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(602, result, beforeState);
        packet.writeTwoInts(3, QuickSettingsAccess.allowedFlag(this.context, 3));
        packetSender.enqueue(packet);
    }

    /**
     * The value is a menu position, not milliseconds: 0 selects 15000 ms and 5 selects 600000 ms
     * via DURATIONS.
     */
    public final void applyDisplayOffTimeout(short connectionId, int value) {
        // Positions outside 0 to 5 are ignored and no reply is sent.
        if (value < 0 || value >= DURATIONS.length)
            return;
        // The old timeout is reported as its menu position, so a stored 60000 ms is sent as 2.
        int beforeState = displayOffTimeoutIndex();
        boolean result = settings.setDisplayOffTimeout(DURATIONS[value]);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(603, result, beforeState);
        packet.writeTwoInts(3, QuickSettingsAccess.allowedFlag(this.context, 3));
        packetSender.enqueue(packet);
    }

    /**
     * The value goes to setFontSize unchanged, but the old state is reported as a position from
     * fontSizeIndex.
     */
    public final void applyFontSize(short connectionId, int value) {
        int beforeState = fontSizeIndex();
        boolean result = settings.setFontSize(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(604, result, beforeState);
        packet.writeTwoInts(3, QuickSettingsAccess.allowedFlag(this.context, 3));
        packetSender.enqueue(packet);
    }

    /**
     * Same sequence; the reply reports group 6.
     */
    public final void applyPasswordDisplay(short connectionId, int value) {
        int beforeState = settings.getPasswordDisplay();
        boolean result = settings.setPasswordDisplay(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(801, result, beforeState);
        packet.writeTwoInts(6, QuickSettingsAccess.allowedFlag(this.context, 6));
        packetSender.enqueue(packet);
    }

    /**
     * The value indexes the cached languageList, which only buildLanguageMenu fills.
     */
    public final void applyLanguage(short connectionId, int value) {
        // A null list or an out-of-range index returns silently without a reply.
        if (this.languageList == null || value < 0 || value >= this.languageList.size())
            return;
        // Computed before the language is set, so the reply holds the previous selection.
        int beforeState = settings.getDefaultLanguageIndex(this.languageList);
        // Each entry is a KeyValueEntry; its value is what the setter receives, while
        // getLanguageNames shows its key to the peer.
        String language = ((KeyValueEntry) this.languageList.get(value)).getValue();
        // setLanguage reports no outcome, so the restart notice is always sent and the reply
        // always reports success.
        settings.setLanguage(language);
        notifyRestartRequired(connectionId);
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(901, true, beforeState);
        packet.writeTwoInts(16, QuickSettingsAccess.allowedFlag(this.context, 16));
        packetSender.enqueue(packet);
    }

    /**
     * The date and time settings (codes 1001 to 1003) all report group 17.
     */
    public final void applyAutoDateTime(short connectionId, int value) {
        int beforeState = settings.getAutoDateTime();
        boolean result = settings.setAutoDateTime(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1001, result, beforeState);
        packet.writeTwoInts(17, QuickSettingsAccess.allowedFlag(this.context, 17));
        packetSender.enqueue(packet);
    }

    public final void applyTimeDisplayType(short connectionId, int value) {
        int beforeState = settings.getTimeDisplayType();
        boolean result = settings.setTimeDisplayType(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1002, result, beforeState);
        packet.writeTwoInts(17, QuickSettingsAccess.allowedFlag(this.context, 17));
        packetSender.enqueue(packet);
    }

    /**
     * The old state is a position in the dateTypeListValues resource array; no stored format gives
     * 2.
     */
    public final void applyDateDisplayType(short connectionId, int value) {
        int beforeDateFormatIndex = findDateFormatIndex(this.settings.getDateFormat());
        boolean result = this.settings.setDateDisplayType(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1003, result, beforeDateFormatIndex);
        packet.writeTwoInts(17, QuickSettingsAccess.allowedFlag(this.context, 17));
        packetSender.enqueue(packet);
    }

    /**
     * The system settings (codes 1201 to 1205) all report group 18.
     */
    public final void applyStayWhilePlugged(short connectionId, int value) {
        int beforeState = settings.getStayWhilePlugged();
        boolean result = settings.setStayWhilePlugged(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1201, result, beforeState);
        packet.writeTwoInts(18, QuickSettingsAccess.allowedFlag(this.context, 18));
        packetSender.enqueue(packet);
    }

    public final void applyNoOp(short connectionId, int value) {
    }

    /**
     * Same sequence under code 1203, with the old state taken from getShowPointer.
     */
    public final void applyUnsupportedOption(short connectionId, int value) {
        int beforeState = settings.getShowPointer();
        boolean result = settings.setUnsupportedOption(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1203, result, beforeState);
        packet.writeTwoInts(18, QuickSettingsAccess.allowedFlag(this.context, 18));
        packetSender.enqueue(packet);
    }

    /**
     * Same sequence under code 1204.
     */
    public final void applyTouchExploration(short connectionId, int value) {
        int beforeState = settings.getTouchExploration();
        boolean result = settings.setTouchExploration(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1204, result, beforeState);
        packet.writeTwoInts(18, QuickSettingsAccess.allowedFlag(this.context, 18));
        packetSender.enqueue(packet);
    }

    /**
     * Same sequence under code 1205.
     */
    public final void applyUsageCpu(short connectionId, int value) {
        int beforeState = settings.getUsageCpu();
        boolean result = settings.setUsageCpu(value);
        if (result) {
            notifyRestartRequired(connectionId);
        }
        PacketBuilder packet = new PacketBuilder(connectionId);
        packet.writeBoolIntCommand(1205, result, beforeState);
        packet.writeTwoInts(18, QuickSettingsAccess.allowedFlag(this.context, 18));
        packetSender.enqueue(packet);
    }

    /**
     * Maps the stored font scale to a menu position by exact float equality. For example 1.0 gives
     * 2; a value not in the table, such as 1.15, gives 0.
     */
    public final int fontSizeIndex() {
        int current = 0;
        float value = settings.getFontSize();
        // 1.3 appears twice, and the loop keeps the last match, so a scale of 1.3 gives 4.
        float[] sizes = {0.85f, 0.93f, 1.0f, 1.3f, 1.3f};
        // The bound of 5 matches the length of sizes.
        for (int i = 0; i < 5; i++) {
            if (value == sizes[i])
                current = i;
        }
        return current;
    }

    /**
     * Maps the stored timeout back to its DURATIONS position; 300000 ms gives 4, and any value not
     * in the table, such as 45000, gives 0.
     */
    public final int displayOffTimeoutIndex() {
        int current = 0;
        int value = settings.getDisplayOffTimeout();
        Resources resources = this.context.getResources();
        // The loop below reads titles[0] to titles[5], so the timeoutsArray resource needs at
        // least six entries or this throws.
        String[] titles = resources.getStringArray(R.array.timeoutsArray);
        ArrayList<RingtoneItem> list = new ArrayList();
        for (int i = 0; i < 6; i++) {
            int duration = DURATIONS[i];
            if (value == duration) {
                current = i;
            }
            list.add(new RingtoneItem(duration, titles[i], null));
        }
        return current;
    }

    /**
     * Builds and queues the snapshot for one menu group; the group number is also the command code
     * written into the packet. Any other number returns without sending anything.
     */
    public void showMenu(int type) {
        switch (type) {
            case 1:
                buildWifiMenu();
                break;

            case 2:
                buildBluetoothMenu();
                break;

            case 3:
                buildMobileDataMenu();
                break;

            case 4:
                buildConnectionMenu();
                break;

            case 5:
                buildSoundMenu();
                break;

            case 6:
                buildDisplayMenu();
                break;

            case 7:
                buildLocationMenu();
                break;

            case 8:
                buildPasswordMenu();
                break;

            case 9:
                buildLanguageMenu();
                break;

            case 10:
                buildDatetimeMenu();
                break;

            case 11:
                buildTalkBackMenu();
                break;

            case 12:
                buildSystemMenu();
                break;
            default:
                return;
        }
    }

    /**
     * Maps an animation scale to a position in the animation_scale_titles list by exact float
     * comparison. For example 1.5 gives 3 and 10.0 gives 6, while 0.75 or -1.0 gives 0.
     */
    public int scaleIndex(float value) {
        int result = 0;
        float[] scale = {0.0f, 0.5f, 1.0f, 1.5f, 2.0f, 5.0f, 10.0f};
        for (int i = 0; i < 7; i++) {
            if (value == scale[i])
                result = i;
        }
        return result;
    }

    /**
     * Snapshot for menu 1. Each toggle becomes an object with "value" for on or off and "enable"
     * from toggleState, so a state of 2 marks the control unavailable.
     */
    public final void buildWifiMenu() {
        int wifiState = settings.getWifiState();
        // A Wi-Fi state of 1 gives value true and enable 1; a state of 2 gives value false and
        // enable 2.
        JSONObject statusData = buildToggleJson(isStateOn(wifiState), toggleState(wifiState, true));

        int notificationState = settings.getNetworkNotification();
        JSONObject notificationData = buildToggleJson(isStateOn(notificationState), toggleState(notificationState, true));

        JSONObject data = new JSONObject();

        try {
            data.put("wifi_status", statusData);
            data.put("network_noti", notificationData);
        } catch (JSONException e) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));
        }

        try {
            // Menu packets are built with 1 rather than a connection id, because showMenu receives
            // none.
            PacketBuilder packet = new PacketBuilder(1);
            // The JSON text goes out as UTF-16LE bytes, two per character. That charset is one
            // every Java platform must support, so the catch below is not expected to run.
            packet.writeIntBytesCommand(1, data.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu wifi <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 2: the Bluetooth toggle plus the discoverability timeout list.
     */
    public final void buildBluetoothMenu() {
        int btStatus = settings.getBluetoothState();
        JSONObject statusData = buildToggleJson(isStateOn(btStatus), toggleState(btStatus, true));

        // A stored timeout of 300000 ms gives position 1 in the bluetoothTimeoutArray titles.
        int timeoutIndex = bluetoothSearchTimeIndex(settings.getDiscoverabilityTimeout());

        String[] titles = context.getResources().getStringArray(R.array.bluetoothTimeoutArray);

        // toggleState(0, false) always returns 0, so this list is always sent with enable 0.
        JSONObject discoverableData = buildStringListJson(titles, toggleState(0, false), timeoutIndex);

        JSONObject data = new JSONObject();

        try {
            data.put("bluetooth_status", statusData);
            data.put("search_time", discoverableData);
        } catch (JSONException e) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(2, data.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 3, holding only the mobile data toggle.
     */
    public final void buildMobileDataMenu() {
        int mobileData = settings.getMobileDataStatus();
        JSONObject json = new JSONObject();
        // Enable is 1 only on OS versions below 21, and 2 whenever the stored state is 2;
        // otherwise it is 0.
        JSONObject mobileStatus = buildToggleJson(isStateOn(mobileData), toggleState(mobileData, settings.getDeviceOsVersion() < 21));

        try {
            json.put("mobile_data", mobileStatus);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(3, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 4, the connection group: airplane mode, tethering, hotspot, NFC, roaming
     * and mobile data.
     */
    public final void buildConnectionMenu() {
        settings.getAirplaneMode();
        JSONObject airplaneMode = buildToggleJson(isStateOn(settings.getAirplaneMode()), toggleState(settings.getAirplaneMode(), false));

        // USB tethering is always reported as unavailable
        settings.getUsbTether();
        JSONObject usbTethering = buildToggleJson(false, 2);

        int hotspotState = settings.getWifiHotspot();
        // The hotspot uses its own encoding: 3 means on, and any value other than 1 or 3 is sent
        // as unavailable. For example 3 gives value true and enable 0, while 0 gives value false
        // and enable 2.
        JSONObject wifiHotspot = buildToggleJson(isHotspotOn(hotspotState), normalizeToggleState(hotspotState, false));

        // The tether toggle's value comes from the tethering state, but its enable flag comes from
        // the Bluetooth adapter state, so Bluetooth state 2 shows tethering as unavailable.
        JSONObject bluetoothTether = buildToggleJson(isStateOn(settings.getBluetoothTether(this.context.getApplicationContext())), toggleState(settings.getBluetoothState(), true));

        int nfcValue = settings.getNfcState();
        JSONObject nfcStatus = buildToggleJson(isStateOn(nfcValue), toggleState(nfcValue, false));

        int beamValue = settings.getAndroidBeam();
        JSONObject beam = buildToggleJson(isStateOn(beamValue), toggleState(beamValue, false));

        int nRoamData = settings.getDataRoaming();
        JSONObject dataRoaming = buildToggleJson(isStateOn(nRoamData), toggleState(nRoamData, false));

        int mobileData = settings.getMobileDataStatus();
        // Same rule as in buildMobileDataMenu: enable 1 only below OS version 21.
        JSONObject mobileStatus = buildToggleJson(isStateOn(mobileData), toggleState(mobileData, settings.getDeviceOsVersion() < 21));

        JSONObject data = new JSONObject();

        try {
            data.put("airplean_mode", airplaneMode);
            data.put("usb_tether", usbTethering);
            data.put("wifi_hotspot", wifiHotspot);
            data.put("bluetooth_tether", bluetoothTether);
            data.put("nfc", nfcStatus);
            data.put("roaming", dataRoaming);
            data.put("mobile_use", mobileStatus);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(4, data.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 5. Unlike the other builders, it also refreshes the ringtone and alarm
     * caches that applyRingtone and applyAlarmSound index into.
     */
    public final void buildSoundMenu() {
        // Any exception while loading leaves an empty list instead of null, so the index lookup
        // and JSON building below still run and the peer gets an empty list.
        try {
            this.ringtoneList = settings.getRingtoneList();
        } catch (Exception e) {
            ringtoneList = new ArrayList();
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Sound <error : %s>", e.toString()));
        }

        // Selection is computed against the freshly loaded list, so the index the peer sees
        // matches the positions applyRingtone will use.
        int defaultIndex = findRingtoneIndex(this.ringtoneList);
        // The list is sent with enable 1, and its "value" is the selected position.
        JSONObject ringtoneListJson = buildListJson(this.ringtoneList, 1, defaultIndex);

        try {
            this.alarmList = settings.getAlarmSounds();
        } catch (Exception e) {
            alarmList = new ArrayList();
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Sound <error : %s>", e.toString()));
        }

        int alarmIndex = findAlarmSoundIndex(this.alarmList);
        JSONObject alarmListJson = buildListJson(this.alarmList, 1, alarmIndex);

        int dtmfState = settings.getDialTouchSound();
        JSONObject dtmfJson = buildToggleJson(isStateOn(dtmfState), toggleState(dtmfState, true));

        int touchSoundOn = settings.getDisplaySoundStatus();
        JSONObject touchSound = buildToggleJson(isStateOn(touchSoundOn), toggleState(touchSoundOn, true));

        int keyguardState = settings.getKeyguardSoundStatus();
        JSONObject keyguardSound = buildToggleJson(isStateOn(keyguardState), toggleState(keyguardState, true));

        int vibration = settings.getDialTouchVibrate();
        JSONObject touchVibrate = buildToggleJson(isStateOn(vibration), toggleState(vibration, true));

        JSONObject json = new JSONObject();

        try {
            json.put("ringtone_list", ringtoneListJson);
            json.put("alarm_list", alarmListJson);
            json.put("dtmf_sound", dtmfJson);
            json.put("touch_sound", touchSound);
            json.put("keyguard_sound", keyguardSound);
            json.put("touch_vibrate", touchVibrate);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(5, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 6: the two auto toggles, the timeout list and the font size list.
     */
    public final void buildDisplayMenu() {
        int brightnessState = settings.getDisplayBrightnessAuto();
        JSONObject brightness = buildToggleJson(isStateOn(brightnessState), toggleState(brightnessState, true));

        int rotationState = settings.getDisplayRotationAuto();
        JSONObject screenRotation = buildToggleJson(isStateOn(rotationState), toggleState(rotationState, true));

        String[] timeoutTitles = this.context.getResources().getStringArray(R.array.timeoutsArray);
        // The timeout list is sent with enable 1 and the current position, for example 2 for a
        // 60000 ms timeout.
        JSONObject turnOffOption = buildStringListJson(timeoutTitles, 1, displayOffTimeoutIndex());

        String[] fontSizeList = this.context.getResources().getStringArray(R.array.fontSizeList);
        // Font size is sent with enable 0 and the position from fontSizeIndex.
        JSONObject font = buildStringListJson(fontSizeList, 0, fontSizeIndex());

        JSONObject json = new JSONObject();

        try {
            json.put("display_brigtness", brightness);
            json.put("display_rotate", screenRotation);
            json.put("display_turnoff", turnOffOption);
            json.put("typeface_size", font);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(6, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 9. It also replaces languageList, which applyLanguage indexes into.
     */
    public final void buildLanguageMenu() {
        // Must run before getLanguageNames and getDefaultLanguageIndex, since both read this list.
        this.languageList = settings.getAvailableLanguages();
        String[] languageTitleArray = getLanguageNames();
        int defaultIndex = this.settings.getDefaultLanguageIndex(this.languageList);
        // The base of 0 is never 2, so enable is 1 on OS version 16 or lower and 0 otherwise.
        int statusIndex = toggleState(0, settings.getDeviceOsVersion() <= 16);
        JSONObject languageListJson = buildStringListJson(languageTitleArray, statusIndex, defaultIndex);

        // The spelling check value comes from isLegacySupported and is always sent with enable 2.
        JSONObject spellCheckJson = buildToggleJson(settings.isLegacySupported(), 2);

        JSONObject json = new JSONObject();

        try {
            json.put("language_list", languageListJson);
            json.put("spelling_check", spellCheckJson);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(9, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 8: show password is enabled by default; unknown sources is sent with
     * enable 0 unless its state is 2.
     */
    public final void buildPasswordMenu() {
        int password = settings.getPasswordDisplay();
        JSONObject showPassword = buildToggleJson(isStateOn(password), toggleState(password, true));

        int unknownSource = settings.getUnknownSourcesStatus();
        JSONObject unknownSourceJson = buildToggleJson(isStateOn(unknownSource), toggleState(unknownSource, false));

        JSONObject json = new JSONObject();

        try {
            json.put("show_password", showPassword);
            json.put("unknown_source", unknownSourceJson);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(8, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 7: Google location, GPS and location search toggles.
     */
    public final void buildLocationMenu() {
        int google = settings.getGoogleLocation();
        JSONObject googleLocation = buildToggleJson(isStateOn(google), toggleState(google, false));

        // getGpsStatus already returns a boolean, so isStateOn is not needed; the enable flag
        // reuses the Google location state.
        JSONObject gpsSensor = buildToggleJson(settings.getGpsStatus(), toggleState(google, false));

        int searchStatus = settings.getUseLocationForServices();
        JSONObject locationSearch = buildToggleJson(isStateOn(searchStatus), toggleState(searchStatus, false));

        JSONObject json = new JSONObject();

        try {
            json.put("google_location", googleLocation);
            json.put("gps_sensor", gpsSensor);
            json.put("location_search", locationSearch);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(7, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 11, one accessibility toggle sent with a fixed enable of 0.
     */
    public final void buildTalkBackMenu() {
        JSONObject talkBack = buildToggleJson(settings.getAccessibilityStatus(), 0);

        JSONObject json = new JSONObject();

        try {
            json.put("talk_back", talkBack);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(11, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 10: automatic date and time, the hour type and the date format list.
     */
    public final void buildDatetimeMenu() {
        int autoState = settings.getAutoDateTime();
        // Enable is 1 only on OS version 16 or lower, and 2 when the stored state is 2.
        JSONObject auto = buildToggleJson(isStateOn(autoState), toggleState(autoState, settings.getDeviceOsVersion() <= 16));

        int hourTypeValue = settings.getTimeDisplayType();
        JSONObject hourType = buildToggleJson(isStateOn(hourTypeValue), toggleState(hourTypeValue, true));

        JSONObject datetime = new JSONObject();

        String[] dateTypeList = this.context.getResources().getStringArray(R.array.dateTypeListValues);
        String dateFormat = settings.getDateFormat();
        // A stored date format makes the list enabled (1); none makes it unavailable (2).
        int dateTypeValue = dateFormat != null ? 1 : 2;
        // With no stored format, findDateFormatIndex returns 2, so the list still points at
        // position 2.
        JSONObject dateType = buildStringListJson(dateTypeList, dateTypeValue, findDateFormatIndex(dateFormat));

        try {
            datetime.put("datetime_auto", auto);
            datetime.put("hour_type", hourType);
            datetime.put("date_type", dateType);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(10, datetime.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Snapshot for menu 12, the system and developer settings. Most entries are toggles; the
     * animation, background process and HDCP entries are title lists with a selected position.
     */
    public final void buildSystemMenu() {
        JSONObject json = new JSONObject();

        int stayDisplayConfig = settings.getStayWhilePlugged();
        // Enable is 1 only on OS version 16 or lower.
        JSONObject stayDisplay = buildToggleJson(isStateOn(stayDisplayConfig), toggleState(stayDisplayConfig, settings.getDeviceOsVersion() <= 16));

        int strictModeValue = settings.getStrictMode();
        JSONObject strictMode = buildToggleJson(isStateOn(strictModeValue), toggleState(strictModeValue, false));

        int showPointerValue = settings.getShowPointer();
        JSONObject showPointer = buildToggleJson(isStateOn(showPointerValue), toggleState(showPointerValue, false));

        int touchExplorationValue = settings.getTouchExploration();
        // Touch exploration and CPU usage are enabled by default, the two system toggles that
        // handleSetting can change; the rest of the toggles here are sent with enable 0 unless
        // their state is 2.
        JSONObject touchExploration = buildToggleJson(isStateOn(touchExplorationValue), toggleState(touchExplorationValue, true));

        int usageCpuValue = settings.getUsageCpu();
        JSONObject usageCpu = buildToggleJson(isStateOn(usageCpuValue), toggleState(usageCpuValue, true));

        int devDebugConfig = settings.getDevelopmentSetting();
        JSONObject developmentSetting = buildToggleJson(isStateOn(devDebugConfig), toggleState(devDebugConfig, false));

        int usbDebugConfig = settings.getUsbDebug();
        JSONObject usbDebug = buildToggleJson(isStateOn(usbDebugConfig), toggleState(usbDebugConfig, false));

        int fakeGpsConfig = settings.getAllowMockLocation();
        JSONObject fakeGps = buildToggleJson(isStateOn(fakeGpsConfig), toggleState(fakeGpsConfig, false));

        int forceGpuConfig = settings.getDefaultStatus();
        JSONObject forceGpu = buildToggleJson(isStateOn(forceGpuConfig), toggleState(forceGpuConfig, false));

        int finishActivitiesValue = settings.getNotKeepActivities();
        JSONObject finishActivities = buildToggleJson(isStateOn(finishActivitiesValue), toggleState(finishActivitiesValue, false));

        int showLayoutValue = settings.getNoAccessStatus();
        JSONObject showLayout = buildToggleJson(isStateOn(showLayoutValue), toggleState(showLayoutValue, false));

        int updateGpuValue = settings.getUnusedStatus();
        JSONObject updateGpu = buildToggleJson(isStateOn(updateGpuValue), toggleState(updateGpuValue, false));

        int profileGpuValue = settings.getUnsupportedStatus();
        JSONObject profileGpu = buildToggleJson(isStateOn(profileGpuValue), toggleState(profileGpuValue, false));

        float windowAnimValue = settings.getWindowAnimationScale();
        String[] speedTitles = this.context.getResources().getStringArray(R.array.animation_scale_titles);
        // The window scale list is always sent with enable 0.
        JSONObject windowAnimation = buildStringListJson(speedTitles, 0, scaleIndex(windowAnimValue));

        float transitionValue = settings.getTransitionScale();
        // A transition scale of -1.0 marks the list unavailable with enable 2, and scaleIndex then
        // returns 0.
        JSONObject transferAnimation = buildStringListJson(speedTitles, transitionValue == -1.0f ? 2 : 0, scaleIndex(transitionValue));

        String[] backgroundsValues = this.context.getResources().getStringArray(R.array.background_process_limit_entries);
        int unknownStatus = settings.getUnknownStatus();
        // The raw status doubles as the selected position, so an unavailable status of -1 is sent
        // with value -1 and enable 2.
        JSONObject backgroundProcess = buildStringListJson(backgroundsValues, unknownStatus == -1 ? 2 : 0, unknownStatus);

        String[] hdcpValues = this.context.getResources().getStringArray(R.array.hdcp_checking_entries);
        int noneStatus = settings.getNoneStatus();
        // Same rule as the background process list: -1 gives enable 2 and is sent as the position
        // unchanged.
        JSONObject hdcpChecking = buildStringListJson(hdcpValues, noneStatus == -1 ? 2 : 0, noneStatus);

        try {
            json.put("stay_display", stayDisplay);
            json.put("strick_mode", strictMode);
            json.put("show_pointer", showPointer);
            json.put("touch_exploration", touchExploration);
            json.put("usage_cpu", usageCpu);
            json.put("develop_option", developmentSetting);
            json.put("usb_debug", usbDebug);
            json.put("mock_location", fakeGps);
            json.put("force_gpu", forceGpu);
            json.put("finish_activity", finishActivities);
            json.put("show_layout", showLayout);
            json.put("update_gpu", updateGpu);
            json.put("profile_gpu", profileGpu);
            json.put("window_animation", windowAnimation);
            json.put("transfer_animation", transferAnimation);
            json.put("background_process", backgroundProcess);
            json.put("hdcp_list", hdcpChecking);
        } catch (JSONException e) {
            Logger.error("HelpU", "getQuickSettingMenu JSONException " + e.toString());
        }

        try {
            PacketBuilder packet = new PacketBuilder(1);
            packet.writeIntBytesCommand(12, json.toString().getBytes("UTF-16LE"), 1);
            packetSender.enqueue(packet);
        } catch (UnsupportedEncodingException e2) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get menu Data <error : %s>", e2.toString()));
        }
    }

    /**
     * Finds the position of a date format string in the dateTypeListValues resource array.
     */
    public final int findDateFormatIndex(String dateFormat) {
        // Null, meaning no format is stored, maps to 2 without reading the resources.
        if (dateFormat == null) {
            return 2;
        }
        int dateType = 0;
        String[] dateTypeList = this.context.getResources().getStringArray(R.array.dateTypeListValues);
        for (int i = 0; i < dateTypeList.length; i++) {
            // Exact string match; the last match wins, and a format missing from the array gives
            // 0.
            if (dateFormat.equals(dateTypeList[i])) {
                dateType = i;
            }
        }
        return dateType;
    }

    /**
     * Builds the two-key toggle object shared by every menu: "value" for on or off and "enable" as
     * a 0, 1 or 2 code from toggleState.
     */
    public final JSONObject buildToggleJson(boolean value, int enable) {
        JSONObject json = new JSONObject();

        try {
            json.put("value", value);
            json.put("enable", enable);
        } catch (JSONException e) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
        }

        return json;
    }

    /**
     * Builds a list object: "list" holds the titles in order, "value" the selected position and
     * "enable" the availability code. The position is not checked against the list length.
     */
    public final JSONObject buildStringListJson(String[] list, int enable, int value) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        for (String item : list) {
            array.put(item);
        }

        try {
            json.put("list", array);
            json.put("value", value);
            json.put("enable", enable);
        } catch (Exception e) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
        }

        return json;
    }

    /**
     * Returns the display key of each cached language in list order, so position i in the menu
     * matches position i used by applyLanguage.
     */
    public final String[] getLanguageNames() {
        // Requires languageList to be loaded; buildLanguageMenu sets it immediately before calling
        // this.
        String[] names = new String[this.languageList.size()];
        for (int i = 0; i < this.languageList.size(); i++) {
            names[i] = ((KeyValueEntry) this.languageList.get(i)).getKey();
        }

        return names;
    }

    /**
     * Same shape as buildStringListJson, but each entry is the RingtoneItem's own JSON; an empty
     * list gives an empty array.
     */
    public final JSONObject buildListJson(ArrayList list, int enable, int value) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        for (Object item : list) {
            // Every element must be a RingtoneItem or this cast throws.
            array.put(((RingtoneItem) item).toJson());
        }

        try {
            json.put("list", array);
            json.put("value", value);
            json.put("enable", enable);
        } catch (Exception e) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
        }

        return json;
    }

    // Maps a discoverability timeout to its menu index; negative values select index 2
    public final int bluetoothSearchTimeIndex(int value) {
        // Maps a discoverability timeout to its position in bluetoothTimeoutArray. For example
        // 300000 gives 1, 0 gives 3, -5 gives 2, and 45000 falls back to 0.
        int index = 0;
        int[] bluetoothDurations = {120000, 300000, 3600000, 0};

        for (int i = 0; i < 4; i++) {
            if (value == bluetoothDurations[i])
                index = i;
        }

        // This check runs after the loop, so it overrides any earlier match for negative values.
        if (value < 0)
            index = 2;

        Logger.debug("HelpU", String.format("[Main] Quick Setting - getBluetoothSearchTimeIndex <time : %d><value : %d>", value, index));
        return index;
    }

    /**
     * Tells the peer on this connection that a restart is needed, then shows the same message
     * locally. The notice is queued before the caller queues its reply.
     */
    public final void notifyRestartRequired(short connectionId) {
        PacketBuilder packet = new PacketBuilder(connectionId);

        // 15 is the notice code written into this packet.
        packet.writeNotice(15);

        packetSender.enqueue(packet);
        // The local message comes from the display_restart_phone_sideview string resource.
        notifier.show(this.context.getResources().getString(R.string.display_restart_phone_sideview));
    }

    // 2 marks the option as unavailable; otherwise 1 when enabled by default, else 0
    public final int toggleState(int base, boolean defaultOn) {
        // For example toggleState(2, true) gives 2, toggleState(0, true) gives 1 and
        // toggleState(1, false) gives 0.
        if (base == 2)
            return 2;

        return defaultOn ? 1 : 0;
    }

    /**
     * Hotspot states other than 1 or 3 are first turned into 2, so toggleState reports them as
     * unavailable. For example 0 gives 2, while 3 with defaultOn false gives 0.
     */
    public final int normalizeToggleState(int value, boolean defaultOn) {
        if (value != 3 && value != 1)
            value = 2;
        return toggleState(value, defaultOn);
    }

    /**
     * Only 1 counts as on; 0, 2 and any other value are off.
     */
    public final boolean isStateOn(int value) {
        return value == 1;
    }

    /**
     * The hotspot uses 3 for on, unlike isStateOn, so a hotspot value of 1 reads as off.
     */
    public final boolean isHotspotOn(int value) {
        return value == 3;
    }
}
