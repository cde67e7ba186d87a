/*
 * Checks a pack's dependency list against the mods Forge has loaded and sorts each failing entry
 * into one of three lists: not installed, installed but outside the required Maven version range,
 * or a range spec that cannot be parsed. check walks the list once, then joins the non-empty lists
 * into one semicolon-separated message and wraps it, with the lists, in a CheckResult. CheckResult
 * exposes the raw lists and the message, and builds a colour-coded multi-line report from the same
 * lists.
 */
package com.welnedor.simupack.manager;

import com.welnedor.simupack.data.PackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;

/**
 * 依赖检查器
 * 检查包依赖的模组是否已安装，以及版本是否满足要求
 */
public class DependencyChecker {

    /**
     * 检查依赖列表（使用 ModList）
     */
    public static CheckResult check(List<PackInfo.Dependency> dependencies) {
        // A null or empty list passes without calling ModList, so a pack that declares no
        // dependencies always succeeds.
        if (dependencies == null || dependencies.isEmpty()) {
            return CheckResult.success();
        }

        ModList modList = ModList.get();
        List<String> missingMods = new ArrayList<>();
        List<String> versionMismatchMods = new ArrayList<>();
        List<String> invalidVersionSpecs = new ArrayList<>();

        for (PackInfo.Dependency dep : dependencies) {
            String modid = dep.getModid();
            String rangeSpec = dep.getVersionRange();

            // 检查模组是否存在
            Optional<? extends ModContainer> containerOpt = modList.getModContainerById(modid);
            // A missing mod skips the version check, so each failing modid lands in exactly one of
            // the three lists.
            if (containerOpt.isEmpty()) {
                missingMods.add(modid);
                continue;
            }

            // 如果没有版本要求，只要存在即满足
            if (rangeSpec == null || rangeSpec.isEmpty()) {
                // Both null and "" mean any installed version is accepted.
                continue;
            }

            // 检查版本范围
            ModContainer container = containerOpt.get();
            IModInfo modInfo = container.getModInfo();
            ArtifactVersion version = modInfo.getVersion();

            try {
                // Uses Maven range syntax; for example, "[1.2,2.0)" with installed version 2.0 is
                // not contained and adds "modid (当前: 2.0, 需要: [1.2,2.0))".
                VersionRange range = VersionRange.createFromVersionSpec(rangeSpec);
                if (!range.containsVersion(version)) {
                    versionMismatchMods.add(modid + " (当前: " + version + ", 需要: " + rangeSpec + ")");
                }
            } catch (InvalidVersionSpecificationException e) {
                // An unparseable spec such as "[1.0" is reported on its own rather than counted as
                // a version mismatch.
                invalidVersionSpecs.add(modid + ": " + rangeSpec);
            }
        }

        // 生成结果
        if (missingMods.isEmpty() && versionMismatchMods.isEmpty() && invalidVersionSpecs.isEmpty()) {
            return CheckResult.success();
        }

        StringBuilder message = new StringBuilder();
        if (!missingMods.isEmpty()) {
            message.append("缺少必需的模组: ").append(String.join(", ", missingMods));
        }
        if (!versionMismatchMods.isEmpty()) {
            // A separator is added only between sections, so the message never starts with "; ".
            if (message.length() > 0) {
                message.append("; ");
            }
            message.append("模组版本不匹配: ").append(String.join(", ", versionMismatchMods));
        }
        if (!invalidVersionSpecs.isEmpty()) {
            if (message.length() > 0) {
                message.append("; ");
            }
            message.append("无效的版本范围: ").append(String.join(", ", invalidVersionSpecs));
        }

        // The result keeps these list instances as given.
        return CheckResult.failure(message.toString(), missingMods, versionMismatchMods, invalidVersionSpecs);
    }

    /**
     * 检查结果
     */
    public static class CheckResult {
        private final boolean success;
        private final String message;
        private final List<String> missingMods;
        private final List<String> versionMismatchMods;
        private final List<String> invalidVersionSpecs;

        private CheckResult(boolean success, String message, List<String> missingMods,
                          List<String> versionMismatchMods, List<String> invalidVersionSpecs) {
            this.success = success;
            this.message = message;
            // Null lists are replaced with empty ones, so every getter returns a non-null list.
            this.missingMods = missingMods != null ? missingMods : new ArrayList<>();
            this.versionMismatchMods = versionMismatchMods != null ? versionMismatchMods : new ArrayList<>();
            this.invalidVersionSpecs = invalidVersionSpecs != null ? invalidVersionSpecs : new ArrayList<>();
        }

        public static CheckResult success() {
            // A success has an empty message and three empty lists.
            return new CheckResult(true, "", null, null, null);
        }

        /**
         * This form carries only a message, so getFormattedReport on such a result returns an
         * empty list.
         */
        public static CheckResult failure(String message) {
            return new CheckResult(false, message, null, null, null);
        }

        public static CheckResult failure(String message, List<String> missingMods,
                                         List<String> versionMismatchMods, List<String> invalidVersionSpecs) {
            return new CheckResult(false, message, missingMods, versionMismatchMods, invalidVersionSpecs);
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public List<String> getMissingMods() {
            return missingMods;
        }

        public List<String> getVersionMismatchMods() {
            return versionMismatchMods;
        }

        public List<String> getInvalidVersionSpecs() {
            return invalidVersionSpecs;
        }

        /**
         * 获取格式化的错误报告
         */
        public List<String> getFormattedReport() {
            // Each non-empty list adds a red (§c) heading and then one grey (§7) indented line per
            // entry; one missing mod "foo" yields ["§c缺少必需的模组:", "  §7- foo"].
            List<String> report = new ArrayList<>();
            if (!missingMods.isEmpty()) {
                report.add("§c缺少必需的模组:");
                for (String mod : missingMods) {
                    report.add("  §7- " + mod);
                }
            }
            if (!versionMismatchMods.isEmpty()) {
                report.add("§c模组版本不匹配:");
                for (String mod : versionMismatchMods) {
                    report.add("  §7- " + mod);
                }
            }
            if (!invalidVersionSpecs.isEmpty()) {
                report.add("§c无效的版本范围:");
                for (String spec : invalidVersionSpecs) {
                    report.add("  §7- " + spec);
                }
            }
            return report;
        }
    }
}
