// Stand-in for Forge's Event (host API, not rebuilt): only what SimuPack calls.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Events that may be canceled say so by overriding this. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        this.canceled = cancel;
    }
}
