/*
 * Tests the packing of audio files into one partition image. generateFilePartWithConfig checks the
 * files against a partition config and packs them under the config's sub names, while
 * generateFilePart keeps each file's own name. The packing runs as a background task whose result
 * reaches the listener on the main looper, so await polls and idles that looper. A success is a
 * path under the app's files directory and a failure is recorded as "error" plus its code.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Looper;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartParam;
import com.actions.ibluz.ota.data.xml.XmlPartSub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.firmware.ByteUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilePartGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Records each outcome as the path, or as "error" plus the code, so tests compare plain
     * strings in call order.
     */
    private final FilePartGenerator.FilePartGenerateListener listener = new FilePartGenerator.FilePartGenerateListener() {
        @Override
        public void onGenerateSuccess(String filepath) {
            results.add(filepath);
        }

        @Override
        public void onGenerateFail(int error) {
            results.add("error " + error);
        }
    };

    /**
     * One partition with id 0x10, whose two sub entries give the packed files the names alarm1.mp3
     * and alarm2.mp3.
     */
    private final UpdatePartConfig config = new UpdatePartConfig(Collections.singletonList(new XmlPartConfig(
            "data", 0x10, new XmlPartParam(1, "0x1000"),
            Arrays.asList(new XmlPartSub("alarm1.mp3"), new XmlPartSub("alarm2.mp3")))));

    /**
     * Creates a zero-filled file of the given length in the temporary folder and returns its path.
     */
    private String file(String name, int length) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new byte[length]);
        return f.getPath();
    }

    /** Runs the task's background work and then its result on the main looper. */
    private String await() throws Exception {
        // Polls up to 500 times, 10 ms apart, which is about five seconds. If nothing arrives,
        // results.get(0) throws.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    private static String name(byte[] part, int entry) {
        // Each entry is 40 bytes after the 4-byte count: a 32-character name, then a little-endian
        // offset and length.
        return String.valueOf(ByteUtils.ByteArrayText.toChars(part, 4 + 40 * entry, 32)).trim();
    }

    @Test
    public void filesArePackedUnderTheConfigNames() throws Exception {
        Files.write(tmp.newFile("b.mp3").toPath(), new byte[]{7, 8, 9, 10, 11});
        // a.mp3 and b.mp3 are packed under the config's names alarm1.mp3 and alarm2.mp3, in list
        // order.
        FilePartGenerator.generateFilePartWithConfig(0x10, config,
                Arrays.asList(file("a.mp3", 3), tmp.getRoot() + "/b.mp3"), context, listener);

        String path = await();
        assertTrue(path.startsWith(context.getFilesDir().getAbsolutePath()));
        byte[] part = Files.readAllBytes(new File(path).toPath());
        // The image holds a count of 2, two 40-byte entries, and then 3 + 5 data bytes: 4 + 80 + 8
        // = 92.
        assertEquals(4 + 80 + 8, part.length);
        assertEquals(2, ByteUtils.LittleEndian.readInt(part, 0));
        assertEquals("alarm1.mp3", name(part, 0));
        // The first file's data starts right after the header at 4 + 80 = 84, and the second
        // follows at 84 + 3 = 87.
        assertEquals(84, ByteUtils.LittleEndian.readInt(part, 36));
        assertEquals(3, ByteUtils.LittleEndian.readInt(part, 40));
        assertEquals("alarm2.mp3", name(part, 1));
        assertEquals(87, ByteUtils.LittleEndian.readInt(part, 76));
        assertEquals(5, ByteUtils.LittleEndian.readInt(part, 80));
        // a.mp3's three zero bytes come first, followed by b.mp3's five bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 7, 8, 9, 10, 11}, Arrays.copyOfRange(part, 84, 92));
    }

    @Test
    public void configChecksGiveTheirErrorCodes() throws Exception {
        String a = file("a.mp3", 3);
        FilePartGenerator.generateFilePartWithConfig(0x11, config, Arrays.asList(a, a), context, listener);
        FilePartGenerator.generateFilePartWithConfig(0x10, config, Arrays.asList(a, file("big.mp3", 0x1000)), context, listener);
        FilePartGenerator.generateFilePartWithConfig(0x10, config, Arrays.asList(a, file("c.wav", 3)), context, listener);
        FilePartGenerator.generateFilePartWithConfig(0x10, config, Collections.singletonList(a), context, listener);
        // The codes arrive in call order without any await, so each of these checks reports its
        // failure before any background work. The wrong id 0x11 gives 0, the 0x1000-byte file
        // gives 1, c.wav gives 3 and a single file for two sub entries gives 2.
        assertEquals(Arrays.asList("error 0", "error 1", "error 3", "error 2"), results);
    }

    @Test
    public void withoutConfigFilesKeepTheirNames() throws Exception {
        FilePartGenerator.generateFilePart(Collections.singletonList(file("ring.wav", 2)), context, listener);
        byte[] part = Files.readAllBytes(new File(await()).toPath());
        assertEquals("ring.wav", name(part, 0));
        // Without a config the header is 4 + 40 bytes for the one entry, followed by the 2 data
        // bytes.
        assertEquals(4 + 40 + 2, part.length);
    }

    @Test
    public void aMissingFileFailsTheTask() throws Exception {
        FilePartGenerator.generateFilePart(Collections.singletonList(tmp.getRoot() + "/none.mp3"), context, listener);
        // This failure comes through the listener as ERROR_UNKNOWN, so the test needs await to run
        // the task and deliver it.
        assertEquals("error " + FilePartGenerator.ERROR_UNKNOWN, await());
    }
}
