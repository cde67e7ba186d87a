package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Test-only stand-in for the Buildings button of WorkspaceScreen and PackMetadataScreen, which are
 * not in the build yet: the console's `open com.welnedor.simupack.client.gui.OpenPackBuildings`
 * shows `new PackBuildingsScreen(parent, pack)` on the workspace's first pack, created as
 * "test_pack" when the workspace has none.
 */
public class OpenPackBuildings extends Screen {
    private final Screen parent;

    public OpenPackBuildings(Screen parent) {
        super(Component.m_237119_());
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // As WorkspaceScreen.refreshPacks does.
        WorkspaceManager manager = WorkspaceManager.getInstance();
        if (manager.getWorkspaceRoot() == null) {
            manager.init();
        }
        manager.scanWorkspace();
        WorkspacePack pack = manager.getPacks().isEmpty()
                ? manager.createPack("test_pack", "Test Pack", "Buildings to try", "Tester")
                : manager.getPacks().get(0);
        Minecraft.m_91087_().m_91152_(new PackBuildingsScreen(parent, pack));
    }
}
