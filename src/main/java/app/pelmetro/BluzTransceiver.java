/*
 * Runs a framed message exchange over an IBluzIO link. After start(), a reader thread loops while
 * running: it searches for the 0x01 0xFE header, reads the key, total length, two int arguments
 * and payload, and hands each message to the listener. Acknowledgement keys instead release the
 * next chunk of a segmented send. Outgoing bytes are queued through writeAsync onto a single
 * executor thread. sendKeyed, writeSegment and the timeout task share segment, pendingData,
 * retryCount and timeout under the timeoutTask lock, and an unacknowledged chunk is resent every
 * 500 ms. Read or write failures call handleException, which clears running.
 */
package app.pelmetro;

import android.util.Log;

import com.actions.ibluz.factory.IBluzIO;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BluzTransceiver implements Transceiver {
    /**
     * The chunk currently in flight. Its length is what the next acknowledgement advances the
     * segmenter by.
     */
    private byte[] pendingData;
    Transceiver.MessageListener listener = null;
    IBluzIO io = null;
    /**
     * Cleared by handleException and release. The reader loop, sendKeyed and sendBytes all check
     * it.
     */
    private boolean running = true;
    private boolean acceptAnyKey = false;
    private PacketSegmenter segment = null;
    private boolean alwaysSegment = false;
    /**
     * Timeouts already taken for the current chunk. writeSegment resets it to 0 for each new
     * chunk.
     */
    private int retryCount = 0;
    /**
     * The most recently armed 500 ms timeout. It is replaced on each schedule and cancelled on
     * each acknowledgement.
     */
    private ScheduledFuture<?> timeout = null;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public synchronized void run() {
            // A run that waited for the lock while an acknowledgement cancelled it is stale: the
            // send has finished, or the next chunk's timeout is armed and not yet due.
            if (BluzTransceiver.this.timeout.isCancelled()
                    || BluzTransceiver.this.timeout.getDelay(TimeUnit.MILLISECONDS) > 0) {
                return;
            }
            // Counts 0, 1 and 2 each resend and rearm, so a chunk goes out at most four times
            // before notifyFail is called. No further timeout is armed after that.
            if (BluzTransceiver.this.retryCount >= 3) {
                BluzTransceiver.this.notifyFail();
                return;
            } else {
                try {
                    synchronized (BluzTransceiver.this.timeoutTask) {
                        BluzTransceiver.this.scheduleTimeout();
                    }

                    Log.i("BluzTransceiver", "segment timeout");
                    // Incremented after rearming, still under the lock, so writeSegment cannot
                    // reset the count in between.
                    BluzTransceiver.this.retryCount = BluzTransceiver.this.retryCount + 1;
                } catch (Exception ex) {
                    BluzTransceiver.this.notifyFail();
                }
            }
        }
    };
    private ScheduledThreadPoolExecutor executor;
    /**
     * Created along with the object but not running until start(). A Thread can be started only
     * once, so calling start() twice throws IllegalThreadStateException.
     */
    private Thread readerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    // A byte that does not begin the header is consumed and dropped, so the loop
                    // resynchronises one byte at a time.
                    if (!readHeader()) {
                        Log.i("BluzTransceiver", "pollThread run: not valid head");
                        continue;
                    }
                    short key = io.readShort();
                    if (!validateKey(key)) {
                        Log.i("BluzTransceiver", "pollThread run: not valid key " + key);
                        continue;
                    }
                    byte[] b4 = new byte[4];

                    int length = 0;
                    int arg1 = 0;
                    int arg2 = 0;
                    byte[] data = new byte[0];

                    // After the key come a little-endian short for the total length, then arg1 and
                    // arg2 as little-endian ints. b4 is reused for each read.
                    io.read(b4, 0, 2);
                    length = BluzUtils.ByteIo.readShort(b4, 0);
                    io.read(b4, 0, 4);
                    arg1 = BluzUtils.ByteIo.readInt(b4, 0);
                    io.read(b4, 0, 4);
                    arg2 = BluzUtils.ByteIo.readInt(b4, 0);
                    // An acknowledgement carries no message for the listener. Its only effect is
                    // to send the next chunk, or to end the segmented send.
                    if (isAckKey(key)) {
                        writeSegment();
                        continue;
                    }

                    // Only the exact keys 0x5100 and 0x4100 are left out of verbose logging.
                    if ((key != 20736) && (key != 16640)) {
                        Log.v("BluzTransceiver", "key:" + key);
                        Log.v("BluzTransceiver", "length:" + length);
                        Log.v("BluzTransceiver", "arg1:" + arg1);
                        Log.v("BluzTransceiver", "arg2:" + arg2);
                    }
                    // The length counts the 16-byte header, so a length field of 24 gives an
                    // 8-byte payload. A field of 16 or less, or one read as negative, leaves data
                    // as an empty array.
                    length -= 16;
                    short payloadLength = (short) length;
                    if(payloadLength > 0) {
                        data = new byte[payloadLength];
                        readPayload(data);
                    }

                    // With no listener set, the message is still read in full and then dropped.
                    if(listener!=null) {
                        listener.dispatchMessage(key, arg1, arg2, data);
                    }
                }catch(Exception e){
                    Log.w("BluzTransceiver", "run Exception");
                    // One failure ends the loop, because handleException clears running.
                    handleException(e);
                }
            }
        }
    });

    public void setListener(Transceiver.MessageListener messageListener) {
        this.listener = messageListener;
    }

    public void setAlwaysSegment(boolean enabled) {
        this.alwaysSegment = enabled;
    }

    private void handleException(Exception ex) {
        ex.printStackTrace();
        this.running = false;
    }

    private void writeShort(short value) {
        sendFrame(new byte[]{(byte)(255 & value), (byte)(255 & (value >> 8))});
    }

    private void writeByte(byte b) {
        sendFrame(new byte[]{(byte)(b & 255)});
    }

    private void sendFrame(byte[] frame) {
        configureFrame(false, frame);
    }

    /**
     * Returns true only when 0x01 and then 0xFE arrive, in that order. The short that follows them
     * is read but not used to size the payload.
     */
    private boolean readHeader() {
        try {
            int b = io.read();
            writeByte((byte) b);
            if (!(b != 1)) {
                int b2 = io.read();
                writeByte((byte) b2);
                if (!(b2 != 254)) {
                    short len = io.readShort();
                    writeShort(len);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    /**
     * With acceptAnyKey every key is accepted. Otherwise only the high-byte groups 0x4100 and
     * 0x5200 are accepted.
     */
    private boolean validateKey(int key) {
        if (this.acceptAnyKey) {
            return true;
        }

        writeShort((short) key);
        int k1 = key & '\uFF00';
        if (k1 != '\u4100' && k1 != 20992) {
            Log.e("BluzTransceiver", "key:" + key);
            return false;
        } else {
            return true;
        }
    }

    public void start() {
        Log.d("BluzTransceiver", "start() called with: ");
        this.readerThread.start();
    }

    /**
     * Stops the reader loop and the writes; a read blocked on the link ends when the link closes.
     */
    public void release() {
        this.running = false;
        this.executor.shutdownNow();
    }

    /**
     * Blocks until exactly data.length bytes have arrived, reading one byte at a time.
     */
    private void readPayload(byte[] data) throws Exception {
        for (int i = 0; i < data.length; ++i) {
            data[i] = (byte) io.read();
        }
        sendFrame(data);
    }

    /**
     * Does nothing once running is false. A failure while building or queueing the packet stops
     * the transceiver.
     */
    public void sendKeyed(int key, int arg1, int arg2, byte[] data) {
        if (running) {
            try {
                if (key != 20736 && key != 16640) {
                    Log.i("BluzTransceiver", "send key:" + key);
                }

                // Payloads of 600 bytes or more, or any payload sent while alwaysSegment is set, go
                // through PacketSegmenter. The next chunk is sent only after an acknowledgement.
                if (alwaysSegment != true && (data == null || data.length < 600)) {
                    // For example, a 599-byte payload goes out here in one packet and a 600-byte
                    // one is segmented. The call queues the bytes and does not wait for any reply.
                    writeAsync(BluzUtils.PacketBuilder.build(key, arg1, arg2, data));
                } else {
                    // Under writeSegment's lock, so an acknowledgement read meanwhile never mixes
                    // the new segment with the old pendingData.
                    synchronized (timeoutTask) {
                        segment = new PacketSegmenter(key, arg1, arg2, data);
                        pendingData = null;
                        writeSegment();
                    }
                }
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Queues the bytes exactly as given, with no header or padding added.
     */
    public void sendBytes(byte[] bytes) {
        if (this.running) {
            try {
                this.writeAsync(bytes);
            } catch (Exception ex) {
                this.handleException(ex);
            }
        }
    }

    private void notifyFail() {
        Log.e("BluzTransceiver", "segment notifyFail");
    }

    /**
     * Called once to start a segmented send and again on each acknowledgement. The first call has
     * pendingData null, so nothing is advanced before the first chunk is sent. It holds the lock
     * until the chunk's timeout is stored, so an acknowledgement cancels the timeout of the chunk
     * it acknowledges.
     */
    private void writeSegment() throws Exception {
        Log.d("BluzTransceiver", "writeSegment() called with: ");
        synchronized (this.timeoutTask) {
            // Each new chunk starts with a fresh set of three retries.
            this.retryCount = 0;
            if (this.timeout != null) {
                this.timeout.cancel(false);
            }

            // pendingData is the chunk just acknowledged, so the segmenter moves past exactly that
            // many bytes.
            if (this.segment != null && this.pendingData != null) {
                this.segment.advance(this.pendingData.length);
            }
            if (this.segment != null && !this.segment.isFinished()) {
                this.pendingData = this.segment.nextChunk();
                this.scheduleTimeout();
            } else {
                // Once segment is cleared, a later acknowledgement only resets retryCount and
                // cancels the timeout.
                this.pendingData = null;
                this.segment = null;
            }
        }

    }

    /**
     * The resend is queued with no delay and the timeout 500 ms later on the same single thread,
     * so the write always runs before the timeout check.
     */
    private void scheduleTimeout() throws Exception {
        this.resendPending();
        this.timeout = this.executor.schedule(this.timeoutTask, 500L, TimeUnit.MILLISECONDS);
    }

    private void resendPending() throws Exception {
        this.writeAsync(this.pendingData);
    }

    /**
     * Writes run on the one executor thread in the order queued, so the caller never blocks on the
     * link. A write failure stops the transceiver.
     */
    private void writeAsync(final byte[] bytes) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BluzTransceiver.this.io.flush();
                    BluzTransceiver.this.io.write(bytes);
                    BluzTransceiver.this.io.flush();
                } catch (Exception ex) {
                    BluzTransceiver.this.handleException(ex);
                    ex.printStackTrace();
                }

            }
        });
    }

    private void configureFrame(boolean reset, byte[] buffer) {
    }

    /**
     * acceptAnyKey defaults to false, so only keys with high byte 0x41 or 0x52 pass validateKey.
     */
    public BluzTransceiver(IBluzIO io) {
        this(io, false);
    }

    public BluzTransceiver(final IBluzIO bluzIO, boolean acceptAnyKey) {
        this.io = bluzIO;
        this.acceptAnyKey = acceptAnyKey;
        // One thread carries both the writes and the timeouts, so no two of them ever run at the
        // same time.
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.configureFrame(true, null);
    }

    /**
     * A key is an acknowledgement when its high byte is 0x52, for example 0x5203. This test
     * applies even when acceptAnyKey is set.
     */
    private boolean isAckKey(int key) {
        return (key & '\uFF00') == 20992;
    }

}
