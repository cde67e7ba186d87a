// Stand-in for brigadier's CommandDispatcher (host library, not rebuilt): registers the command tree,
// parses and runs a command line, and offers tab completions for it.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        String rest = input;
        while (!rest.isEmpty()) {
            CommandNode<S> next = null;
            // Children are tried in insertion order, and the first one that matches is kept with
            // no backtracking. Brigadier instead prefers a matching literal over arguments, tries
            // each relevant child and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                int used = match(child, rest, arguments);
                if (used > 0) {
                    next = child;
                    rest = rest.substring(used);
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input + "<--[HERE]");
            }
            node = next;
            if (!rest.isEmpty()) {
                if (rest.charAt(0) != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                rest = rest.substring(1);
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last word of {@code input}, after the words before it are parsed. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Brigadier's own version takes parse results instead of raw input and a source, and its
        // suggestions carry text ranges, while these are plain strings.
        Map<String, Object> arguments = new LinkedHashMap<>();
        int lastSpace = input.lastIndexOf(' ');
        String last = input.substring(lastSpace + 1);
        CommandNode<S> node = root;
        if (lastSpace >= 0) {
            for (String word : input.substring(0, lastSpace).split(" ")) {
                CommandNode<S> next = null;
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.canUse(source) && match(child, word, arguments) == word.length()) {
                        next = child;
                        break;
                    }
                }
                if (next == null) {
                    return new SuggestionsBuilder(last).buildFuture();
                }
                node = next;
            }
        }
        List<String> all = new ArrayList<>();
        // Literal names are compared to the typed prefix case-sensitively here, while brigadier
        // compares both in lower case.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                if (argument.getCustomSuggestions() != null) {
                    SuggestionsBuilder builder = new SuggestionsBuilder(last);
                    all.addAll(argument.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
                }
            } else if (child.getName().startsWith(last) && !child.getName().equals(last)) {
                all.add(child.getName());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }

    /** How many characters of {@code rest} the node takes, 0 when it does not match. */
    private int match(CommandNode<S> node, String rest, Map<String, Object> arguments) {
        if (node instanceof ArgumentCommandNode<S, ?> argument) {
            try {
                ArgumentType.Parsed<?> parsed = argument.getType().parse(rest);
                if (parsed.length() < rest.length() && rest.charAt(parsed.length()) != ' ') {
                    return 0;
                }
                arguments.put(argument.getName(), parsed.value());
                return parsed.length();
            } catch (CommandSyntaxException e) {
                return 0;
            }
        }
        String literal = node.getName();
        if (rest.startsWith(literal) && (rest.length() == literal.length() || rest.charAt(literal.length()) == ' ')) {
            return literal.length();
        }
        return 0;
    }
}
