/*
 * Drives OTAUpdater end to end against the StandInSpeaker, reached through a Phone connection and
 * a BluzManager. setUp routes the updater's outgoing frames to manager.sendCustomData and feeds
 * the manager's custom-data replies back into updater.onReceive, so requests and answers cross the
 * connection. Firmware and file parts are written to temporary files and packed into an Update by
 * its Builder. Each test then follows the listener's events, kept as strings in order, until a
 * completion or an error. settle drives the main looper without moving its clock, so timed retries
 * fire only where a test calls idleFor.
 */
package com.actions.ibluz.ota.updater;

import android.os.Looper;

import com.actions.ibluz.manager.BluzManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.firmware.CheckSumUtils;
import app.firmware.OtaPacketEncoder;
import app.pelmetro.BluzUtils;
import firmware.PartSource;
import standin.Phone;
import standin.StandInSpeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class OTAUpdaterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setUp fills partSizes. deviceRefusalsAreReportedAsErrors shows that a part larger than its
     * entry is refused as too large, and that a part with no entry is refused as a mismatch.
     */
    private final StandInSpeaker speaker = new StandInSpeaker("W20", 0x38);
    private Phone phone;
    private BluzManager manager;
    private OTAUpdater updater;
    /**
     * Each listener callback appends one string here: "0/2" for block 0 of 2, "complete", or
     * "error " followed by the code. run and the assertions compare against this order.
     */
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

    /** The updater on a manager connected to the stand-in speaker, by the route of the README. */
    @Before
    public void setUp() {
        // Part 1 holds up to 0x10000 (65536) bytes and part 0x10 up to 0x100000 (1048576), so the
        // 1000-byte and 600-byte parts of the full update both fit.
        speaker.partSizes.put(1, 0x10000);
        speaker.partSizes.put(0x10, 0x100000);
        phone = Phone.connect(speaker);
        // A one-element array lets the lambda set a flag that await polls, so the updater is only
        // created once the manager's ready callback has run.
        final boolean[] ready = {false};
        manager = new BluzManager(RuntimeEnvironment.getApplication(), phone.device, () -> ready[0] = true);
        await(() -> ready[0]);
        // Outgoing frames go through the manager, and replies come back through the listener
        // registered next; without that registration no answer reaches the updater.
        updater = new OTAUpdater(RuntimeEnvironment.getApplication(), manager::sendCustomData);
        manager.addOnCustomDataListener(updater::onReceive);
    }

    @After
    public void release() {
        // Released in the reverse order of creation: updater, then manager, then the device.
        updater.release();
        manager.release();
        phone.device.release();
    }

    /**
     * Runs the main looper until done holds (10 s at most), without moving its clock, so that the
     * updater's 2-second status retry fires only when a test moves the clock.
     */
    private static void settle(BooleanSupplier done) {
        // Real time bounds the wait at 10 s while the looper's own clock stays put.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs only tasks that are already due; the short sleep gives work posted from
            // other threads time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the update and runs until it ends, complete or with an error. */
    private void run(Update update) {
        // Only events after this index count, so a test can call run twice on one events list, as
        // aGoodUpdateRunsAfterAChecksumFailure does.
        int before = events.size();
        updater.startUpdate(update);
        // The wait ends when the newest event is complete or starts with error; progress events
        // alone keep it waiting.
        settle(() -> events.size() > before && events.get(events.size() - 1).matches("complete|error.*"));
    }

    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is i * 7 + seed cut to 8 bits, so parts made with different seeds differ;
            // seed 1 gives 1, 8, 15 and so on.
            b[i] = (byte) (i * 7 + seed);
        }
        return b;
    }

    /**
     * A firmware file with one part of the given id and data; the header's checksum is off by
     * checksumError.
     */
    private String firmware(int partId, byte[] data, int checksumError) throws Exception {
        // A 48-byte header is followed by the data, so a 1000-byte part makes a 1048-byte file.
        byte[] f = new byte[48 + data.length];
        // Bytes 0 to 11 hold this text. The full update test expects V2.3, its last four
        // characters, as the file version.
        System.arraycopy("OTA\0SDK1V2.3".getBytes("US-ASCII"), 0, f, 0, 12);
        f[12] = 0x20; f[13] = 0x24; f[14] = 0x01; f[15] = 0x31;
        f[16] = 1;
        // Bytes 24 to 31 carry the module number that getModuleNum returns in the full update
        // test.
        System.arraycopy("MOD00001".getBytes("US-ASCII"), 0, f, 24, 8);
        // The part entry holds the id at 32, the data length at 36, the data offset 48 at 40 and
        // the data checksum at 44.
        BluzUtils.ByteIo.writeInt(f, 32, partId);
        BluzUtils.ByteIo.writeInt(f, 36, data.length);
        BluzUtils.ByteIo.writeInt(f, 40, 48);
        // A checksumError of 1 stores a checksum one above the data's, which
        // deviceRefusalsAreReportedAsErrors expects the speaker to refuse.
        BluzUtils.ByteIo.writeInt(f, 44, CheckSumUtils.calcCheckSumShort(data, 0, data.length) + checksumError);
        System.arraycopy(data, 0, f, 48, data.length);
        return write(f);
    }

    private String write(byte[] content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content);
        return file.getPath();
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

        run(update);

        // Progress restarts for each part. 1000 and 600 bytes each take two blocks and 100 bytes
        // take one, which puts the block size between 500 and 599 bytes.
        assertEquals(Arrays.asList("0/2", "1/2", "0/2", "1/2", "complete"), events);
        // The speaker stores each part's bytes by id, and both must match exactly what was sent.
        Map<Integer, byte[]> held = speaker.updatedParts();
        assertEquals(new HashSet<>(Arrays.asList(1, 0x10)), held.keySet());
        assertArrayEquals(part1, held.get(1));
        assertArrayEquals(part16, held.get(0x10));

        byte[] vram = bytes(8, 3);
        // After the parts, the vram bytes are written and confirmation reboots the speaker once;
        // the reboot is awaited before its vram is read.
        updater.updateVram(vram);
        updater.confirmUpdateAndReboot();
        settle(() -> speaker.reboots() == 1);
        assertArrayEquals(vram, speaker.vram());
        // The reset clears every part the speaker holds; settle waits until the map is empty.
        updater.resetMachineData();
        settle(() -> speaker.updatedParts().isEmpty());
    }

    @Test
    public void anUnansweredStatusQueryIsRepeatedAfterTwoSeconds() throws Exception {
        // The speaker ignores the first status query, so without a retry this update would stall.
        speaker.statusQueriesToDrop = 1;
        updater.startUpdate(new Update.Builder().addFirmware(firmware(1, bytes(100, 0), 0))
                .listener(updateListener).build());
        // Reaching zero means the query was dropped. No event has arrived yet because the looper
        // clock has not moved.
        settle(() -> speaker.statusQueriesToDrop == 0);
        assertTrue(events.isEmpty());

        // Moving the clock 2000 ms fires the status retry, after which the single-block update
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        settle(() -> events.contains("complete"));
        assertEquals(Arrays.asList("0/1", "complete"), events);
    }

    @Test
    public void deviceRefusalsAreReportedAsErrors() throws Exception {
        // too large for the device's part 1
        speaker.partSizes.put(1, 512);
        // 1000 bytes exceed the 512 allowed for part 1, so the update ends before any progress.
        run(new Update.Builder().addFirmware(firmware(1, bytes(1000, 0), 0)).listener(updateListener).build());
        assertEquals(Arrays.asList("error " + OTAUpdater.ERROR_FW_TOO_LARGE), events);

        // a part the device does not have
        events.clear();
        speaker.partSizes.remove(1);
        // With no entry for part 1, the device reports a mismatch, again before any block.
        run(new Update.Builder().addFirmware(firmware(1, bytes(1000, 0), 0)).listener(updateListener).build());
        assertEquals(Arrays.asList("error " + OTAUpdater.ERROR_FW_MISMATCH), events);

        // data that does not match the header's checksum: the speaker refuses the part
        events.clear();
        speaker.partSizes.put(1, 0x10000);
        // Block 0's progress comes before the refusal but block 1's does not, and the speaker
        // keeps no part from the failed update.
        run(new Update.Builder().addFirmware(firmware(1, bytes(1000, 0), 1)).listener(updateListener).build());
        assertEquals(Arrays.asList("0/2", "error " + OTAUpdater.ERROR_PART_CHEKSUM_FAIL), events);
        assertTrue(speaker.updatedParts().isEmpty());
    }

    @Test
    public void aGoodUpdateRunsAfterAChecksumFailure() throws Exception {
        // The failed one-block part reports only the error, with no progress. The second run on
        // the same updater then completes, so the failure does not block a new update.
        run(new Update.Builder().addFirmware(firmware(1, bytes(100, 0), 1)).listener(updateListener).build());
        run(new Update.Builder().addFirmware(firmware(1, bytes(100, 0), 0)).listener(updateListener).build());
        assertEquals(Arrays.asList("error " + OTAUpdater.ERROR_PART_CHEKSUM_FAIL, "0/1", "complete"), events);
        assertArrayEquals(bytes(100, 0), speaker.updatedParts().get(1));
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
        speaker.withFirmware(0x3412, 0x7856, "V1.0", "MOD7");
        // Each query is sent through the connection and answered on the listener; settle waits for
        // one more entry per query.
        updater.getFirmWareVersion(listener);
        settle(() -> versions.size() == 1);
        // without a module number the reply is 8 bytes
        speaker.withFirmware(0x3412, 0x7856, "V1.0", null);
        updater.getFirmWareVersion(listener);
        settle(() -> versions.size() == 2);
        // a reply too short to read (no version) is reported to the version listener
        speaker.withFirmware(0x3412, 0x7856, null, null);
        updater.getFirmWareVersion(listener);
        settle(() -> versions.size() == 3);
        // A missing module number is reported as UNKNOWN, while a reply without a version goes to
        // onCheckFWVersionError with ERROR_UNKNOWN.
        assertEquals(Arrays.asList("V1.0 MOD7", "V1.0 UNKNOWN", "error " + OTAUpdater.ERROR_UNKNOWN), versions);

        // a bad marker, a key outside the reply group and a short frame are dropped
        byte[] reply = new byte[16];
        // Frames built here are handed straight to onReceive, without the connection. None of them
        // may reach the listener, so the count stays at 3.
        byte[] frame = OtaPacketEncoder.encodeFrame(0x4170, 0, 0, reply);
        frame[1] = 0;
        updater.onReceive(frame);
        updater.onReceive(OtaPacketEncoder.encodeFrame(0x5270, 0, 0, reply));
        updater.onReceive(Arrays.copyOf(frame, 15));
        assertEquals(3, versions.size());
    }

    @Test
    public void eachFirmwareSourceReadsItsOwnFile() throws Exception {
        // Two updates built from files with different data must each read back their own bytes.
        // Block 0 of the 512-byte part comes back whole in one read.
        PartSource first = new Update.Builder().addFirmware(firmware(1, bytes(512, 1), 0)).build()
                .getPartManagers().get(0);
        PartSource second = new Update.Builder().addFirmware(firmware(1, bytes(512, 9), 0)).build()
                .getPartManagers().get(0);
        assertArrayEquals(bytes(512, 1), first.getPartData((byte) 1, (short) 0));
        assertArrayEquals(bytes(512, 9), second.getPartData((byte) 1, (short) 0));
    }

    @Test
    public void builderRefusesBadFilesAndIds() throws Exception {
        String small = write(bytes(10, 0));
        // Each case uses a fresh Builder and must throw IllegalArgumentException from build; fail
        // names any case that got through.
        String[] bad = {"id", "size", "firmware", "gone"};
        for (String what : bad) {
            Update.Builder builder = new Update.Builder();
            if (what.equals("gone")) {
                // a file part that can no longer be read when the update is built
                String gone = write(bytes(10, 0));
                builder.addFile((byte) 0x10, gone);
                // The file is deleted after addFile, so this case is caught in build rather than
                // when the file is added.
                new File(gone).delete();
            } else if (what.equals("id")) {
                builder.addFile((byte) 2, small);
            } else if (what.equals("size")) {
                builder.addFile((byte) 0x11, write(new byte[0x100000]));
            } else {
                // 100 raw bytes with no header are given as a firmware file.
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
}
