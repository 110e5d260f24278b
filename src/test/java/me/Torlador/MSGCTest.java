/*
 * Runs the MSGC plug-in in the console server stub and checks the exact text printed for each
 * console line, player command, chat line and tick. Each test builds a fresh Server over a
 * temporary plugins folder and loads the compiled classes. It then drives the server through run,
 * which feeds lines, or ticks, which advances the scheduler. Both clear the captured output first,
 * so each returns only what those steps printed. restart stops the plug-in, can overwrite its
 * settings file and loads it into a new Server, which is how persistence is checked.
 */
package me.Torlador;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives MSGC through the stand-in server as a user does. MSGC's word and silence lists are static and
 * outlive one test, so each test uses words and names of its own.
 */
public class MSGCTest {
	@Rule public TemporaryFolder plugins = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@Before public void start() throws Exception {
		// Autoflush puts every println into out at once, and the temporary root serves as the
		// plugins folder, so each test starts with no saved settings.
		server = new Server(new PrintStream(out, true), plugins.getRoot());
		// Needs a built target/classes holding plugin.yml, because load reads the main class and
		// the command names from it.
		server.load(new File("target/classes"));
	}
	private Path settingsFile() {
		return new File(plugins.getRoot(), "MSGC/MsgConfig.yml").toPath();
	}
	private void restart(String config) throws Exception {
		run("stop");
		if (config != null)
			Files.writeString(settingsFile(), config);
		start();
	}
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines)
			server.line(line);
		return out.toString();
	}
	private String ticks(int count) {
		out.reset();
		for (int i = 0; i < count; i++)
			server.tick();
		return out.toString();
	}
	private static String lines(String... lines) {
		// println ends each line with the platform separator, so expected text is built the same
		// way.
		return String.join(System.lineSeparator(), lines) + System.lineSeparator();
	}

	@Test public void settingsAreKeptAcrossRestarts() throws Exception {
		run("join Ann", "mg promote Ann");
		restart(null);
		assertEquals(lines("§lAnn is an operator"), run("join Ann", "mg promote Ann"));
		restart("Operators:\n  primary:\n  - Pat\n");
		assertEquals(lines("[to Pat] §lBo added"), run("join Pat", "join Bo", "Pat: /mg promote Bo"));
		// An unclosed flow list cannot be parsed, and after one more stop the file must still hold
		// exactly that text.
		restart("Operators: [Pat");
		run("stop");
		assertEquals("Operators: [Pat", Files.readString(settingsFile()));
	}
	@Test public void noArguments() throws Exception {
		assertEquals(lines("§lChoose a command"), run("mg"));
	}
	@Test public void promote() throws Exception {
		assertEquals(lines("§lAnn added", "[to Ann] §lHere are all tasks"), run("join Ann", "mg promote Ann", "Ann: /mg cancel"));
	}
	@Test public void demote() throws Exception {
		// Demote works on Ann after she quits, while promote and silence need the player online.
		assertEquals(lines("§lAnn added", "§lAnn removed"), run("join Ann", "mg promote Ann", "quit Ann", "mg demote Ann"));
		assertEquals(lines("[to Ann] §lYou are not a operator"), run("join Ann", "Ann: /mg cancel"));
	}
	@Test public void banAndPardon() throws Exception {
		assertEquals(lines("§lword added", "§lThat world is already banned", "§lThat world is pardoned", "§lThat world is not banned"),
				run("mg ban Grr", "mg ban grr", "mg pardon GRR", "mg pardon grr"));
	}
	@Test public void chatFilter() throws Exception {
		// With cat banned, 'ConCAT Cat' shows as 'con# #': lowercased, with each match turned into
		// #. The console copy prints before Ann's copy.
		assertEquals(lines("§lword added", "<Ann> con# #", "[to Ann] <Ann> con# #"), run("mg ban cat", "join Ann", "Ann: ConCAT Cat"));
	}
	@Test public void silenceAndUnsilence() throws Exception {
		// Sam's chat prints nothing at all, so silencing cancels the chat event before the server
		// shows it.
		assertEquals(lines("§lSam added"), run("join Sam", "mg silence Sam", "Sam: hello"));
		assertEquals(lines("§lSam is no longer silenced", "<Sam> hello", "[to Sam] <Sam> hello"), run("mg unsilence Sam", "Sam: hello"));
	}
	@Test public void createRepeats() throws Exception {
		run("join Ann", "mg create 20 Hello all");
		// 20 seconds at 20 ticks a second is 400 ticks, so the message comes on the first tick,
		// the next 399 ticks are silent, and then it comes again. The words are sent with a
		// trailing space.
		assertEquals(lines("[to Ann] Hello all "), ticks(1));
		assertEquals("", ticks(399));
		assertEquals(lines("[to Ann] Hello all "), ticks(1));
	}
	@Test public void cancelListsAndStops() throws Exception {
		assertEquals(lines("§lHere are all tasks", "§l1 - Hi ", "§lMessage ' Hi ' cancelled", "§l7is not a task"),
				run("join Ann", "mg create 20 Hi", "mg cancel", "mg cancel 1", "mg cancel 7"));
		// 401 ticks cover the points where both the first and the second sending would fall.
		assertEquals("", ticks(401));
	}
	@Test public void rankRefusals() throws Exception {
		// Ann is basic and Bo has no rank. Promote, demote, ban and create need primary, while
		// silence and cancel need any rank. A primary operator can be neither silenced nor
		// demoted, even from the console.
		restart("Operators:\n  primary: [Pat]\n  basic: [Ann]\n");
		assertEquals(lines("[to Ann] §lYou are not a primary operator", "[to Ann] §lYou are not a primary operator",
				"[to Bo] §lYou are not a primary operator", "[to Bo] §lYou are not a operator",
				"[to Bo] §lYou are not a primary operator", "[to Bo] §lYou are not a operator",
				"[to Ann] §lPat is a primary operator", "§lPat is a primary operator"),
				run("join Pat", "join Ann", "join Bo", "Ann: /mg promote Bo", "Ann: /mg demote Ann", "Bo: /mg ban x",
						"Bo: /mg silence Ann", "Bo: /mg create 20 x", "Bo: /mg cancel", "Ann: /mg silence Pat", "mg demote Pat"));
	}
	@Test public void offlinePlayers() throws Exception {
		assertEquals(lines("§lZed is not online", "§lZed is not online"), run("mg promote Zed", "mg silence Zed"));
	}
	@Test public void createRefusals() throws Exception {
		// Only one task results, sending 'it ', so once zap is banned 'Zap it' and 'it' count as
		// the same message.
		assertEquals(lines("§lword added", "§lYou must enter a time", "§lYou must enter a time longer than 20 seconds",
				"§lThat message is already being sent"),
				run("join Ann", "mg ban zap", "mg create soon hi", "mg create 19 hi", "mg create 20 Zap it", "mg create 20 it"));
		assertEquals(lines("[to Ann] it "), ticks(1));
	}
}
