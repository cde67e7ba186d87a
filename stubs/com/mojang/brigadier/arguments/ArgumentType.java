// Stand-in for brigadier's ArgumentType (host library, not rebuilt): parses one argument from the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads the argument at the start of {@code input}; returns the value and how many characters it used. */
    Parsed<T> parse(String input) throws CommandSyntaxException;

    record Parsed<T>(T value, int length) {}
}
