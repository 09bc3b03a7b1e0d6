// Stand-in Minecraft server behind Bukkit's static calls: loads a plug-in jar, ticks its tasks, takes typed commands.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
	static Bukkit server;
	final PrintStream out;
	final Sender player = new Sender("Steve");
	final Sender console = new Sender("CONSOLE");
	final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	final File folder;
	long ticks;
	JavaPlugin plugin;
	Map<?, ?> commands;

	public Bukkit(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		server = this;
	}

	public static void main(String[] args) throws Exception {
		new Bukkit(new File("."), System.out);
		server.load(new File(args[0]));
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
		Scanner in = new Scanner(System.in);
		for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop");) {
			server.command(line);
		}
		server.disable();
		System.exit(0);
	}

	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		Map<?, ?> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public synchronized void disable() {
		plugin.onDisable();
	}

	// A typed "/name args" comes from the player, the rest from the console.
	public void command(String line) {
		dispatchCommand(line.startsWith("/") ? player : console, line);
	}

	public synchronized void tick(int count) {
		for (; count > 0; count--) {
			ticks++;
			for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
				long[] when = task.getValue();
				if (when[0] <= ticks) {
					when[0] = ticks + when[1];
					task.getKey().run();
				}
			}
		}
	}

	public synchronized void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.substring(sender == player ? 1 : 0).split(" ");
		if (commands.containsKey(words[0])) {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else if (line.equals("save-off") || line.equals("save-on")) {
			out.println("Automatic saving is now " + line.substring(5) + ".");
		} else if (line.equals("op") || line.equals("deop")) {
			player.op = line.equals("op");
			out.println(player.name + (player.op ? " is now op." : " is no longer op."));
		} else {
			sender.sendMessage("Unknown command.");
		}
	}

	public static Bukkit getServer() {
		return server;
	}

	public static ConsoleCommandSender getConsoleSender() {
		return server.console;
	}

	public static void broadcastMessage(String message) {
		server.out.println(message);
	}

	public static World getWorld(String name) {
		boolean exists = Arrays.asList("world", "world_nether", "world_the_end").contains(name);
		return exists ? () -> server.out.println("Saved world " + name + ".") : null;
	}

	public static void savePlayers() {
		server.out.println("Saved player " + server.player.name + ".");
	}

	public Bukkit getPluginManager() {
		return this;
	}

	/**
	 * Listeners are ignored in this stub, unlike Bukkit, which wires their event handlers.
	 */
	public void registerEvents(Listener listener, JavaPlugin owner) {
	}

	public Bukkit getScheduler() {
		return this;
	}

	/**
	 * Tasks are keyed by the Runnable, so scheduling the same one again replaces it, and no task
	 * id is returned, unlike Bukkit, which adds a separate task and returns its int id.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin owner, Runnable task, long delay, long period) {
		tasks.put(task, new long[] {ticks + delay, period});
	}

	public interface World {
		void save();
	}

	// The console and the one online player.
	class Sender implements ConsoleCommandSender {
		final String name;
		boolean op = true;

		Sender(String name) {
			this.name = name;
		}

		public void sendMessage(String message) {
			out.println("(to " + name + ") " + message);
		}

		/**
		 * The node is ignored and only the op flag decides, unlike Bukkit, which checks the named
		 * permission.
		 */
		public boolean hasPermission(String node) {
			return op;
		}
	}
}
