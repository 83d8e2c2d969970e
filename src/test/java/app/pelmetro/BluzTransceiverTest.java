/*
 * Drives BluzTransceiver and BluzClient over an in-memory piped link under Robolectric. Link feeds
 * packets built with BluzUtils.PacketBuilder to the app and queues each write for the test to
 * inspect. The tests check several things: a 700-byte payload goes out as a 512-byte chunk and a
 * 204-byte rest, one chunk per acknowledgement (key 0x5200), with nothing sent again afterwards.
 * The link still sends and delivers answers after many such frames and after an acknowledgement
 * races a waiting timeout. A folder listener set inside another folder callback gets the next
 * folder answer.
 */
package app.pelmetro;

import com.actions.ibluz.factory.IBluzIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BluzTransceiverTest {

    /** The app's side of a link whose other end is this test. */
    private static class Link implements IBluzIO {
        /**
         * Bytes the test writes here come out of in, which the transceiver reads.
         */
        final PipedOutputStream toApp = new PipedOutputStream();
        final DataInputStream in;
        final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();

        /**
         * The 4096-byte pipe buffer holds several answers, so send does not block while the reader
         * is behind.
         */
        Link() throws Exception {
            in = new DataInputStream(new PipedInputStream(toApp, 4096));
        }

        @Override
        public int read() throws Exception {
            int b = in.read();
            if (b < 0) throw new java.io.EOFException();
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws Exception {
            // readFully blocks until all len bytes have arrived, so the count returned is always
            // len.
            in.readFully(b, off, len);
            return len;
        }

        @Override
        public short readShort() throws Exception {
            return in.readShort();
        }

        /** Acknowledges each write at once, as a device does each chunk of a long frame. */
        volatile boolean acking;

        @Override
        public void write(byte[] b) throws Exception {
            // The acknowledgement is queued before the write is recorded, so with acking on, each
            // chunk is answered as it goes out.
            if (acking) {
                ack();
            }
            // Copied, so a buffer the caller reuses cannot change what the test sees.
            written.add(b.clone());
        }

        @Override
        public void flush() {
        }

        byte[] next(long ms) throws InterruptedException {
            // Null when nothing is written within ms, which the tests use to show that no chunk
            // was sent.
            return written.poll(ms, TimeUnit.MILLISECONDS);
        }

        void ack() throws Exception {
            send(0x5200);
        }

        void send(int key) throws Exception {
            // A packet with the key, zero args and no data.
            toApp.write(BluzUtils.PacketBuilder.build(key, 0, 0, null));
            toApp.flush();
        }
    }

    @Test
    public void longFramesSentInARowLeaveTheLinkAnswering() throws Exception {
        Link link = new Link();
        link.acking = true;
        BluzTransceiver transceiver = new BluzTransceiver(link);
        final LinkedBlockingQueue<Integer> keys = new LinkedBlockingQueue<>();
        // Only each answer's key is recorded, for the polls below.
        transceiver.setListener((what, arg1, arg2, data) -> keys.add(what));
        transceiver.start();
        for (int i = 0; i < 20; i++) {
            // A 700-byte payload makes a 716-byte frame: 512 bytes first, then the 204 left.
            transceiver.sendKeyed(0x5312, 0, 0, new byte[700]);
            assertEquals(512, link.next(2000).length);
            assertEquals(716 - 512, link.next(2000).length);
            // an answer read after the acknowledgements: the next frame goes once they are in
            link.send(0x4183);
            assertEquals(Integer.valueOf(0x4183), keys.poll(2000, TimeUnit.MILLISECONDS));
        }
        // no chunk is sent again, and the link still sends and answers
        assertNull(link.next(700));
        transceiver.sendKeyed(0x5100, 0, 0, null);
        assertEquals(16, link.next(2000).length);
        link.send(0x4183);
        assertEquals(Integer.valueOf(0x4183), keys.poll(2000, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aLongFrameGoesAChunkPerAcknowledgementAndTheLinkStaysUp() throws Exception {
        Link link = new Link();
        BluzTransceiver transceiver = new BluzTransceiver(link);
        final LinkedBlockingQueue<Integer> keys = new LinkedBlockingQueue<>();
        transceiver.setListener((what, arg1, arg2, data) -> keys.add(what));
        transceiver.start();

        byte[] ids = new byte[700];
        ids[699] = 7;
        transceiver.sendKeyed(0x5312, 0, 0, ids);
        byte[] first = link.next(2000);
        assertEquals(512, first.length);
        // Byte 4 carries 0x53, the high byte of key 0x5312.
        assertEquals(0x53, first[4]);
        // Without an acknowledgement, the second chunk is held back.
        assertNull(link.next(200));
        link.ack();
        byte[] second = link.next(2000);
        assertEquals(716 - 512, second.length);
        // The payload's last byte, 7, ends the second chunk, so nothing follows the data.
        assertEquals(7, second[second.length - 1]);
        link.ack();
        // nothing is sent again once the last chunk is acknowledged
        assertNull(link.next(1200));

        transceiver.sendKeyed(0x5100, 0, 0, null);
        assertEquals(16, link.next(2000).length);
        link.toApp.write(BluzUtils.PacketBuilder.build(0x4183, 1, 2, null));
        link.toApp.flush();
        assertEquals(Integer.valueOf(0x4183), keys.poll(2000, TimeUnit.MILLISECONDS));

        // After release, a send writes nothing.
        transceiver.release();
        transceiver.sendKeyed(0x5100, 0, 0, null);
        assertNull(link.next(300));
    }

    @Test
    public void anAcknowledgementHandledWhileTheTimeoutWaitsLeavesNoStaleTimeout() throws Exception {
        Link link = new Link();
        BluzTransceiver transceiver = new BluzTransceiver(link);
        transceiver.start();
        // Reflection reaches the private timeout task, which serves as the lock, and writeSegment,
        // which the test calls in place of an incoming acknowledgement.
        Field timeoutTask = BluzTransceiver.class.getDeclaredField("timeoutTask");
        timeoutTask.setAccessible(true);
        Method writeSegment = BluzTransceiver.class.getDeclaredMethod("writeSegment");
        writeSegment.setAccessible(true);

        transceiver.sendKeyed(0x5312, 0, 0, new byte[700]);
        assertEquals(512, link.next(2000).length);
        synchronized (timeoutTask.get(transceiver)) {
            // the first chunk's timeout falls due and waits for the lock while its acknowledgement
            // is handled
            Thread.sleep(700);
            // Called with the lock held, as the acknowledgement path would call it, to send the
            // second chunk.
            writeSegment.invoke(transceiver);
        }
        assertEquals(716 - 512, link.next(2000).length);
        link.ack();
        // the waiting timeout neither sends the chunk again nor arms one that sends null later
        assertNull(link.next(1200));
        transceiver.sendKeyed(0x5100, 0, 0, null);
        assertEquals(16, link.next(2000).length);
    }

    @Test
    public void aFolderListenerSetWhileAFolderAnswerIsHandledGetsTheNextAnswer() throws Exception {
        Link link = new Link();
        final BluzClient client = new BluzClient(link);
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The inner requestFolders is made from inside the music-folder callback, which is the
        // case under test.
        client.setFolderListener(folders -> {
            got.add("music folders");
            client.requestFolders(rings -> got.add("ring folders"));
        });
        // The two packets answer the outer and then the inner folder request, in that order.
        link.send(0x4103);
        link.send(0x4132);
        assertEquals("music folders", got.poll(2000, TimeUnit.MILLISECONDS));
        assertEquals("ring folders", got.poll(2000, TimeUnit.MILLISECONDS));
        client.release();
    }
}
