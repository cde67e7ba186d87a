package com.welnedor.simupack.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Forge configuration class that builds and stores all SimuPack mod settings.
 * Two sections are defined:
 * <ul>
 * <li><b>general</b> - pack folder, building root, dependency checking, deletion of modified files, copyright notice</li>
 * <li><b>building</b> - building size limits, control box check</li>
 * </ul>
 */
public class SimuPackConfig {
    public static final ForgeConfigSpec SPEC;
    public static final Config CONFIG;
    static {
        // configure runs the Config constructor against a fresh builder, then returns the filled
        // Config and the built spec together. SPEC describes the file layout; CONFIG holds the
        // value handles read at runtime.
        Pair<Config, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Config::new);
        SPEC = pair.getRight();
        CONFIG = pair.getLeft();
    }

    public static class Config {
        public final ForgeConfigSpec.ConfigValue<String> packFolder;
        public final ForgeConfigSpec.ConfigValue<String> buildingRoot;
        public final ForgeConfigSpec.BooleanValue enableDependencyCheck;
        public final ForgeConfigSpec.BooleanValue deleteModifiedFiles;
        public final ForgeConfigSpec.IntValue maxBuildingSize;
        public final ForgeConfigSpec.IntValue minBuildingSize;
        public final ForgeConfigSpec.BooleanValue checkControlBox;
        public final ForgeConfigSpec.BooleanValue showCopyrightNotice;
        public Config(ForgeConfigSpec.Builder builder) {
            // Every define between a push and its matching pop lands in that section. Section
            // membership follows call order, not field declaration order, and each push needs its
            // pop.
            builder.push("general");
            packFolder = builder
                    .comment("Directory where .simupack files are stored (relative to .minecraft)")
                    .define("packFolder", "simupacks");
            buildingRoot = builder
                    .comment("SimuCraft building root folder (relative to .minecraft)")
                    .define("buildingRoot", "simukraftbuilding");
            enableDependencyCheck = builder
                    .comment("Enable dependency checking before installation")
                    .define("enableDependencyCheck", true);
            deleteModifiedFiles = builder
                    .comment("If true, delete files even if MD5 mismatch on uninstall (caution)")
                    .define("deleteModifiedFiles", false);
            // Defined inside "general" although its field is declared after the building fields.
            showCopyrightNotice = builder
                    .comment("Show copyright notice when exporting packs")
                    .define("showCopyrightNotice", true);
            builder.pop();

            builder.push("building");
            // Each range is enforced on its own: max accepts 1 to 1000 with default 100, min
            // accepts 1 to 1000 (what the settings screen allows) with default 1. A min of 50 with a
            // max of 10 passes both checks.
            maxBuildingSize = builder
                    .comment("Maximum building size in each dimension (width/height/depth)")
                    .defineInRange("maxBuildingSize", 100, 1, 1000);
            minBuildingSize = builder
                    .comment("Minimum building size in each dimension (width/height/depth)")
                    .defineInRange("minBuildingSize", 1, 1, 1000);
            checkControlBox = builder
                    .comment("Check if building control box exists when selecting buildings")
                    .define("checkControlBox", true);
            builder.pop();
        }
    }
}
