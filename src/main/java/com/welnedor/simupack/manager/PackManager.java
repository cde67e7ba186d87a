/*
 * Installs and removes building packs, which are .simupack zip archives kept in a pack folder;
 * their files are copied into a building root and tracked in an installation record under
 * config/simupack. A single shared instance is set up by initServer or initClient, which resolve
 * the folders, create the core category folders, move files over from a simupack_data folder and
 * build the record and the disabled- and vanilla-building managers. Installing reads
 * metadata.json, moving a pack's contents up from a subfolder when needed, then checks
 * dependencies and duplicates. It extracts the pack to a temporary folder and lets FileHandler
 * plan the copy and report conflicts; the copied paths and MD5 sums become the pack's record.
 * Uninstalling works one building at a time, where a building is the group of files sharing a path
 * without its extension, and keeps in the record whatever it could not delete.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.config.SimuPackConfig;
import com.welnedor.simupack.data.BuildingConflict;
import com.welnedor.simupack.data.InstalledFile;
import com.welnedor.simupack.data.InstalledPack;
import com.welnedor.simupack.data.PackInfo;
import com.welnedor.simupack.data.VanillaBuildingInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class PackManager {

    /**
     * Category folders under the building root that are recreated after every install-related
     * cleanup and are never removed as empty directories, whether directly under the root or under
     * its disabled folder.
     */
    private static final List<String> CORE_BUILDING_CATEGORIES = List.of("residential", "commercial", "industry", "other");

    /**
     * Created lazily by getInstance; all callers share this one manager and its paths and record.
     */
    private static PackManager instance;

    /**
     * Paths and helpers stay null until commonInit runs, so initServer or initClient must be
     * called before the pack operations; the building-manager wrappers check for null, but the
     * install and uninstall paths use record directly.
     */
    private MinecraftServer server;
    private Path gameDir;
    private Path packFolder;
    private Path buildingRoot;
    private Path dataDir;
    private InstallationRecord record;
    private DisabledBuildingsManager disabledBuildingsManager;
    private VanillaBuildingsManager vanillaBuildingsManager;

    /**
     * Used only to map metadata.json into PackInfo.
     */
    private final Gson gson = new Gson();
    private boolean isClient = false;

    private PackManager() {
    }

    public static PackManager getInstance() {
        if (instance == null) {
            instance = new PackManager();
        }
        return instance;
    }

    public void initServer(MinecraftServer server) {
        this.server = server;
        // The game directory is made absolute and normalized so that later startsWith and equals
        // checks on derived paths compare like with like.
        this.gameDir = server.m_6237_().toPath().toAbsolutePath().normalize();
        this.isClient = false;
        commonInit();
    }

    @OnlyIn(Dist.CLIENT)
    public void initClient() {
        // Same normalization as on the server, so both sides derive identical folder paths from
        // the config.
        this.gameDir = Minecraft.m_91087_().f_91069_.toPath().toAbsolutePath().normalize();
        this.isClient = true;
        commonInit();
    }

    private void commonInit() {
        // Both configured folders are resolved against the game directory, so a relative config
        // value lands inside it, while an absolute one replaces it.
        this.packFolder = gameDir.resolve(SimuPackConfig.CONFIG.packFolder.get());
        this.buildingRoot = gameDir.resolve(SimuPackConfig.CONFIG.buildingRoot.get());
        this.dataDir = gameDir.resolve("config").resolve("simupack");

        // The order matters: the data files are moved before InstallationRecord is built over
        // dataDir, and the vanilla manager receives the record and the disabled manager, so both
        // must exist first. An IOException anywhere stops the rest and leaves later fields null.
        try {
            Files.createDirectories(packFolder);
            ensureCoreBuildingDirectories();
            migrateOldDataIfNeeded();
            this.record = new InstallationRecord(dataDir);
            this.disabledBuildingsManager = new DisabledBuildingsManager(dataDir, buildingRoot);
            this.vanillaBuildingsManager = new VanillaBuildingsManager(buildingRoot, record, disabledBuildingsManager);
            syncVanillaBuildings();
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to initialize PackManager", e);
        }
    }

    /**
     * Moves each entry of gameDir/simupack_data into config/simupack, leaving alone any name that
     * already exists there, and then removes the emptied folder.
     */
    private void migrateOldDataIfNeeded() {
        Path oldDataDir = gameDir.resolve("simupack_data");
        if (Files.exists(oldDataDir) && Files.isDirectory(oldDataDir)) {
            SimuPackMod.LOGGER.debug("Detected old data directory at {}, migrating...", oldDataDir);
            try {
                Files.createDirectories(dataDir);
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(oldDataDir)) {
                    for (Path file : stream) {
                        Path target = dataDir.resolve(file.getFileName());
                        // An existing target wins: the source copy is deleted instead of
                        // overwriting it, so data already under config/simupack is never replaced.
                        if (!Files.exists(target)) {
                            Files.move(file, target, StandardCopyOption.REPLACE_EXISTING);
                            SimuPackMod.LOGGER.debug("Migrated: {} -> {}", file, target);
                        } else {
                            Files.deleteIfExists(file);
                            SimuPackMod.LOGGER.debug("Skipped (target exists): {}", file);
                        }
                    }
                }
                // Only succeeds on an empty directory; an IOException from any step is logged and
                // the remaining migration is abandoned.
                Files.deleteIfExists(oldDataDir);
                SimuPackMod.LOGGER.debug("Old data directory migrated successfully");
            } catch (IOException e) {
                SimuPackMod.LOGGER.error("Failed to migrate old data directory", e);
            }
        }
    }

    /**
     * Delegates to the disabled-buildings manager; a no-op when initialization failed before it
     * was created.
     */
    public void syncVanillaBuildings() {
        if (disabledBuildingsManager != null) {
            disabledBuildingsManager.syncFileStates();
        }
    }

    public List<VanillaBuildingInfo> getVanillaBuildings() {
        if (vanillaBuildingsManager != null) {
            return vanillaBuildingsManager.scanVanillaBuildings();
        }
        return new ArrayList<>();
    }

    public boolean toggleVanillaBuilding(String category, String buildingId) {
        if (disabledBuildingsManager != null) {
            return disabledBuildingsManager.toggle(category, buildingId);
        }
        return false;
    }

    /**
     * A building that has been disabled is looked up in the disabled folder first; otherwise the
     * path under the building root is returned even if no such file exists.
     */
    public Path getBuildingNbtPath(String category, String buildingId) {
        Path disabledPath = disabledBuildingsManager.getDisabledFolder().resolve(category).resolve(buildingId + ".nbt");
        if (Files.exists(disabledPath)) {
            return disabledPath;
        }
        return buildingRoot.resolve(category).resolve(buildingId + ".nbt");
    }

    public Path getPackFolder() {
        return packFolder;
    }

    /**
     * Only names matching *.simupack are listed; no archive is opened, so invalid packs appear
     * too.
     */
    public List<String> getAvailablePackNames() throws IOException {
        List<String> names = new ArrayList<>();
        if (!Files.exists(packFolder)) return names;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(packFolder, "*.simupack")) {
            for (Path packFile : stream) {
                String fileName = packFile.getFileName().toString();
                // Strips the nine characters of ".simupack", e.g. "town.simupack" gives "town".
                String packName = fileName.substring(0, fileName.length() - 9);
                names.add(packName);
            }
        }
        return names;
    }
    /**
     * Reads record directly, so this fails if initialization did not complete.
     */
    public List<String> getInstalledPackIds() {
        return record.getAllPacks().stream()
                .map(InstalledPack::getPackId)
                .collect(Collectors.toList());
    }

    /**
     * One row of the pack list: fileName holds the file name without the .simupack extension, and
     * info is null when no metadata could be read.
     */
    public static class PackListing {
        public final String fileName;
        public final PackInfo info;
        public final boolean installed;

        public PackListing(String fileName, PackInfo info, boolean installed) {
            this.fileName = fileName;
            this.info = info;
            this.installed = installed;
        }
    }

    /**
     * Unlike getAvailablePackNames, this opens each archive to read its metadata, which may also
     * rewrite nested packs in place.
     */
    public List<PackListing> listAvailablePacks() throws IOException {
        List<PackListing> listings = new ArrayList<>();
        if (!Files.exists(packFolder)) return listings;

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(packFolder, "*.simupack")) {
            for (Path packFile : stream) {
                String fileName = packFile.getFileName().toString();
                String packName = fileName.substring(0, fileName.length() - 9);

                PackInfo info = readMetadata(packFile);
                // Installed status is looked up by the metadata's pack id; if metadata is
                // unreadable, the file-derived name is used as the id instead.
                boolean installed = record.isPackInstalled(info != null ? info.getPackId() : packName);
                listings.add(new PackListing(packName, info, installed));
            }
        }
        return listings;
    }

    /**
     * Reads metadata from a pack file with charset fallback.
     * Tries UTF-8 first, then falls back to GBK.
     * Also attempts to fix nested pack structures.
     */
    private PackInfo readMetadata(Path packFile) {
        // First try UTF-8
        PackInfo info = readMetadataWithCharset(packFile, StandardCharsets.UTF_8);
        // A null result covers a missing entry, unreadable zip and malformed JSON alike, so any of
        // these triggers the second attempt.
        if (info == null) {
            // Fallback to GBK charset
            info = readMetadataWithCharset(packFile, Charset.forName("GBK"));
        }
        return info;
    }

    private PackInfo readMetadataWithCharset(Path packFile, Charset charset) {
        // The charset only decodes entry names inside the zip; the JSON content itself is always
        // read as UTF-8.
        try (ZipFile zip = new ZipFile(packFile.toFile(), charset)) {
            ZipEntry entry = zip.getEntry("metadata.json");
            if (entry == null) {
                // Try to find nested metadata.json
                entry = findNestedMetadata(zip);
                // The nested entry found here is not read directly: the archive is rewritten with
                // that folder as its root and then reopened, so the parsed metadata comes from the
                // repaired file on disk.
                if (entry != null) {
                    SimuPackMod.LOGGER.info("Found nested metadata.json in {}, attempting to fix...", packFile);
                    // The pack is closed first, so the fixed file can replace it.
                    zip.close();
                    // Fix the pack structure
                    if (fixNestedPack(packFile, charset)) {
                        // Re-open the fixed zip with same charset
                        try (ZipFile fixedZip = new ZipFile(packFile.toFile(), charset)) {
                            entry = fixedZip.getEntry("metadata.json");
                            if (entry != null) {
                                try (InputStreamReader reader = new InputStreamReader(fixedZip.getInputStream(entry), StandardCharsets.UTF_8)) {
                                    return gson.fromJson(reader, PackInfo.class);
                                } catch (JsonParseException e) {
                                    SimuPackMod.LOGGER.error("Failed to parse metadata.json in {}: {}", packFile, e.getMessage());
                                    return null;
                                }
                            }
                        }
                    }
                }
                // Reached when no metadata.json exists at any depth, or when repairing or
                // reopening produced no root entry.
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, PackInfo.class);
            } catch (JsonParseException e) {
                SimuPackMod.LOGGER.error("Failed to parse metadata.json in {}: {}", packFile, e.getMessage());
                return null;
            }
        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to read metadata from {} with charset {}: {}", packFile, charset, e.getMessage());
            return null;
        }
    }

    /**
     * Finds nested metadata.json in a zip file.
     * Prefers the shallowest metadata.json (closest to root).
     * @return the ZipEntry of the shallowest metadata.json, or null if not found
     */
    private ZipEntry findNestedMetadata(ZipFile zip) {
        // Depth is the number of "/"-separated name parts, e.g. "pack/sub/metadata.json" has depth
        // 3 and "pack/metadata.json" depth 2, so the latter is chosen; on a tie the first entry in
        // zip order is kept.
        ZipEntry shortestEntry = null;
        int shortestDepth = Integer.MAX_VALUE;

        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            String name = e.getName();
            if (name.endsWith("metadata.json") && !e.isDirectory()) {
                int depth = name.split("/").length;
                if (depth < shortestDepth) {
                    shortestDepth = depth;
                    shortestEntry = e;
                }
            }
        }
        return shortestEntry;
    }

    /**
     * Fixes a nested pack structure by extracting and re-packing the pack contents
     * from the nested directory to the root level.
     * Selects the shallowest metadata.json when multiple exist.
     * @return true if the pack was fixed successfully, false otherwise
     */
    private boolean fixNestedPack(Path packFile) {
        return fixNestedPack(packFile, StandardCharsets.UTF_8);
    }

    /**
     * Fixes a nested pack structure with specified charset for reading.
     */
    private boolean fixNestedPack(Path packFile, Charset charset) {
        // Writes the repaired archive to a temporary file first, so the original is only replaced
        // after the new zip has been fully written and closed.
        Path tempFile = null;
        try {
            tempFile = Files.createTempFile("simupack_fix_", ".simupack");

            try (ZipFile zipFile = new ZipFile(packFile.toFile(), charset)) {
                // Find the shallowest metadata.json path - prefer files closer to root
                String metadataPath = null;
                int shortestDepth = Integer.MAX_VALUE;

                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String name = e.getName();
                    if (name.endsWith("metadata.json") && !e.isDirectory()) {
                        int depth = name.split("/").length;
                        if (depth < shortestDepth) {
                            shortestDepth = depth;
                            metadataPath = name;
                        }
                    }
                }

                // The same shallowest-entry search as findNestedMetadata, repeated here because
                // this method opens its own ZipFile and needs the entry name rather than the
                // entry.
                if (metadataPath == null) {
                    SimuPackMod.LOGGER.warn("No metadata.json found in {}", packFile);
                    return false;
                }

                int lastSlashIndex = metadataPath.lastIndexOf('/');
                if (lastSlashIndex == -1) {
                    SimuPackMod.LOGGER.info("metadata.json is already at root in {}, no fix needed", packFile);
                    return false;
                }

                // Everything before the last slash becomes the pack root, e.g.
                // "MyPack/metadata.json" gives "MyPack", and "MyPack/residential/a.nbt" is written
                // as "residential/a.nbt".
                String packRoot = metadataPath.substring(0, lastSlashIndex);
                SimuPackMod.LOGGER.info("Fixing nested pack: extracting from '{}' to root", packRoot);

                // Re-pack with correct structure
                try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempFile.toFile()))) {
                    entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();

                        // Only include files from the root pack directory
                        if (name.startsWith(packRoot + "/")) {
                            // Calculate new path relative to pack root
                            String newName = name.substring(packRoot.length() + 1);
                            // The folder's own entry "MyPack/" strips to an empty name and is
                            // dropped; directory entries keep their trailing slash and get no
                            // content.
                            if (!newName.isEmpty()) { // Skip the root directory entry itself
                                ZipEntry newEntry = new ZipEntry(newName);
                                zos.putNextEntry(newEntry);

                                if (!entry.isDirectory()) {
                                    try (InputStream is = zipFile.getInputStream(entry)) {
                                        is.transferTo(zos);
                                    }
                                }
                                zos.closeEntry();
                            }
                        }
                        // Skip files outside the pack root (e.g., other root-level files in zip)
                    }
                }
            }

            // Replace original with fixed version
            Files.move(tempFile, packFile, StandardCopyOption.REPLACE_EXISTING);
            SimuPackMod.LOGGER.info("Successfully fixed nested pack: {}", packFile);
            return true;

        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to fix nested pack: " + packFile, e);
            return false;
        } finally {
            // After the move the temp file is gone; on an early return or a failure it is removed here.
            if (tempFile != null) tempFile.toFile().delete();
        }
    }

    /**
     * Guards against names that step outside the pack folder: "../other" normalizes to a path
     * beside the folder, fails the startsWith check and is rejected as an IOException.
     */
    private Path resolvePackFile(String packName) throws IOException {
        Path base = packFolder.toAbsolutePath().normalize();
        Path packFile = base.resolve(packName + ".simupack").normalize();
        if (!packFile.startsWith(base) || packFile.equals(base)) {
            throw new IOException("Invalid pack name: " + packName);
        }
        return packFile;
    }

    /**
     * Runs the same checks as installPack in the same order but copies nothing and reports
     * nothing, returning the planned copy and its conflicts; the temporary extraction is removed
     * even when planning throws.
     */
    public FileHandler.CopyResult checkConflicts(String packName) throws Exception {
        Path packFile = resolvePackFile(packName);
        if (!Files.exists(packFile)) throw new Exception("Pack file not found: " + packFile);

        PackInfo info = readMetadata(packFile);
        if (info == null) throw new Exception("Invalid pack: missing or malformed metadata.json");

        if (SimuPackConfig.CONFIG.enableDependencyCheck.get()) {
            DependencyChecker.CheckResult depResult = DependencyChecker.check(info.getDependencies());
            if (!depResult.isSuccess()) throw new Exception("Dependency check failed: " + depResult.getMessage());
        }

        if (record.isPackInstalled(info.getPackId())) throw new Exception("Pack already installed");

        // Extraction happens on every call because prepareCopy compares the extracted files
        // against what the record already owns.
        Path tempDir = Files.createTempDirectory("simupack_");
        try {
            FileHandler.extractZip(packFile, tempDir);
            List<FileHandler.InstalledFileRecord> allInstalled = record.getAllInstalledFiles();
            return FileHandler.prepareCopy(tempDir, buildingRoot, allInstalled, 
                info.getPackName() != null ? info.getPackName() : packName);
        } finally {
            deleteDirectory(tempDir);
        }
    }

    /**
     * Checks in order: pack file present, metadata readable, dependencies (only when enabled in
     * config), and pack id not yet installed; each failure sends a message to the source when one
     * is given and then throws.
     */
    public void installPack(String packName, CommandSourceStack source, boolean replaceConflicts) throws Exception {
        Path packFile = resolvePackFile(packName);
        if (!Files.exists(packFile)) {
            if (source != null) source.m_81352_(Component.m_237110_("simupack.command.install.not_found", packFile.toString()));
            throw new Exception("Pack file not found: " + packFile);
        }

        PackInfo info = readMetadata(packFile);
        if (info == null) {
            if (source != null) source.m_81352_(Component.m_237115_("simupack.command.install.invalid_metadata"));
            throw new Exception("Invalid pack: missing or malformed metadata.json");
        }

        if (SimuPackConfig.CONFIG.enableDependencyCheck.get()) {
            DependencyChecker.CheckResult depResult = DependencyChecker.check(info.getDependencies());
            if (!depResult.isSuccess()) {
                if (source != null) source.m_81352_(Component.m_237110_("simupack.command.install.dependency_failed", depResult.getMessage()));
                throw new Exception("Dependency check failed: " + depResult.getMessage());
            }
        }

        if (record.isPackInstalled(info.getPackId())) {
            if (source != null) source.m_81352_(Component.m_237115_("simupack.command.install.already_installed"));
            throw new Exception("Pack already installed");
        }

        // Everything from extraction to recording happens in this block, so the temporary folder
        // is deleted whether the install succeeds or throws.
        Path tempDir = Files.createTempDirectory("simupack_");
        try {
            FileHandler.extractZip(packFile, tempDir);
            List<FileHandler.InstalledFileRecord> allInstalled = record.getAllInstalledFiles();
            FileHandler.CopyResult result = FileHandler.prepareCopy(tempDir, buildingRoot, allInstalled,
                info.getPackName() != null ? info.getPackName() : packName);

            // Conflict reporting and the refusal to continue only happen with a command source;
            // with a null source and no replace flag, installation goes on and the filter below
            // silently skips conflicting buildings.
            if (!result.conflicts.isEmpty() && source != null) {
                source.m_81352_(Component.m_237115_("simupack.command.install.conflict_detected"));
                for (BuildingConflict cf : result.conflicts) {
                    if (cf.isVanilla()) {
                        source.m_81352_(Component.m_237110_("simupack.command.install.conflict.vanilla",
                                cf.getNewBuildingName(), cf.getNewBuildingId()));
                    } else {
                        source.m_81352_(Component.m_237110_("simupack.command.install.conflict.detail",
                                cf.getNewPackName(), cf.getNewBuildingName(),
                                cf.getNewBuildingId(), cf.getOldPackName(), cf.getOldBuildingName()));
                    }
                }
                if (!replaceConflicts) {
                    source.m_81352_(Component.m_237115_("simupack.command.install.conflict.hint"));
                    throw new Exception("Building conflicts detected. Use -f flag to force replace.");
                }
            }

            // A conflict stands for its whole building (each file of its path without the extension).
            // Replacing copies every file of the pack (prepareCopy with no owners queues them all);
            // otherwise no file of a conflicting building is copied, a vanilla one's included.
            List<FileHandler.FileCopyInfo> toCopy = replaceConflicts
                ? FileHandler.prepareCopy(tempDir, buildingRoot, List.of(), info.getPackName() != null ? info.getPackName() : packName).filesToCopy
                : result.filesToCopy.stream()
                    .filter(c -> result.conflicts.stream().noneMatch(cf -> getBuildingGroupKey(cf.getConflictFile()).equals(getBuildingGroupKey(c.target))))
                    .collect(Collectors.toList());

            // The record is written only after the copy returns, so a failed copy throws before
            // anything is recorded for the pack.
            FileHandler.executeCopy(toCopy);

            // Recorded paths are relative to the building root with forward slashes, the same form
            // that uninstallPack resolves and groups by.
            List<InstalledFile> installedFiles = toCopy.stream()
                .map(c -> new InstalledFile(
                    buildingRoot.relativize(c.target).toString().replace('\\', '/'),
                    c.md5))
                .collect(Collectors.toList());

            // The display name falls back to the pack id, and the install time is the current
            // epoch milliseconds.
            InstalledPack pack = new InstalledPack(
                info.getPackId(),
                info.getPackName() != null ? info.getPackName() : info.getPackId(),
                info.getPackVersion(),
                System.currentTimeMillis(),
                installedFiles
            );

            record.addPack(pack);

            if (source != null) {
                source.m_288197_(() -> Component.m_237115_("simupack.command.install.success"), true);
            }

        } finally {
            deleteDirectory(tempDir);
        }
    }

    // Installs without replacing conflicting buildings
    public void installPack(String packName, CommandSourceStack source) throws Exception {
        installPack(packName, source, false);
    }

    /**
     * Each building group is either kept whole when one of its files was modified (unless
     * deleteModifiedFiles is set) or deleted in hot-unload order; the pack record is dropped only
     * if nothing remains.
     */
    public void uninstallPack(String packId, CommandSourceStack source) throws IOException {
        InstalledPack pack = record.getPack(packId);
        if (pack == null) {
            if (source != null) source.m_81352_(Component.m_237115_("simupack.command.uninstall.not_installed"));
            throw new IOException("Pack not installed: " + packId);
        }

        boolean force = SimuPackConfig.CONFIG.deleteModifiedFiles.get();
        List<String> failedDeletions = new ArrayList<>();
        List<String> deletedFiles = new ArrayList<>();
        List<InstalledFile> remainingFiles = new ArrayList<>();

        List<InstalledFile> packFiles = pack.getFiles() != null ? pack.getFiles() : List.of();
        // A LinkedHashMap keeps the groups in the order their first file appears in the record,
        // e.g. "residential/house.nbt" and "residential/house.json" both fall under
        // "residential/house".
        Map<String, List<InstalledFile>> filesByBuilding = new LinkedHashMap<>();
        for (InstalledFile file : packFiles) {
            filesByBuilding.computeIfAbsent(getBuildingGroupKey(file), key -> new ArrayList<>()).add(file);
        }

        for (List<InstalledFile> buildingFiles : filesByBuilding.values()) {
            if (!canDeleteBuildingGroup(buildingFiles, force)) {
                for (InstalledFile file : buildingFiles) {
                    failedDeletions.add(file.getPath());
                    remainingFiles.add(file);
                }
                continue;
            }

            // Sorted by FileHandler's hot-unload priority, then by path, so the deletion order is
            // the same on every run.
            List<InstalledFile> orderedFiles = new ArrayList<>(buildingFiles);
            orderedFiles.sort(Comparator.comparingInt((InstalledFile file) ->
                    FileHandler.getHotUnloadPriority(Paths.get(file.getPath())))
                .thenComparing(InstalledFile::getPath));

            // Starts true for a group without an entry file, so all of its files may be deleted;
            // otherwise deletion of other files waits until the entry file is gone.
            boolean runtimeEntryRemoved = orderedFiles.stream()
                .noneMatch(file -> FileHandler.isSkFile(Paths.get(file.getPath())));

            for (InstalledFile file : orderedFiles) {
                Path targetPath = buildingRoot.resolve(file.getPath());
                boolean isRuntimeEntry = FileHandler.isSkFile(targetPath);

                // A non-entry file sorted before the group's entry file is kept and reported as
                // failed, so the whole group is only removed when the priority puts the entry file
                // first.
                if (!runtimeEntryRemoved && !isRuntimeEntry) {
                    failedDeletions.add(file.getPath());
                    remainingFiles.add(file);
                    continue;
                }

                try {
                    FileHandler.deleteFileIfMatch(targetPath, file.getMd5(), true);
                    deletedFiles.add(file.getPath());
                    if (isRuntimeEntry) {
                        runtimeEntryRemoved = true;
                    }
                } catch (IOException e) {
                    SimuPackMod.LOGGER.warn("Failed to delete installed file during hot unload: {}", targetPath, e);
                    failedDeletions.add(file.getPath());
                    remainingFiles.add(file);
                    // If the entry file itself cannot be deleted, every file of the group not yet
                    // deleted or kept is added to the kept list and the group is abandoned, so the
                    // building stays complete on disk.
                    if (isRuntimeEntry) {
                        for (InstalledFile remainingFile : orderedFiles) {
                            if (!deletedFiles.contains(remainingFile.getPath()) && !remainingFiles.contains(remainingFile)) {
                                failedDeletions.add(remainingFile.getPath());
                                remainingFiles.add(remainingFile);
                            }
                        }
                        break;
                    }
                }
            }
        }

        if (!deletedFiles.isEmpty()) {
            SimuPackMod.LOGGER.debug("Successfully deleted files: {}", deletedFiles);
        }
        if (!failedDeletions.isEmpty()) {
            SimuPackMod.LOGGER.warn("Failed to delete files (grouped hot unload preserved runtime safety): {}", failedDeletions);
        }

        // Runs even after partial failures, removing folders the deletions emptied while keeping
        // the root, the disabled folder and the core categories.
        cleanEmptyDirectories(buildingRoot);

        // A partly removed pack is written back through addPack with only the kept files, so a
        // later uninstall retries just those.
        if (remainingFiles.isEmpty()) {
            record.removePack(packId);
        } else {
            InstalledPack updatedPack = new InstalledPack(
                    pack.getPackId(),
                    pack.getPackName(),
                    pack.getPackVersion(),
                    pack.getInstallTime(),
                    remainingFiles
            );
            record.addPack(updatedPack);
        }

        // Recreates any core category folder that is missing after the deletions.
        ensureCoreBuildingDirectories();

        if (source != null) {
            if (remainingFiles.isEmpty()) {
                source.m_288197_(() -> Component.m_237115_("simupack.command.uninstall.success"), true);
            } else {
                source.m_288197_(() -> Component.m_237110_("simupack.command.uninstall.partial", failedDeletions.toString()), true);
            }
        }
    }

    /**
     * Cleans empty directories recursively but preserves core building directories
     * (residential, commercial, industry, other)
     */
    private void cleanEmptyDirectories(Path root) throws IOException {
        // Post-order visiting means child folders are handled before their parent, so a chain of
        // folders emptied by deletions is removed in a single walk.
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                if (shouldPreserveDirectory(dir)) {
                    return FileVisitResult.CONTINUE;
                }
                FileHandler.deleteIfEmpty(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Deletes files, then each folder after its contents; a missing folder is a no-op, and the
     * first failing delete aborts the walk with an IOException.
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

    /**
     * Clears the entire building cache directory and all installation records.
     */
    public boolean clearBuildingCache() {
        // Any exception that escapes is logged and reported as false; failures of single
        // uninstalls are logged and skipped instead.
        try {
            SimuPackMod.LOGGER.info("Clearing building cache...");

            // First, uninstall all packs to properly delete files
            List<InstalledPack> installedPacks = new ArrayList<>(record.getAllPacks());
            for (InstalledPack pack : installedPacks) {
                try {
                    uninstallPack(pack.getPackId(), null);
                } catch (Exception e) {
                    SimuPackMod.LOGGER.warn("Failed to uninstall pack {} during cache clear: {}", pack.getPackId(), e.getMessage());
                }
            }

            // Clear the installation record
            record.clearAllRecords();

            // Delete all contents of building root except the disabled folder
            if (Files.exists(buildingRoot)) {
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(buildingRoot)) {
                    for (Path path : stream) {
                        // Preserve the disabled folder
                        String fileName = path.getFileName().toString();
                        // Only the disabled folder survives: the old place of disabled buildings,
                        // which DisabledBuildingsManager keeps while a file in it failed to move.
                        if (!fileName.equals("disabled")) {
                            if (Files.isDirectory(path)) {
                                deleteDirectory(path);
                            } else {
                                Files.deleteIfExists(path);
                            }
                        }
                    }
                }
            }

            // Clear disabled buildings cache
            if (disabledBuildingsManager != null) {
                disabledBuildingsManager.clearCache();
            }
            // With the record cleared, this moves every disabled building back.
            syncVanillaBuildings();

            ensureCoreBuildingDirectories();

            SimuPackMod.LOGGER.info("Building cache cleared successfully");
            return true;
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to clear building cache", e);
            return false;
        }
    }

    /**
     * createDirectories does nothing for folders that already exist, so this is safe to call after
     * every change.
     */
    private void ensureCoreBuildingDirectories() throws IOException {
        for (String category : CORE_BUILDING_CATEGORIES) {
            Files.createDirectories(buildingRoot.resolve(category));
        }
    }

    /**
     * Turns an absolute target under the building root into the same relative key that recorded
     * files use, so conflicts and copy targets can be compared.
     */
    private String getBuildingGroupKey(Path target) {
        return getBuildingGroupKey(new InstalledFile(buildingRoot.relativize(target).toString(), null));
    }

    /**
     * Backslashes become slashes first so Windows-style recorded paths group with others, and only
     * the last dot is cut, e.g. "residential/house.nbt" gives "residential/house"; a path without
     * a dot is its own key.
     */
    private String getBuildingGroupKey(InstalledFile file) {
        String normalizedPath = file.getPath().replace('\\', '/');
        int extensionIndex = normalizedPath.lastIndexOf('.');
        return extensionIndex >= 0 ? normalizedPath.substring(0, extensionIndex) : normalizedPath;
    }

    /**
     * With force set, the check is skipped entirely. Otherwise files already missing from disk are
     * ignored, and one MD5 mismatch in any file blocks deleting the whole group.
     */
    private boolean canDeleteBuildingGroup(List<InstalledFile> files, boolean force) throws IOException {
        if (force) {
            return true;
        }

        for (InstalledFile file : files) {
            Path targetPath = buildingRoot.resolve(file.getPath());
            if (!Files.exists(targetPath)) {
                continue;
            }

            String actualMd5 = FileHandler.calculateMD5(targetPath);
            if (!Objects.equals(actualMd5, file.getMd5())) {
                SimuPackMod.LOGGER.warn("Skip grouped hot unload for {} because {} was modified (expected: {}, actual: {})",
                        getBuildingGroupKey(file), targetPath, file.getMd5(), actualMd5);
                return false;
            }
        }

        return true;
    }

    /**
     * Compares with equals, so it relies on the walked paths being built from the same
     * buildingRoot value; a null path or an uninitialized root preserves nothing.
     */
    private boolean shouldPreserveDirectory(Path dir) {
        if (dir == null || buildingRoot == null) {
            return false;
        }

        if (dir.equals(buildingRoot) || dir.equals(buildingRoot.resolve("disabled"))) {
            return true;
        }

        for (String category : CORE_BUILDING_CATEGORIES) {
            if (dir.equals(buildingRoot.resolve(category)) || dir.equals(buildingRoot.resolve("disabled").resolve(category))) {
                return true;
            }
        }

        return false;
    }
}
