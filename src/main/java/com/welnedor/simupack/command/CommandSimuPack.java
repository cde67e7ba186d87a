/*
 * Exposes pack management as a server command: register builds a Brigadier tree whose leaves call
 * install, installWithForce, uninstall and list. Each of these forwards the typed argument and the
 * command source to the shared PackManager singleton. Tab completion for the pack argument asks
 * that same manager for names on each suggestion request. Errors raised by the manager are sent
 * back to the source as translated error messages, and each handler returns 1 whenever it
 * completes, so Brigadier counts a finished run as one success whatever the outcome.
 */
package com.welnedor.simupack.command;

import com.welnedor.simupack.manager.PackManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Root command /simupack with subcommands install, uninstall, and list.
 * The command requires permission level 2. The "install" subcommand accepts an
 * optional "-f" flag that installs with force. The "install" and "uninstall"
 * subcommands suggest available pack names and installed pack ids respectively.
 */
public class CommandSimuPack {
    /**
     * Completion for install offers the names the manager reports as available packs; it shares
     * suggestPackNames with SUGGEST_UNINSTALL and differs only in the boolean that picks the list.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_INSTALL = (ctx, builder) ->
            suggestPackNames(builder, true);

    /**
     * Completion for uninstall offers installed pack ids rather than available pack names, the
     * same kind of value the packid argument carries into uninstallPack.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_UNINSTALL = (ctx, builder) ->
            suggestPackNames(builder, false);

    /**
     * Prefix match compares each lowercased name against the lowercased typed text, so "MyPack" is
     * offered after typing "M" or "my" and is suggested as written.
     */
    private static CompletableFuture<Suggestions> suggestPackNames(SuggestionsBuilder builder, boolean available) {
        // An IOException from the manager is swallowed, so completion offers nothing, or only what
        // was added before the failure, instead of breaking command input.
        try {
            PackManager manager = PackManager.getInstance();
            List<String> names = available ? manager.getAvailablePackNames() : manager.getInstalledPackIds();
            for (String name : names) {
                // An empty remaining text matches every name, so asking for completion on a blank
                // argument lists all of them.
                if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(name);
                }
            }
        } catch (IOException ignored) {
        }
        return builder.buildFuture();
    }

    /**
     * Registers the /simupack command tree with the given dispatcher:
     * simupack install &lt;packname&gt; [-f], simupack uninstall &lt;packid&gt;, simupack list.
     *
     * @param dispatcher the Brigadier dispatcher to register commands with
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The "-f" node is a child of the packname argument, so "install MyPack -f" reaches
        // installWithForce(ctx, true) while "install MyPack" stops at the argument and runs
        // install; StringArgumentType.word() takes a single unquoted word, so a name with spaces
        // cannot be typed.
        dispatcher.register(
                Commands.m_82127_("simupack")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("install")
                                .then(
                                        Commands.m_82129_("packname", StringArgumentType.word())
                                                .suggests(SUGGEST_INSTALL)
                                                .executes(CommandSimuPack::install)
                                                .then(Commands.m_82127_("-f")
                                                        .executes(ctx -> installWithForce(ctx, true)))
                                )
                        )
                        .then(Commands.m_82127_("uninstall")
                                .then(Commands.m_82129_("packid", StringArgumentType.word())
                                        .suggests(SUGGEST_UNINSTALL)
                                        .executes(CommandSimuPack::uninstall))
                        )
                        .then(Commands.m_82127_("list")
                                .executes(CommandSimuPack::list))
        );
    }

    private static int install(CommandContext<CommandSourceStack> ctx) {
        return installWithForce(ctx, false);
    }

    /**
     * Shared by both install paths, with force passed straight to installPack. Any exception,
     * checked or not, becomes a translated failure message carrying the exception text, its stack
     * trace is printed to standard error, and the command still returns 1.
     */
    private static int installWithForce(CommandContext<CommandSourceStack> ctx, boolean force) {
        String packName = StringArgumentType.getString(ctx, "packname");
        CommandSourceStack source = ctx.getSource();
        try {
            PackManager.getInstance().installPack(packName, source, force);
        } catch (Exception e) {
            source.m_81352_(Component.m_237110_("simupack.command.install.failed", e.getMessage()));
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Only IOException is turned into a message here; any other exception from uninstallPack
     * propagates to the dispatcher.
     */
    private static int uninstall(CommandContext<CommandSourceStack> ctx) {
        String packId = StringArgumentType.getString(ctx, "packid");
        CommandSourceStack source = ctx.getSource();
        try {
            PackManager.getInstance().uninstallPack(packId, source);
        } catch (IOException e) {
            source.m_81352_(Component.m_237110_("simupack.command.uninstall.failed", e.getMessage()));
        }
        return 1;
    }

    /**
     * Prints one header and then one line per listing, or a single "none" message that includes
     * the manager's pack folder path when nothing is found.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            PackManager manager = PackManager.getInstance();
            List<PackManager.PackListing> packs = manager.listAvailablePacks();
            if (packs.isEmpty()) {
                source.m_288197_(() -> Component.m_237110_("simupack.command.list.none", manager.getPackFolder().toString()), false);
            } else {
                source.m_288197_(() -> Component.m_237115_("simupack.command.list.header"), false);
                for (PackManager.PackListing p : packs) {
                    Component status = Component.m_237115_(p.installed ? "simupack.status.installed" : "simupack.status.not_installed");
                    // A listing without parsed info (p.info null) still appears, with its file
                    // name as the name, "?" as the version and "Unknown" as the author.
                    String name = p.info != null ? p.info.getPackName() : p.fileName;
                    String version = p.info != null ? p.info.getPackVersion() : "?";
                    String author = p.info != null ? p.info.getAuthor() : "Unknown";
                    // Each entry is sent as its own message; status, name, version and author are
                    // new locals on every iteration, which the supplier lambda needs because
                    // captured variables must be effectively final.
                    source.m_288197_(() -> Component.m_237110_("simupack.command.list.entry", status, name, version, author), false);
                }
            }
        } catch (IOException e) {
            source.m_81352_(Component.m_237110_("simupack.command.list.error", e.getMessage()));
        }
        return 1;
    }
}
