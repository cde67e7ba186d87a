// Stand-in for Minecraft's Level (host API, not rebuilt): only what SimuPack calls and overrides.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.LevelTickAccess;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public abstract class Level implements BlockAndTintGetter {
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionType;
    private final Supplier<ProfilerFiller> profiler;
    private final boolean isDebug;

    protected Level(WritableLevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                    Holder<DimensionType> dimensionType, Supplier<ProfilerFiller> profiler, boolean isClientSide,
                    boolean isDebug, long biomeZoomSeed, int maxChainedNeighborUpdates) {
        // The level data, client-side flag, biome zoom seed and chained-update limit are dropped
        // here, while the game's Level keeps them.
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.profiler = profiler;
        this.isDebug = isDebug;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** dimensionTypeRegistration */
    public Holder<DimensionType> m_204156_() {
        return dimensionType;
    }

    /** getProfiler */
    public ProfilerFiller m_46473_() {
        return profiler.get();
    }

    /** isDebug */
    public boolean m_46659_() {
        return isDebug;
    }

    /**
     * clip (BlockGetter): walks the blocks the ray from the context's start to its end passes
     * through, in order, and returns the first one that is not air (every block is a full cube), or
     * a miss at the end.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] block = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] each = new double[3];
        for (int i = 0; i < 3; i++) {
            block[i] = (int) Math.floor(start[i]);
            step[i] = (int) Math.signum(delta[i]);
            each[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta[i]);
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY
                    : (step[i] > 0 ? block[i] + 1 - start[i] : start[i] - block[i]) * each[i];
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        Direction face = Direction.UP;
        double t = 0;
        // A ray whose end equals its start still tests the start block here and can hit, whereas
        // the game's clip returns a miss at once for such a ray.
        while (true) {
            BlockPos pos = new BlockPos(block[0], block[1], block[2]);
            if (!m_8055_(pos).m_60795_()) {
                return new BlockHitResult(from.m_82520_(delta[0] * t, delta[1] * t, delta[2] * t), face, pos, false);
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1) {
                // The miss carries the face last crossed, or UP if none was, whereas the game's
                // clip gives the direction nearest to the start minus the end.
                return BlockHitResult.m_82426_(to, face, new BlockPos((int) Math.floor(to.f_82479_),
                        (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
            }
            t = next[axis];
            next[axis] += each[axis];
            block[axis] += step[axis];
            face = faces[axis][step[axis] > 0 ? 1 : 0];
        }
    }

    /** getFluidState */
    public abstract FluidState m_6425_(BlockPos pos);

    /** getBlockEntity */
    public abstract BlockEntity m_7702_(BlockPos pos);

    /** getEntities */
    public abstract List<Entity> m_6249_(Entity entity, AABB bounds, Predicate<? super Entity> predicate);

    /** getEntities(test) */
    public abstract <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> typeTest, AABB bounds, Predicate<? super T> predicate);

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** setBlockEntity */
    public abstract void m_151523_(BlockEntity blockEntity);

    /** removeBlockEntity */
    public abstract void m_46747_(BlockPos pos);

    /** isLoaded */
    public abstract boolean m_46749_(BlockPos pos);

    /** getHeight */
    public abstract int m_6924_(Heightmap.Types type, int x, int z);

    /** getBlockTicks */
    public abstract LevelTickAccess<Block> m_183326_();

    /** getFluidTicks */
    public abstract LevelTickAccess<Fluid> m_183324_();

    /** getLevelData */
    public abstract LevelData m_6106_();

    /** getCurrentDifficultyAt */
    public abstract DifficultyInstance m_6436_(BlockPos pos);

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getChunkSource */
    public abstract ChunkSource m_7726_();

    /** getRandom */
    public abstract RandomSource m_213780_();

    /** getChunk */
    public abstract LevelChunk m_6325_(int x, int z);

    /** getChunk(status) */
    public abstract ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean nonnull);

    /** hasChunk */
    public abstract boolean m_7232_(int x, int z);

    /** getSkyDarken */
    public abstract int m_7445_();

    /** getBiomeManager */
    public abstract BiomeManager m_7062_();

    /** getUncachedNoiseBiome */
    public abstract Holder<Biome> m_203675_(int x, int y, int z);

    /** enabledFeatures */
    public abstract FeatureFlagSet m_246046_();

    /** sendBlockUpdated */
    public abstract void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    /** playSeededSound(at) */
    public abstract void m_262808_(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed);

    /** playSeededSound(entity) */
    public abstract void m_213890_(Player player, Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed);

    /** gatherChunkSourceStats */
    public abstract String m_46464_();

    /** getEntity */
    public abstract Entity m_6815_(int id);

    /** getMapData */
    public abstract MapItemSavedData m_7489_(String mapName);

    /** setMapData */
    public abstract void m_142325_(String mapName, MapItemSavedData mapData);

    /** getFreeMapId */
    public abstract int m_7354_();

    /** destroyBlockProgress */
    public abstract void m_6801_(int breakerId, BlockPos pos, int progress);

    /** gameEvent */
    public abstract void m_214171_(GameEvent gameEvent, Vec3 pos, GameEvent.Context context);

    /** levelEvent */
    public abstract void m_5898_(Player player, int type, BlockPos pos, int data);

    /** getScoreboard */
    public abstract Scoreboard m_6188_();

    /** getRecipeManager */
    public abstract RecipeManager m_7465_();

    /** getEntities (the level's entity store) */
    protected abstract LevelEntityGetter<Entity> m_142646_();
}
