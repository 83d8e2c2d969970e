/*
 * Tests the connection layer against a speaker linked through Phone. The device reports the link
 * and gives out a byte stream: a frame written to it and flushed brings back the speaker's reply
 * on the same stream. The device tears the link down on disconnect or release. A second test sends
 * system Bluetooth broadcasts through the application context and checks that discovery and A2DP
 * state changes reach the discovery listener in the order they were sent. Disconnect and release
 * report asynchronously, so each check waits on the phone's event list with await.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;
import standin.StandInSpeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Phone.await;

@RunWith(RobolectricTestRunner.class)
public class BluzConnectorTest {

    @Test
    public void connectsToThePhonesA2dpSpeakerAndReadsItsFrames() throws Exception {
        Phone phone = Phone.connect(new StandInSpeaker("PA938", 0x40));
        IBluzDevice device = phone.device;
        assertTrue(device.isEnabled());
        assertEquals(phone.speakerDevice, device.getConnectedDevice());
        assertEquals(Arrays.asList("connected PA938 main=true"), phone.events);

        // a model query, 0x5183, as the app frames it
        IBluzIO io = device.getIO();
        // The frame goes out only when flushed, and the reply is then read piece by piece from the
        // same stream.
        io.write(new byte[]{1, (byte) 0xFE, 0, 0, 0x51, (byte) 0x83, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        io.flush();
        assertEquals(0x01, io.read());
        assertEquals(0xFE, io.read());
        assertEquals(0, io.readShort());
        // The reply's two shorts are 0 and 0x4183, which is the request's 0x5183 with its top byte
        // changed to 0x41.
        assertEquals(0x4183, io.readShort());
        byte[] rest = new byte[10];
        assertEquals(10, io.read(rest, 0, 10));
        // The second constructor argument of the speaker, 0x40, comes back at offset 6 of the
        // remaining ten bytes.
        assertArrayEquals(new byte[]{16, 0, 0, (byte) 0x80, (byte) 0xFF, 0, 0x40, 0, 0, 0}, rest);

        device.disconnect(null);
        // disconnect reports asynchronously, so the test waits for the second event before it
        // checks the device state.
        await(() -> phone.events.size() == 2);
        assertEquals("disconnected PA938", phone.events.get(1));
        assertNull(device.getConnectedDevice());
        assertNull(device.getIO());
        // The stream taken before the disconnect is now closed, so a read from it must raise
        // IOException.
        try {
            io.read();
            throw new AssertionError("read after the link closed");
        } catch (java.io.IOException expected) {
            // the end of the stream throws
        }
        device.release();
    }

    @Test
    public void discoveryAndA2dpStatesReachTheListener() {
        Phone phone = Phone.connect(new StandInSpeaker("W20", 0x38));
        final List<String> heard = new ArrayList<>();
        phone.device.setOnDiscoveryListener(new IBluzDevice.OnDiscoveryListener() {
            @Override
            public void onFound(BluetoothDevice device) {
                heard.add("found " + device.getAddress());
            }

            @Override
            public void onDiscoveryStarted() {
                heard.add("started");
            }

            @Override
            public void onDiscoveryFinished() {
                heard.add("finished");
            }

            @Override
            public void onConnectionStateChanged(BluetoothDevice device, int state) {
                heard.add("a2dp " + state);
            }
        });
        phone.device.startDiscovery();
        // startDiscovery puts the adapter into the discovering state at once, before any broadcast
        // is sent.
        assertTrue(Phone.adapter().isDiscovering());
        BluetoothDevice other = Phone.adapter().getRemoteDevice("00:11:22:33:44:55");
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // STATE_CONNECTING has the value 1, which is why the last recorded entry reads "a2dp 1".
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone.speakerDevice)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        await(() -> heard.size() == 4);
        assertEquals(Arrays.asList("started", "found 00:11:22:33:44:55", "finished", "a2dp 1"), heard);

        // connecting again to the linked speaker keeps the link; release closes it
        phone.device.connect(phone.speakerDevice);
        phone.device.release();
        await(() -> phone.events.size() == 2);
        // Exactly two events show that the repeated connect added neither a connect nor a
        // disconnect.
        assertEquals(Arrays.asList("connected W20 main=true", "disconnected W20"), phone.events);
    }

    /**
     * Sends the broadcast through the application context, so any receiver the device registered
     * there gets it as the system would deliver it.
     */
    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
