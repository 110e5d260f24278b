/*
 * Registers itself with the server when built, then on each chat message masks banned words and
 * cancels messages from silenced players.
 */
package me.Torlador;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class SpeechListener implements Listener {
	public SpeechListener(MSGC plugin){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	@EventHandler
	public void onSpeak(PlayerChatEvent e){
		for(String word : MSGC.Language){
        	// Lowercasing before each replace makes matching ignore case but sends the whole
        	// message lowercase; a banned word inside a longer word is masked too.
        	e.setMessage(e.getMessage().toLowerCase().replace(word, "#"));
        }
		if(MSGC.SilencedPlayers.contains(e.getPlayer().getName()))
			e.setCancelled(true);	
	}
}
