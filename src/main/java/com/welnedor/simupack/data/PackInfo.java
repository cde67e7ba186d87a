/*
 * Holds a pack's identity, descriptive text and required mods behind read-only getters.
 */
package com.welnedor.simupack.data;

import java.util.List;

public class PackInfo {
    private String packId;
    private String packName;
    private String packVersion;
    private String description;
    private String author;
    /**
     * Nothing in the class assigns these fields, so each getter returns null until they are filled
     * from outside.
     */
    private List<Dependency> dependencies;

    public String getPackId() { return packId; }
    public String getPackName() { return packName; }
    public String getPackVersion() { return packVersion; }
    public String getDescription() { return description; }
    public String getAuthor() { return author; }
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Dependency> getDependencies() { return dependencies; }

    public static class Dependency {
        private String modid;
        private String versionRange;
        public String getModid() { return modid; }
        public String getVersionRange() { return versionRange; }
    }
}
