// Stand-in for the Bukkit 1.12 API (org.bukkit.command.PluginCommand): a command of a plug-in,
// run by its executor while the plug-in is enabled.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, List<String> aliases, Plugin owner) {
        super(name, usage, aliases);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit throws CommandException for a disabled plug-in, makes the plug-in the default
        // executor and checks permission first; here both cases give this message.
        if (!owningPlugin.isEnabled() || executor == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!executor.onCommand(sender, this, commandLabel, args) && getUsage().length() > 0) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        // This reports success even when the executor returns false, whereas Bukkit returns the
        // executor's result.
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owningPlugin.isEnabled() || completer == null) {
            return new ArrayList<String>();
        }
        List<String> completions = completer.onTabComplete(sender, this, alias, args);
        return completions == null ? new ArrayList<String>() : completions;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
