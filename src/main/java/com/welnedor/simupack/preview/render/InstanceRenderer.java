package com.welnedor.simupack.preview.render;

import com.welnedor.simupack.SimuPackMod;

/**
 * Lifecycle hook for drawing repeated blocks with GPU instancing. The preview draws through
 * VboCache for now, so this holds no GL objects: init and cleanup only track whether it is live,
 * and either may be called any number of times, in any order.
 */
public class InstanceRenderer {

    private boolean initialized = false;

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        SimuPackMod.LOGGER.debug("InstanceRenderer initialized");
    }

    public void cleanup() {
        if (!initialized) {
            return;
        }
        initialized = false;
        SimuPackMod.LOGGER.debug("InstanceRenderer cleaned up");
    }
}
