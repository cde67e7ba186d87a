/*
 * Keeps a per-category set of disabled building IDs and persists it as pretty-printed JSON in
 * disabled_buildings.json under the data directory. It mirrors that set on disk by moving each
 * building's .sk, .nbt and .json files between buildingRoot/<category> and
 * dataDir/disabled/<category>. The constructor first moves any disabled folder left under
 * buildingRoot into the data directory, then loads the JSON and makes sure four fixed categories
 * exist. setDisabled and toggle move the files first and update and save the set only when the
 * move reports success. syncFileStates reconciles the set with the files on disk and saves the
 * result.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class DisabledBuildingsManager {
    private static final String DISABLED_FOLDER_NAME = "disabled";
    private static final String SK_EXTENSION = ".sk";
    private static final String NBT_EXTENSION = ".nbt";
    private static final String JSON_EXTENSION = ".json";
    
    private final Path configFile;
    private final Path buildingRoot;
    private final Path disabledFolder;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Maps a category name to its disabled building IDs; getAllDisabled hands out copies, so only
     * this class changes it.
     */
    private Map<String, Set<String>> disabledBuildings = new HashMap<>();

    public DisabledBuildingsManager(Path dataDir, Path buildingRoot) throws IOException {
        // dataDir is created before any path under it is used; only this step can make the
        // constructor throw, because migration and load log their own failures.
        Files.createDirectories(dataDir);
        this.configFile = dataDir.resolve("disabled_buildings.json");
        this.buildingRoot = buildingRoot;
        this.disabledFolder = dataDir.resolve(DISABLED_FOLDER_NAME);
        
        // 迁移旧的 disabled 文件夹（如果存在）
        migrateOldDisabledFolder();
        
        load();
    }
    
    private void migrateOldDisabledFolder() {
        // The older layout kept disabled buildings in buildingRoot/disabled; nothing happens
        // unless that path exists and is a directory.
        Path oldDisabledFolder = buildingRoot.resolve(DISABLED_FOLDER_NAME);
        if (Files.exists(oldDisabledFolder) && Files.isDirectory(oldDisabledFolder)) {
            try {
                SimuPackMod.LOGGER.info("Migrating disabled buildings from {} to {}", oldDisabledFolder, disabledFolder);
                Files.createDirectories(disabledFolder);
                
                // 递归移动所有文件
                migrateDirectory(oldDisabledFolder, disabledFolder);
                
                // 删除旧文件夹
                // A file that failed to move is still there; then the old folder is kept.
                try (Stream<Path> left = Files.walk(oldDisabledFolder)) {
                    // The walk includes nested subfolders, so a leftover file at any depth blocks
                    // the delete below; the catch logs the exception.
                    if (left.anyMatch(Files::isRegularFile)) throw new IOException("Files left in " + oldDisabledFolder);
                }
                // When this runs, only empty directories remain under the old folder.
                deleteDirectory(oldDisabledFolder);
                
                SimuPackMod.LOGGER.info("Successfully migrated disabled buildings folder");
            } catch (IOException e) {
                SimuPackMod.LOGGER.error("Failed to migrate disabled buildings folder", e);
            }
        }
    }
    
    /**
     * Recurses depth-first and creates each target directory first. A file that fails to move is
     * logged and the rest carry on, so this throws only when listing a directory fails. A source
     * that is not a directory is ignored.
     */
    private void migrateDirectory(Path source, Path target) throws IOException {
        if (Files.isDirectory(source)) {
            Files.createDirectories(target);
            try (Stream<Path> stream = Files.list(source)) {
                stream.forEach(child -> {
                    try {
                        // Reusing the child's name keeps the same relative layout under the
                        // target.
                        Path targetChild = target.resolve(child.getFileName());
                        if (Files.isDirectory(child)) {
                            migrateDirectory(child, targetChild);
                        } else {
                            // 覆盖现有文件
                            Files.move(child, targetChild, StandardCopyOption.REPLACE_EXISTING);
                            SimuPackMod.LOGGER.debug("Migrated: {} -> {}", child, targetChild);
                        }
                    } catch (IOException e) {
                        SimuPackMod.LOGGER.error("Failed to migrate: {}", child, e);
                    }
                });
            }
        }
    }
    
    /**
     * Deletes bottom-up. A child that cannot be deleted is only logged, but it leaves the
     * directory non-empty, so the final delete below then throws.
     */
    private void deleteDirectory(Path dir) throws IOException {
        if (Files.isDirectory(dir)) {
            try (Stream<Path> stream = Files.list(dir)) {
                stream.forEach(child -> {
                    try {
                        if (Files.isDirectory(child)) {
                            deleteDirectory(child);
                        } else {
                            Files.delete(child);
                        }
                    } catch (IOException e) {
                        SimuPackMod.LOGGER.error("Failed to delete: {}", child, e);
                    }
                });
            }
            // The directory itself goes last, after its contents have been removed.
            Files.delete(dir);
        }
    }

    private void load() {
        SimuPackMod.LOGGER.debug("Loading disabled buildings from: {}", configFile);
        if (Files.exists(configFile)) {
            SimuPackMod.LOGGER.debug("Config file exists, loading...");
            // Reads the file as arrays of strings and turns each array into a set, so duplicates
            // collapse; for example, ["a","a","b"] becomes {a, b}.
            try (Reader reader = Files.newBufferedReader(configFile)) {
                Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
                Map<String, List<String>> loaded = gson.fromJson(reader, type);
                // Gson returns null for an empty file; the map then keeps whatever it held.
                if (loaded != null) {
                    // The map is cleared only after a successful parse, so a failed read cannot
                    // wipe entries that were already loaded.
                    disabledBuildings.clear();
                    for (Map.Entry<String, List<String>> entry : loaded.entrySet()) {
                        disabledBuildings.put(entry.getKey(), new HashSet<>(entry.getValue()));
                    }
                    SimuPackMod.LOGGER.debug("Loaded disabled buildings: {}", disabledBuildings);
                } else {
                    SimuPackMod.LOGGER.warn("Config file loaded but content is null");
                }
            } catch (IOException | JsonParseException e) {
                // A truncated or malformed file leaves the map empty, as an unreadable one does.
                SimuPackMod.LOGGER.error("Failed to load disabled buildings list", e);
            }
        } else {
            SimuPackMod.LOGGER.debug("Config file does not exist, starting with empty list");
        }
        // Initialize categories if missing
        for (String category : Arrays.asList("residential", "commercial", "industry", "other")) {
            disabledBuildings.putIfAbsent(category, new HashSet<>());
        }
        SimuPackMod.LOGGER.debug("Final disabled buildings map: {}", disabledBuildings);
    }

    public void save() {
        // Rewrites the whole file each time, with each set as an array in set iteration order. A
        // write failure is only logged, and the in-memory change stays.
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            Map<String, List<String>> toSave = new HashMap<>();
            for (Map.Entry<String, Set<String>> entry : disabledBuildings.entrySet()) {
                toSave.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            gson.toJson(toSave, writer);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to save disabled buildings list", e);
        }
    }

    public boolean isDisabled(String category, String buildingId) {
        Set<String> categorySet = disabledBuildings.get(category);
        // An unknown category reports false instead of throwing.
        return categorySet != null && categorySet.contains(buildingId);
    }

    /**
     * Returns true only when the file move succeeds, and only then are the set and the JSON
     * changed. Moves skip absent files, so disabling an ID that has no files still succeeds and
     * records it.
     */
    public boolean setDisabled(String category, String buildingId, boolean disabled) {
        if (disabled) {
            if (moveToDisabled(category, buildingId)) {
                disabledBuildings.computeIfAbsent(category, k -> new HashSet<>()).add(buildingId);
                save();
                return true;
            }
        } else {
            if (moveFromDisabled(category, buildingId)) {
                // The fresh default set turns removal from an unknown category into a no-op.
                disabledBuildings.getOrDefault(category, new HashSet<>()).remove(buildingId);
                save();
                return true;
            }
        }
        return false;
    }

    public boolean toggle(String category, String buildingId) {
        // Flips the current state; an ID that is not in the set gets disabled.
        return setDisabled(category, buildingId, !isDisabled(category, buildingId));
    }

    /**
     * Each file is moved only if it is present, so a building with just a .sk succeeds.
     * REPLACE_EXISTING overwrites an earlier copy in the disabled folder. If a later move throws,
     * the earlier moves stay done and false is returned.
     */
    private boolean moveToDisabled(String category, String buildingId) {
        try {
            Path sourceDir = buildingRoot.resolve(category);
            Path targetDir = disabledFolder.resolve(category);
            // The target category directory is created even when there is no file to move.
            Files.createDirectories(targetDir);

            // 移动 .sk 文件
            Path skFile = sourceDir.resolve(buildingId + SK_EXTENSION);
            if (Files.exists(skFile)) {
                Path targetSk = targetDir.resolve(buildingId + SK_EXTENSION);
                Files.move(skFile, targetSk, StandardCopyOption.REPLACE_EXISTING);
            }
            
            // 移动 .nbt 文件
            Path nbtFile = sourceDir.resolve(buildingId + NBT_EXTENSION);
            if (Files.exists(nbtFile)) {
                Path targetNbt = targetDir.resolve(buildingId + NBT_EXTENSION);
                Files.move(nbtFile, targetNbt, StandardCopyOption.REPLACE_EXISTING);
            }
            
            // 移动 .json 文件
            Path jsonFile = sourceDir.resolve(buildingId + JSON_EXTENSION);
            if (Files.exists(jsonFile)) {
                Path targetJson = targetDir.resolve(buildingId + JSON_EXTENSION);
                Files.move(jsonFile, targetJson, StandardCopyOption.REPLACE_EXISTING);
            }

            SimuPackMod.LOGGER.info("Disabled building: {}/{}", category, buildingId);
            return true;

        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to disable building {}/{}", category, buildingId, e);
            return false;
        }
    }

    /**
     * Same as moveToDisabled in the other direction, in the order .nbt, .json, .sk, with the same
     * partial result if a move fails.
     */
    private boolean moveFromDisabled(String category, String buildingId) {
        try {
            Path sourceDir = disabledFolder.resolve(category);
            Path targetDir = buildingRoot.resolve(category);
            Files.createDirectories(targetDir);

            // 移动 .nbt 文件
            Path nbtFile = sourceDir.resolve(buildingId + NBT_EXTENSION);
            if (Files.exists(nbtFile)) {
                Path targetNbt = targetDir.resolve(buildingId + NBT_EXTENSION);
                Files.move(nbtFile, targetNbt, StandardCopyOption.REPLACE_EXISTING);
            }
            
            // 移动 .json 文件
            Path jsonFile = sourceDir.resolve(buildingId + JSON_EXTENSION);
            if (Files.exists(jsonFile)) {
                Path targetJson = targetDir.resolve(buildingId + JSON_EXTENSION);
                Files.move(jsonFile, targetJson, StandardCopyOption.REPLACE_EXISTING);
            }
            
            // 移动 .sk 文件（如果存在）
            Path skFile = sourceDir.resolve(buildingId + SK_EXTENSION);
            if (Files.exists(skFile)) {
                Path targetSk = targetDir.resolve(buildingId + SK_EXTENSION);
                Files.move(skFile, targetSk, StandardCopyOption.REPLACE_EXISTING);
            }

            SimuPackMod.LOGGER.info("Enabled building: {}/{}", category, buildingId);
            return true;

        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to enable building {}/{}", category, buildingId, e);
            return false;
        }
    }

    public Path getDisabledFolder() {
        return disabledFolder;
    }

    public Map<String, Set<String>> getAllDisabled() {
        // Return a copy with a fresh set per category
        Map<String, Set<String>> result = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : disabledBuildings.entrySet()) {
            result.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return result;
    }
    
    /**
     * Presence is judged only by the .sk file. Pass one checks each ID in the set. If the building
     * is in both places, the original copy is deleted. If it is only in the original folder, it is
     * moved to the disabled folder. If it is in neither, the ID is dropped. If it is only in the
     * disabled folder, nothing changes.
     */
    public void syncFileStates() {
        SimuPackMod.LOGGER.debug("Syncing vanilla building file states...");
        
        for (String category : Arrays.asList("residential", "commercial", "industry", "other")) {
            // load guarantees these four categories exist, so this is normally the live set, and
            // removals below change the stored state.
            Set<String> disabledInCategory = disabledBuildings.getOrDefault(category, new HashSet<>());
            
            // Iterates over a copy because the loop removes from disabledInCategory.
            for (String buildingId : new HashSet<>(disabledInCategory)) {
                Path originalSk = buildingRoot.resolve(category).resolve(buildingId + SK_EXTENSION);
                Path disabledSk = disabledFolder.resolve(category).resolve(buildingId + SK_EXTENSION);
                
                boolean existsInOriginal = Files.exists(originalSk);
                boolean existsInDisabled = Files.exists(disabledSk);
                
                if (existsInOriginal && existsInDisabled) {
                    SimuPackMod.LOGGER.debug("Building {}/{} exists in both locations, removing from original", category, buildingId);
                    deleteOriginalBuildingFiles(category, buildingId);
                } else if (existsInOriginal && !existsInDisabled) {
                    SimuPackMod.LOGGER.debug("Building {}/{} should be disabled, moving to disabled folder", category, buildingId);
                    moveToDisabled(category, buildingId);
                } else if (!existsInOriginal && !existsInDisabled) {
                    SimuPackMod.LOGGER.debug("Building {}/{} not found anywhere, removing from disabled list", category, buildingId);
                    disabledInCategory.remove(buildingId);
                }
            }
            
            // Pass two deletes the original .sk, .nbt and .json of any disabled ID whose .sk still
            // sits in the original folder.
            Path categoryDir = buildingRoot.resolve(category);
            if (Files.exists(categoryDir)) {
                try (Stream<Path> files = Files.list(categoryDir)) {
                    files
                        .filter(p -> p.toString().endsWith(SK_EXTENSION))
                        .forEach(p -> {
                            String fileName = p.getFileName().toString();
                            // Strips the suffix; "house.sk" gives the ID "house".
                            String buildingId = fileName.substring(0, fileName.length() - SK_EXTENSION.length());
                            if (disabledInCategory.contains(buildingId)) {
                                SimuPackMod.LOGGER.debug("Disabled building {}/{} found in original location, removing", category, buildingId);
                                deleteOriginalBuildingFiles(category, buildingId);
                            }
                        });
                } catch (IOException e) {
                    SimuPackMod.LOGGER.error("Failed to list category directory: {}", categoryDir, e);
                }
            }
            
            // Pass three moves back any .sk in the disabled folder whose ID is not in the set, so
            // the set decides what ends up enabled.
            Path disabledCategoryDir = disabledFolder.resolve(category);
            if (Files.exists(disabledCategoryDir)) {
                try (Stream<Path> files = Files.list(disabledCategoryDir)) {
                    files
                        .filter(p -> p.toString().endsWith(SK_EXTENSION))
                        .forEach(p -> {
                            String fileName = p.getFileName().toString();
                            String buildingId = fileName.substring(0, fileName.length() - SK_EXTENSION.length());
                            if (!disabledInCategory.contains(buildingId)) {
                                SimuPackMod.LOGGER.debug("Building {}/{} should be enabled, moving to original location", category, buildingId);
                                moveFromDisabled(category, buildingId);
                            }
                        });
                } catch (IOException e) {
                    SimuPackMod.LOGGER.error("Failed to list disabled directory: {}", disabledCategoryDir, e);
                }
            }
        }
        
        // A single save at the end persists the IDs dropped in pass one.
        save();
        SimuPackMod.LOGGER.debug("Vanilla building file states synced.");
    }
    
    /**
     * deleteIfExists ignores absent files; the first failure stops the remaining deletes and is
     * logged.
     */
    private void deleteOriginalBuildingFiles(String category, String buildingId) {
        try {
            Path baseDir = buildingRoot.resolve(category);
            Files.deleteIfExists(baseDir.resolve(buildingId + SK_EXTENSION));
            Files.deleteIfExists(baseDir.resolve(buildingId + NBT_EXTENSION));
            Files.deleteIfExists(baseDir.resolve(buildingId + JSON_EXTENSION));
            SimuPackMod.LOGGER.debug("Deleted original building files for {}/{}", category, buildingId);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to delete original building files for {}/{}", category, buildingId, e);
        }
    }
    
    /**
     * Only the set and the JSON are reset. Files already in the disabled folder stay there until
     * syncFileStates moves them back, because their IDs are no longer in the set.
     */
    public void clearCache() {
        disabledBuildings.clear();
        for (String category : Arrays.asList("residential", "commercial", "industry", "other")) {
            disabledBuildings.put(category, new HashSet<>());
        }
        save();
        SimuPackMod.LOGGER.info("Disabled buildings cache cleared");
    }
}
