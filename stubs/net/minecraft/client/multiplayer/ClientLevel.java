// Stand-in for Minecraft's ClientLevel (host API, not rebuilt): the client's world, a flat world
// (stone at y 63) whose blocks are held in a map; no entities, sounds or ticks.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.LevelTickAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ClientLevel extends Level {
    private static final WritableLevelData LEVEL_DATA = new WritableLevelData() {
    };
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final BlockState stone = BuiltInRegistries.f_256975_.get(new ResourceLocation("stone")).m_49966_();
    private final BlockState air = BuiltInRegistries.f_256975_.get(new ResourceLocation("air")).m_49966_();

    public ClientLevel() {
        super(LEVEL_DATA, new ResourceKey<>(new ResourceLocation("overworld")), new RegistryAccess() {
        }, new Holder<>() {
        }, () -> null, true, false, 0L, 512);
    }

    /** setBlock */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored and this always returns true in this stub, whereas the game's
        // Level.setBlock returns false for positions outside the build height and uses the flags
        // for neighbour updates.
        blocks.put(pos.m_7949_(), state);
        return true;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Unset positions give stone at y 63 and air elsewhere in this stub; the real client level
        // reads the block from its loaded chunks.
        return blocks.getOrDefault(pos, pos.m_123342_() == 63 ? stone : air);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public List<Entity> m_6249_(Entity entity, AABB bounds, Predicate<? super Entity> predicate) {
        // Always empty in this stub, unlike the game, which returns the entities within the bounds
        // that pass the predicate.
        return List.of();
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> typeTest, AABB bounds, Predicate<? super T> predicate) {
        return List.of();
    }

    @Override
    public List<? extends Player> m_6907_() {
        return List.of();
    }

    @Override
    public void m_151523_(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }

    @Override
    public void m_46747_(BlockPos pos) {
        blockEntities.remove(pos);
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        // Every position counts as loaded here, while the game answers false outside the build
        // height or in unloaded chunks.
        return true;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // A fixed 64 in this stub; the game looks the height up in the chunk's heightmap.
        return 64;
    }

    @Override
    public LevelTickAccess<Block> m_183326_() {
        return null;
    }

    @Override
    public LevelTickAccess<Fluid> m_183324_() {
        return null;
    }

    @Override
    public WritableLevelData m_6106_() {
        return LEVEL_DATA;
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public ChunkSource m_7726_() {
        return new ChunkSource();
    }

    @Override
    public RandomSource m_213780_() {
        return RandomSource.m_216327_();
    }

    @Override
    public LevelLightEngine m_5518_() {
        return new LevelLightEngine();
    }

    @Override
    public LevelChunk m_6325_(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean nonnull) {
        return m_6325_(x, z);
    }

    @Override
    public boolean m_7232_(int x, int z) {
        return true;
    }

    @Override
    public int m_7445_() {
        return 0;
    }

    @Override
    public BiomeManager m_7062_() {
        return new BiomeManager();
    }

    @Override
    public Holder<Biome> m_203675_(int x, int y, int z) {
        return new Holder<>() {
        };
    }

    @Override
    public FeatureFlagSet m_246046_() {
        return new FeatureFlagSet();
    }

    @Override
    public float m_7717_(Direction direction, boolean shade) {
        return 1.0f;
    }

    @Override
    public int m_6171_(BlockPos pos, ColorResolver colorResolver) {
        return 0xFFFFFF;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void m_262808_(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    @Override
    public void m_213890_(Player player, Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    @Override
    public String m_46464_() {
        return "Chunks[C] W: 0";
    }

    @Override
    public Entity m_6815_(int id) {
        return null;
    }

    @Override
    public MapItemSavedData m_7489_(String mapName) {
        return null;
    }

    @Override
    public void m_142325_(String mapName, MapItemSavedData mapData) {
    }

    @Override
    public int m_7354_() {
        return 0;
    }

    @Override
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    @Override
    public void m_214171_(GameEvent gameEvent, Vec3 pos, GameEvent.Context context) {
    }

    @Override
    public void m_5898_(Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public Scoreboard m_6188_() {
        return new Scoreboard();
    }

    @Override
    public RecipeManager m_7465_() {
        return new RecipeManager();
    }

    @Override
    protected LevelEntityGetter<Entity> m_142646_() {
        return null;
    }
}
