/*
 * Stand-in for the Bukkit server, written from this plug-in's calls: the members it uses, and the
 * host's own part. Started from a server folder with java -jar, it loads each jar in plugins/ by
 * the plugin.yml inside it, runs the scheduled tasks at 20 ticks a second, and reads each console
 * line as a command: "sbr list" runs as the console, "PlayerA: sbr list" as that online player, and
 * "stop" ends the server. The players online come from -Dplayers=PlayerA,PlayerB, and the ops
 * among them from -Dops=PlayerA. Of the vanilla commands, it carries out tellraw and title.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final File folder;
	private final List<Player> players = new ArrayList<Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = message -> System.out.println(message);

	/**
	 * Logging goes to the console as [LEVEL] message.
	 */
	public Server(File folder, List<String> players, List<String> ops) {
		this.folder = folder;
		for (String name : players) this.players.add(new Player(name, ops.contains(name)));
		Bukkit.setServer(this);
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) root.removeHandler(handler);
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return Collections.unmodifiableList(players);
	}

	private Player getPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) return player;
		}
		return null;
	}

	/**
	 * Loads and enables each jar in plugins/. A jar that fails is printed and skipped.
	 */
	public void loadPlugins() {
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) return;
		Arrays.sort(jars);
		for (File jar : jars) {
			try {
				PluginDescriptionFile description;
				try (JarFile file = new JarFile(jar)) {
					description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
				}
				ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
				plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
				plugins.add(plugin);
				System.out.println("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
				plugin.onEnable();
			} catch (Exception e) {
				System.out.println("Could not load " + jar + ": " + e);
			}
		}
	}

	/**
	 * Runs one command line. A plug-in's command goes to its onCommand with the label and the
	 * arguments; tellraw and title reach the named player.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0].toLowerCase();
		if ((label.equals("tellraw") || label.equals("title")) && words.length > 2) {
			Player player = getPlayer(words[1]);
			if (player == null) {
				sender.sendMessage("No player was found");
				return false;
			}
			player.sendMessage(label + " " + commandLine.split(" ", 3)[2]);
			return true;
		}
		for (JavaPlugin plugin : plugins) {
			if (plugin.getDescription().getCommands().contains(label)) {
				return plugin.onCommand(sender, new Command(label), words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
		return false;
	}

	/**
	 * Runs a console line, as the console or, after "PlayerA: ", as that online player. A command
	 * that throws is printed, and the server goes on.
	 */
	public void consoleLine(String line) {
		CommandSender sender = console;
		String[] parts = line.split(" ", 2);
		if (parts[0].endsWith(":") && parts.length > 1) {
			sender = getPlayer(parts[0].substring(0, parts[0].length() - 1));
			line = parts[1];
			if (sender == null) {
				System.out.println("No player was found");
				return;
			}
		}
		try {
			dispatchCommand(sender, line);
		} catch (RuntimeException e) {
			System.out.println("An internal error occurred while attempting to perform this command");
			e.printStackTrace(System.out);
		}
	}

	public void tick() {
		scheduler.tick();
	}

	private static List<String> names(String property) {
		String names = System.getProperty(property, "");
		return names.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(names.split(","));
	}

	public static void main(String[] args) throws InterruptedException {
		List<String> players = names("players"), ops = names("ops");
		Server server = new Server(new File("."), players, ops);
		System.out.println("[INFO] Players online: " + players + ", ops: " + ops);
		server.loadPlugins();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;) lines.add(line.trim());
			} catch (IOException e) {
				System.out.println("The console can't be read: " + e.getMessage());
			}
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			long start = System.currentTimeMillis();
			for (String line; (line = lines.poll()) != null;) {
				if (line.equals("stop")) {
					System.out.println("[INFO] Stopping the server");
					return;
				}
				if (!line.isEmpty()) server.consoleLine(line);
			}
			server.tick();
			Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
		}
	}
}
