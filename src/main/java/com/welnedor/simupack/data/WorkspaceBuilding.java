/*
 * Holds the editable state of one building being authored: listing fields, a list of mod
 * dependencies, three tag enums, service-box job fields and a selection box in world coordinates.
 * The constructor gives a fresh instance a random uuid, category OTHER, price 0, an empty
 * dependency list, empty job strings, shop mode NPC_SELL and the lowest value of each tag. The
 * selection corners are stored as plain ints and rebuilt into BlockPos objects on each read. The
 * nested enums map to and from lowercase string ids.
 */
package com.welnedor.simupack.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * 工作区建筑数据类
 * 存储用户正在创作的建筑信息
 */
public class WorkspaceBuilding {
    
    // 基本信息
    private String uuid;
    private String buildingId;
    private String buildingName;
    private BuildingCategory category;
    private String size;
    private double price;
    private String description;
    private String author;
    
    // 模组依赖（空列表=无依赖）
    private List<ModDependency> modDependencies;
    
    // 标签 - 三维标签体系
    // 价格标签：price_*
    private PriceTag priceTag;
    // 材料标签：material_*
    private MaterialTag materialTag;
    // 阶段标签：stage_*
    private StageTag stageTag;
    
    // 建筑特有数据
    private Object specificData;
    
    // ========== Service Box (服务箱) 数据 ==========
    // 职业类型、核心职业、持有物品、商店模式
    
    // 职业类型
    private String jobType;
    // 核心职业ID
    private String jobName;
    // 持有物品
    private String heldItem;
    // 商店模式
    private String shopMode;
    
    // 午休标记（默认为true）
    private boolean hasLunchBreak = true;
    
    // 选区相关（临时数据，不序列化）
    private transient int pos1X, pos1Y, pos1Z;
    /**
     * transient, so Java serialization and any serializer that honors the keyword leave these
     * fields out; a building restored that way starts with no selection and a block count of 0.
     */
    private transient int pos2X, pos2Y, pos2Z;
    private transient boolean hasSelection = false;
    private transient int blockCount = 0;
    
    public WorkspaceBuilding() {
        // Each new instance gets a distinct random uuid; setUuid is the only way to give it a
        // known one.
        this.uuid = UUID.randomUUID().toString();
        this.category = BuildingCategory.OTHER;
        this.price = 0.0;
        this.modDependencies = new ArrayList<>();
        // Service Box 默认值（使用空字符串而非null）
        this.jobType = "";
        this.jobName = "";
        this.heldItem = "";
        // shopMode starts as NPC_SELL, unlike the other service-box strings, which start empty.
        this.shopMode = "NPC_SELL";
        // 三维标签默认值
        this.priceTag = PriceTag.PRICE_LOW;
        this.materialTag = MaterialTag.MATERIAL_LOW;
        this.stageTag = StageTag.STAGE_EARLY;
    }
    
    // Getters and Setters
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    
    public String getBuildingId() { return buildingId; }
    public void setBuildingId(String buildingId) { this.buildingId = buildingId; }
    
    public String getBuildingName() { return buildingName; }
    public void setBuildingName(String buildingName) { this.buildingName = buildingName; }
    
    public BuildingCategory getCategory() { return category; }
    public void setCategory(BuildingCategory category) { this.category = category; }
    
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    
    /**
     * Returns the live list, so changes made by callers go straight into this building;
     * setModDependencies likewise stores the given list without copying it.
     */
    public List<ModDependency> getModDependencies() { return modDependencies; }
    public void setModDependencies(List<ModDependency> modDependencies) { this.modDependencies = modDependencies; }
    
    public Object getSpecificData() { return specificData; }
    public void setSpecificData(Object specificData) { this.specificData = specificData; }
    
    // Service Box Getters/Setters
    public String getJobType() { return jobType; }
    public void setJobType(String jobType) { this.jobType = jobType; }
    
    public String getJobName() { return jobName; }
    public void setJobName(String jobName) { this.jobName = jobName; }
    
    public String getHeldItem() { return heldItem; }
    public void setHeldItem(String heldItem) { this.heldItem = heldItem; }
    
    public String getShopMode() { return shopMode; }
    public void setShopMode(String shopMode) { this.shopMode = shopMode; }
    
    public boolean isHasLunchBreak() { return hasLunchBreak; }
    public void setHasLunchBreak(boolean hasLunchBreak) { this.hasLunchBreak = hasLunchBreak; }
    
    public PriceTag getPriceTag() { return priceTag; }
    public void setPriceTag(PriceTag priceTag) { this.priceTag = priceTag; }
    
    public MaterialTag getMaterialTag() { return materialTag; }
    public void setMaterialTag(MaterialTag materialTag) { this.materialTag = materialTag; }
    
    public StageTag getStageTag() { return stageTag; }
    public void setStageTag(StageTag stageTag) { this.stageTag = stageTag; }
    
    // 便捷方法：添加模组依赖
    public void addModDependency(ModDependency dependency) {
        // Duplicates are judged by modid alone: adding ("modA", "2.0") while ("modA", "1.0") is
        // present is ignored, so the first version recorded stays.
        if (modDependencies.stream().noneMatch(d -> d.getModid().equals(dependency.getModid()))) {
            modDependencies.add(dependency);
        }
    }
    
    // 便捷方法：移除模组依赖
    public void removeModDependency(String modid) {
        // Removes every entry whose modid equals the argument; a modid with no entry leaves the
        // list unchanged.
        modDependencies.removeIf(d -> d.getModid().equals(modid));
    }
    
    // 便捷方法：清空所有依赖
    public void clearModDependencies() {
        modDependencies.clear();
    }
    
    // 选区管理方法
    public void setPos1(BlockPos pos) {
        // Only the first corner turns the selection on; setPos2 just stores coordinates.
        this.pos1X = pos.m_123341_();
        this.pos1Y = pos.m_123342_();
        this.pos1Z = pos.m_123343_();
        this.hasSelection = true;
    }
    
    /**
     * Does not set hasSelection, so a corner stored before setPos1 is returned by getPos2 only
     * after setPos1 runs.
     */
    public void setPos2(BlockPos pos) {
        this.pos2X = pos.m_123341_();
        this.pos2Y = pos.m_123342_();
        this.pos2Z = pos.m_123343_();
    }
    
    public BlockPos getPos1() {
        // Builds a new BlockPos from the stored ints on every call, and returns null while no
        // selection is active.
        return hasSelection ? new BlockPos(pos1X, pos1Y, pos1Z) : null;
    }
    
    public BlockPos getPos2() {
        // With the selection active but setPos2 never called, this returns (0,0,0) or a corner
        // left over from an earlier selection.
        return hasSelection ? new BlockPos(pos2X, pos2Y, pos2Z) : null;
    }
    
    public boolean hasSelection() {
        return hasSelection;
    }
    
    public void clearSelection() {
        // Only lowers the flag: the corners and blockCount stay stored, and a later setPos1 brings
        // the old second corner back into view.
        this.hasSelection = false;
    }
    
    public int getBlockCount() {
        return blockCount;
    }
    
    /**
     * Stored as given; nothing here derives it from the selection or resets it when the selection
     * changes.
     */
    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }
    
    /**
     * 建筑分类枚举
     */
    public enum BuildingCategory {
        RESIDENTIAL("residential"),
        COMMERCIAL("commercial"),
        INDUSTRY("industry"),
        PUBLIC("public"),
        OTHER("other");
        
        private final String id;
        
        BuildingCategory(String id) {
            this.id = id;
        }
        
        public String getId() {
            return id;
        }
        
        /**
         * Exact, case-sensitive match on id; anything unknown, including null or "Residential",
         * falls back to OTHER rather than null.
         */
        public static BuildingCategory fromId(String id) {
            for (BuildingCategory c : values()) {
                if (c.id.equals(id)) return c;
            }
            return OTHER;
        }
    }
    
    // ==================== 三维标签体系 ====================
    
    /**
     * 价格标签
     */
    public enum PriceTag {
        PRICE_LOW("price_low"),
        PRICE_MEDIUM("price_medium"),
        PRICE_HIGH("price_high");
        
        private final String id;
        PriceTag(String id) { this.id = id; }
        public String getId() { return id; }
        
        /**
         * Unlike BuildingCategory.fromId, an unknown or null id yields null and leaves the default
         * to the caller; e.g. "price_LOW" returns null because the match is case-sensitive.
         */
        public static PriceTag fromId(String id) {
            for (PriceTag t : values()) {
                if (t.id.equals(id)) return t;
            }
            return null;
        }
    }
    
    /**
     * 材料标签
     */
    public enum MaterialTag {
        MATERIAL_LOW("material_low"),
        MATERIAL_MEDIUM("material_medium"),
        MATERIAL_HIGH("material_high");
        
        private final String id;
        MaterialTag(String id) { this.id = id; }
        public String getId() { return id; }
        
        /**
         * Same lookup as PriceTag.fromId: null for any id other than the three listed.
         */
        public static MaterialTag fromId(String id) {
            for (MaterialTag t : values()) {
                if (t.id.equals(id)) return t;
            }
            return null;
        }
    }
    
    /**
     * 阶段标签
     */
    public enum StageTag {
        STAGE_EARLY("stage_early"),
        STAGE_MIDDLE("stage_middle"),
        STAGE_LATE("stage_late");
        
        private final String id;
        StageTag(String id) { this.id = id; }
        public String getId() { return id; }
        
        /**
         * Same lookup as PriceTag.fromId: null for any id other than the three listed.
         */
        public static StageTag fromId(String id) {
            for (StageTag t : values()) {
                if (t.id.equals(id)) return t;
            }
            return null;
        }
    }
    
    /**
     * 模组依赖内部类
     */
    public static class ModDependency {
        private String modid;
        private String version;
        
        /**
         * Leaves modid and version null until the setters run.
         */
        public ModDependency() {}
        
        public ModDependency(String modid, String version) {
            this.modid = modid;
            this.version = version;
        }
        
        public String getModid() { return modid; }
        public void setModid(String modid) { this.modid = modid; }
        
        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
    }
}
