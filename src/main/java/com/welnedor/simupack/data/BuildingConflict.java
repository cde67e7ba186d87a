/*
 * Immutable value object for one clash between a building in a pack being installed and an
 * existing building, holding both sides' pack, id and name, the path recorded for the clash, and a
 * flag for whether the existing building is vanilla.
 */
package com.welnedor.simupack.data;

import java.nio.file.Path;

/**
 * Records a single building conflict between a new pack being installed
 * and an already-installed pack (or a vanilla building).
 */
public class BuildingConflict {
    private final String newPackName;
    private final String newBuildingId;
    private final String newBuildingName;
    private final String oldPackName;
    private final String oldBuildingId;
    private final String oldBuildingName;
    private final Path conflictFile;
    private final boolean vanilla;

    /**
     * Seven-argument form for clashes with another installed pack: vanilla defaults to false.
     */
    public BuildingConflict(String newPackName, String newBuildingId, String newBuildingName, String oldPackName, String oldBuildingId, String oldBuildingName, Path conflictFile) {
        this(newPackName, newBuildingId, newBuildingName, oldPackName, oldBuildingId, oldBuildingName, conflictFile, false);
    }

    public BuildingConflict(String newPackName, String newBuildingId,
                            String newBuildingName, String oldPackName,
                            String oldBuildingId, String oldBuildingName,
                            Path conflictFile, boolean vanilla) {
        this.newPackName = newPackName;
        this.newBuildingId = newBuildingId;
        this.newBuildingName = newBuildingName;
        this.oldPackName = oldPackName;
        this.oldBuildingId = oldBuildingId;
        this.oldBuildingName = oldBuildingName;
        this.conflictFile = conflictFile;
        this.vanilla = vanilla;
    }

    public String getNewPackName() { return newPackName; }
    public String getNewBuildingId() { return newBuildingId; }
    public String getNewBuildingName() { return newBuildingName; }
    public String getOldPackName() { return oldPackName; }
    public String getOldBuildingId() { return oldBuildingId; }
    public String getOldBuildingName() { return oldBuildingName; }
    public Path getConflictFile() { return conflictFile; }
    public boolean isVanilla() { return vanilla; }

    @Override
    public String toString() {
        // Summarizes by pack names and building ids only, leaving out building names, the conflict
        // file and the vanilla flag, e.g. BuildingConflict{newPack='a', newBuilding='house',
        // oldPack='b', oldBuilding='house'}.
        return String.format("BuildingConflict{newPack='%s', newBuilding='%s', oldPack='%s', oldBuilding='%s'}",
                newPackName, newBuildingId, oldPackName, oldBuildingId);
    }
}
