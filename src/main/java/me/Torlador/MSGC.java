/*
 * Bukkit plugin that runs chat moderation through the /mg command: operator ranks, a banned-word
 * list, silenced players and repeating broadcasts. onEnable loads the lists from MsgConfig.yml in
 * the data folder, and onDisable writes them back. onCommand routes each subcommand and checks
 * permission through ranking(). Promote and demote need the primary rank; every other subcommand
 * accepts any rank. The static Language and SilencedPlayers lists are shared with SpeechListener,
 * which reads them on each chat message.
 */
package me.Torlador;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class MSGC extends JavaPlugin {
	Plugin that = this;
	/**
	 * Ranks go from highest to lowest; ranking() returns one of them per sender.
	 */
	enum Rank { primary, basic, none };
	public YamlConfiguration settings;
	public File MsgConfig;
	public List<String> PrimaryOperators = new ArrayList<String>();
	public List<String> Operators = new ArrayList<String>();
	public static List<String> SilencedPlayers = new ArrayList<String>();
	public static List<String> Language = new ArrayList<String>();
	/**
	 * Maps each scheduler task id to the text it broadcasts, so cancel can look tasks up by id. It
	 * is not written to the config in onDisable.
	 */
	public Map<Integer,String> RepeatedTasks = new HashMap<Integer,String>();
	boolean loaded = false;
	public void onEnable(){
		// Registering the listener before the lists load works because the listener reads the
		// static fields at chat time, so it sees the lists swapped in below.
		new SpeechListener(this);
		File pluginFolder = getDataFolder();
		MsgConfig = new File(pluginFolder,"MsgConfig.yml");
		settings = new YamlConfiguration();
		if(!pluginFolder.exists()){
			try { pluginFolder.mkdir(); } catch (Exception x) { }
		}
		if(!MsgConfig.exists()){
			try { MsgConfig.createNewFile(); } catch (Exception x) { }
		}
		// A missing or broken file leaves every list empty; a broken one is not overwritten on disable.
		try { settings.load(MsgConfig); loaded = true; } catch (IOException e) { } catch (InvalidConfigurationException e) { }
		settings.options().copyDefaults(true);
		// Each list is replaced only when the stored value is a List; otherwise the empty list
		// from the field initializer stays.
		if(settings.get("Operators.primary") != null && settings.get("Operators.primary") instanceof List)
			PrimaryOperators = (List<String>) settings.get("Operators.primary");
		if(settings.get("Operators.basic") != null && settings.get("Operators.basic") instanceof List)
			Operators = (List<String>) settings.get("Operators.basic");
		if(settings.get("Silenced") != null && settings.get("Silenced") instanceof List)
			SilencedPlayers = (List<String>) settings.get("Silenced");
		if(settings.get("Language") != null && settings.get("Language") instanceof List)
			Language = (List<String>) settings.get("Language");
	}
	/**
	 * All four lists are put into the settings, but the file is written only when the load in
	 * onEnable succeeded.
	 */
	public void onDisable(){
		settings.set("Operators.primary", PrimaryOperators);
		settings.set("Operators.basic", Operators);
		settings.set("Silenced", SilencedPlayers);
		settings.set("Language", Language);
		if(loaded)
			try { settings.save(MsgConfig); } catch (IOException E){	}
	}
	/**
	 * The console is always primary. A player is ranked by an exact, case-sensitive name match,
	 * with the primary list checked first. Any other sender type gets none.
	 */
	public Rank ranking(CommandSender sender){
		if(sender instanceof ConsoleCommandSender)
			return Rank.primary;
		else if(sender instanceof Player){
			if(PrimaryOperators.contains(sender.getName()))
				return Rank.primary;
			else if(Operators.contains(sender.getName()))
				return Rank.basic;
		}
		return Rank.none;
	}
	/**
	 * Compares the exact, case-sensitive name against each online player, so offline or misspelled
	 * names fail.
	 */
	public boolean checkName(String name){
		Collection<? extends Player> players = Bukkit.getOnlinePlayers();
		for(Player p : players){
			if(p.getName().equals(name))
				return true;
		}
		return false;
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, final String[] args){
		if(cmd.getName().equals("mg")){
			if(args.length == 0){
				sender.sendMessage(ChatColor.BOLD + "Choose a command");
			} else if(args[0].equals("promote")){
				if(ranking(sender) == Rank.primary){
					if(args.length == 2){
						if(checkName(args[1])){
							String name = args[1];
							// The basic list never receives a primary operator. No subcommand adds
							// to PrimaryOperators, so primaries come only from the config file.
							if(!PrimaryOperators.contains(name)){
								if(!Operators.contains(name)){
									sender.sendMessage(ChatColor.BOLD + name + " added");
									Operators.add(name);
								} else {
									sender.sendMessage(ChatColor.BOLD + name + " is an operator");
								}
							} else {
								sender.sendMessage(ChatColor.BOLD + name + " is a primary operator");
							}
						} else {
							sender.sendMessage(ChatColor.BOLD + args[1] + " is not online");
						}
					} else {
						sender.sendMessage(ChatColor.BOLD + "Choose one player");
					} 
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a primary operator");
				}
			} else if(args[0].equals("demote")){
				if(ranking(sender) == Rank.primary){
					if(args.length == 2){
						// Unlike promote, demote does not require the player to be online.
						String name = args[1];
						if(PrimaryOperators.contains(name)){
							sender.sendMessage(ChatColor.BOLD + name + " is a primary operator");
						} else {
							if(Operators.contains(name)){
								sender.sendMessage(ChatColor.BOLD + name + " removed");
								Operators.remove(name);
							} else {
								sender.sendMessage(ChatColor.BOLD + name + " is not an operator");
							}
						}
					} else {
						sender.sendMessage(ChatColor.BOLD + "Choose one player");
					} 
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a primary operator");
				}
			} else if(args[0].equals("ban")){
				if(ranking(sender) != Rank.none){
					if(args.length == 2){
						// Words are stored lowercased, matching the lowercasing SpeechListener
						// applies to chat before replacing.
						String word = args[1].toLowerCase();
						if(Language.contains(word)){
							sender.sendMessage(ChatColor.BOLD + "That world is already banned");
						} else {
							// An empty or single-space word is dropped without any reply.
							if(!word.equals("") && !word.equals(" ")){
								sender.sendMessage(ChatColor.BOLD + "word added");
								Language.add(word);
							}
						}
					}
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a primary operator");
				}
			} else if(args[0].equals("pardon")){
				if(ranking(sender) != Rank.none){
					if(args.length == 2){
						String word = args[1].toLowerCase();
						if(Language.contains(word)){
							sender.sendMessage(ChatColor.BOLD + "That world is pardoned");
							Language.remove(word);
						} else {
							sender.sendMessage(ChatColor.BOLD + "That world is not banned");
						}
					}
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a primary operator");
				}
			} else if(args[0].equals("create")){
				if(ranking(sender) != Rank.none){
					if(args.length > 2){
						int num = 0;
						boolean can = true;
						// A non-numeric interval makes Integer.valueOf throw; the catch reports it
						// and blocks scheduling.
						try { num = Integer.valueOf(args[1]); } catch (Exception ex) { sender.sendMessage(ChatColor.BOLD + "You must enter a time"); can = false; }
						if(can){
							// The interval is in seconds, and exactly 20 is allowed.
							if(num >= 20){
								String sum = "";
								// args[1] is the interval, the message starts at args[2]
								for(int x = 2;x<args.length;x++){
									// Banned words are left out of the broadcast. For "/mg create
									// 30 Hello world" the text is "Hello world " with a trailing
									// space, and that exact string is what the duplicate check
									// compares.
									if(!Language.contains(args[x].toLowerCase()))
										sum = sum + args[x] + " ";
								}
								if(!RepeatedTasks.containsValue(sum)){
									final String txt = sum;
									// With a delay of 0 the first broadcast goes out at once. The
									// period is seconds times 20 ticks, so 30 seconds becomes 600
									// ticks.
									int id = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
										public void run(){
											for(Player p : Bukkit.getOnlinePlayers()){
												p.sendMessage(txt);
											}
										}
									}, 0L,num*20);
									RepeatedTasks.put(id, txt);
								} else {
									sender.sendMessage(ChatColor.BOLD + "That message is already being sent");
								}
							} else {
								sender.sendMessage(ChatColor.BOLD + "You must enter a time longer than 20 seconds");
							}
						}
					}
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a primary operator");
				}
			} else if(args[0].equals("cancel")){
				if(ranking(sender) != Rank.none){
					if(args.length == 2){
						int num = 0;
						boolean can = true;
						try { num = Integer.valueOf(args[1]); } catch (Exception ex) { sender.sendMessage(ChatColor.BOLD + "You must enter a number"); can = false; }
						if(can){
							// Only ids this plugin recorded can be cancelled, so another plugin's
							// task ids are rejected here.
							if(RepeatedTasks.containsKey(num)){
								sender.sendMessage(ChatColor.BOLD + "Message ' " + RepeatedTasks.get(num) + "' cancelled");
								Bukkit.getScheduler().cancelTask(num);
								RepeatedTasks.remove(num);
							} else {
								sender.sendMessage(ChatColor.BOLD + args[1] + "is not a task");
							}
						}
					} else {
						// Any argument count other than 2, including a bare "cancel", lists every
						// recorded task as "id - text".
						sender.sendMessage(ChatColor.BOLD + "Here are all tasks");
						Iterator<Map.Entry<Integer, String>> it = RepeatedTasks.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<Integer, String> pairs = it.next();
							sender.sendMessage(ChatColor.BOLD + String.valueOf(pairs.getKey()) + " - " + pairs.getValue());
						}
					}
				}  else {
					sender.sendMessage(ChatColor.BOLD + "You are not a operator");
				}
			} else if(args[0].equals("silence")){
				if(ranking(sender) != Rank.none){
					if(args.length == 2){
						if(checkName(args[1])){
							String name = args[1];
							// Primary operators cannot be silenced; basic operators can.
							if(!PrimaryOperators.contains(name)){
								if(!SilencedPlayers.contains(name)){
									sender.sendMessage(ChatColor.BOLD + name + " added");
									SilencedPlayers.add(name);
								} else {
									sender.sendMessage(ChatColor.BOLD + name + " is silenced already");
								}
							} else {
								sender.sendMessage(ChatColor.BOLD + name + " is a primary operator");
							}
						} else {
							sender.sendMessage(ChatColor.BOLD + args[1] + " is not online");
						} 
					} else {
						sender.sendMessage(ChatColor.BOLD + "Choose a player");
					}
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a operator");
				}
			} else if(args[0].equals("unsilence")){
				if(ranking(sender) != Rank.none){
					if(args.length == 2){
						String name = args[1];
						// A name that is not silenced gets no reply.
						if(SilencedPlayers.contains(name)){
							sender.sendMessage(ChatColor.BOLD + name + " is no longer silenced");
							SilencedPlayers.remove(name);
						}
					} else {
						sender.sendMessage(ChatColor.BOLD + "Choose a player");
					}
				} else {
					sender.sendMessage(ChatColor.BOLD + "You are not a operator");
				}
			}
			}
		// Returning true every time means Bukkit never prints the command's usage text, and an
		// unknown subcommand produces no reply.
		return true;
	}
}
