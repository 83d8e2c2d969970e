/*
 * Contract for a firmware part provider: block data, block counts, part metadata, membership and
 * release.
 */
package firmware;

import java.util.List;

public interface PartSource {
    byte[] getPartData(byte partId, short blockIndex);
    int getPartBlockCount(byte partId);
    List<PartInfo> getPartInfos();
    void close();
    boolean hasPart(byte partId);
}
