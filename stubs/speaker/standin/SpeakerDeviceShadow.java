/*
 * Stand-in (not the project's code): a Robolectric shadow of BluetoothDevice that wires the RFCOMM
 * socket the app opens to a StandInSpeaker put on the phone under that device's address. Devices
 * without a speaker behave as Robolectric's own shadow. robolectric.properties in the tests
 * names it.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class SpeakerDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        StandInSpeaker speaker = StandInSpeaker.at(device.getAddress());
        if (speaker != null) {
            speaker.attach(socket);
        }
        return socket;
    }
}
