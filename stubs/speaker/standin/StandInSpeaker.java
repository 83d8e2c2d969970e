/*
 * Stand-in speaker (not the project's code and no real device): a plain Bluetooth speaker on the
 * other end of the app's RFCOMM link under Robolectric. It reads the app's frames from the
 * socket's sink, keeps its own state (mode, volume, mute, EQ bands and DAE, USB songs with their
 * play list, folders and lyrics, radio, line-in, alarms and ring folders, recording, USB sound, the
 * custom commands, the T-88X's source, movie and mic, the firmware update's parts and VRAM) and
 * answers from that state through the socket's feeder. Set one up with its name, model number,
 * songs (in folders, with lyrics), radio channels and firmware identity; putOnPhone(context) makes
 * it the phone's bonded, A2DP-connected speaker, and SpeakerDeviceShadow wires the app's socket to
 * it.
 *
 * Its answers follow the frames as the app reads them: 01 FE, two reserved bytes, the key
 * big-endian, the length (header included, padded to 4) little-endian, two little-endian ints,
 * then the payload. The status block has the byte layout of BluzPacket.DeviceInfo. The firmware
 * update's frames (0x5170-0x5172, 0x5370-0x5375) follow OTAUpdater and OtaPacketEncoder.
 */
package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class StandInSpeaker {
    private static final Map<String, StandInSpeaker> ON_PHONE = new ConcurrentHashMap<>();
    private static final int CHUNK = 512;
    private static final int UTF8 = 3;

    public final String name;
    public final int model;
    public final String address;
    /** Plugs that the speaker reports; tests may change them. */
    public volatile boolean lineInPlugged = true;
    public volatile boolean usbCablePlugged = false;
    /** The USB disk that holds the songs; pulling it leaves the speaker without USB songs. */
    public volatile boolean usbDiskPlugged = true;
    public volatile int battery = 5;
    public volatile int songLengthMs = 180000;
    /** The firmware update's parts: part id to the bytes the speaker can hold there. */
    public final Map<Integer, Integer> partSizes = new ConcurrentHashMap<>();
    /** How many of the update's status queries the speaker leaves unanswered, as if lost. */
    public volatile int statusQueriesToDrop;

    private final List<String> songs = new ArrayList<>();
    private final Map<String, String> folderOf = new HashMap<>();
    private final Map<String, String> lyricOf = new HashMap<>();
    private final List<Integer> stations = new ArrayList<>();

    private int mode = 0;
    private int volume = 15;
    private boolean mute;
    private int eqMode;
    private byte[] eqBands = new byte[7];
    private int daeMode;
    private int daeOption;
    private byte[] daeBands = new byte[7];
    private int color = 0x00FF8000;
    private int source = 4;
    private boolean movie;
    private boolean mic;
    private final Map<Integer, int[]> custom = new HashMap<>();

    /** The play list as songs of the disk (1-based), null for all in order; song is a place in it. */
    private List<Integer> plist;
    private int song;
    private boolean playing;
    private int loop;
    private long positionMs;
    private long playingSince;

    private final List<Integer> channels = new ArrayList<>();
    private int channel;
    private int band;
    private boolean radioMute;
    private boolean scanning;
    private int scanned;

    private boolean lineInMute;

    private final TreeMap<Integer, byte[]> alarms = new TreeMap<>();
    private int alarmState;
    private int rangAt = -1;
    private byte[] snoozeMessage = new byte[3];
    private long clockMs = -1;
    private long clockSetAt;

    private int recordState;
    private long recordMs;
    private long recordSince;

    private boolean usbSoundPlaying;
    private int framesHeard;

    private int pid;
    private int vid;
    private String firmwareVersion = "V1.0";
    private String moduleNumber;
    private byte[] updateTable;
    private int updatePart;
    private int shakeState;
    private int nextBlock;
    private byte[] partData;
    private boolean updateFinished;
    private int reboots;
    private byte[] vram = new byte[0];
    private final Map<Integer, byte[]> updatedParts = new TreeMap<>();

    public StandInSpeaker(String name, int model) {
        this.name = name;
        this.model = model;
        this.address = String.format("00:1A:7D:DA:71:%02X", model & 0xFF);
    }

    public StandInSpeaker withSongs(String... names) {
        songs.addAll(Arrays.asList(names));
        song = songs.isEmpty() ? 0 : 1;
        return this;
    }

    /** Songs in a folder of the disk; the folders are numbered from 1 in the order they first hold a song. */
    public StandInSpeaker withFolder(String folder, String... names) {
        withSongs(names);
        for (String s : names) {
            folderOf.put(s, folder);
        }
        return this;
    }

    /** The lyric of one of its songs. */
    public StandInSpeaker withLyric(String song, String lyric) {
        lyricOf.put(song, lyric);
        return this;
    }

    /** Stations on air, in kHz; the speaker starts with them stored and tuned to the first. */
    public StandInSpeaker withChannels(int... kHz) {
        for (int c : kHz) {
            stations.add(c);
            channels.add(c);
        }
        channel = channels.isEmpty() ? 0 : channels.get(0);
        return this;
    }

    /**
     * The identity that the firmware update's version query reports; a null version or module
     * number is left out of the reply.
     */
    public synchronized StandInSpeaker withFirmware(int pid, int vid, String version, String module) {
        this.pid = pid;
        this.vid = vid;
        firmwareVersion = version;
        moduleNumber = module;
        return this;
    }

    /**
     * Puts the speaker on the Robolectric phone: Bluetooth on, the speaker bonded and connected
     * over A2DP, and the RFCOMM socket that the app opens to it wired to this speaker.
     */
    public BluetoothDevice putOnPhone(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter phone = shadowOf(adapter);
        phone.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        phone.setBondedDevices(bonded);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        phone.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        phone.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        ON_PHONE.put(address, this);
        return device;
    }

    /** How many frames the speaker has read from the app. */
    public synchronized int framesHeard() {
        return framesHeard;
    }

    /** The two values that the custom set command of this code (0x53xx) last gave, or null. */
    public synchronized int[] lastSet(int code) {
        int[] stored = custom.get(code);
        return stored == null ? null : stored.clone();
    }

    /** The seven bands that the user EQ (0x5300 arg1 3) or the DAE's user EQ (arg1 4) was last set to. */
    public synchronized int[] bands(boolean dae) {
        int[] b = new int[7];
        for (int i = 0; i < 7; i++) {
            b[i] = (dae ? daeBands : eqBands)[i];
        }
        return b;
    }

    /** The parts that the firmware update wrote, each checked against its checksum: id to bytes. */
    public synchronized Map<Integer, byte[]> updatedParts() {
        return new TreeMap<>(updatedParts);
    }

    /** The VRAM data last written by the firmware update (padded to 4 bytes, as the frame is). */
    public synchronized byte[] vram() {
        return vram.clone();
    }

    /** How many times the update's reboot frame has restarted the speaker. */
    public synchronized int reboots() {
        return reboots;
    }

    static StandInSpeaker at(String address) {
        return ON_PHONE.get(address);
    }

    /** Serves one socket on its own thread until the app closes it. */
    void attach(final BluetoothSocket socket) {
        final ShadowBluetoothSocket link = shadowOf(socket);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream out = link.getInputStreamFeeder();
                try {
                    serve(socket, link.getOutputStreamSink(), out);
                } catch (IOException e) {
                    // the link ended
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "StandInSpeaker " + name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(BluetoothSocket socket, InputStream in, OutputStream out) throws IOException {
        boolean[] opened = {false};
        while (true) {
            if (next(socket, in, opened) != 0x01 || next(socket, in, opened) != 0xFE) {
                continue;
            }
            byte[] head = new byte[14];
            for (int i = 0; i < head.length; i++) {
                head[i] = (byte) next(socket, in, opened);
            }
            ByteBuffer h = ByteBuffer.wrap(head);
            int key = h.getShort(2) & 0xFFFF;
            h.order(ByteOrder.LITTLE_ENDIAN);
            int length = h.getShort(4) & 0xFFFF;
            int arg1 = h.getInt(6);
            int arg2 = h.getInt(10);
            byte[] payload = new byte[Math.max(0, length - 16)];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) next(socket, in, opened);
                // a long frame comes a chunk at a time, each after an acknowledgement
                if (length > CHUNK && (16 + i + 1) % CHUNK == 0) {
                    send(out, 0x5200, 0, 0, null);
                }
            }
            if (length > CHUNK && length % CHUNK != 0) {
                send(out, 0x5200, 0, 0, null);
            }
            byte[][] answer = new byte[1][];
            int[] reply = handle(key, arg1, arg2, payload, answer);
            if (reply != null) {
                send(out, reply[0], reply[1], reply[2], answer[0]);
            }
        }
    }

    /** One byte of the app's output; ends when the app has closed the socket. */
    private static int next(BluetoothSocket socket, InputStream in, boolean[] opened) throws IOException {
        while (in.available() == 0) {
            if (socket.isConnected()) {
                opened[0] = true;
            } else if (opened[0]) {
                throw new EOFException();
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new EOFException();
            }
        }
        return in.read();
    }

    private static void send(OutputStream out, int key, int arg1, int arg2, byte[] payload) throws IOException {
        int size = payload == null ? 0 : payload.length;
        int length = 16 + ((size + 3) & ~3);
        ByteBuffer b = ByteBuffer.allocate(length);
        b.put((byte) 0x01).put((byte) 0xFE).putShort((short) 0).putShort((short) key);
        b.order(ByteOrder.LITTLE_ENDIAN).putShort((short) length).putInt(arg1).putInt(arg2);
        if (payload != null) {
            b.put(payload);
        }
        out.write(b.array());
        out.flush();
    }

    /**
     * Acts on one frame and gives the answer as {key, arg1, arg2} with its payload in answer[0],
     * or null when the frame has none.
     */
    private synchronized int[] handle(int key, int arg1, int arg2, byte[] data, byte[][] answer) {
        framesHeard++;
        int group = key & 0xFF00;
        int code = key & 0xFF;
        if (key >= 0x5170 && key <= 0x5172 || key >= 0x5370 && key <= 0x5375) {
            return update(key, data, answer);
        }
        if (group == 0x5000) {
            mode = modeOfKey(code);
            return null;
        }
        if (group == 0x4300) {
            event(code);
            return null;
        }
        if (group == 0x5300) {
            set(code, arg1, arg2, data);
            return null;
        }
        if (group != 0x5100) {
            return null;
        }
        int[] reply = {0x4100 | code, 0, 0};
        switch (code) {
            case 0x00:
                answer[0] = status();
                break;
            case 0x02:
                // items carry their name; bit 4: the speaker has a folder list
                reply[1] = 0x01000000 | (folders().isEmpty() ? 0 : 0x10);
                break;
            case 0x03:
            case 0x32:
                answer[0] = folderList(reply);
                break;
            case 0x10:
                answer[0] = currentSong();
                break;
            case 0x11:
                String lyric = lyricAt(song);
                reply[1] = song;
                answer[0] = lyric == null ? new byte[0] : lyric.getBytes(StandardCharsets.UTF_8);
                break;
            case 0x12:
                answer[0] = items(arg1, arg2, reply);
                break;
            case 0x13:
                // shown as a list (0), the folder count, scan done (0); the speaker's address and
                // an id of the disk's content
                reply[1] = folders().size() << 8;
                ByteBuffer folderStatus = le(12);
                for (String part : address.split(":")) {
                    folderStatus.put((byte) Integer.parseInt(part, 16));
                }
                answer[0] = folderStatus.putInt(Arrays.asList(songs, folderOf).hashCode()).array();
                break;
            case 0x14:
                answer[0] = folderInfos(arg1, arg2, reply);
                break;
            case 0x20:
                ByteBuffer list = le(channels.size() * 4);
                for (int c : channels) {
                    list.putInt(c);
                }
                answer[0] = list.array();
                break;
            case 0x30:
                ByteBuffer all = le(alarms.size() * 44);
                for (byte[] alarm : alarms.values()) {
                    all.put(alarm);
                }
                answer[0] = all.array();
                break;
            case 0x31:
                ByteBuffer rings = le(songs.size() * 64);
                List<String> ringFolders = folders();
                for (String s : songs) {
                    // the source is the song's folder, 0 for none
                    rings.put((byte) (ringFolders.indexOf(folderOf.get(s)) + 1)).put(new byte[2]);
                    rings.put((byte) UTF8).put(text(s, 60));
                }
                reply[1] = songs.size();
                answer[0] = rings.array();
                break;
            case 0x33:
                answer[0] = snoozeMessage.clone();
                break;
            case 0x83:
                reply[1] = color;
                reply[2] = model;
                break;
            case 0x88:
                reply[1] = usbDisk() ? 1 : 0;
                if (model == 0x39) {
                    // the T-88X: movie, play state (1 stopped, 2 playing) and mic above it
                    reply[1] |= (movie ? 1 : 0) << 24 | (playing ? 2 : 1) << 16 | (mic ? 1 : 0) << 8;
                }
                reply[2] = source;
                break;
            default:
                if (code < 0x70) {
                    return null;
                }
                int[] stored = custom.get(code);
                if (stored != null) {
                    reply[1] = stored[0];
                    reply[2] = stored[1];
                }
                break;
        }
        return reply;
    }

    private static int modeOfKey(int code) {
        int[][] keys = {{0x0A, 0}, {0x0F, 1}, {0x10, 2}, {0x0C, 3}, {0x0D, 4}, {0x15, 5}, {0x0E, 8},
                {0x12, 9}, {0x11, 10}, {0x13, 13}, {0x14, 21}};
        for (int[] k : keys) {
            if (k[0] == code) {
                return k[1];
            }
        }
        return code;
    }

    /** The 0x43xx keys; play, pause and the mute key act on the current mode. */
    private void event(int code) {
        boolean record = mode == 13 || mode == 21;
        switch (code) {
            case 0x0B:
                if (mode == 3) {
                    lineInMute = !lineInMute;
                } else if (record) {
                    if (recordState != 1) {
                        recordSince = System.currentTimeMillis();
                    }
                    recordState = 1;
                } else if (mode == 5) {
                    usbSoundPlaying = true;
                } else {
                    play(true);
                }
                break;
            case 0x0C:
                if (record && recordState == 1) {
                    recordMs = recordTime();
                    recordState = 2;
                } else if (mode == 5) {
                    usbSoundPlaying = false;
                } else if (!record) {
                    play(false);
                }
                break;
            case 0x0D:
            case 0x0E:
                if (mode == 5) {
                    // as a USB sound card the key goes to the host, whose next or previous track plays
                    usbSoundPlaying = true;
                } else {
                    step(code == 0x0D ? 1 : -1);
                }
                break;
            case 0x12:
                mute = !mute;
                break;
            case 0x18:
                recordState = 0;
                recordMs = 0;
                break;
            case 0x23:
                radioMute = !radioMute;
                break;
            case 0x24:
                scanning = false;
                break;
            case 0x27:
                scanning = true;
                scanned = 0;
                channels.clear();
                break;
            case 0x2C:
                if (alarmState == 1) {
                    alarmState = 2;
                }
                break;
            case 0x2D:
                alarmState = 0;
                break;
            default:
                break;
        }
    }

    /** The 0x53xx sets. */
    private void set(int code, int arg1, int arg2, byte[] data) {
        switch (code) {
            case 0x00:
                if (arg1 == 0 && data.length >= 7) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set((data[0] & 0xFF) | (data[1] & 0xFF) << 8, data[2] - 1, data[3], data[4], data[5], data[6]);
                    clockMs = c.getTimeInMillis();
                    clockSetAt = System.currentTimeMillis();
                } else if (arg1 == 1) {
                    volume = Math.max(0, Math.min(31, arg2));
                } else if (arg1 == 2) {
                    eqMode = arg2;
                } else if (arg1 == 3 && data.length >= 7) {
                    // the user's bands are EQ mode 7, as setDAEEQParam names them
                    eqBands = Arrays.copyOf(data, 7);
                    eqMode = 7;
                } else if (arg1 == 4 && data.length >= 9) {
                    dae(data);
                }
                break;
            case 0x10:
                loop = arg2;
                break;
            case 0x11:
                if (arg1 >= 1 && arg1 <= plistSize()) {
                    song = arg1;
                    positionMs = 0;
                    playingSince = System.currentTimeMillis();
                    playing = true;
                }
                break;
            case 0x12:
                setPList(data);
                break;
            case 0x20:
                band = arg1;
                break;
            case 0x21:
                channel = arg1;
                break;
            case 0x30:
                if (data.length >= 44) {
                    byte[] alarm = Arrays.copyOf(data, 44);
                    alarm[32] = (byte) arg1;
                    alarm[34] = (byte) arg2;
                    alarms.put(arg1, alarm);
                }
                break;
            case 0x31:
                if (arg1 == -1) {
                    alarms.clear();
                } else {
                    alarms.remove(arg1);
                }
                break;
            case 0x32:
                snoozeMessage = Arrays.copyOf(data, 3);
                break;
            case 0x83:
                color = arg1;
                break;
            case 0x88:
                if (arg1 >= 1 && arg1 <= 7) {
                    source = arg1;
                } else if (arg1 == 8) {
                    source = source % 7 + 1;
                } else if (arg1 == 0) {
                    mic = arg2 == 2;
                }
                break;
            case 0x89:
                if (!channels.contains(channel)) {
                    channels.add(channel);
                }
                break;
            case 0x8A:
                if (mode == 4) {
                    if (arg1 >= 0 && arg1 < channels.size()) {
                        channels.remove(arg1);
                    }
                } else if (arg1 == 1 || arg1 == 2) {
                    play(arg1 == 2);
                } else if (arg1 == 3 || arg1 == 4) {
                    step(arg1 == 3 ? 1 : -1);
                } else if (arg1 == 0) {
                    movie = arg2 == 2;
                }
                break;
            default:
                break;
        }
        if (code >= 0x70) {
            custom.put(code, new int[]{arg1, arg2});
        }
    }

    /** The DAE set: code 0 turns the effects off, 1 picks an EQ mode (7: the user's bands), 2 an option. */
    private void dae(byte[] data) {
        if (data[0] == 0) {
            daeMode = 0;
            daeOption = 0;
        } else if (data[0] == 1) {
            daeMode = data[1];
            if (daeMode == 7) {
                daeBands = Arrays.copyOfRange(data, 2, 9);
            }
        } else if (data[0] == 2) {
            daeOption = data[1];
        }
    }

    /** 0x5312: the song ids little-endian, 16 bits each; 0 (the padding) is no song. */
    private void setPList(byte[] data) {
        int current = song == 0 ? 0 : songAt(song);
        plist = new ArrayList<>();
        for (int i = 0; i + 1 < data.length; i += 2) {
            int id = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
            if (id >= 1 && id <= songs.size()) {
                plist.add(id);
            }
        }
        song = plist.indexOf(current) + 1;
        if (song == 0 && !plist.isEmpty()) {
            song = 1;
            positionMs = 0;
            playingSince = System.currentTimeMillis();
        }
        playing &= song != 0;
    }

    /** The song of the disk (1-based) at this place (1-based) of the play list. */
    private int songAt(int place) {
        return plist == null ? place : plist.get(place - 1);
    }

    private int plistSize() {
        return plist == null ? songs.size() : plist.size();
    }

    private String lyricAt(int place) {
        return place == 0 ? null : lyricOf.get(songs.get(songAt(place) - 1));
    }

    /** The folders that hold songs, in the order of their first song. */
    private List<String> folders() {
        List<String> all = new ArrayList<>();
        for (String s : songs) {
            String f = folderOf.get(s);
            if (f != null && !all.contains(f)) {
                all.add(f);
            }
        }
        return all;
    }

    /** The 0x4103 and 0x4132 answers: each folder its number, charset and name, 32 bytes. */
    private byte[] folderList(int[] reply) {
        List<String> all = folders();
        ByteBuffer b = le(all.size() * 32);
        for (int i = 0; i < all.size(); i++) {
            b.put((byte) (i + 1)).put((byte) UTF8).put(text(all.get(i), 30));
        }
        reply[1] = all.size();
        return b.array();
    }

    /** The 0x4114 answer: folders from start (1-based), each its first and last song, charset and name. */
    private byte[] folderInfos(int start, int count, int[] reply) {
        List<String> all = folders();
        int from = Math.max(1, start);
        int to = Math.min(all.size(), from + count - 1);
        int n = Math.max(0, to - from + 1);
        ByteBuffer b = le(n * 70);
        for (int i = from; i <= to; i++) {
            String f = all.get(i - 1);
            int first = 0;
            int last = 0;
            for (int s = 1; s <= songs.size(); s++) {
                if (f.equals(folderOf.get(songs.get(s - 1)))) {
                    first = first == 0 ? s : first;
                    last = s;
                }
            }
            b.putShort((short) first).putShort((short) last).put((byte) UTF8).put(text(f, 65));
        }
        reply[2] = n;
        return b.array();
    }

    /**
     * The firmware update's frames. The handshake carries the part table (16 bytes a part: id,
     * size, maximum size, checksum) and the part to receive (0xFF: the first); data frames carry a
     * block index and 512 bytes. Once all of a part's blocks are in, the part is checked against
     * its checksum in the table: a match is written, a mismatch dropped and reported (state 3).
     */
    private int[] update(int key, byte[] data, byte[][] answer) {
        ByteBuffer b;
        switch (key) {
            case 0x5170:
                b = le(4 + (firmwareVersion == null ? 0 : 4 + (moduleNumber == null ? 0 : 8)));
                b.putShort((short) pid).putShort((short) vid);
                if (firmwareVersion != null) {
                    b.put(chars(firmwareVersion, 4));
                    if (moduleNumber != null) {
                        b.put(chars(moduleNumber, 8));
                    }
                }
                answer[0] = b.array();
                return new int[]{0x4170, 0, 0};
            case 0x5370:
                int part = data[12] & 0xFF;
                updateTable = Arrays.copyOfRange(data, 16, 16 + 16 * (data[13] & 0xFF));
                ByteBuffer table = le(updateTable.length).put(updateTable);
                shakeState = 2;
                updatePart = 0;
                for (int i = 0; i < updateTable.length / 16; i++) {
                    Integer holds = partSizes.get(table.getInt(i * 16));
                    shakeState = holds == null ? 4 : table.getInt(i * 16 + 4) > holds ? 3 : shakeState;
                    if (table.getInt(i * 16) == part || part == 0xFF && i == 0) {
                        updatePart = i;
                    }
                }
                nextBlock = 0;
                partData = new byte[(partEntry(4) + 511) / 512 * 512];
                updateFinished = false;
                return null;
            case 0x5172:
                Integer room = updateTable == null ? null : partSizes.get(partEntry(0));
                answer[0] = le(10).put((byte) (updateTable == null ? 0 : shakeState)).put((byte) 0)
                        .putShort((short) 512).putInt(room == null ? 0 : room).array();
                return new int[]{0x4172, 0, 0};
            case 0x5371:
                int block = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
                if (updateTable != null && block == nextBlock && (block + 1) * 512 <= partData.length) {
                    System.arraycopy(data, 2, partData, block * 512, 512);
                    nextBlock++;
                }
                return null;
            case 0x5171:
                if (updateTable == null || statusQueriesToDrop > 0) {
                    statusQueriesToDrop = Math.max(0, statusQueriesToDrop - 1);
                    return null;
                }
                int size = partEntry(4);
                int state = updateFinished ? 2 : nextBlock == 0 ? 0 : 1;
                if (!updateFinished && nextBlock * 512 == partData.length) {
                    int sum = 0;
                    for (int i = 0; i < size; i++) {
                        sum += partData[i] & 0xFF;
                    }
                    if ((short) sum == le(2).put(updateTable, updatePart * 16 + 12, 2).getShort(0)) {
                        updatedParts.put(partEntry(0), Arrays.copyOf(partData, size));
                    } else {
                        updatedParts.remove(partEntry(0));
                        state = 3;
                    }
                }
                b = le(13).putShort((short) pid).putShort((short) vid).put(chars(firmwareVersion, 4));
                b.putShort((short) Math.max(nextBlock - 1, 0)).putShort((short) partEntry(0)).put((byte) state);
                answer[0] = b.array();
                return new int[]{0x4171, 0, 0};
            case 0x5374:
                updateFinished = true;
                return null;
            case 0x5372:
                reboots++;
                updateTable = null;
                return null;
            case 0x5373:
                updatedParts.clear();
                updateTable = null;
                return null;
            default:
                vram = data.clone();
                return null;
        }
    }

    /** A fixed-width text field of the update's replies, padded with zeros. */
    private static byte[] chars(String s, int size) {
        return Arrays.copyOf((s == null ? "" : s).getBytes(StandardCharsets.ISO_8859_1), size);
    }

    /** A field of the update's current part in the handshake's table. */
    private int partEntry(int field) {
        return le(4).put(updateTable, updatePart * 16 + field, 4).getInt(0);
    }

    private boolean usbDisk() {
        return usbDiskPlugged && !songs.isEmpty();
    }

    private void play(boolean on) {
        if (song == 0) {
            return;
        }
        if (on && !playing) {
            playingSince = System.currentTimeMillis();
        } else if (!on && playing) {
            positionMs = position();
        }
        playing = on;
    }

    private void step(int by) {
        if (plistSize() == 0) {
            return;
        }
        song = Math.floorMod(song - 1 + by, plistSize()) + 1;
        positionMs = 0;
        playingSince = System.currentTimeMillis();
    }

    private long position() {
        long p = positionMs + (playing ? System.currentTimeMillis() - playingSince : 0);
        return Math.min(p, songLengthMs);
    }

    private long recordTime() {
        return recordMs + (recordState == 1 ? System.currentTimeMillis() - recordSince : 0);
    }

    /** The 0x4100 answer: the status block, then the record of the current mode. */
    private byte[] status() {
        ringDueAlarm();
        boolean record = mode == 13 || mode == 21;
        int extra = mode == 4 ? 8 : mode == 3 || mode == 5 ? 1 : record ? 5 : 24;
        ByteBuffer b = le(24 + extra);
        b.put((byte) mode).put((byte) 31).put((byte) volume).put((byte) (mute ? 1 : 0));
        b.put((byte) battery).put((byte) 0).put((byte) eqMode).put((byte) daeMode).put((byte) daeOption);
        b.put((byte) 0).put((byte) (usbDisk() ? 1 : 0)).put((byte) 1).put((byte) alarmState);
        b.put((byte) (usbCablePlugged ? 1 : 0)).put((byte) (lineInPlugged ? 1 : 0));
        b.position(24);
        if (mode == 4) {
            if (scanning && scanned < stations.size()) {
                channel = stations.get(scanned++);
                channels.add(channel);
            } else {
                scanning = false;
            }
            b.put((byte) (scanning ? 1 : 0)).put((byte) (radioMute ? 1 : 0)).put((byte) 0).put((byte) band);
            b.putInt(channel);
        } else if (mode == 3) {
            b.put((byte) (lineInMute ? 1 : 2));
        } else if (mode == 5) {
            b.put((byte) (usbSoundPlaying ? 1 : 0));
        } else if (record) {
            long s = recordTime() / 1000;
            b.putShort((short) (s / 3600)).put((byte) (s / 60 % 60)).put((byte) (s % 60)).put((byte) recordState);
        } else {
            b.put((byte) loop).put((byte) (playing ? 2 : 1)).position(29);
            b.put((byte) (lyricAt(song) != null ? 1 : 0)).position(32);
            b.putInt(song == 0 ? 0 : songLengthMs).putInt((int) position()).putInt(song).putInt(plistSize());
        }
        return b.array();
    }

    /** An enabled alarm rings once in its minute of the speaker's clock. */
    private void ringDueAlarm() {
        Calendar now = Calendar.getInstance();
        if (clockMs >= 0) {
            now.setTimeInMillis(clockMs + System.currentTimeMillis() - clockSetAt);
        }
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (byte[] alarm : alarms.values()) {
            if (alarmState == 0 && alarm[34] != 0 && alarm[36] * 60 + alarm[37] == minute && rangAt != minute) {
                alarmState = 1;
                rangAt = minute;
            }
        }
    }

    /** The 0x4110 answer: the current song, 318 bytes. */
    private byte[] currentSong() {
        ByteBuffer b = le(318);
        if (song == 0) {
            return b.array();
        }
        String s = songs.get(songAt(song) - 1);
        int dot = s.lastIndexOf('.');
        b.put((byte) mimeIndex(s)).put((byte) UTF8).put(text(s, 64));
        b.put((byte) UTF8).put(text(dot > 0 ? s.substring(0, dot) : s, 92));
        return b.array();
    }

    /** The 0x4112 answer: the play list from start (1-based), each song its id, type and name. */
    private byte[] items(int start, int count, int[] reply) {
        int from = Math.max(1, start);
        int to = Math.min(plistSize(), from + count - 1);
        int n = Math.max(0, to - from + 1);
        ByteBuffer b = le(n * 70);
        for (int i = from; i <= to; i++) {
            String s = songs.get(songAt(i) - 1);
            b.putInt(songAt(i)).put((byte) mimeIndex(s)).put((byte) UTF8).put(text(s, 64));
        }
        reply[1] = n;
        return b.array();
    }

    private static int mimeIndex(String song) {
        String s = song.toLowerCase();
        String[] types = {".mp3", ".wma", ".wav", ".flac", ".ape"};
        for (int i = 0; i < types.length; i++) {
            if (s.endsWith(types[i])) {
                return i;
            }
        }
        return 0;
    }

    private static byte[] text(String s, int size) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] field = new byte[size];
        System.arraycopy(b, 0, field, 0, Math.min(b.length, size - 1));
        return field;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
