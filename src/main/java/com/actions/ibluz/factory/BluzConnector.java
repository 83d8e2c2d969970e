/*
 * Connects to a speaker over an RFCOMM socket on the serial-port UUID, opened on a worker thread,
 * and exposes that socket's streams as an IBluzIO. It also holds the A2DP proxy that the adapter
 * hands back asynchronously, and it relays discovery and A2DP broadcasts to one discovery
 * listener. The link fields are volatile because the connect thread writes them while callers read
 * them, and every listener call is posted to the main thread. The receiver and the proxy are taken
 * in the constructor and given back only by release, so each instance must be released.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * The app's connector: an RFCOMM link on the serial-port UUID for the data, the A2DP profile for
 * the phone's audio link, and the adapter's discovery broadcasts.
 */
class BluzConnector implements IBluzDevice {
    private static final String TAG = "BluzConnector";
    /**
     * The well-known Serial Port Profile UUID; the speaker must offer a service record under it
     * for the socket to connect.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Bound to the main looper so that results from the connect thread reach the listeners on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the proxy requested in the constructor arrives, and null again after the service
     * disconnects or release runs.
     */
    private BluetoothA2dp a2dp;
    private OnConnectionListener connectionListener;
    private OnDiscoveryListener discoveryListener;
    private volatile BluetoothSocket socket;
    private volatile BluetoothDevice connectedDevice;
    /**
     * Non-null only while a connect thread runs; it stops a second connect to the same device from
     * starting a parallel attempt.
     */
    private volatile BluetoothDevice connectingDevice;
    private volatile IBluzIO io;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            a2dp = (BluetoothA2dp) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            a2dp = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Read once into a local so a listener replaced or cleared on another thread cannot
            // change between the null check and the call.
            OnDiscoveryListener l = discoveryListener;
            String action = intent.getAction();
            if (l == null || action == null) {
                return;
            }
            // Only the found and A2DP-state actions use this device.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                l.onFound(device);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                l.onDiscoveryStarted();
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                l.onDiscoveryFinished();
            } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing state extra is reported as STATE_DISCONNECTED; connect failures come
                // through this same callback with that state.
                l.onConnectionStateChanged(device,
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
            }
        }
    };

    BluzConnector(Context context) {
        // The application context outlives any Activity that created this connector, so the
        // receiver and proxy don't hold that Activity; when it is null the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // On a phone without Bluetooth no proxy is requested, so a2dp stays null and
        // getConnectedA2dpDevice returns null.
        if (adapter != null) {
            adapter.getProfileProxy(this.context, profileListener, BluetoothProfile.A2DP);
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        this.context.registerReceiver(receiver, filter);
    }

    @Override
    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public BluetoothDevice getConnectedA2dpDevice() {
        if (a2dp == null) {
            return null;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        // When several A2DP devices are connected, only the first in the proxy's list is returned.
        return devices.isEmpty() ? null : devices.get(0);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Opens the link off the main thread and reports onConnected on it; a link that is already up
     * to the same device is kept. A failure is reported as STATE_DISCONNECTED.
     */
    @Override
    public void connect(final BluetoothDevice device) {
        // A null, already connected or currently connecting device returns at once with no
        // callback.
        if (device == null || device.equals(connectedDevice) || device.equals(connectingDevice)) {
            return;
        }
        // Any link to another device is closed first, which posts onDisconnected for it before the
        // new attempt starts.
        disconnect(null);
        connectingDevice = device;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    // Discovery in progress slows an RFCOMM connect; with no adapter this line
                    // throws and the attempt is reported as a failure.
                    adapter.cancelDiscovery();
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the link is up or fails, which is why it runs off the main
                    // thread.
                    s.connect();
                    // io is written before connectedDevice, so a caller that sees the device as
                    // connected also finds its io.
                    io = new SocketIO(s);
                    socket = s;
                    connectedDevice = device;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) connectionListener.onConnected(device);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "connect failed", e);
                    // s is still null when the socket could not be created.
                    closeQuietly(s);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure goes to the discovery listener, not the connection
                            // listener, so only a discovery listener learns of it.
                            if (discoveryListener != null) {
                                discoveryListener.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED);
                            }
                        }
                    });
                } finally {
                    // Cleared on success and on failure alike, so a later connect to the same
                    // device is not ignored.
                    connectingDevice = null;
                }
            }
        }, "BluzConnect").start();
    }

    /**
     * Closes the link, whichever device is named, and reports the device that was connected.
     */
    @Override
    public void disconnect(BluetoothDevice device) {
        // The device is kept before the fields are cleared so that onDisconnected can name it.
        final BluetoothDevice old = connectedDevice;
        BluetoothSocket s = socket;
        socket = null;
        connectedDevice = null;
        io = null;
        // With no open socket nothing is reported; this includes the time a connect thread is
        // still opening one, which then completes and sets the fields again.
        if (s == null) {
            return;
        }
        // Closing the socket makes a read blocked in SocketIO fail, which ends any reader waiting
        // on it.
        closeQuietly(s);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) connectionListener.onDisconnected(old);
            }
        });
    }

    @Override
    public void startDiscovery() {
        if (adapter != null) {
            // Found devices and the start and end of discovery arrive through the receiver.
            adapter.startDiscovery();
        }
    }

    @Override
    public IBluzIO getIO() {
        // Null whenever no link is open.
        return io;
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        discoveryListener = listener;
    }

    @Override
    public void release() {
        disconnect(null);
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Thrown when the receiver is no longer registered, as on a second release.
            Log.w(TAG, "receiver already gone");
        }
        // There is no proxy to close when the A2DP service never connected.
        if (adapter != null && a2dp != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
        a2dp = null;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (Exception e) {
            Log.w(TAG, "close failed", e);
        }
    }

    /**
     * Adapts the socket's streams to IBluzIO; DataInputStream supplies readFully and the
     * big-endian readShort.
     */
    private static class SocketIO implements IBluzIO {
        private final DataInputStream in;
        private final OutputStream out;

        SocketIO(BluetoothSocket s) throws Exception {
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        @Override
        public int read() throws Exception {
            int b = in.read();
            if (b < 0) {
                // The end of the stream becomes an exception, so a returned value is always a byte
                // of 0..255.
                throw new EOFException();
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws Exception {
            // Blocks until all len bytes have arrived and throws EOFException if the stream ends
            // first, so the result is always len.
            in.readFully(b, off, len);
            return len;
        }

        @Override
        public short readShort() throws Exception {
            // Two bytes, high byte first: 01 FE reads as 0x01FE.
            return in.readShort();
        }

        @Override
        public void write(byte[] b) throws Exception {
            out.write(b);
        }

        @Override
        public void flush() throws Exception {
            out.flush();
        }
    }
}
