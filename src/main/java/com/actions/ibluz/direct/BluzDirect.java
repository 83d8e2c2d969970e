/*
 * Passes raw bytes between callers and the device's IO channel through one BluzWriter made in the
 * constructor from device.getIO(); send writes a whole array and fetch reads into a caller's
 * buffer.
 */
package com.actions.ibluz.direct;

import android.content.Context;
import android.util.Log;

import app.pelmetro.BluzWriter;

import com.actions.ibluz.factory.IBluzDevice;

public class BluzDirect implements IBluzDirect {

    private BluzWriter ioChannel;

    public BluzDirect(Context context, IBluzDevice device) {
        Log.v("BluzDirect", "create");
        ioChannel = new BluzWriter(device.getIO());
    }

    @Override
    public void send(final byte[] data) {
        ioChannel.writeBytes(data);
    }

    @Override
    public int fetch(byte[] buffer, int count) {
        // Reads the smaller of the buffer length and count.
        int toRead = (buffer.length <= count) ? buffer.length : count;
        try {
            ioChannel.readBytes(buffer, toRead);
            return toRead;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception from readBytes is printed and gives 0, the same result as a request for
        // zero bytes.
        return 0;
    }
}
