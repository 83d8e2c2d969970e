/*
 * Shows the shared list MainActivity.mDeviceEntries and keeps each entry's state in step with the
 * shared connector. Discovery adds devices not yet listed, matched by address. A tap marks an
 * entry connecting and asks the connector to connect, and a disconnect report puts it back to
 * found. Each row redraw asks the connector which device is connected. onCreate installs the
 * listener and starts a discovery, and the bus message for a finished connection closes the
 * screen.
 */
package xjm.fenda_android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接音响: lists the speakers in MainActivity.mDeviceEntries and those that a discovery finds, each
 * with its state; a tap connects to one through MainActivity.mBluzConnector, and the screen
 * closes once it is connected (1000). The discovery listener set here is replaced by MainActivity's
 * own when that screen comes back.
 */
public class ConnectActivity extends BaseActivity {

    //未连接, 连接中; 11 已连接 as MainActivity adds it
    private static final int STATE_FOUND = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 11;

    private TextView searchButton;
    /**
     * The adapter reads the static list directly and keeps no copy, so each change to that list is
     * followed by notifyDataSetChanged.
     */
    private DeviceAdapter adapter = new DeviceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        searchButton = (TextView) findViewById(R.id.search_button);
        ListView deviceListView = (ListView) findViewById(R.id.device_listView);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index into the shared list, because the adapter shows
                // that list in order.
                DeviceEntry entry = MainActivity.mDeviceEntries.get(position);
                if (entry.state != STATE_CONNECTED) {
                    entry.state = STATE_CONNECTING;
                    adapter.notifyDataSetChanged();
                    MainActivity.mBluzConnector.connect(entry.device);
                }
            }
        });
        findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mBluzConnector.startDiscovery();
            }
        });
        // The listener is installed before the discovery starts, so its first callbacks,
        // onDiscoveryStarted included, land here.
        MainActivity.mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        MainActivity.mBluzConnector.startDiscovery();
    }

    private final IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onFound(BluetoothDevice device) {
            // Devices are matched by address, so a device found again in a later discovery is not
            // listed twice.
            if (findEntry(device) == null) {
                MainActivity.mDeviceEntries.add(new DeviceEntry(device, STATE_FOUND));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDiscoveryStarted() {
            searchButton.setText(R.string.searching_speaker);
        }

        @Override
        public void onDiscoveryFinished() {
            searchButton.setText(R.string.search_speaker);
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            // A link that could not be opened is reported as disconnected.
            DeviceEntry entry = findEntry(device);
            // Only a disconnect changes an entry here; a connected device is marked on the next
            // redraw in getView.
            if (entry != null && state == BluetoothProfile.STATE_DISCONNECTED) {
                entry.state = STATE_FOUND;
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Linear search by address; null when the device is not listed yet.
     */
    private DeviceEntry findEntry(BluetoothDevice device) {
        for (DeviceEntry entry : MainActivity.mDeviceEntries) {
            if (entry.device.getAddress().equals(device.getAddress())) {
                return entry;
            }
        }
        return null;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean busMessageEvent) {
        // Only the connected message closes the screen; other bus messages are ignored here.
        if (busMessageEvent.getMessageCode() == BussMessageBean.BluetoothConnected) {
            finish();
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MainActivity.mDeviceEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return MainActivity.mDeviceEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when no recycled one is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false);
            }
            DeviceEntry entry = MainActivity.mDeviceEntries.get(position);
            // The entries are not told of a disconnect, so the connector says which one is connected.
            if (entry.device.equals(MainActivity.mBluzConnector.getConnectedDevice())) {
                // For example, an entry left at 1 (connecting) becomes 11 once the connector
                // reports its device, and an entry at 11 that is no longer the connected one drops
                // back to 0.
                entry.state = STATE_CONNECTED;
            } else if (entry.state == STATE_CONNECTED) {
                entry.state = STATE_FOUND;
            }
            // A device without a name is shown by its address.
            String name = entry.device.getName();
            ((TextView) convertView.findViewById(R.id.device_name)).setText(name != null ? name : entry.device.getAddress());
            ((TextView) convertView.findViewById(R.id.device_state)).setText(entry.state == STATE_CONNECTED ? R.string.state_connected
                    : entry.state == STATE_CONNECTING ? R.string.state_connecting : R.string.state_found);
            return convertView;
        }
    }
}
