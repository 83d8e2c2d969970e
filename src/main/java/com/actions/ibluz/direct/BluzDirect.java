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
    public int fetch(byte[] buffer, int bufferOffset) {
        // Reads the smaller of the buffer length and bufferOffset, so bufferOffset acts as a byte
        // count here and not as a start position.
        int toRead = (buffer.length <= bufferOffset) ? buffer.length : bufferOffset;
        try {
            ioChannel.readBytes(buffer, toRead);
            return toRead;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
