/*
 * Combines several part sources into one update session. The constructor draws a random nonce,
 * gathers every source's PartInfo list in source order and encodes that combined table once. Each
 * handshake packet reuses that table and nonce and varies only the part id. Data and block-count
 * requests go to the first source whose hasPart accepts the id, and the combined order decides
 * which part comes next and which is last.
 */
package firmware;

import android.util.Log;

import app.firmware.OtaPacketEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShakeDataBuilder {
    private final String TAG = ShakeDataBuilder.class.getSimpleName();
    private short vendorId;
    private short productId;
    private String version = "00.0";
    private int nonce;
    /*合并所有part的shakeData*/
    private byte[] shakeData;
    /*合并所有的part数据*/
    private List<PartInfo> partInfos = new ArrayList<>();
    private List<PartSource> partSources = new ArrayList<>();

    public ShakeDataBuilder(List<PartSource> partSourceList) {
        // Fixed for the builder's lifetime, so every handshake from one instance carries the same
        // nonce.
        nonce = new Random().nextInt();
        addSources(partSourceList);
        buildShakeData();
    }

    private void addSources(List<PartSource> partSourceList) {
        // A null or empty list is ignored, leaving no sources and an empty encoded table.
        if (partSourceList != null && partSourceList.size() > 0) {
            partSources.addAll(partSourceList);
        }
    }

    private void buildShakeData() {
        for (PartSource source : partSources) {
            partInfos.addAll(source.getPartInfos());
        }
        shakeData = OtaPacketEncoder.encodePartTable(partInfos);
    }

    public byte[] getShakeData(byte partId) {
        Log.d(TAG, "getShakeData() called with: partId = [" + partId + "]");
        // The 0xFF id from getAllPartId is accepted even though no source owns it.
        if (partId == getAllPartId()) {
            return OtaPacketEncoder.encodeShakeData(vendorId, productId, version, nonce, partId, shakeData);
        }
        for (PartSource source : partSources) {
            if (source.hasPart(partId)) {
                return OtaPacketEncoder.encodeShakeData(vendorId, productId, version, nonce, partId, shakeData);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    public byte[] getPartData(byte partId, short blockIndex) {
        //根据partID和blockIndex获取
        for (PartSource source : partSources) {
            if (source.hasPart(partId)) {
                // The block index goes both to the source and into the packet wrapped around the
                // returned bytes.
                return OtaPacketEncoder.encodeSimplePacket(blockIndex, source.getPartData(partId, blockIndex));
            }
        }
        throw new IllegalArgumentException("No such part data with partId: " + partId + " and packageId: " + blockIndex);
    }


    public void close() {
        for (PartSource source : partSources) {
            source.close();
        }
    }


    public boolean isLastPart(byte currentPartId) {
        // Compares against the final entry of the combined table; with no parts this throws
        // IndexOutOfBoundsException.
        return currentPartId == partInfos.get(partInfos.size() - 1).getPartId();
    }

    public byte getAllPartId() {
        return (byte) 0xFF;
    }

    public int getPartBlockCount(byte partId) {
        for (PartSource source : partSources) {
            if (source.hasPart(partId)) {
                return source.getPartBlockCount(partId);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    public byte getNextPartId(byte currentPartId) {
        for (int i = 0; i < partInfos.size(); i++) {
            // Example: with parts 1, 2 and 5, id 2 yields 5, while 5 or an unknown id throws
            // because no entry follows it.
            if (currentPartId == partInfos.get(i).getPartId()&&i<partInfos.size()-1) {
                return partInfos.get(i+1).getPartId();
            }
        }
        throw new IllegalArgumentException("No more next part with this current partId " + currentPartId);
    }
}
