/*
 * Creates the workspace key mapping and keeps it in a static field that the client tick handler
 * polls, which stays null until registration runs.
 */
package com.welnedor.simupack.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyBindings {

    public static final String KEY_CATEGORY = "key.categories.simupack";
    public static KeyMapping OPEN_WORKSPACE;

    public static void register(RegisterKeyMappingsEvent event) {
        OPEN_WORKSPACE = new KeyMapping(
                "key.simupack.open_workspace",
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                80, // GLFW 键码：P
                KEY_CATEGORY
        );
        event.register(OPEN_WORKSPACE);
    }
}
