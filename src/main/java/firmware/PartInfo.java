/*
 * Holds one part's id, actual size, configured maximum size, offset inside its source file and
 * 16-bit checksum; FilePartSource always stores offset 0.
 */
package firmware;

public class PartInfo {
    byte partId;
    int size;
    int maxSize;
    int offset;
    short checksum;

    public PartInfo(byte partId, int size, int maxSize, int offset, short checksum) {
        this.partId = partId;
        this.size = size;
        this.maxSize = maxSize;
        this.offset = offset;
        this.checksum = checksum;
    }

    public byte getPartId() {
        return partId;
    }

    public int getSize() {
        return size;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getOffset() {
        return offset;
    }

    public short getChecksum() {
        return checksum;
    }
}
