/*
 * Keeps a map from pack id to InstalledPack in memory and mirrors it to installed_packs.json in
 * the given directory as pretty-printed JSON. The constructor creates the directory and loads the
 * file. After that, each change through addPack, removePack or clearAllRecords rewrites the whole
 * file at once. Reads are served from the in-memory map, and getAllInstalledFiles flattens each
 * pack's file list into records tagged with that pack's name.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.InstalledPack;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 安装记录管理器
 * 记录已安装的建筑包和文件
 */
public class InstallationRecord {
    
    private final Path recordFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by InstalledPack.getPackId(); adding a pack whose id is already present replaces the
     * earlier entry.
     */
    private Map<String, InstalledPack> packs = new HashMap<>();
    
    public InstallationRecord(Path recordDir) throws IOException {
        Files.createDirectories(recordDir);
        this.recordFile = recordDir.resolve("installed_packs.json");
        // When the file does not exist the map stays empty, and nothing is written until the first
        // change.
        load();
    }
    
    private void load() {
        if (Files.exists(recordFile)) {
            try (Reader reader = Files.newBufferedReader(recordFile)) {
                Type type = new TypeToken<Map<String, InstalledPack>>(){}.getType();
                // Gson returns null for an empty file, and the next check turns that into an empty
                // map so later calls never see null.
                packs = gson.fromJson(reader, type);
                if (packs == null) {
                    packs = new HashMap<>();
                }
            } catch (IOException | JsonParseException e) {
                // A truncated or malformed file starts an empty record, as an unreadable one does.
                SimuPackMod.LOGGER.error("Failed to load installation record", e);
                packs = new HashMap<>();
            }
        }
    }
    
    public void save() {
        // The writer truncates and replaces the file. A failure is only logged, so the in-memory
        // map can then hold changes the file lacks.
        try (Writer writer = Files.newBufferedWriter(recordFile)) {
            gson.toJson(packs, writer);
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to save installation record", e);
        }
    }
    
    /**
     * 添加已安装的包
     */
    public void addPack(InstalledPack pack) {
        packs.put(pack.getPackId(), pack);
        save();
    }
    
    /**
     * 移除已安装的包
     */
    public void removePack(String packId) {
        packs.remove(packId);
        save();
    }
    
    /**
     * 获取已安装的包
     */
    public InstalledPack getPack(String packId) {
        return packs.get(packId);
    }
    
    /**
     * 检查包是否已安装
     */
    public boolean isPackInstalled(String packId) {
        return packs.containsKey(packId);
    }
    
    /**
     * 获取所有已安装的包
     */
    public List<InstalledPack> getAllPacks() {
        // A new list of the values, so adding or removing entries in it does not touch the map,
        // though the InstalledPack objects themselves are shared.
        return new ArrayList<>(packs.values());
    }
    
    /**
     * 获取所有已安装的文件
     */
    public List<FileHandler.InstalledFileRecord> getAllInstalledFiles() {
        // Each file of each pack becomes one record with the file's path, its MD5 and the owning
        // pack's name; a pack with no files adds nothing.
        return packs.values().stream()
            .flatMap(pack -> pack.getFiles().stream()
                .map(f -> new FileHandler.InstalledFileRecord(
                    f.getPath(), f.getMd5(), pack.getPackName())))
            .collect(Collectors.toList());
    }
    
    /**
     * 清空所有记录
     */
    public void clearAllRecords() {
        // Empties the map and then saves, so the file afterwards holds an empty JSON object.
        packs.clear();
        save();
        SimuPackMod.LOGGER.info("Installation records cleared");
    }
}
