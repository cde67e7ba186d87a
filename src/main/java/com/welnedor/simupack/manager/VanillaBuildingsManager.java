/*
 * Lists the building files in each fixed category folder that no installed pack accounts for, and
 * reports them as vanilla buildings. It first gathers each installed file path from
 * InstallationRecord in lower case. It then walks buildingRoot/<category> for .sk files, skips the
 * matches and asks DisabledBuildingsManager whether each remaining one is disabled. A second pass
 * walks the same categories inside the disabled folder and adds files not yet seen. Each kept file
 * is read for its name and author lines, with the file name standing in for a missing name.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.VanillaBuildingInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 原版建筑管理器
 * 扫描 buildings 目录中未被记录的 .sk 文件作为原版建筑
 */
public class VanillaBuildingsManager {
    
    private static final String SK_EXTENSION = ".sk";
    /**
     * Only these four subfolders are scanned, in this order; .sk files anywhere else under
     * buildingRoot are not found.
     */
    private static final String[] CATEGORIES = {"residential", "commercial", "industry", "other"};
    
    private final Path buildingRoot;
    private final InstallationRecord installationRecord;
    private final DisabledBuildingsManager disabledBuildingsManager;
    
    public VanillaBuildingsManager(Path buildingRoot, 
                                    InstallationRecord installationRecord,
                                    DisabledBuildingsManager disabledBuildingsManager) {
        this.buildingRoot = buildingRoot;
        this.installationRecord = installationRecord;
        this.disabledBuildingsManager = disabledBuildingsManager;
    }
    
    /**
     * 扫描所有原版建筑
     * 遍历 buildings 目录，找出所有未在安装记录中的 .sk 文件
     * @return 原版建筑列表
     */
    public List<VanillaBuildingInfo> scanVanillaBuildings() {
        List<VanillaBuildingInfo> buildings = new ArrayList<>();
        // Built once per scan, so checking each file is a set lookup rather than a pass over every
        // pack.
        Set<String> installedFiles = getInstalledFilePaths();
        
        for (String category : CATEGORIES) {
            Path categoryDir = buildingRoot.resolve(category);
            if (!Files.exists(categoryDir)) {
                continue;
            }
            
            // Files.list is not recursive, so only .sk files directly inside the category folder
            // count; the try block closes the stream.
            try (Stream<Path> files = Files.list(categoryDir)) {
                List<Path> skFiles = files
                    .filter(p -> p.toString().endsWith(SK_EXTENSION))
                    .collect(Collectors.toList());
                
                for (Path skFile : skFiles) {
                    // 获取建筑ID
                    String fileName = skFile.getFileName().toString();
                    // The id is the file name minus ".sk", e.g. "house.sk" gives "house".
                    String buildingId = fileName.substring(0, fileName.length() - SK_EXTENSION.length());
                    
                    // 获取相对路径
                    String relativePath = buildingRoot.relativize(skFile).toString()
                        .replace('\\', '/');
                    // Paths are made relative to buildingRoot with '/' separators and lower-cased
                    // to match the stored form. On Windows, "residential\House.sk" becomes
                    // "residential/house.sk" and matches a record of "Residential/house.sk".
                    String relativePathLower = relativePath.toLowerCase();
                    
                    // 调试日志
                    SimuPackMod.LOGGER.debug("Checking file: {} (lowercase: {}), in installed: {}", 
                        relativePath, relativePathLower, installedFiles.contains(relativePathLower));
                    
                    // 检查是否已安装
                    if (installedFiles.contains(relativePathLower)) {
                        continue; // 已安装的跳过
                    }
                    
                    // 解析 .sk 文件获取元数据
                    SkFileInfo skInfo = parseSkFile(skFile);
                    
                    // For files in the live folders, the disabled flag comes from the manager's
                    // lookup by category and id, not from where the file sits.
                    boolean disabled = disabledBuildingsManager.isDisabled(category, buildingId);
                    
                    buildings.add(new VanillaBuildingInfo(
                        category,
                        buildingId,
                        skInfo.name,
                        skInfo.author,
                        disabled
                    ));
                }
            } catch (IOException e) {
                // A failure in one category is logged and the scan goes on with the next, keeping
                // the buildings already collected.
                SimuPackMod.LOGGER.error("Failed to scan category: {}", category, e);
            }
        }
        
        // 扫描已禁用目录中的原版建筑
        Path disabledDir = disabledBuildingsManager.getDisabledFolder();
        // Files here (config/simupack/disabled/<category>) are always reported as disabled.
        if (Files.exists(disabledDir)) {
            for (String category : CATEGORIES) {
                Path disabledCategoryDir = disabledDir.resolve(category);
                if (!Files.exists(disabledCategoryDir)) {
                    continue;
                }
                
                try (Stream<Path> files = Files.list(disabledCategoryDir)) {
                    List<Path> skFiles = files
                        .filter(p -> p.toString().endsWith(SK_EXTENSION))
                        .collect(Collectors.toList());
                    
                    for (Path skFile : skFiles) {
                        String fileName = skFile.getFileName().toString();
                        String buildingId = fileName.substring(0, fileName.length() - SK_EXTENSION.length());
                        
                        String relativePath = buildingRoot.relativize(skFile).toString()
                            .replace('\\', '/');
                        // The relative path and the installed check are computed exactly as in the
                        // first pass, still against buildingRoot.
                        String relativePathLower = relativePath.toLowerCase();
                        
                        if (installedFiles.contains(relativePathLower)) {
                            continue;
                        }
                        
                        // A building already found with the same category and id in the live
                        // folder wins, so each pair is listed once. This is a linear search over
                        // the list for each file.
                        boolean alreadyAdded = buildings.stream()
                            .anyMatch(b -> b.getCategory().equals(category) && b.getBuildingId().equals(buildingId));
                        if (alreadyAdded) {
                            continue;
                        }
                        
                        SkFileInfo skInfo = parseSkFile(skFile);
                        
                        buildings.add(new VanillaBuildingInfo(
                            category,
                            buildingId,
                            skInfo.name,
                            skInfo.author,
                            true
                        ));
                    }
                } catch (IOException e) {
                    SimuPackMod.LOGGER.error("Failed to scan disabled category: {}", category, e);
                }
            }
        }
        
        return buildings;
    }
    
    /**
     * 获取所有已安装的文件路径（小写）
     * @return 已安装文件路径集合
     */
    private Set<String> getInstalledFilePaths() {
        // Lower-casing here and at each lookup makes the match case-insensitive. Separators in
        // stored paths are not changed, so they must already use '/' to match.
        Set<String> paths = installationRecord.getAllInstalledFiles().stream()
            .map(f -> f.path.toLowerCase())
            .collect(Collectors.toSet());
        
        // 调试日志
        SimuPackMod.LOGGER.debug("Installed file paths: {}", paths);
        
        return paths;
    }
    
    /**
     * 解析 .sk 文件获取元数据
     * 读取以 name: 和 author: 开头的行
     * @param skFile .sk 文件路径
     * @return 包含 name 和 author 的 SkFileInfo 对象
     */
    private SkFileInfo parseSkFile(Path skFile) {
        String name = null;
        String author = null;
        
        try (BufferedReader reader = Files.newBufferedReader(skFile)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A later "name:" line overwrites an earlier one until both keys are found. For
                // example, "name: Town Hall" gives "Town Hall" after the five-character prefix is
                // cut and the rest is trimmed.
                if (line.startsWith("name:")) {
                    name = line.substring(5).trim();
                } else if (line.startsWith("author:")) {
                    author = line.substring(7).trim();
                }
                // Reading stops as soon as both values are set, so the rest of the file is not
                // read.
                if (name != null && author != null) {
                    break;
                }
            }
        } catch (IOException e) {
            // On a read error the values found so far are kept, and the fallback below still
            // supplies a name.
            SimuPackMod.LOGGER.warn("Failed to parse .sk file: {}", skFile, e);
        }
        
        // 如果没有找到名称，使用文件名
        if (name == null) {
            String fileName = skFile.getFileName().toString();
            // The fallback name is the file stem, so name is never null, while author may be.
            name = fileName.substring(0, fileName.length() - SK_EXTENSION.length());
        }
        
        return new SkFileInfo(name, author);
    }
    
    /**
     * 内部类：.sk 文件信息
     */
    private static class SkFileInfo {
        final String name;
        final String author;
        
        SkFileInfo(String name, String author) {
            this.name = name;
            this.author = author;
        }
    }
}
