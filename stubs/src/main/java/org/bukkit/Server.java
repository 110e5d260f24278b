// Stand-in for a Bukkit server, not the real one: a console server that loads a plug-in by its plugin.yml,
// gives it its data folder under plugins/, routes the commands it declares, fires chat at its listeners
// and runs its scheduled tasks at 20 ticks a second.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) { out.println(message); }
		public String getName() { return "CONSOLE"; }
	};
	private class OnlinePlayer implements Player {
		private final String name;
		OnlinePlayer(String name) { this.name = name; }
		/**
		 * A player's message is printed to the console stream with a [to name] prefix, whereas
		 * Bukkit sends it to that player's client.
		 */
		public void sendMessage(String message) { out.println("[to " + name + "] " + message); }
		public String getName() { return name; }
	}

	public Server(PrintStream out, File pluginsFolder) {
		this.out = out;
		this.pluginsFolder = pluginsFolder;
		pluginsFolder.mkdirs();
		// Each new Server replaces the one Bukkit hands out, which lets a test build many;
		// Bukkit's own setServer refuses a second server.
		Bukkit.server = this;
	}
	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

	/**
	 * Loads the plug-in jar or classes folder by its plugin.yml and enables it.
	 */
	@SuppressWarnings("unchecked")
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) { description = new Yaml().load(in); }
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		if (description.get("commands") instanceof Map)
			for (String name : ((Map<String, Object>) description.get("commands")).keySet())
				commands.put(name, plugin);
		plugins.add(plugin);
		plugin.onEnable();
	}
	/**
	 * Takes one console line; returns false once the server has stopped.
	 */
	public boolean line(String line) throws Exception {
		String[] words = line.split(" ", 2);
		int colon = line.indexOf(": ");
		Player player = colon > 0 ? players.get(line.substring(0, colon)) : null;
		if (player != null) {
			String text = line.substring(colon + 2);
			if (text.startsWith("/"))
				dispatch(player, text.substring(1));
			else
				chat(player, text);
		} else if (words[0].equals("join") && words.length == 2) {
			players.putIfAbsent(words[1], new OnlinePlayer(words[1]));
		} else if (words[0].equals("quit") && words.length == 2) {
			players.remove(words[1]);
		} else if (line.equals("stop")) {
			// Stop only calls onDisable, whereas Bukkit also cancels a disabled plug-in's tasks
			// and unregisters its listeners; here they live on with this Server object.
			for (JavaPlugin plugin : plugins)
				plugin.onDisable();
			return false;
		} else {
			dispatch(console, line);
		}
		return true;
	}
	public void tick() { scheduler.tick(); }

	private void dispatch(CommandSender sender, String command) {
		String[] words = command.split(" ");
		JavaPlugin plugin = commands.get(words[0]);
		if (plugin == null)
			sender.sendMessage("Unknown command");
		else
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}
	private void chat(Player player, String text) throws Exception {
		PlayerChatEvent event = new PlayerChatEvent(player, text);
		pluginManager.callEvent(event);
		if (event.isCancelled())
			return;
		String shown = "<" + player.getName() + "> " + event.getMessage();
		console.sendMessage(shown);
		for (Player online : players.values())
			online.sendMessage(shown);
	}

	/**
	 * java org.bukkit.Server PLUGIN...: reads console lines from stdin and ticks on this main thread.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out, new File("plugins"));
		for (String plugin : args)
			server.load(new File(plugin));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine())
				lines.add(in.nextLine());
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (long next = System.nanoTime();;) {
			long wait = next - System.nanoTime();
			if (wait <= 0) {
				server.tick();
				next += TimeUnit.MILLISECONDS.toNanos(50);
			} else {
				String line = lines.poll(wait, TimeUnit.NANOSECONDS);
				if (line != null && !server.line(line))
					return;
			}
		}
	}
}
