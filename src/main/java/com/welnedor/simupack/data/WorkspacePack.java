/*
 * Holds a workspace pack's metadata and its buildings. Neither uuid nor packId has a setter. The
 * uuid comes from the no-arg constructor, which the four-argument constructor runs before it fills
 * in the id, name, description and author. The buildings list is handed out live, so addBuilding,
 * removeBuilding and any caller all change the same list.
 */
package com.welnedor.simupack.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 工作区组件包数据类
 * 序列化为 metadata.json；建筑列表由 building_* 目录重建
 */
public class WorkspacePack {

    private String uuid;
    private String packId;
    private String packName;
    /**
     * New packs start at 1.0.0, and so does JSON that has no packVersion, since fields are filled
     * after the initializers run.
     */
    private String packVersion = "1.0.0";
    private String description;
    private String author;
    private long modifyTime;

    // Gson keeps this initializer when metadata.json has no "buildings", as it fills fields
    // through the no-arg constructor.
    private List<WorkspaceBuilding> buildings = new ArrayList<>();

    public WorkspacePack() {
        // Every instance gets a fresh random UUID here, the four-argument one included.
        this.uuid = UUID.randomUUID().toString();
    }

    public WorkspacePack(String packId, String packName, String description, String author) {
        this();
        this.packId = packId;
        this.packName = packName;
        this.description = description;
        this.author = author;
        // Only this constructor stamps modifyTime; the no-arg one leaves it 0 until setModifyTime
        // is called.
        this.modifyTime = System.currentTimeMillis();
    }

    public String getUuid() { return uuid; }
    public String getPackId() { return packId; }

    public String getPackName() { return packName; }
    public void setPackName(String packName) { this.packName = packName; }

    public String getPackVersion() { return packVersion; }
    public void setPackVersion(String packVersion) { this.packVersion = packVersion; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public void setModifyTime(long modifyTime) { this.modifyTime = modifyTime; }

    /**
     * The live list: callers add, clear and stream it directly.
     */
    public List<WorkspaceBuilding> getBuildings() {
        // The list is recreated if it was ever set to null, so callers always get a list.
        if (buildings == null) {
            buildings = new ArrayList<>();
        }
        return buildings;
    }

    public void addBuilding(WorkspaceBuilding building) { getBuildings().add(building); }
    /**
     * remove drops the first element equal to building and does nothing if it is not present.
     */
    public void removeBuilding(WorkspaceBuilding building) { getBuildings().remove(building); }
}
