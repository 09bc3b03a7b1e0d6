/*
 * Runs the Bound-Save plug-in end to end inside the stub Bukkit server, which writes everything
 * into the byte buffer out. Each test gets a fresh server on a temporary folder, loads the
 * compiled plug-in from target/classes and keeps its start-up output in started. Tests then type
 * commands or advance ticks through run and the server, and compare the printed text and the
 * config.yml the plug-in writes. run empties the buffer, so each assertion sees only what was
 * printed since the previous call.
 */
package Bound.Plugins.Save;

import static org.bukkit.ChatColor.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

public class MainTest {
	private static final String STEVE = "(to Steve) ";
	/**
	 * The expected output of one full save with the default messages; the three worlds and Steve
	 * are the ones the stub server reports.
	 */
	private static final String SAVE = save("Saving the worlds...", "Worlds saved.");
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Bukkit server;
	private File config;
	private String started;

	@Before
	public void start() throws Exception {
		// Autoflush makes each println land in the buffer at once; run decodes with the same UTF-8
		// so the colour codes survive.
		server = new Bukkit(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		// Needs a prior build: plugin.yml and config.yml must already sit in target/classes.
		server.load(new File("target/classes"));
		config = new File(folder.getRoot(), "plugins/Bound-Save/config.yml");
		started = run();
	}

	// Types the lines; gives what was printed since the last call.
	private String run(String... lines) throws Exception {
		for (String line : lines) {
			server.command(line);
		}
		String printed = out.toString("UTF-8");
		out.reset();
		return printed;
	}

	private Map<?, ?> onDisk() throws Exception {
		return new Yaml().load(new FileInputStream(config));
	}

	private static String save(String saving, String saved) {
		// Only the two messages vary; the colour prefixes and the save lines are fixed.
		return YELLOW + "[Bound-Save] " + RED + saving + "\nSaved world world.\nSaved world world_nether.\nSaved world world_the_end.\n"
				+ "Saved player Steve.\n" + YELLOW + "[Bound-Save] " + GREEN + saved + "\n";
	}

	@Test
	public void enableAndDisable() throws Exception {
		assertTrue(started.startsWith("Automatic saving is now off.\n") && started.contains("Save time set to " + RED + 6000));
		Map<?, ?> defaults = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		// No config existed before enable, so what it wrote must equal the bundled defaults.
		assertEquals(defaults, onDisk());
		// Deleting the file first proves that disable writes the config again.
		config.delete();
		server.disable();
		assertTrue(run().startsWith("Automatic saving is now on.\n"));
		assertEquals(defaults, onDisk());
	}

	@Test
	public void scheduledSave() throws Exception {
		// The first save falls on tick 1200 and later ones every 6000 ticks: tick 1199 is silent,
		// 1200 saves, 7199 is silent, 7200 saves.
		server.tick(1199);
		assertEquals("", run());
		server.tick(1);
		assertEquals(SAVE, run());
		server.tick(5999);
		assertEquals("", run());
		server.tick(1);
		assertEquals(SAVE, run());
		// Only World-2 is set and it names no world, so after the reload that slot is skipped
		// while the other slots keep their defaults; one save comes from the tick and one from
		// /sw.
		Files.write(config.toPath(), "World-2: gone\n".getBytes());
		run("/bsr");
		server.tick(6000);
		String rest = SAVE.replace("Saved world world_nether.\n", "");
		assertEquals(rest + rest, run("/sw"));
	}

	@Test
	public void swSavesNow() throws Exception {
		// With the slash the player types it, without it the console does; both must save.
		assertEquals(SAVE + SAVE, run("/sw", "sw"));
	}

	@Test
	public void setMessages() throws Exception {
		String done = "Done: it's \"saved\" ";
		// Each word is stored with a trailing space, so "Hold on" becomes "Hold on ", and the
		// quotes are kept.
		assertEquals(STEVE + BLUE + "Saved Message set to: " + GOLD + done + "\n" + STEVE + BLUE + "Saving Message set to: " + GOLD
				+ "Hold on \n", run("/setsaved Done: it's \"saved\"", "/setsaving Hold on"));
		Map<?, ?> stored = onDisk();
		assertEquals(done, stored.get("Saved-Msg"));
		assertEquals("Hold on ", stored.get("Saving-Msg"));
		assertEquals(save("Hold on ", done), run("/sw"));
		assertEquals(STEVE + RED + "Please provide a message!\n" + STEVE + RED + "Not enough arguments!\n", run("/setsaved", "/setsaving"));
	}

	@Test
	public void bsrReloads() throws Exception {
		Files.write(config.toPath(), "Saved-Msg: Edited\n".getBytes());
		// /bsr must reread the file; Saving-Msg is not in it, so the default still applies.
		assertEquals(STEVE + GREEN + "Config reset.\n" + save("Saving the worlds...", "Edited"), run("/bsr", "/sw"));
	}

	@Test
	public void bsShowsHelp() throws Exception {
		String help = run("/bs");
		assertEquals(7, help.split("\n").length);
		assertTrue(help.contains(STEVE + GREEN + "/sw" + DARK_GRAY + " -" + BLUE + " Save World\n"));
	}

	@Test
	public void nonOpIsRefused() throws Exception {
		// Typed without a slash, so the console runs deop and its reply is dropped by run.
		run("deop");
		String refused = STEVE + RED + "I'm sorry, but you do not have permission to perform this command.\n";
		assertEquals(refused + refused + refused + refused + refused, run("/bsr", "/setsaved x", "/setsaving x", "/sw", "/bs"));
	}
}
