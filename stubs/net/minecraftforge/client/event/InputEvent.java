// Stand-in for Forge's InputEvent (host API, not rebuilt): only what SimuPack calls. The host posts
// MouseButton.Pre for each in-game mouse press and release (mouse) and Key for each in-game key.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
        }

        /** 0 left, 1 right, 2 middle. */
        public int getButton() {
            return button;
        }

        /** 1 press, 0 release. */
        public int getAction() {
            return action;
        }

        /** Cancelable: a canceled press does not reach the game. */
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }
    }

    /** Not cancelable, as in Forge. */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        /** The GLFW key code: 257 Enter, 256 Escape. */
        public int getKey() {
            return key;
        }

        /** 1 press, 0 release. */
        public int getAction() {
            return action;
        }
    }
}
