// Stand-in for brigadier's CommandSyntaxException (host library, not rebuilt): a parse or run failure.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
