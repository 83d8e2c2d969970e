package com.actions.ibluz.ota.updater;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.firmware.ByteUtils;
import app.firmware.CheckSumUtils;
import app.firmware.OtaPacketEncoder;
import app.pelmetro.BluzUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OTAUpdaterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Speaker speaker;
    private OTAUpdater updater;
    private final List<String> events = new ArrayList<>();
    private final OnUpdateListener updateListener = new OnUpdateListener() {
        @Override
        public void onUpdateProgress(int blockIndex, int blockCount) {
            events.add(blockIndex + "/" + blockCount);
        }

        @Override
        public void onUpdateComplete() {
            events.add("complete");
        }

        @Override
        public void onUpdateError(int error) {
            events.add("error " + error);
        }
    };

    @Before
    public void setUp() {
        speaker = new Speaker();
        updater = new OTAUpdater(RuntimeEnvironment.getApplication(), speaker);
        speaker.updater = updater;
        speaker.capacity.put(1, 0x10000);
        speaker.capacity.put(0x10, 0x100000);
    }

    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (i * 7 + seed);
        }
        return b;
    }

    /**
     * A firmware file with one part of the given id and data; the header's checksum is off by
     * checksumError.
     */
    private String firmware(int partId, byte[] data, int checksumError) throws Exception {
        byte[] f = new byte[48 + data.length];
        System.arraycopy("OTA\0SDK1V2.3".getBytes("US-ASCII"), 0, f, 0, 12);
        f[12] = 0x20; f[13] = 0x24; f[14] = 0x01; f[15] = 0x31;
        f[16] = 1;
        System.arraycopy("MOD00001".getBytes("US-ASCII"), 0, f, 24, 8);
        BluzUtils.ByteIo.writeInt(f, 32, partId);
        BluzUtils.ByteIo.writeInt(f, 36, data.length);
        BluzUtils.ByteIo.writeInt(f, 40, 48);
        BluzUtils.ByteIo.writeInt(f, 44, CheckSumUtils.calcCheckSumShort3(data, 0, data.length) + checksumError);
        System.arraycopy(data, 0, f, 48, data.length);
        return write(f);
    }

    private String write(byte[] content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wholeUpdateOverAFirmwarePartAndAFilePart() throws Exception {
        byte[] part1 = bytes(1000, 1);
        byte[] part16 = bytes(600, 5);
        Update update = new Update.Builder()
                .addFirmware(firmware(1, part1, 0))
                .addFile((byte) 0x10, write(part16))
                .listener(updateListener)
                .build();
        assertEquals("V2.3", update.getFileVersion());
        assertEquals("MOD00001", update.getModuleNum());

        updater.startUpdate(update);
        idle();

        assertEquals(Arrays.asList("0/2", "1/2", "0/2", "1/2", "complete"), events);
        assertArrayEquals(part1, Arrays.copyOf(speaker.received.get(1).toByteArray(), 1000));
        assertArrayEquals(part16, Arrays.copyOf(speaker.received.get(0x10).toByteArray(), 600));
        assertEquals(1024, speaker.received.get(0x10).size());
        assertTrue(speaker.finished);

        updater.confirmUpdateAndReboot();
        assertEquals(0x5372, (int) speaker.keys.get(speaker.keys.size() - 1));
    }

    @Test
    public void anUnansweredStatusQueryIsRepeatedAfterTwoSeconds() throws Exception {
        speaker.dropStatus = 1;
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(100, 0), 0))
                .listener(updateListener).build());
        idle();
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("0/1", "complete"), events);
    }

    @Test
    public void deviceRefusalsAreReportedAsErrors() throws Exception {
        // too large for the device's part 1
        speaker.capacity.put(1, 512);
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(1000, 0), 0))
                .listener(updateListener).build());
        idle();
        assertEquals(Arrays.asList("error " + OTAUpdater.ERROR_FW_TOO_LARGE), events);

        // a part the device does not have
        events.clear();
        speaker.capacity.remove(1);
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(1000, 0), 0))
                .listener(updateListener).build());
        idle();
        assertEquals(Arrays.asList("error " + OTAUpdater.ERROR_FW_MISMATCH), events);

        // data that does not match the header's checksum
        events.clear();
        speaker.capacity.put(1, 0x10000);
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(1000, 0), 1))
                .listener(updateListener).build());
        idle();
        assertEquals(Arrays.asList("0/2", "error " + OTAUpdater.ERROR_PART_CHEKSUM_FAIL), events);
    }

    @Test
    public void aGoodUpdateRunsAfterAChecksumFailure() throws Exception {
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(100, 0), 1))
                .listener(updateListener).build());
        idle();
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(100, 0), 0))
                .listener(updateListener).build());
        idle();
        assertEquals(Arrays.asList("error " + OTAUpdater.ERROR_PART_CHEKSUM_FAIL, "0/1", "complete"), events);
    }

    @Test
    public void firmwareVersionIsReadFromTheDevice() throws Exception {
        final List<String> versions = new ArrayList<>();
        OnCheckFirmwareListener listener = new OnCheckFirmwareListener() {
            @Override
            public void onCheckFWVersionSuccess(String machineFWVersion, String moduleNum) {
                versions.add(machineFWVersion + " " + moduleNum);
            }

            @Override
            public void onCheckFWVersionError(int error) {
                versions.add("error " + error);
            }
        };
        speaker.versionReply = "\u0012\u0034\u0056\u0078V1.0MOD7\0\0\0\0".getBytes("ISO-8859-1");
        updater.getFirmWareVersion(listener);
        idle();
        speaker.versionReply = Arrays.copyOf(speaker.versionReply, 8);
        updater.getFirmWareVersion(listener);
        idle();
        // a reply too short to read is reported to the version listener
        speaker.versionReply = Arrays.copyOf(speaker.versionReply, 2);
        updater.getFirmWareVersion(listener);
        idle();
        assertEquals(Arrays.asList("V1.0 MOD7", "V1.0 UNKNOWN", "error " + OTAUpdater.ERROR_UNKNOWN), versions);
        assertEquals(Arrays.asList(0x5170, 0x5170, 0x5170), speaker.keys);

        // a bad marker, a key outside the reply group and a short frame are dropped
        byte[] frame = OtaPacketEncoder.encodeFrame(0x4170, 0, 0, speaker.versionReply);
        frame[1] = 0;
        updater.onReceive(frame);
        updater.onReceive(OtaPacketEncoder.encodeFrame(0x5270, 0, 0, speaker.versionReply));
        updater.onReceive(Arrays.copyOf(frame, 15));
        assertEquals(3, versions.size());
    }

    @Test
    public void builderRefusesBadFilesAndIds() throws Exception {
        String small = write(bytes(10, 0));
        String[] bad = {"id", "size", "firmware"};
        for (String what : bad) {
            Update.Builder builder = new Update.Builder();
            if (what.equals("id")) {
                builder.addFile((byte) 2, small);
            } else if (what.equals("size")) {
                builder.addFile((byte) 0x11, write(new byte[0x100000]));
            } else {
                builder.addFirmware(write(bytes(100, 0)));
            }
            try {
                builder.build();
                fail(what);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    /**
     * Answers the update's frames as the speaker does; its replies come through the main looper.
     */
    static class Speaker implements OnSendOtaDataListener {
        OTAUpdater updater;
        /** part id to the bytes the device can hold there */
        final Map<Integer, Integer> capacity = new HashMap<>();
        final Map<Integer, ByteArrayOutputStream> received = new HashMap<>();
        final List<Integer> keys = new ArrayList<>();
        byte[] versionReply;
        byte[] table;
        int shakeState;
        int partIndex;
        int next;
        int dropStatus;
        boolean finished;

        @Override
        public void onSend(byte[] frame) {
            int key = ByteUtils.ByteArrayText.readShortBE(frame, 4) & 0xFFFF;
            keys.add(key);
            byte[] payload = Arrays.copyOfRange(frame, 16, frame.length);
            switch (key) {
                case 0x5170:
                    reply(0x4170, versionReply);
                    break;
                case 0x5370:
                    shake(payload);
                    break;
                case 0x5172:
                    reply(0x4172, new byte[]{(byte) shakeState, 0, 0, 2, 0, 0, 1, 0, 1, 0});
                    break;
                case 0x5371:
                    if (ByteUtils.LittleEndian.readShort(payload, 0) == next) {
                        received.get(entry(0)).write(payload, 2, 512);
                        next++;
                    }
                    break;
                case 0x5171:
                    if (dropStatus-- <= 0) {
                        status();
                    }
                    break;
                case 0x5374:
                    finished = true;
                    break;
                default:
                    break;
            }
        }

        private int entry(int field) {
            return ByteUtils.LittleEndian.readInt(table, partIndex * 16 + field);
        }

        private void shake(byte[] payload) {
            int partId = payload[12] & 0xFF;
            table = Arrays.copyOfRange(payload, 16, 16 + 16 * payload[13]);
            shakeState = 2;
            for (int i = 0; i < payload[13]; i++) {
                Integer cap = capacity.get(ByteUtils.LittleEndian.readInt(table, i * 16));
                if (cap == null) {
                    shakeState = 4;
                } else if (ByteUtils.LittleEndian.readInt(table, i * 16 + 4) > cap) {
                    shakeState = 3;
                }
                if (ByteUtils.LittleEndian.readInt(table, i * 16) == partId || (partId == 0xFF && i == 0)) {
                    partIndex = i;
                }
            }
            next = 0;
            received.put(entry(0), new ByteArrayOutputStream());
        }

        private void status() {
            int size = entry(4);
            int state = next == 0 ? 0 : 1;
            if (finished) {
                state = 2;
            } else if (next == (size + 511) / 512) {
                byte[] data = received.get(entry(0)).toByteArray();
                if (CheckSumUtils.calcCheckSumShort3(data, 0, size) != ByteUtils.LittleEndian.readShort(table, partIndex * 16 + 12)) {
                    state = 3;
                }
            }
            byte[] r = new byte[12];
            int block = Math.max(next - 1, 0);
            r[8] = (byte) block;
            r[9] = (byte) (block >> 8);
            r[10] = (byte) entry(0);
            r[11] = (byte) state;
            reply(0x4171, r);
        }

        private void reply(int key, byte[] payload) {
            final byte[] frame = OtaPacketEncoder.encodeFrame(key, 0, 0, payload);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updater.onReceive(frame);
                }
            });
        }
    }
}
