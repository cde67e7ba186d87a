/*
 * Manages workspace packs stored under the game directory's config/simupack/workspace folder and
 * keeps the loaded ones in a list, through one shared client-side instance. init resolves that
 * folder, first moves any old simuworkspace folder into it, then scans it. It must run before
 * other methods, because every path is built from workspaceRoot. Each pack lives in a pack_<uuid>
 * folder with metadata.json and a buildings folder of building_<uuid> folders; each of those holds
 * info.json plus an optional commercial.json or industry.json. Create, save and delete calls
 * change the disk and the in-memory list together, and pack metadata is rewritten after each
 * building change.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WorkspaceManager {
    
    /**
     * Created on the first getInstance call.
     */
    private static WorkspaceManager instance;
    /**
     * Null until init runs; every path built by this class starts from it.
     */
    private Path workspaceRoot;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Rebuilt by scanWorkspace. getPacks hands out this same list, so callers see later changes
     * and can also change it.
     */
    private List<WorkspacePack> packs = new ArrayList<>();
    
    private WorkspaceManager() {}
    
    public static WorkspaceManager getInstance() {
        if (instance == null) {
            instance = new WorkspaceManager();
        }
        return instance;
    }
    
    public void init() {
        SimuPackMod.LOGGER.debug("WorkspaceManager init() called");
        
        // The directory from m_91087_().f_91069_ is made absolute and normalized, so the workspace
        // and migration paths built from it are full paths.
        Path gameDir = Minecraft.m_91087_().f_91069_.toPath().toAbsolutePath().normalize();
        SimuPackMod.LOGGER.debug("Game directory: {}", gameDir);
        
        Path newWorkspaceRoot = gameDir.resolve("config").resolve("simupack").resolve("workspace");
        SimuPackMod.LOGGER.debug("New workspace path: {}", newWorkspaceRoot);
        
        // Migration runs before workspaceRoot is set and before the scan, so packs moved from the
        // old folder are found by the scan below.
        migrateOldWorkspaceIfNeeded(gameDir, newWorkspaceRoot);
        
        this.workspaceRoot = newWorkspaceRoot;
        
        try {
            Files.createDirectories(workspaceRoot);
            // If the folder can't be created, the error is logged and the scan is skipped, leaving
            // the pack list as it was.
            scanWorkspace();
            SimuPackMod.LOGGER.debug("WorkspaceManager initialized successfully");
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to initialize WorkspaceManager", e);
        }
    }
    
    private void migrateOldWorkspaceIfNeeded(Path gameDir, Path newWorkspaceRoot) {
        Path oldWorkspace = gameDir.resolve("simuworkspace");
        
        SimuPackMod.LOGGER.debug("Checking for old workspace at: {}", oldWorkspace);
        SimuPackMod.LOGGER.debug("Old workspace exists: {}, isDirectory: {}", 
            Files.exists(oldWorkspace), Files.isDirectory(oldWorkspace));
        
        // Runs only when gameDir/simuworkspace is a directory. After a successful move that folder
        // is gone, so later calls do nothing.
        if (Files.exists(oldWorkspace) && Files.isDirectory(oldWorkspace)) {
            SimuPackMod.LOGGER.debug("Detected old workspace at {}, migrating to new location...", oldWorkspace);
            
            try {
                Files.createDirectories(newWorkspaceRoot);
                SimuPackMod.LOGGER.debug("Created new workspace directory: {}", newWorkspaceRoot);
                
                Files.walkFileTree(oldWorkspace, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        // Each folder is recreated at the same relative place under the new root,
                        // e.g. simuworkspace/pack_x/buildings becomes workspace/pack_x/buildings.
                        Path targetDir = newWorkspaceRoot.resolve(oldWorkspace.relativize(dir));
                        Files.createDirectories(targetDir);
                        return FileVisitResult.CONTINUE;
                    }
                    
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Path targetFile = newWorkspaceRoot.resolve(oldWorkspace.relativize(file));
                        // A file already present at the target is kept and the old copy is dropped
                        // with the old tree, so content in the new location wins.
                        if (!Files.exists(targetFile)) {
                            Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING);
                            SimuPackMod.LOGGER.debug("Migrated file: {} -> {}", file, targetFile);
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
                
                // The old tree is deleted only after the whole walk finishes without an exception.
                // A failure part way leaves the old tree in place, along with whatever was already
                // copied to the new folder.
                deleteDirectory(oldWorkspace);
                
                SimuPackMod.LOGGER.debug("Old workspace migrated successfully. Removed: {}", oldWorkspace);
            } catch (IOException e) {
                SimuPackMod.LOGGER.error("Failed to migrate old workspace", e);
            }
        }
    }
    
    public void scanWorkspace() {
        // Clearing first makes each scan a full reload from disk, so in-memory changes that were
        // not saved are lost.
        packs.clear();
        if (!Files.exists(workspaceRoot)) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(workspaceRoot)) {
            for (Path packDir : stream) {
                // Only folders whose names start with "pack_" count; other entries in the root are
                // ignored.
                if (Files.isDirectory(packDir) && packDir.getFileName().toString().startsWith("pack_")) {
                    WorkspacePack pack = loadPack(packDir);
                    if (pack != null) {
                        packs.add(pack);
                    }
                }
            }
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to scan workspace", e);
        }
    }
    
    private WorkspacePack loadPack(Path packDir) {
        Path metadataFile = packDir.resolve("metadata.json");
        if (!Files.exists(metadataFile)) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(metadataFile), StandardCharsets.UTF_8)) {
            WorkspacePack pack = gson.fromJson(reader, WorkspacePack.class);
            // The buildings list read from metadata.json is discarded and rebuilt from the
            // building folders. Any exception while loading is logged and returns null, so the
            // scan skips this pack.
            pack.getBuildings().clear();
            loadBuildings(pack, packDir);
            return pack;
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to load pack from " + packDir, e);
            return null;
        }
    }
    
    private void loadBuildings(WorkspacePack pack, Path packDir) {
        Path buildingsDir = packDir.resolve("buildings");
        if (!Files.exists(buildingsDir)) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(buildingsDir)) {
            for (Path buildingDir : stream) {
                // Only "building_" folders are read; a folder without info.json, or with JSON that
                // fails to load, is left out of the pack.
                if (Files.isDirectory(buildingDir) && buildingDir.getFileName().toString().startsWith("building_")) {
                    WorkspaceBuilding building = loadBuilding(buildingDir);
                    if (building != null) {
                        pack.getBuildings().add(building);
                    }
                }
            }
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to load buildings for pack " + pack.getPackId(), e);
        }
    }
    
    private WorkspaceBuilding loadBuilding(Path buildingDir) {
        Path infoFile = buildingDir.resolve("info.json");
        if (!Files.exists(infoFile)) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(infoFile), StandardCharsets.UTF_8)) {
            WorkspaceBuilding building = gson.fromJson(reader, WorkspaceBuilding.class);
            // Side data is loaded only when the building has a category, because the switch below
            // needs one.
            if (building != null && building.getCategory() != null) {
                loadSpecificData(building, buildingDir);
            }
            return building;
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to load building from " + buildingDir, e);
            return null;
        }
    }
    
    private void loadSpecificData(WorkspaceBuilding building, Path buildingDir) {
        // Categories other than these two load no side file. Gson reads the JSON into an untyped
        // map, so its numbers come back as Double.
        switch (building.getCategory()) {
            case COMMERCIAL -> {
                Path commercialFile = buildingDir.resolve("commercial.json");
                if (Files.exists(commercialFile)) {
                    try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(commercialFile), StandardCharsets.UTF_8)) {
                        @SuppressWarnings("unchecked")
                        var data = (Map<String, Object>) gson.fromJson(reader, Map.class);
                        building.setSpecificData(data);
                    } catch (Exception e) {
                        SimuPackMod.LOGGER.error("Failed to load commercial data for " + building.getBuildingId(), e);
                    }
                }
            }
            case INDUSTRY -> {
                Path industryFile = buildingDir.resolve("industry.json");
                if (Files.exists(industryFile)) {
                    try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(industryFile), StandardCharsets.UTF_8)) {
                        @SuppressWarnings("unchecked")
                        var data = (Map<String, Object>) gson.fromJson(reader, Map.class);
                        building.setSpecificData(data);
                    } catch (Exception e) {
                        SimuPackMod.LOGGER.error("Failed to load industry data for " + building.getBuildingId(), e);
                    }
                }
            }
        }
    }
    
    public WorkspacePack createPack(String packId, String packName, String description, String author) {
        WorkspacePack pack = new WorkspacePack(packId, packName, description, author);
        // The folder name uses the pack's UUID, not packId, so two packs with the same packId get
        // separate folders; isPackIdExists can tell whether a packId is already taken.
        Path packDir = workspaceRoot.resolve("pack_" + pack.getUuid());
        try {
            Files.createDirectories(packDir);
            Files.createDirectories(packDir.resolve("buildings"));
            // Metadata is written before the pack joins the list, and a failure in either folder
            // creation returns null with the list unchanged. savePackMetadata logs its own errors
            // instead of throwing.
            savePackMetadata(pack);
            packs.add(pack);
            return pack;
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to create pack " + packId, e);
            return null;
        }
    }
    
    public void savePackMetadata(WorkspacePack pack) {
        Path packDir = workspaceRoot.resolve("pack_" + pack.getUuid());
        Path metadataFile = packDir.resolve("metadata.json");
        // Overwrites metadata.json inside a pack folder that createPack made or a scan found.
        try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(metadataFile), StandardCharsets.UTF_8)) {
            gson.toJson(pack, writer);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to save pack metadata " + pack.getPackId(), e);
        }
    }
    
    public void deletePack(WorkspacePack pack) {
        Path packDir = workspaceRoot.resolve("pack_" + pack.getUuid());
        try {
            deleteDirectory(packDir);
            // The pack leaves the list only after its folder is fully deleted; on an error it
            // stays listed, while some of its files may already be gone.
            packs.remove(pack);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to delete pack " + pack.getPackId(), e);
        }
    }
    
    public Path getPackPath(WorkspacePack pack) {
        return workspaceRoot.resolve("pack_" + pack.getUuid());
    }
    
    public Path getBuildingDir(WorkspacePack pack, WorkspaceBuilding building) {
        return getPackPath(pack).resolve("buildings").resolve("building_" + building.getUuid());
    }
    
    public void saveBuilding(WorkspacePack pack, WorkspaceBuilding building) {
        Path buildingDir = getBuildingDir(pack, building);
        Path infoFile = buildingDir.resolve("info.json");
        try {
            // Creating the folder first lets the same call save both new and existing buildings.
            Files.createDirectories(buildingDir);
            try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(infoFile), StandardCharsets.UTF_8)) {
                gson.toJson(building, writer);
            }
            saveSpecificData(building, buildingDir);
            // Membership is checked by UUID, so saving an edited copy of a listed building does
            // not add a second entry.
            boolean exists = pack.getBuildings().stream()
                    .anyMatch(b -> b.getUuid().equals(building.getUuid()));
            if (!exists) {
                pack.addBuilding(building);
            }
            // Each save sets the pack's modify time to the current time in milliseconds and
            // rewrites metadata.json.
            pack.setModifyTime(System.currentTimeMillis());
            savePackMetadata(pack);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to save building " + building.getBuildingId(), e);
        }
    }
    
    private void saveSpecificData(WorkspaceBuilding building, Path buildingDir) throws IOException {
        // With no side data nothing is written or removed, so an existing commercial.json or
        // industry.json stays where it is.
        if (building.getSpecificData() == null) {
            return;
        }
        // At most one side file remains afterwards: the one matching the category is written and
        // the other is deleted, and any other category removes both. For example, a building
        // switched from INDUSTRY to COMMERCIAL gets commercial.json written and its industry.json
        // deleted.
        switch (building.getCategory()) {
            case COMMERCIAL -> {
                Path commercialFile = buildingDir.resolve("commercial.json");
                try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(commercialFile), StandardCharsets.UTF_8)) {
                    gson.toJson(building.getSpecificData(), writer);
                }
                Path industryFile = buildingDir.resolve("industry.json");
                if (Files.exists(industryFile)) {
                    Files.delete(industryFile);
                }
            }
            case INDUSTRY -> {
                Path industryFile = buildingDir.resolve("industry.json");
                try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(industryFile), StandardCharsets.UTF_8)) {
                    gson.toJson(building.getSpecificData(), writer);
                }
                Path commercialFile = buildingDir.resolve("commercial.json");
                if (Files.exists(commercialFile)) {
                    Files.delete(commercialFile);
                }
            }
            default -> {
                Path commercialFile = buildingDir.resolve("commercial.json");
                Path industryFile = buildingDir.resolve("industry.json");
                if (Files.exists(commercialFile)) {
                    Files.delete(commercialFile);
                }
                if (Files.exists(industryFile)) {
                    Files.delete(industryFile);
                }
            }
        }
    }
    
    public void deleteBuilding(WorkspacePack pack, WorkspaceBuilding building) {
        Path buildingDir = getBuildingDir(pack, building);
        try {
            deleteDirectory(buildingDir);
            // The building leaves the pack, and metadata is rewritten, only after its folder is
            // deleted; on an error the list and metadata are left unchanged.
            pack.removeBuilding(building);
            savePackMetadata(pack);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to delete building " + building.getBuildingId(), e);
        }
    }
    
    /**
     * Deletes depth-first: files are removed as they are visited and each folder after its
     * contents, since a non-empty folder can't be deleted. A missing folder is not an error.
     */
    private void deleteDirectory(Path dir) throws IOException {
        if (Files.exists(dir)) {
            Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }
                
                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }
    
    public List<WorkspacePack> getPacks() {
        return packs;
    }
    
    public Path getWorkspaceRoot() {
        return workspaceRoot;
    }
    
    public boolean isPackIdExists(String packId) {
        // An exact, case-sensitive match against the ids of the loaded packs; a null argument
        // gives false.
        return packs.stream().anyMatch(p -> p.getPackId().equals(packId));
    }
    
    public boolean isBuildingIdExists(WorkspacePack pack, String buildingId) {
        // A null id never matches, and calling equals on the argument means buildings with a null
        // id don't throw.
        if (buildingId == null) return false;
        return pack.getBuildings().stream()
                .anyMatch(b -> buildingId.equals(b.getBuildingId()));
    }
}
