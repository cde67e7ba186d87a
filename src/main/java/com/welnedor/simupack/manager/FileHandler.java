/*
 * Static helpers that install and remove pack files, keyed by their MD5 hashes. An extracted pack
 * is walked by prepareCopy, which maps each .sk, .json and .nbt file to the same relative path
 * under the building root. Where a file already sits at that path, its hash is matched against
 * InstalledFileRecord entries to report a BuildingConflict. prepareCopy returns a CopyResult whose
 * FileCopyInfo list executeCopy later writes, with .sk files last. Removal compares hashes before
 * deleting, and parseSkFileName supplies the names shown in conflicts.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.BuildingConflict;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件操作工具类，负责MD5计算、文件复制、文件删除和目录删除
 */
public class FileHandler {
    /**
     * 计算文件的MD5值
     */
    public static String calculateMD5(Path file) throws IOException {
        // The file is read in 8 KB chunks, so a large file is never held in memory whole; read
        // returns -1 at end of stream, which ends the loop.
        try (InputStream is = Files.newInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            byte[] digest = md.digest();
            // BigInteger with signum 1 treats the digest as positive, and %032x pads with leading
            // zeros, so a digest whose first byte is 0x00 still yields 32 hex characters instead
            // of 30.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, and wrapping the exception keeps
            // IOException as the only checked exception here.
            throw new IOException("MD5 algorithm not available", e);
        }
    }

    /**
     * 解压zip文件到目标目录
     */
    public static void extractZip(Path zipPath, Path targetDir) throws IOException {
        // Comparing normalized paths means an entry such as "../outside.txt" resolves outside
        // targetDir and is skipped silently, while "a/../b.sk" stays inside and is written as
        // b.sk.
        Path normalizedTarget = targetDir.normalize();
        try (ZipFile zipFile = new ZipFile(zipPath.toFile())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path entryPath = targetDir.resolve(entry.getName()).normalize();
                // 跳过指向目标目录之外的条目
                if (!entryPath.startsWith(normalizedTarget)) {
                    continue;
                }
                // Directory entries are those whose names end in "/", the form in which
                // ExportManager.zipDirectory writes them.
                if (entry.isDirectory()) {
                    Files.createDirectories(entryPath);
                } else {
                    // Parents are created for each file because an archive may list files without,
                    // or before, their directory entries.
                    Files.createDirectories(entryPath.getParent());
                    // A file that already exists at the destination is overwritten.
                    Files.copy(zipFile.getInputStream(entry), entryPath, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * 准备复制操作，计算所有需要复制的文件并生成冲突列表
     */
    public static CopyResult prepareCopy(Path tempDir, Path buildingRoot, List<InstalledFileRecord> allInstalledFiles, String newPackName) throws IOException {
        List<FileCopyInfo> toCopy = new ArrayList<>();
        List<BuildingConflict> conflicts = new ArrayList<>();

        Files.walkFileTree(tempDir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                String fileName = file.getFileName().toString();
                // metadata.json and icon.png are skipped by exact name at any depth, and anything
                // other than .sk, .json or .nbt (checked ignoring case) is ignored, so such files
                // reach neither the copy list nor the conflicts.
                if (fileName.equals("metadata.json") || fileName.equals("icon.png")) return FileVisitResult.CONTINUE;
                String fileNameLower = fileName.toLowerCase();
                if (!fileNameLower.endsWith(".sk") && !fileNameLower.endsWith(".json") && !fileNameLower.endsWith(".nbt"))
                    return FileVisitResult.CONTINUE;

                Path relative = tempDir.relativize(file);
                // The target mirrors the path inside the pack: "<category>/house.nbt" lands at
                // buildingRoot/<category>/house.nbt.
                Path target = buildingRoot.resolve(relative);
                String md5 = calculateMD5(file);

                if (Files.exists(target)) {
                    // The hash of the installed file, not of the incoming one, decides ownership;
                    // the first record with an equal MD5 wins, so when two records share a hash
                    // the earlier one is used.
                    String targetMd5 = calculateMD5(target);
                    InstalledFileRecord existingRecord = null;
                    for (InstalledFileRecord record : allInstalledFiles) {
                        if (record.md5.equals(targetMd5)) {
                            existingRecord = record;
                            break;
                        }
                    }
                    // A file owned by a recorded pack is reported and not added to toCopy, so
                    // executeCopy leaves the installed file as it is.
                    if (existingRecord != null) {
                        // The building ID is the name before the last dot: "house.nbt" gives
                        // "house".
                        String buildingId = fileName.substring(0, fileName.lastIndexOf('.'));
                        String conflictPackName = existingRecord.packName;

                        // A building's .sk, .nbt and .json files all arrive here, so only one
                        // conflict is kept for each building ID and old pack.
                        boolean alreadyExists = conflicts.stream()
                                .anyMatch(c -> c.getNewBuildingId().equals(buildingId) && c.getOldPackName().equals(conflictPackName));
                        if (!alreadyExists) {
                            String buildingName = buildingId;
                            // The displayed name comes from the installed .sk file beside the
                            // target, and falls back to the ID when that file is missing or has no
                            // name line.
                            Path skFile = target.getParent().resolve(buildingId + ".sk");
                            if (Files.exists(skFile)) {
                                String nameFromFile = parseSkFileName(skFile);
                                if (nameFromFile != null && !nameFromFile.isEmpty()) {
                                    buildingName = nameFromFile;
                                }
                            }
                            // Passes false as the last flag, while the unrecorded branch below
                            // passes true and matches its own entries through isVanilla.
                            BuildingConflict conflict = new BuildingConflict(newPackName, buildingId, buildingName, conflictPackName, buildingId, buildingName, target, false);
                            conflicts.add(conflict);
                        }
                    } else {
                        String buildingId = fileName.substring(0, fileName.lastIndexOf('.'));
                        // Lowercased as in the filter above, so "house.SK" is reported as well.
                        String fileExt = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();

                        // Unrecorded files are reported once per building ID, under the pack name
                        // "vanilla".
                        boolean alreadyExists = conflicts.stream()
                                .anyMatch(c -> c.getNewBuildingId().equals(buildingId) && c.isVanilla());
                        if (!alreadyExists && (fileExt.equals(".sk") || fileExt.equals(".nbt") || fileExt.equals(".json"))) {
                            String buildingName = buildingId;
                            Path skFile = target.getParent().resolve(buildingId + ".sk");
                            if (Files.exists(skFile)) {
                                String nameFromFile = parseSkFileName(skFile);
                                if (nameFromFile != null && !nameFromFile.isEmpty()) {
                                    buildingName = nameFromFile;
                                }
                            }
                            BuildingConflict conflict = new BuildingConflict(newPackName, buildingId, buildingName, "vanilla", buildingId, buildingName, target, true);
                            conflicts.add(conflict);
                        }
                        // Unlike the recorded case, the incoming file is still queued here, so it
                        // replaces the unrecorded file when executeCopy runs.
                        toCopy.add(new FileCopyInfo(file, target, md5));
                    }
                } else {
                    // No file at the target means no conflict, and the file is queued together
                    // with its MD5.
                    toCopy.add(new FileCopyInfo(file, target, md5));
                }
                return FileVisitResult.CONTINUE;
            }
        });

        return new CopyResult(toCopy, conflicts);
    }

    /**
     * 执行复制操作，先复制其他文件，最后复制SK文件
     */
    public static void executeCopy(List<FileCopyInfo> copyInfos) throws IOException {
        // Sorting a copy leaves the caller's list in its original order.
        List<FileCopyInfo> sortedInfos = new ArrayList<>(copyInfos);
        // Non-.sk files (priority 0) come before .sk files (priority 1), then by target path with
        // forward slashes, so the order is the same on every OS; a.sk, a.nbt and b.json are
        // written as a.nbt, b.json, a.sk.
        sortedInfos.sort(Comparator
                .comparingInt((FileCopyInfo info) -> getHotLoadPriority(info.target))
                .thenComparing(info -> info.target.toString().replace('\\', '/')));

        for (FileCopyInfo info : sortedInfos) {
            // Missing parent folders are created, and any existing target is replaced.
            Files.createDirectories(info.target.getParent());
            Files.copy(info.source, info.target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * 删除文件（如果MD5匹配），force为true时强制删除
     */
    public static boolean deleteFileIfMatch(Path file, String expectedMd5, boolean force) throws IOException {
        // A missing file counts as already deleted and returns true without being hashed.
        if (!Files.exists(file)) return true;
        String actualMd5 = calculateMD5(file);
        // With force the hash is still computed but ignored; without force only an exact MD5 match
        // deletes, and a mismatch is logged and returns false.
        if (actualMd5.equals(expectedMd5) || force) {
            Files.delete(file);
            return true;
        } else {
            SimuPackMod.LOGGER.warn("File {} MD5 mismatch (expected: {}, actual: {}), skipping deletion.", file, expectedMd5, actualMd5);
            return false;
        }
    }

    /**
     * 删除空目录
     */
    public static void deleteIfEmpty(Path dir) throws IOException {
        // A path that is missing or is not a directory is left alone; only the first directory
        // entry is read to decide emptiness, and parent directories are not touched.
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                if (!stream.iterator().hasNext()) {
                    Files.delete(dir);
                }
            }
        }
    }

    /**
     * 复制操作结果，包含需要复制的文件列表和冲突列表
     */
    public static class CopyResult {
        public final List<FileCopyInfo> filesToCopy;
        /**
         * Both lists are stored by reference, exactly as prepareCopy built them.
         */
        public final List<BuildingConflict> conflicts;

        public CopyResult(List<FileCopyInfo> filesToCopy, List<BuildingConflict> conflicts) {
            this.filesToCopy = filesToCopy;
            this.conflicts = conflicts;
        }
    }

    /**
     * 单个文件复制信息，包含源路径、目标路径和MD5值
     */
    public static class FileCopyInfo {
        public final Path source;
        public final Path target;
        /**
         * The hash of the source file, as computed while prepareCopy walked the pack.
         */
        public final String md5;

        public FileCopyInfo(Path source, Path target, String md5) {
            this.source = source;
            this.target = target;
            this.md5 = md5;
        }
    }

    /**
     * 已安装文件记录，包含文件路径、MD5值和所属包名
     */
    public static class InstalledFileRecord {
        public final String path;
        /**
         * prepareCopy matches records on md5 and reports packName as the conflicting pack.
         */
        public final String md5;
        public final String packName;

        public InstalledFileRecord(String path, String md5) {
            this.path = path;
            this.md5 = md5;
            // Records created without a pack name report "unknown" as the conflicting pack.
            this.packName = "unknown";
        }

        public InstalledFileRecord(String path, String md5, String packName) {
            this.path = path;
            this.md5 = md5;
            this.packName = packName;
        }
    }

    /**
     * 从SK文件中解析建筑名称，解析name:xxx格式
     */
    public static String parseSkFileName(Path skFile) {
        // Files.newBufferedReader decodes UTF-8, which matches how ExportManager writes .sk files;
        // undecodable bytes and other read errors are logged and give null.
        try (BufferedReader reader = Files.newBufferedReader(skFile)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("name:")) {
                    // The first trimmed line that starts with "name:" wins, and its value is
                    // trimmed: "  name:  Farm " gives "Farm", and "name:" alone gives an empty
                    // string.
                    return line.substring(5).trim();
                }
            }
        } catch (IOException e) {
            SimuPackMod.LOGGER.warn("Failed to parse .sk file: {}", skFile, e);
        }
        // Null when no name line exists or reading failed.
        return null;
    }

    /**
     * 获取热加载优先级，.sk文件最后
     */
    public static int getHotLoadPriority(Path path) {
        // executeCopy sorts on this value, so .sk files are written after every other file.
        return isSkFile(path) ? 1 : 0;
    }

    /**
     * 获取热卸载优先级，.sk文件优先
     */
    public static int getHotUnloadPriority(Path path) {
        // The reverse of getHotLoadPriority, so .sk files sort first when files are removed.
        return isSkFile(path) ? 0 : 1;
    }

    /**
     * 判断是否为.sk文件
     */
    public static boolean isSkFile(Path path) {
        // Null paths and paths with no file-name part, such as a filesystem root, are not treated
        // as .sk files.
        if (path == null || path.getFileName() == null) {
            return false;
        }
        // The match ignores case, so "House.SK" counts as a .sk file.
        return path.getFileName().toString().toLowerCase().endsWith(".sk");
    }
}
