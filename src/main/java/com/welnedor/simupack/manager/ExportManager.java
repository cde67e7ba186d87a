/*
 * Packages one workspace pack into a zip archive with the .simupack extension, placed in a
 * simupacks folder. exportPack builds the layout in a fresh temporary directory.
 * createPackStructure writes one folder for each category that has buildings. Each building gets a
 * .sk text file, an optional .nbt copy and, for industry and commercial buildings, an optional
 * .json copy, and icon.png and metadata.json go at the root. zipDirectory then archives that tree,
 * and deleteDirectory removes it in a finally block. The singleton keeps the export directory,
 * which exportPack sets through init when it is still null; export failures come back as a null
 * return.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;
import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * 导出管理器
 * 负责将工作区中的包导出为.simupack文件
 */
@OnlyIn(Dist.CLIENT)
public class ExportManager {

    /**
     * Created on the first getInstance call and reused after that; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static ExportManager instance;

    /**
     * Pretty printing writes metadata.json indented over several lines instead of on a single
     * line.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Stays null until init runs; exportPack calls init when it is still null, and getExportDir
     * returns it as it is.
     */
    private Path exportDir;

    private ExportManager() {
    }

    public static ExportManager getInstance() {
        if (instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    /**
     * 初始化导出目录
     */
    public void init() {
        // Builds an absolute, normalized simupacks path under the directory held by the client
        // instance's field; the path is stored before the folder is created, so exportDir is set
        // even if creation then fails.
        exportDir = Minecraft.m_91087_().f_91069_.toPath().toAbsolutePath().normalize().resolve("simupacks");
        try {
            // createDirectories does nothing when the folder already exists, so init can run more
            // than once.
            Files.createDirectories(exportDir);
        } catch (IOException e) {
            // Failure is only logged and init does not throw, so callers notice it only when a
            // later write fails.
            SimuPackMod.LOGGER.error("Failed to initialize ExportManager", e);
        }
    }

    /**
     * 导出单个包到.simupack文件
     */
    public Path exportPack(WorkspacePack pack) {
        try {
            // Lazy initialization lets an export run even if init was never called.
            if (exportDir == null) {
                init();
            }

            // 创建.simupack文件路径
            String fileName = pack.getPackId() + ".simupack";
            // A pack ID "city" gives simupacks/city.simupack; an existing archive with that name
            // is replaced, because zipDirectory opens the target with truncation.
            Path exportPath = exportDir.resolve(fileName);

            // 创建临时目录用于构建包结构
            Path tempDir = Files.createTempDirectory("simupack_export_");
            // The finally block removes the temporary tree whether building or zipping failed, so
            // no half-built folder is left behind; any exception still reaches the outer catch.
            try {
                // 构建包结构
                createPackStructure(pack, tempDir);

                // 将目录内容压缩为zip文件（.simupack）
                zipDirectory(tempDir, exportPath);
            } finally {
                // 清理临时目录
                deleteDirectory(tempDir);
            }

            SimuPackMod.LOGGER.info("Successfully exported pack: " + exportPath);
            return exportPath;

        } catch (Exception e) {
            // Any exception from the structure, the zip or the cleanup is logged with the pack ID
            // and turned into a null return, so callers must check for null instead of catching.
            SimuPackMod.LOGGER.error("Failed to export pack: " + pack.getPackId(), e);
            return null;
        }
    }

    /**
     * 创建包结构
     */
    private void createPackStructure(WorkspacePack pack, Path targetDir) throws IOException {
        // 按类别分组建筑
        Map<WorkspaceBuilding.BuildingCategory, List<WorkspaceBuilding>> buildingsByCategory = new HashMap<>();
        // Every category first gets an empty list, so the lookup below never returns null for a
        // building's category.
        for (WorkspaceBuilding.BuildingCategory category : WorkspaceBuilding.BuildingCategory.values()) {
            buildingsByCategory.put(category, new ArrayList<>());
        }

        for (WorkspaceBuilding building : pack.getBuildings()) {
            buildingsByCategory.get(building.getCategory()).add(building);
        }

        // 获取工作区管理器
        WorkspaceManager workspaceManager = WorkspaceManager.getInstance();

        // 为每个类别创建目录并导出文件
        for (WorkspaceBuilding.BuildingCategory category : WorkspaceBuilding.BuildingCategory.values()) {
            // Folders are handled in the enum's declaration order, and a category with no
            // buildings gets no folder at all.
            List<WorkspaceBuilding> buildings = buildingsByCategory.get(category);
            if (!buildings.isEmpty()) {
                Path categoryDir = targetDir.resolve(category.getId());
                Files.createDirectories(categoryDir);

                // 导出每个建筑
                for (WorkspaceBuilding building : buildings) {
                    // Each call writes files named after the building ID directly in the category
                    // folder, for example <category id>/house.sk next to <category id>/house.nbt.
                    exportBuilding(building, categoryDir, workspaceManager, pack);
                }
            }
        }

        // 复制图标文件（如果存在）
        Path packPath = workspaceManager.getPackPath(pack);
        // The icon is read from the pack's workspace folder and placed at the archive root; a
        // missing icon is skipped without an error.
        Path iconSource = packPath.resolve("icon.png");
        if (Files.exists(iconSource)) {
            Path iconTarget = targetDir.resolve("icon.png");
            Files.copy(iconSource, iconTarget, StandardCopyOption.REPLACE_EXISTING);
            SimuPackMod.LOGGER.debug("Exported icon.png for pack: {}", pack.getPackId());
        }

        // 创建metadata.json（包含mod依赖）
        createMetadataJson(pack, targetDir);
    }

    /**
     * 导出单个建筑（创建.sk文本文件和同名的.nbt文件）
     */
    private void exportBuilding(WorkspaceBuilding building, Path categoryDir,
                                WorkspaceManager workspaceManager, WorkspacePack pack) throws IOException {
        // 文件名使用建筑ID
        String baseName = building.getBuildingId();

        // 1. 创建.sk文本文件（UTF-8编码）
        Path skFile = categoryDir.resolve(baseName + ".sk");
        // An explicit UTF-8 writer keeps non-ASCII text, such as the 元 suffix, independent of the
        // platform charset; FileHandler.parseSkFileName reads with Files.newBufferedReader, which
        // also decodes UTF-8.
        try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(skFile), StandardCharsets.UTF_8)) {
            writer.write(createSkContent(building));
        }

        // 2. 复制对应的.nbt文件（二进制文件，不需要转换编码）
        Path sourceNbt = workspaceManager.getBuildingDir(pack, building).resolve("structure.nbt");
        // The source is always named structure.nbt in the building's workspace folder but is
        // renamed to the building ID, so the .sk and .nbt files share a base name; a building
        // without one exports only its .sk file.
        if (Files.exists(sourceNbt)) {
            Path targetNbt = categoryDir.resolve(baseName + ".nbt");
            Files.copy(sourceNbt, targetNbt, StandardCopyOption.REPLACE_EXISTING);
        }

        // 3. 对于工商业建筑，复制JSON配置文件
        if (building.getCategory() == WorkspaceBuilding.BuildingCategory.INDUSTRY ||
            building.getCategory() == WorkspaceBuilding.BuildingCategory.COMMERCIAL) {
            Path buildingDir = workspaceManager.getBuildingDir(pack, building);
            // Industry reads industry.json and commercial reads commercial.json; both are renamed
            // to <buildingId>.json beside the .sk file, and a missing source is skipped.
            String jsonFileName = building.getCategory() == WorkspaceBuilding.BuildingCategory.INDUSTRY ?
                "industry.json" : "commercial.json";
            Path sourceJson = buildingDir.resolve(jsonFileName);
            if (Files.exists(sourceJson)) {
                Path targetJson = categoryDir.resolve(baseName + ".json");
                Files.copy(sourceJson, targetJson, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * 创建.sk文件内容
     */
    private String createSkContent(WorkspaceBuilding building) {
        StringBuilder sb = new StringBuilder();

        // The .sk body is one "key:value" line per field, and a null value becomes an empty value
        // rather than "null". Example output: "name:Farm", "size:3 x 4 x 5", "amount:100.0元".
        sb.append("name:").append(building.getBuildingName() != null ? building.getBuildingName() : "").append("\n");

        // 尺寸验证和标准化
        String size = building.getSize() != null ? building.getSize() : "";
        size = formatSizeWithSpaces(size);
        sb.append("size:").append(size).append("\n");

        sb.append("amount:").append(building.getPrice()).append("元").append("\n");
        sb.append("author:").append(building.getAuthor() != null ? building.getAuthor() : "").append("\n");
        sb.append("description:").append(building.getDescription() != null ? building.getDescription() : "").append("\n");
        
        // 使用英文逗号分隔标签
        String tags = formatTags(building);
        // formatTags returns an empty string when all three tags are null, and then no tags line
        // is written at all.
        if (!tags.isEmpty()) {
            sb.append("tags:").append(tags).append("\n");
        }

        // 添加job_type字段（仅对工商业建筑）
        if (building.getCategory() == WorkspaceBuilding.BuildingCategory.INDUSTRY ||
            building.getCategory() == WorkspaceBuilding.BuildingCategory.COMMERCIAL) {
            // The value falls back to the building ID, so the job_type line is empty only when
            // that ID is null as well.
            String jobType = getJobType(building);
            sb.append("job_type:").append(jobType).append("\n");
        }

        // 添加工业建筑专用字段
        if (building.getCategory() == WorkspaceBuilding.BuildingCategory.INDUSTRY) {
            // 添加job_name字段
            String jobName = getJobName(building);
            // job_name is written even when it is empty, unlike held_item below, which is left out
            // when empty.
            sb.append("job_name:").append(jobName).append("\n");

            // 添加held_item字段（可选）
            String heldItem = getHeldItem(building);
            if (!heldItem.isEmpty()) {
                sb.append("held_item:").append(heldItem).append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * 格式化标签为英文逗号分隔字符串
     * @param building 建筑对象
     * @return 格式化后的标签字符串
     */
    private String formatTags(WorkspaceBuilding building) {
        // Tags are added in the fixed order price, material, stage, and null ones are skipped;
        // price and stage alone give "<priceId>,<stageId>" with no spaces.
        List<String> tagList = new ArrayList<>();

        if (building.getPriceTag() != null) {
            tagList.add(building.getPriceTag().getId());
        }

        if (building.getMaterialTag() != null) {
            tagList.add(building.getMaterialTag().getId());
        }

        if (building.getStageTag() != null) {
            tagList.add(building.getStageTag().getId());
        }

        return String.join(",", tagList);
    }

    /**
     * 从建筑数据中获取held_item值
     * @param building 建筑对象
     * @return held_item值，如果未设置则返回空字符串
     */
    private String getHeldItem(WorkspaceBuilding building) {
        // 优先从WorkspaceBuilding的heldItem字段获取
        if (building.getHeldItem() != null && !building.getHeldItem().isEmpty()) {
            // A non-empty dedicated field wins; an empty string falls through to specificData just
            // as null does.
            return building.getHeldItem();
        }
        
        // 其次从specificData中获取
        if (building.getSpecificData() instanceof Map) {
            // specificData is consulted only when it is a Map; the cast is unchecked, so the
            // instanceof test is the only check made.
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
            if (data.containsKey("heldItem")) {
                // String.valueOf turns a non-string value into its text, so a number stored under
                // heldItem is exported in its string form.
                String heldItem = String.valueOf(data.get("heldItem"));
                if (!heldItem.isEmpty()) {
                    return heldItem;
                }
            }
        }
        // An empty result means createSkContent writes no held_item line.
        return "";
    }

    /**
     * 从建筑数据中获取job_type值
     * @param building 建筑对象
     * @return job_type值
     */
    private String getJobType(WorkspaceBuilding building) {
        // 优先从WorkspaceBuilding的jobType字段获取
        if (building.getJobType() != null && !building.getJobType().isEmpty()) {
            // The lookup order is the same as for held_item: the dedicated field, then the jobType
            // key of a Map specificData, then the fallback below.
            return building.getJobType();
        }
        
        // 其次从specificData中获取
        if (building.getSpecificData() instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
            if (data.containsKey("jobType")) {
                String jobType = String.valueOf(data.get("jobType"));
                if (!jobType.isEmpty()) {
                    return jobType;
                }
            }
        }
        // 默认使用建筑ID作为职业类型
        return building.getBuildingId() != null ? building.getBuildingId() : "";
    }

    /**
     * 从建筑数据中获取job_name值
     * @param building 建筑对象
     * @return job_name值，如果未设置则返回建筑名称
     */
    private String getJobName(WorkspaceBuilding building) {
        // 优先从WorkspaceBuilding的jobName字段获取
        if (building.getJobName() != null && !building.getJobName().isEmpty()) {
            // The lookup order is the dedicated field, then the jobName key of a Map specificData,
            // then the building name.
            return building.getJobName();
        }
        
        // 其次从specificData中获取
        if (building.getSpecificData() instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
            if (data.containsKey("jobName")) {
                String jobName = String.valueOf(data.get("jobName"));
                if (!jobName.isEmpty()) {
                    return jobName;
                }
            }
        }
        // 默认使用建筑名称
        return building.getBuildingName() != null ? building.getBuildingName() : "";
    }

    /**
     * 格式化尺寸字符串，在 x 之间插入空格
     */
    private String formatSizeWithSpaces(String size) {
        // Null and empty input both give an empty size value.
        if (size == null || size.isEmpty()) {
            return "";
        }

        // 移除所有空格
        size = size.replaceAll("\\s+", "");

        // 在 x 之间插入空格
        size = size.replaceAll("x", " x ");

        // " 3x4 x 5" first loses all whitespace and becomes "3x4x5", then each lowercase x becomes
        // " x ", which gives "3 x 4 x 5"; "3X4" stays "3X4" because only lowercase x is matched.
        return size;
    }

    /**
     * 创建metadata.json文件，包含mod依赖信息
     */
    private void createMetadataJson(WorkspacePack pack, Path targetDir) throws IOException {
        // A HashMap is used, so the order of keys inside metadata.json is not fixed.
        Map<String, Object> metadata = new HashMap<>();

        // 包基本信息
        metadata.put("packId", pack.getPackId());
        metadata.put("packName", pack.getPackName());
        metadata.put("packVersion", pack.getPackVersion());
        metadata.put("author", pack.getAuthor());
        metadata.put("description", pack.getDescription());

        // 收集mod依赖信息
        List<Map<String, String>> dependencies = collectModDependencies(pack);

        // Each dependency is written as an object with a modid key and a versionRange key.
        metadata.put("dependencies", dependencies);

        // 写入文件（UTF-8编码）
        Path metadataFile = targetDir.resolve("metadata.json");
        // Written as UTF-8, like the .sk files, so pack names and descriptions with non-ASCII text
        // survive.
        try (OutputStreamWriter writer = new OutputStreamWriter(Files.newOutputStream(metadataFile), StandardCharsets.UTF_8)) {
            gson.toJson(metadata, writer);
        }
    }

    /**
     * 收集包中所有建筑的mod依赖
     * 依赖的mod版本范围默认是以当前游戏中安装的mod版本为准
     */
    private List<Map<String, String>> collectModDependencies(WorkspacePack pack) {
        // The three base entries always come first, each with a fixed lower bound and no upper
        // bound; every range built here has the form "[version,)".
        List<Map<String, String>> dependencies = new ArrayList<>();

        // 添加基础依赖
        // Minecraft 1.20.1
        Map<String, String> mcDep = new HashMap<>();
        mcDep.put("modid", "minecraft");
        mcDep.put("versionRange", "[1.20.1,)");
        dependencies.add(mcDep);

        // Forge 47
        Map<String, String> forgeDep = new HashMap<>();
        forgeDep.put("modid", "forge");
        forgeDep.put("versionRange", "[47,)");
        dependencies.add(forgeDep);

        // SimuKraft mod（所有导出的包都需要）
        Map<String, String> simukraftDep = new HashMap<>();
        simukraftDep.put("modid", "simukraft");
        simukraftDep.put("versionRange", "[1.0.4b1,)");
        dependencies.add(simukraftDep);

        // 收集所有建筑中使用的mod
        Map<String, Set<String>> modIdVersions = new HashMap<>();

        for (WorkspaceBuilding building : pack.getBuildings()) {
            // Buildings with a null dependency list add nothing.
            if (building.getModDependencies() != null) {
                for (WorkspaceBuilding.ModDependency dep : building.getModDependencies()) {
                    String modid = dep.getModid();
                    String version = dep.getVersion();

                    // 跳过基础依赖
                    if (modid.equals("minecraft") || modid.equals("forge") || modid.equals("simukraft")) {
                        // Entries that buildings declare for minecraft, forge or simukraft are
                        // dropped, so the base entries above are never duplicated or overridden.
                        continue;
                    }

                    // Versions are gathered per mod in a set, so a version that several buildings
                    // declare counts once.
                    modIdVersions.computeIfAbsent(modid, k -> new HashSet<>()).add(version);
                }
            }
        }

        // 构建依赖列表（使用当前安装的版本）
        for (Map.Entry<String, Set<String>> entry : modIdVersions.entrySet()) {
            // Extra dependencies follow HashMap iteration order, so their position after the base
            // three is not fixed.
            String modid = entry.getKey();

            // 获取当前安装的mod版本
            String installedVersion = getInstalledModVersion(modid);

            Map<String, String> dep = new HashMap<>();
            dep.put("modid", modid);

            // An installed copy takes precedence over any declared version, even a higher one:
            // declared 2.0 with 1.5 installed gives "[1.5,)".
            if (installedVersion != null) {
                // 使用当前安装的版本
                dep.put("versionRange", "[" + installedVersion + ",)");
            } else {
                // 如果mod未安装，使用建筑中声明的版本
                // Of the versions the buildings declare, the highest, so every building's is met.
                String buildingVersion = entry.getValue().stream().max(Comparator.comparing(ComparableVersion::new)).get();
                // ComparableVersion compares each segment numerically, so declared 1.2 and 1.10
                // give "[1.10,)", where plain string comparison would pick 1.2.
                dep.put("versionRange", "[" + buildingVersion + ",)");
            }
            dependencies.add(dep);
        }

        return dependencies;
    }

    /**
     * 获取当前安装的mod版本
     * @param modid mod ID
     * @return mod版本，如果未安装返回null
     */
    private String getInstalledModVersion(String modid) {
        // Looks the mod up in Forge's ModList and returns its version as text, or null when no
        // container with that ID is loaded.
        return ModList.get().getModContainerById(modid)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse(null);
    }

    /**
     * 将目录压缩为zip文件
     */
    private void zipDirectory(Path sourceDir, Path targetZip) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(targetZip)))) {
            Files.walkFileTree(sourceDir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // Entry names are relative to the temporary root, with backslashes turned into
                    // slashes, so an archive built on Windows still holds names such as
                    // "<category>/house.sk".
                    String zipEntryName = sourceDir.relativize(file).toString().replace("\\", "/");
                    ZipEntry zipEntry = new ZipEntry(zipEntryName);
                    // Each file is streamed into its own entry, and closeEntry must run before the
                    // next putNextEntry.
                    zos.putNextEntry(zipEntry);
                    Files.copy(file, zos);
                    zos.closeEntry();
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    // The root gets no entry of its own; each subdirectory gets an entry ending in
                    // "/", which is what ZipEntry.isDirectory, used by FileHandler.extractZip,
                    // recognises.
                    if (!dir.equals(sourceDir)) {
                        String zipEntryName = sourceDir.relativize(dir).toString().replace("\\", "/") + "/";
                        ZipEntry zipEntry = new ZipEntry(zipEntryName);
                        zos.putNextEntry(zipEntry);
                        zos.closeEntry();
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }

    /**
     * 递归删除目录
     */
    private void deleteDirectory(Path dir) throws IOException {
        // A directory that does not exist is not treated as an error.
        if (!Files.exists(dir)) {
            return;
        }

        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Files are deleted as they are visited, and directories only afterwards in
                // postVisitDirectory, because Files.delete fails on a directory that is not empty.
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // This also removes the root directory passed in, last of all.
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * 获取导出目录
     */
    public Path getExportDir() {
        // Null until init or the first export has run.
        return exportDir;
    }
}
