/*
 * Checks how UpdatePartConfig parses a firmwareupdate XML document. It covers part ids, sizes,
 * backup flags, descriptions and sub file names, the rules of isValidFilePart, and the refusal of
 * malformed parts.
 */
package com.actions.ibluz.ota.updater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UpdatePartConfigTest {

    private static UpdatePartConfig parse(String parts) throws Exception {
        // Each test supplies only the part elements; the root element is added here and the text
        // is parsed as UTF-8 bytes.
        String xml = "<firmwareupdate>" + parts + "</firmwareupdate>";
        return new UpdatePartConfig(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void configIsReadWithItsPartsAndFileNames() throws Exception {
        UpdatePartConfig config = parse(
                "<part desc=\"brec\" id=\"1\"><param needbackup=\"1\" size=\"0x10000\"/></part>"
                        + "<part desc=\"data1\" id=\"16\"><param needbackup=\"0\" size=\"4096\"/>"
                        + "<sub name=\"alarm1.mp3\"/><sub name=\"bell.WAV\"/></part>");

        // Only part 16, the one with sub file names and needbackup 0, is listed as valid; part 1
        // is not.
        assertEquals(Collections.singletonList(16), config.getValidPartIds());
        assertEquals(0x10000, config.getPartMaxSize(1));
        assertTrue(config.getPartNeedBackUp(1));
        assertFalse(config.getPartNeedBackUp(16));
        assertEquals("data1", config.getPartDescriptionById(16));
        assertEquals(Arrays.asList("alarm1.mp3", "bell.WAV"), config.getPartFileNames(16));
        // File types keep their case as written. Sorting puts WAV before mp3 because upper-case
        // letters order before lower-case ones.
        List<String> types = new ArrayList<>(config.getAllValidFileTypes());
        Collections.sort(types);
        assertEquals(Arrays.asList("WAV", "mp3"), types);

        // The size must stay below the part's 4096 limit, so 4095 passes and 4096 fails.
        // Extensions match ignoring case. A name without an extension, a part that is not a file
        // part, and an unknown id are all refused.
        assertTrue(config.isValidFilePart(16, 4095, "song.MP3"));
        assertFalse(config.isValidFilePart(16, 4096, "song.mp3"));
        assertFalse(config.isValidFilePart(16, 10, "song.ogg"));
        assertFalse(config.isValidFilePart(16, 10, "song"));
        assertFalse(config.isValidFilePart(1, 10, "song.mp3"));
        assertFalse(config.isValidFilePart(17, 10, "song.mp3"));
    }

    @Test
    public void partsWithOtherElementsOrWithoutParamAreRefused() throws Exception {
        // Refused inputs: an unknown child element, a part without param, and a sub without a name
        // attribute.
        String[] bad = {
                "<part desc=\"d\" id=\"16\"><param needbackup=\"1\" size=\"1\"/><file name=\"a.mp3\"/></part>",
                "<part desc=\"d\" id=\"16\"><sub name=\"a.mp3\"/></part>",
                "<part desc=\"d\" id=\"16\"><param needbackup=\"1\" size=\"1\"/><sub file=\"a.mp3\"/></part>"};
        for (String part : bad) {
            try {
                parse(part);
                fail(part);
            } catch (Exception expected) {
                // refused by the parser
            }
        }
    }
}
