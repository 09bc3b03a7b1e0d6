/*
 * A Bukkit plugin that turns off the server's own level saving while it runs and instead saves up
 * to three configured worlds and all player data on a repeating timer. onEnable dispatches
 * save-off and schedules the save task, with its start delay and period read once from the config;
 * onDisable dispatches save-on. Each save broadcasts Saving-Msg, saves whichever named worlds are
 * loaded, saves players and broadcasts Saved-Msg, and /sw runs the same steps on demand. The
 * commands share the plugin's config: /setsaving and /setsaved write and persist the messages, and
 * /bsr reloads them from disk.
 */
package Bound.Plugins.Save;

import java.io.File;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	FileConfiguration config;
	File cfile;
	public void onEnable() {
        // Runs the vanilla save-off command as the console, so from here on the task below and /sw
        // are the only periodic saves until onDisable turns saving back on.
        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "save-off");
		config = this.getConfig();
		cfile = new File(this.getDataFolder(), "config.yml");
		ConsoleCommandSender console = getServer().getConsoleSender();
		getServer().getPluginManager().registerEvents(this, this);
		console.sendMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.GREEN + "Has successfully Started.");
		console.sendMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.GREEN + "Save time set to " + ChatColor.RED + this.getConfig().getInt("Time") + ChatColor.GREEN + " Ticks.");
		console.sendMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.GREEN + "Has successfully disabled level saving.");
		// Delay and period are in ticks and are read only here, so /bsr changes messages and world
		// names but never the timing; e.g. Start-Time 200 and Time 6000 give a first save after
		// 200 ticks, then one every 6000 ticks (5 minutes at 20 ticks per second).
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			@Override
			public void run() {
                Bukkit.broadcastMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.RED  + getConfig().getString("Saving-Msg"));
				// getWorld yields null when no world of that name is loaded, and the Optional then
				// skips it, so an unset or misspelled World-N entry is ignored rather than
				// throwing.
				Optional.ofNullable(Bukkit.getWorld(getConfig().getString("World-1"))).ifPresent(world -> world.save());
				Optional.ofNullable(Bukkit.getWorld(getConfig().getString("World-2"))).ifPresent(world -> world.save());
				Optional.ofNullable(Bukkit.getWorld(getConfig().getString("World-3"))).ifPresent(world -> world.save());
				Bukkit.savePlayers();
                Bukkit.broadcastMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.GREEN + getConfig().getString("Saved-Msg"));
			}
		}, this.getConfig().getInt("Start-Time"), this.getConfig().getInt("Time"));
		// Copies default values into the config and writes it to the data folder; this runs after
		// the values above were already read from the in-memory config.
		this.getConfig().options().copyDefaults(true);
		saveConfig();
		
	}
		
	public void onDisable() {
		ConsoleCommandSender console = getServer().getConsoleSender();
        // Restores the server's own saving so worlds keep being saved after this plugin stops.
        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "save-on");
		console.sendMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.GREEN + "Has successfully enabled level saving.");
		console.sendMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.RED +  "Has Successfully Stopped." );
		saveConfig();
	}
	
	/**
	 * Each branch matches one command name and checks its own permission node; the method always
	 * returns true, so Bukkit never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("bsr")) {
			if (sender.hasPermission("bound.bsr")) {
				// Reload the plugin's own configuration so getConfig() sees the new values
				reloadConfig();
				config = this.getConfig();
				sender.sendMessage(ChatColor.GREEN + "Config reset.");
			} else {
				sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
			}
		}
		if (cmd.getName().equalsIgnoreCase("setsaved")) {
			if (sender.hasPermission("bound.setsaved")) {
				if (args.length == 0) {
					sender.sendMessage(ChatColor.RED + "Please provide a message!");
					return true;
				} 
				// Joins the arguments, adding a space after each one, so ["World", "saved!"] is
				// stored as "World saved! " with a trailing space.
				StringBuilder str = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
						str.append(args[i] + " ");
				}
				String SavedMsg = str.toString();
				this.getConfig().set("Saved-Msg", SavedMsg);
				// Writing to disk right away keeps the new message across a later /bsr, which
				// reloads from the file.
				saveConfig();
				sender.sendMessage(ChatColor.BLUE + "Saved Message set to: " + ChatColor.GOLD + SavedMsg);
			} else {
				sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
			}
		}
		if (cmd.getName().equalsIgnoreCase("setsaving")) {
			if (sender.hasPermission("bound.setsaving")) {
				if (args.length == 0) {
					sender.sendMessage(ChatColor.RED + "Not enough arguments!");
					return true;
				} 
				// Same joining as /setsaved, including the trailing space.
				StringBuilder str = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
						str.append(args[i] + " ");
				}
				String SavingMsg = str.toString();
				this.getConfig().set("Saving-Msg", SavingMsg);
				saveConfig();
				sender.sendMessage(ChatColor.BLUE + "Saving Message set to: " + ChatColor.GOLD + SavingMsg);
			} else {
				sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
			}
		}
		if (cmd.getName().equalsIgnoreCase("sw")) {
			if (sender.hasPermission("bound.sw")) {
                // Repeats the scheduled task's body, so a change to the save order or the world
                // keys has to be made in both places.
                Bukkit.broadcastMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.RED  + getConfig().getString("Saving-Msg"));
				Optional.ofNullable(Bukkit.getWorld(getConfig().getString("World-1"))).ifPresent(world -> world.save());
				Optional.ofNullable(Bukkit.getWorld(getConfig().getString("World-2"))).ifPresent(world -> world.save());
				Optional.ofNullable(Bukkit.getWorld(getConfig().getString("World-3"))).ifPresent(world -> world.save());
				Bukkit.savePlayers();
                Bukkit.broadcastMessage(ChatColor.YELLOW + "[Bound-Save] " + ChatColor.GREEN + getConfig().getString("Saved-Msg"));
				} else {
					sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
				}
		}
		// Prints the help list; it shows every command to anyone holding bound.bs, whether or not
		// they hold that command's own permission.
		if (cmd.getName().equalsIgnoreCase("bs")) {
			if (sender.hasPermission("bound.bs")) {
				sender.sendMessage(ChatColor.GOLD + "---------- Bound-Save " + ChatColor.GOLD + "----------");
				sender.sendMessage(ChatColor.GREEN + "/setsaving" + ChatColor.DARK_GRAY + " -" + ChatColor.BLUE + " Set the Saving Message");
				sender.sendMessage(ChatColor.GREEN + "/setsaved" + ChatColor.DARK_GRAY + " -" + ChatColor.BLUE + " Set the Saved Message");
				sender.sendMessage(ChatColor.GREEN + "/sw" + ChatColor.DARK_GRAY + " -" + ChatColor.BLUE +  " Save World");
				sender.sendMessage(ChatColor.GREEN + "/bsr" + ChatColor.DARK_GRAY + " -" + ChatColor.BLUE + " Reload Config.yml");
				sender.sendMessage(ChatColor.GREEN + "/bs" + ChatColor.DARK_GRAY + " -" + ChatColor.BLUE + " Bound-Save Help");
				sender.sendMessage(ChatColor.GOLD + "---------- Bound-Save " + ChatColor.GOLD + "----------");
			} else {
				sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
			}
		}
		return true;
	}
}
