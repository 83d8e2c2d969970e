/*
 * Serves OTA parts out of a single packed firmware image through one handle that stays open until
 * close. The constructor opens the file and parses its header: a magic that must begin with OTA,
 * version and date fields, a part count, a module number, then one table entry per part. Each
 * entry becomes a PartInfo kept in table order. Block reads seek the shared handle to the part's
 * offset plus the block position, so reads depend on the header having been parsed first.
 */
package firmware;

import android.util.Log;

import app.firmware.ByteUtils.ByteArrayText;
import app.firmware.ByteUtils.LittleEndian;

import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.UpdatePartConfig;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FirmwarePartSource implements PartSource {
    private final String TAG = FirmwarePartSource.class.getSimpleName();
    /**
     * Each source keeps its own handle on its own file.
     */
    public RandomAccessFile file;
    public long fileLength;



    private String magic;
    private String sdkVersion;
    private String caseVersion;
    private String date;
    private String moduleNum;
    private HashMap<Byte, PartInfo> partMap = new HashMap<>();
    private List<PartInfo> partInfos = new ArrayList<>();
    private final UpdatePartConfig partConfig;

    public FirmwarePartSource(String filePath,UpdatePartConfig updatePartConfig) throws Exception{
        partConfig = updatePartConfig;
        try{
            file=new RandomAccessFile(filePath, "r");
            fileLength=file.length();
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        // Runs only once the file is open; an open failure is thrown as it is.
        parseHeader();
    }


    @Override
    public byte[] getPartData(byte partId, short blockIndex) {
        byte[] buffer=new byte[OTAUpdater.PER_PACKAGE_SIZE];
        try {
            // An id missing from the table gives offset 0, so the read then starts in the file
            // header.
            int partOffSet = getPartOffset(partId);
            // Example: block 3 of a part at offset 4096 seeks to 4096 plus three package sizes.
            file.seek(partOffSet+blockIndex*OTAUpdater.PER_PACKAGE_SIZE);
            // The buffer is always one full package, so a short last block carries whatever bytes
            // follow the part, or zeros past end of file.
            file.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("read part data fail", e);
        }
        return buffer;
    }


    @Override
    public int getPartBlockCount(byte partId) {
        // Returns 0 for an unknown id; otherwise returns the part size rounded up to whole
        // packages, taken from the last matching entry.
        int blockCount = 0;
        for (int i = 0; i <partInfos.size(); i++) {
            if(partInfos.get(i).getPartId()==partId){
               blockCount= (int) Math.ceil(1.0 * partInfos.get(i).getSize() / OTAUpdater.PER_PACKAGE_SIZE);
            }
        }
        return blockCount;
    }

    private int getPartOffset(byte partId){
        // The whole list is scanned, so with a duplicated id the last entry's offset wins; no
        // match leaves 0.
        int offset = 0;
        for (int i = 0; i <partInfos.size(); i++) {
            if(partInfos.get(i).getPartId()==partId){
                offset=partInfos.get(i).getOffset();
            }
        }
        return offset;
    }

    @Override
    public void close() {
        try {
            if (file!=null){
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseHeader() throws Exception{

        // This four-byte buffer is reused for the magic, both version strings and the date.
        byte[] magicB = new byte[4];
        file.seek(0);
        file.read(magicB);
        magic = new String(magicB, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart:magic "+magic);
        // Only the first three characters are checked. On a mismatch the handle is closed before
        // throwing, so the caller is left with nothing to release.
        if (!magic.substring(0, 3).equals("OTA")) {

            Log.i(TAG, "OTA:magic !mMagic.equals(\"OTA\") " + magic);
            close();
            throw new IllegalStateException("Invalid firmware file");
        }



        file.seek(4);
        file.read(magicB);
        sdkVersion = new String(magicB, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: sdkVersion"+ sdkVersion);
        file.seek(8);
        file.read(magicB);
        caseVersion = new String(magicB, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: caseVersion"+ caseVersion);
        file.seek(12);
        file.read(magicB);
        // The date bytes are rendered as nibble text rather than decoded as characters.
        date = ByteArrayText.toNibbleString(magicB, 0, magicB.length);
        Log.i(TAG, "initFirmwarePart:date "+date);

        file.seek(16);
        // A single signed byte, so a count byte of 0x80 or more reads as negative and the loop
        // below adds no parts.
        byte partCount = file.readByte();
        Log.i(TAG, "initFirmwarePart:totalPart "+ partCount);

        byte[] moduleNumbByte = new byte[8];
        // Bytes 17 to 23 are skipped; the module number fills bytes 24 to 31.
        file.seek(24);
        file.read(moduleNumbByte);
        moduleNum = new String(moduleNumbByte, "GB2312").trim();
        Log.i(TAG, "initFirmwarePart: moduleNum"+moduleNum);

        //per part: id (4 bytes), size (4), offset (4), checksum (2), reserved (2)
        int sTemp=32;
        // Entry i starts at 32 plus 16 times i. For example, the third entry (i = 2) has its id at
        // 64, size at 68, offset at 72 and checksum at 76.
        for (int i = 0; i <partCount; i++) {
            byte[] idAndSize=new byte[4];
            file.seek(sTemp);
            file.read(idAndSize);
            // Little-endian 32-bit id. Only its low byte is stored in PartInfo, while the full int
            // is passed to the max-size lookup.
            int partId = LittleEndian.readInt(idAndSize);
            sTemp=sTemp+4;
            Log.i(TAG, "initFirmwarePart:partId "+ (byte)partId);
            file.seek(sTemp);
            file.read(idAndSize);
            int partSizeInt = LittleEndian.readInt(idAndSize);
            sTemp=sTemp+4;
            Log.i(TAG, "initFirmwarePart:partSize "+ partSizeInt);


            file.seek(sTemp);
            file.read(idAndSize);
            int partOffset = LittleEndian.readInt(idAndSize);
            sTemp=sTemp+4;
            Log.i(TAG, "initFirmwarePart:partOffset "+ partOffset);

            byte[] checkSum=new byte[2];
            file.seek(sTemp);
            file.read(checkSum);
            short partCheckSum= LittleEndian.readShort(checkSum);
            sTemp=sTemp+2;
            //补足4个字节的保留位
            sTemp=sTemp+2;
            Log.i(TAG, "initFirmwarePart:partCheckSum "+ partCheckSum);

            // Entries keep table order, which ShakeDataBuilder uses to sequence parts and to find
            // the last one.
            PartInfo partInfo=new PartInfo((byte)partId,partSizeInt
                    ,partConfig.getPartMaxSize(partId)
                    ,partOffset
                    ,partCheckSum);
            partMap.put((byte) partId,partInfo);
            partInfos.add(partInfo);

        }
    }

    @Override
    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    public String getCaseVersion() {
        return caseVersion;
    }

    public String getModuleNum() {
        return moduleNum;
    }

    @Override
    public boolean hasPart(byte partId) {
        for (int i = 0; i <partInfos.size(); i++) {
            if(partInfos.get(i).getPartId()==partId){
                return true;
            }
        }
        return false;
    }
}
