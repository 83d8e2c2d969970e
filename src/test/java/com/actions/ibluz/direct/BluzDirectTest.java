/*
 * Checks the raw path through BluzDirect: send writes frames to the connected speaker, and fetch
 * copies the speaker's reply into a caller's buffer and returns the number of bytes copied.
 */
package com.actions.ibluz.direct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.StandInSpeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BluzDirectTest {

    @Test
    public void rawBytesGoToTheSpeakerAndItsAnswerIsFetched() {
        Phone phone = Phone.connect(new StandInSpeaker("F5060X", 0x33));
        BluzDirect direct = new BluzDirect(RuntimeEnvironment.getApplication(), phone.device);
        // sets 0x84 to (2, 1), then asks for it back
        direct.send(new byte[]{1, (byte) 0xFE, 0, 0, 0x53, (byte) 0x84, 16, 0, 2, 0, 0, 0, 1, 0, 0, 0});
        direct.send(new byte[]{1, (byte) 0xFE, 0, 0, 0x51, (byte) 0x84, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        byte[] answer = new byte[20];
        // Only 16 bytes are asked for, so the last four bytes of the 20-byte buffer stay zero, as
        // the expected array shows.
        assertEquals(16, direct.fetch(answer, 16));
        assertArrayEquals(new byte[]{1, (byte) 0xFE, 0, 0, 0x41, (byte) 0x84, 16, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                answer);
        phone.device.release();
        // Once the device is released, fetch returns 0 instead of a length.
        assertEquals(0, direct.fetch(answer, 16));
    }
}
