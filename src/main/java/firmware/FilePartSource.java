/*
 * Serves OTA parts from one separate file per part, keyed by part id in the given map.
 * Construction builds one PartInfo per entry from that file's length, checksum and configured
 * maximum size, with offset 0. Block reads and block counts share a single current file and
 * replace it whenever a different part id is requested.
 */
package firmware;

import android.util.Log;

import com.actions.ibluz.ota.updater.UpdatePartConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilePartSource implements PartSource {
    private static final String TAG = "c";
    private List<PartInfo> partInfos = new ArrayList<>();
    private UpdatePartConfig partConfig;
    private HashMap<Byte, String> partPaths;
    private FirmwareFile currentFile;
    private byte currentPartId;

    public FilePartSource(HashMap<Byte, String> partPaths, UpdatePartConfig partConfig) {
        this.partPaths = partPaths;
        this.partConfig = partConfig;
        init();
    }

    /**
     * Requires a non-empty map, because firstPartId calls next() on the key iterator and that
     * throws when there are no keys.
     */
    private void init() {
        switchToPart(firstPartId());
        for (Map.Entry<Byte, String> entry : partPaths.entrySet()) {
            FirmwareFile file = new FirmwareFile(entry.getValue());
            PartInfo partInfo = new PartInfo(entry.getKey(), file.getFileLength()
                    , partConfig.getPartMaxSize(entry.getKey()), 0
                    , file.getChecksum());
            partInfos.add(partInfo);
            file.close();
        }
    }

    @Override
    public byte[] getPartData(byte partId, short blockIndex) {
        // Switching parts builds a new FirmwareFile, which rereads that whole file for its
        // checksum.
        if (partId != currentPartId) {
            switchToPart(partId);
        }
        return currentFile.readBlock(blockIndex);
    }

    @Override
    public int getPartBlockCount(byte partId) {
        if (partId != currentPartId) {
            switchToPart(partId);
        }
        return currentFile.getBlockCount();
    }

    /**
     * Returns whichever key the HashMap iterates first, which is not necessarily the smallest id.
     */
    private byte firstPartId() {
        return partPaths.keySet().iterator().next();
    }

    @Override
    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    @Override
    public boolean hasPart(byte partId) {
        Set<Byte> partIds = partPaths.keySet();
        for (Byte id : partIds) {
            // The Byte is unboxed, so ids compare by value.
            if (id == partId) return true;
        }
        return false;
    }

    @Override
    public void close() {
        if (currentFile != null) {
            currentFile.close();
        }
    }

    public void switchToPart(byte partId) {
        Log.d(TAG, "initFileByPartId() called with: partId = [" + partId + "]");
        if (currentFile != null) {
            currentFile.close();
        }
        currentFile = new FirmwareFile(partPaths.get(partId));
        currentPartId = partId;
    }

}
