// Stand-in for brigadier's StringArgumentType (host library, not rebuilt): only word() is called.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String input) throws CommandSyntaxException {
        int end = 0;
        while (end < input.length() && isAllowedInWord(input.charAt(end))) {
            end++;
        }
        // An empty word throws here. Brigadier's word() returns an empty string and leaves the
        // error to the dispatcher.
        if (end == 0) {
            throw new CommandSyntaxException("Expected a word");
        }
        return new Parsed<>(input.substring(0, end), end);
    }

    private static boolean isAllowedInWord(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
