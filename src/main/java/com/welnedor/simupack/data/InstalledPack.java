/*
 * Records one installed pack: its id, display name, version, install time and a list of
 * InstalledFile entries.
 */
package com.welnedor.simupack.data;

import java.util.List;

/**
 * 已安装组件包记录
 */
public class InstalledPack {
    private String packId;
    private String packName;
    private String packVersion;
    private long installTime;
    private List<InstalledFile> files;

    /**
     * The four-argument form reuses packId as the name, so a pack installed as "alpha" also
     * displays as "alpha".
     */
    public InstalledPack(String packId, String packVersion, long installTime, List<InstalledFile> files) {
        this(packId, packId, packVersion, installTime, files);
    }

    public InstalledPack(String packId, String packName, String packVersion, long installTime, List<InstalledFile> files) {
        this.packId = packId;
        this.packName = packName;
        this.packVersion = packVersion;
        this.installTime = installTime;
        this.files = files;
    }

    public String getPackId() { return packId; }
    /**
     * Falls back to packId when the name is null, so a null is returned only if packId is null
     * too.
     */
    public String getPackName() { return packName != null ? packName : packId; }
    public String getPackVersion() { return packVersion; }
    public long getInstallTime() { return installTime; }
    public List<InstalledFile> getFiles() { return files; }
}
