package com.welnedor.simupack.data;

/**
 * Represents a vanilla building with its category, id, name and author.
 * A vanilla building can be marked as disabled via the {@link #disabled} flag.
 */
public class VanillaBuildingInfo {
    private final String category;
    private final String buildingId;
    private final String buildingName;
    private final String author;
    /**
     * The only mutable field; the others are fixed at construction.
     */
    private boolean disabled;
    public VanillaBuildingInfo(String category, String buildingId, String buildingName, String author, boolean disabled) {
        this.category = category;
        this.buildingId = buildingId;
        // A null name falls back to the id and a null author to "Unknown", so these two getters
        // only yield null when the id itself is null.
        this.buildingName = buildingName != null ? buildingName : buildingId;
        this.author = author != null ? author : "Unknown";
        this.disabled = disabled;
    }

    public String getCategory() { return category; }
    public String getBuildingId() { return buildingId; }
    public String getBuildingName() { return buildingName; }
    public String getAuthor() { return author; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    /**
     * For example, category "residential" and id "house1" give "residential/house1".
     */
    public String getFullId() { return category + "/" + buildingId; }
}
