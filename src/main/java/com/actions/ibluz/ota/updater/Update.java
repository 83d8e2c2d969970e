/*
 * Bundles the part sources to send and the listener for one update. Update.Builder collects a
 * firmware path, per-part file paths, extra PartSource objects and an optional UpdatePartConfig.
 * build checks each file against the config and wraps everything as sources, ordered firmware
 * first, then the file parts, then the added sources. OTAUpdater reads them back through the
 * protected getters, and the public getters report the firmware source's version and module
 * number.
 */
package com.actions.ibluz.ota.updater;

import android.util.Log;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartParam;
import com.actions.ibluz.ota.data.xml.XmlPartSub;

import app.firmware.ByteUtils;
import firmware.FilePartSource;
import firmware.FirmwarePartSource;
import firmware.PartSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 升级传输数据类集合
 */

public final class Update {
    private final OnUpdateListener listener;
    private final List<PartSource> partManagers;

    private Update(OnUpdateListener listener, List<PartSource> partManagers) {
        this.listener = listener;
        this.partManagers = partManagers;
    }

    /**
     * Only the first FirmwarePartSource counts; without one, NORMAL_PART is returned in place of a
     * version.
     */
    public String getFileVersion() {
        for (PartSource s : partManagers) {
            if (s instanceof FirmwarePartSource) {
                return ((FirmwarePartSource) s).getCaseVersion();
            }
        }
        return NORMAL_PART;
    }

    public String getModuleNum() {
        for (PartSource s : partManagers) {
            if (s instanceof FirmwarePartSource) {
                return ((FirmwarePartSource) s).getModuleNum();
            }
        }
        return NORMAL_PART;
    }

    protected OnUpdateListener getListener() {
        return listener;
    }

    protected List<PartSource> getPartManagers() {
        return partManagers;
    }

    public static class Builder {
        private String firmwarePath;
        private OnUpdateListener updateListener;
        private UpdatePartConfig partConfig;
        private HashMap<Byte, String> filePaths = new HashMap<>();
        private List<PartSource> builtPartManagers = new ArrayList<>();
        /**
         * Added sources are never cleared, so every later build of this builder includes them
         * again.
         */
        private List<PartSource> addedPartManagers = new ArrayList<>();

        /**
         * Only existence is checked here; the file is parsed as firmware in build, and a later
         * call replaces the path.
         */
        public Builder addFirmware(String path) {
            ByteUtils.requireNonNull(path, "firmwarePath ==null");
            File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException("firmware not exists");
            }
            this.firmwarePath = path;
            return this;
        }

        public Builder listener(OnUpdateListener listener) {
            this.updateListener = listener;
            return this;
        }

        public Builder addPartManager(PartSource partManager) {
            this.addedPartManagers.add(ByteUtils.requireNonNull(partManager, "partManager == null"));
            return this;
        }

        /**
         * 添加要发送的文件片段
         *
         * @param filePartId 要发送的文件所对应的片段ID
         * @param path       需要发送的文件路径
         */
        public Builder addFile(byte filePartId, String path) {
            // Paths are keyed by part id, so a second file for the same id replaces the first; id
            // and size are checked later in build against whatever config is set then.
            ByteUtils.requireNonNull(path, "filePath == null");
            File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException("file not exists");
            }
            filePaths.put(ByteUtils.requireNonNull(Byte.valueOf(filePartId), "partId == null"), path);
            return this;
        }

        /**
         * 设置部分配置
         *
         * @param partConfig 部分配置对象
         */
        public Builder partConfig(UpdatePartConfig partConfig) {
            ByteUtils.requireNonNull(partConfig, "updatePartConfig == null");
            this.partConfig = partConfig;
            return this;
        }

        /**
         * 创建升级基础数据类对象
         *
         * @return 升级基础数据类对象
         */
        public Update build() {
            // Throws when no firmware, file or source was added. Sources from an earlier build are
            // dropped, so each Update holds only its own.
            if (this.firmwarePath == null && this.filePaths.isEmpty() && this.addedPartManagers.isEmpty()) {
                throw new NullPointerException("Nothing to update.");
            }
            builtPartManagers.clear();
            // With no config set, a built-in one is stored in partConfig and reused by later
            // builds; ids 1 and 2 allow 0x10000 and 0x200000, and data ids 0x10 and 0x11 allow
            // 0x100000 each with one expected file name.
            if (partConfig == null) {
                List<XmlPartConfig> list = new ArrayList<>();
                XmlPartParam param1 = new XmlPartParam(
                        1, "0x10000"
                );
                XmlPartConfig partConfig0 = new XmlPartConfig(
                        "brec是第一分区，允许最大大小64KB", 1, param1, null
                );
                XmlPartParam param2 = new XmlPartParam(
                        1, "0x200000"
                );

                XmlPartConfig partConfig1 = new XmlPartConfig(
                        "lfi是第二个分区，允许最大大小2M", 2, param2, null
                );
                XmlPartParam param = new XmlPartParam(
                        1, "0x100000"
                );
                XmlPartSub partSub = new XmlPartSub(
                        "alarm1.mp3"
                );
                List<XmlPartSub> subList = new ArrayList<>();
                subList.add(partSub);
                XmlPartConfig data1 = new XmlPartConfig(
                        "第一个数据分区，允许最大大小1M", 0x10, param, subList);

                XmlPartParam param11 = new XmlPartParam(
                        1, "0x100000"
                );
                XmlPartSub partSub1 = new XmlPartSub(
                        "alarm2.mp3"
                );
                List<XmlPartSub> subList1 = new ArrayList<>();
                subList1.add(partSub1);
                XmlPartConfig data2 = new XmlPartConfig(
                        "第二个数据分区，允许最大大小1M", 0x11, param11, subList1);
                list.add(partConfig0);
                list.add(partConfig1);
                list.add(data1);
                list.add(data2);
                // A failure building the default config is only printed, and build goes on.
                try {
                    partConfig = new UpdatePartConfig(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (filePaths != null) {
                for (Map.Entry<Byte, String> entry : filePaths.entrySet()) {
                    File file = new File(entry.getValue());
                    // Every file is checked before any source is made, so an unknown id or
                    // oversize file throws IllegalArgumentException and no Update is returned; for
                    // example, getSize decodes the default id 1 limit "0x10000" to 65,536.
                    if (!partConfig.isValidFilePartId(entry.getKey().byteValue())) {
                        throw new IllegalArgumentException("file part id " + entry.getKey() + " not valid");
                    }
                    if (!partConfig.isValidFilePartSize(entry.getKey().byteValue(), (int) file.length())) {
                        throw new IllegalArgumentException("file part with id " + entry.getKey() +
                                " has a max size limit " + partConfig.getPartMaxSize(entry.getKey().byteValue()) + " , your file is too large");
                    }
                }
            }
            if (firmwarePath != null) {
                try {
                    FirmwarePartSource fm = new FirmwarePartSource(firmwarePath, partConfig);
                    builtPartManagers.add(fm);
                } catch (Exception e) {
                    // Any exception while reading the firmware becomes IllegalArgumentException
                    // without its cause.
                    throw new IllegalArgumentException("Init firmware fail, invalid firmware file.");
                }
            }
            if (filePaths != null && filePaths.size() > 0) {
                // All file paths share one FilePartSource, placed after the firmware source.
                FilePartSource f = new FilePartSource(filePaths, partConfig);
                builtPartManagers.add(f);
            }
            if (addedPartManagers != null && addedPartManagers.size() > 0) {
                builtPartManagers.addAll(addedPartManagers);
            }
            // A fresh copy goes to Update, so clearing builtPartManagers in a later build leaves
            // an Update already returned unchanged.
            List<PartSource> managers = new ArrayList<>(builtPartManagers);
            Log.d("Update", "build: " + managers.size());
            return new Update(updateListener, managers);
        }
    }

    /**
     * Text returned for the version and module number when no firmware source is present.
     */
    public static final String NORMAL_PART = "普通分区";
}
