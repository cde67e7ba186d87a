/*
 * Holds a file path and the MD5 recorded for it, set once by the constructor and read through
 * getters.
 */
package com.welnedor.simupack.data;

/**
 * 已安装文件记录：相对于 buildingRoot 的路径与安装时的 MD5
 */
public class InstalledFile {
    private String path;
    private String md5;

    public InstalledFile(String path, String md5) {
        this.path = path;
        this.md5 = md5;
    }

    public String getPath() { return path; }
    public String getMd5() { return md5; }
}
