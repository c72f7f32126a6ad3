import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** Loads the plugin on a fresh stand-in server and drives it through the console's actions. */
public class DeadMansChestTest
{
	/**
	 * Expected player message lines: the space before the newline belongs to the message, and
	 * println adds the newline.
	 */
	static final String SAVED = "[Bob] §2Dead Man's Chest saved \n";
	static final String MEMORIAL = "[Bob] §6One of your signs was used to create a Memorial! \n";

	@Before
	public void load() throws IOException {
		// The plugin reads both files when it is initialized, so they are removed first; otherwise
		// a file written by an earlier test, such as one disabling fall damage, would change this
		// one.
		Files.deleteIfExists(Paths.get("DeadMansChest.properties"));
		Files.deleteIfExists(Paths.get("worldguard.properties"));
		start();
	}

	static void start() {
		etc.restart();
		new DeadMansChest().initialize();
	}

	/** Each argument holds one or more console lines; returns what they printed. */
	static String run(String... lines) {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured only for these lines; the finally block puts System.out back even
		// when an action throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			// Joining and then splitting lets one argument carry several lines, so
			// run(ready("Bob", 0), "hurt Bob 20 fall") performs six actions.
			for (String line : String.join("\n", lines).split("\n")) {
				Console.act(line);
			}
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** NAME joins standing in block X 64 0, allowed /deadmanschest, holding a chest, a sign and stone. */
	static String ready(String name, int x) {
		// The .5 puts the player in the middle of block X, so the chest is expected at (X, 64, 0)
		// with the sign at (X, 65, 0); ready("Amy", 2) gives block 2.
		return "join " + name + " " + x + ".5 64 0.5\nallow " + name + " /deadmanschest\ngive " + name + " 54 1\ngive " + name + " 323 1\ngive " + name + " 1 64";
	}

	/**
	 * z is fixed at 0, which matches the z of every player that ready places.
	 */
	static int block(int x, int y) { return etc.getServer().getBlockIdAt(x, y, 0); }

	static void write(String fileName, String text) throws IOException {
		try (Writer writer = new FileWriter(fileName)) {
			writer.write(text);
		}
	}

	@Test
	public void loadWritesEveryDefaultKeepsSetValuesAndRegistersFiveHooks() throws IOException {
		write("DeadMansChest.properties", "dmc-success=Saved!\noffsetX=1\noffsetY=2\noffsetZ=3\n");
		start();
		Properties settings = new Properties();
		try (Reader reader = new FileReader("DeadMansChest.properties")) {
			settings.load(reader);
		}
		assertEquals(Set.of("death-message", "dmc-no-box", "dmc-success", "dmc-fail", "most-things", "all-things", "sign-used",
			"check-area", "no-quickloot", "quicklooted", "skipdeath"), new TreeSet<Object>(settings.keySet()));
		assertEquals("Saved!", settings.getProperty("dmc-success"));
		assertEquals("You Died!", settings.getProperty("death-message"));
		assertEquals("true", settings.getProperty("skipdeath"));
		// Exactly one listener on each of the five hooks shows that initialize registers each hook
		// once.
		for (PluginLoader.Hook hook : PluginLoader.Hook.values()) {
			assertEquals(1, etc.getLoader().getListeners(hook).size());
		}
	}

	@Test
	public void fatalHitMovesInventoryIntoChestUnderMemorialSign() {
		// Standing at -0.5 64 2.3 puts Bob in block (-1, 64, 2), which is where the chest is
		// expected.
		run("join Bob -0.5 64 2.3", "allow Bob /deadmanschest");
		Inventory inventory = Console.player("Bob").getInventory();
		inventory.setSlot(54, 2, 0, 0);
		inventory.setSlot(323, 1, 0, 1);
		inventory.setSlot(3, 5, 0, 8);
		inventory.setSlot(4, 10, 0, 9);
		inventory.setSlot(310, 1, 0, 36);
		// Of the two chests one is placed and one is stored, and the sign is used up; the stored
		// slot 36 item is expected before the slot 9 item, and inv shows an empty inventory at
		// health 0.
		assertEquals("[Bob] §4You Died! \n" + SAVED + "[Bob] §2all of your belongings! \n" + MEMORIAL
			+ "[Bob] §2Check where you died for a box with your items inside! \n"
			+ "-1 64 2: 54\nslot 0: 54 x1\nslot 1: 3 x5\nslot 2: 310 x1\nslot 3: 4 x10\n"
			+ "-1 65 2: 63\nline 0: §4Here Lies\nline 1: §6Bob\nline 2: §4Died from\nline 3: §4Falling\n"
			+ "Bob: health 0 at -0.5 64.0 2.3\n",
			run("hurt Bob 20 fall", "look -1 64 2", "look -1 65 2", "inv Bob"));
	}

	@Test
	public void godAndInvulnToggleTheChest() {
		run(ready("Bob", 0), ready("Amy", 2), "allow Bob /god", "allow Bob /invuln");
		assertEquals("[Bob] §4Dead Man's Chest has given up on you!\n", run("say Bob /god"));
		run("hurt Bob 20 fall");
		assertEquals(0, block(0, 64));
		assertEquals("[Bob] §2Dead Man's Chest is now watching for your demise!\n", run("say Bob /god"));
		// The 0 to 20 health change comes before the fatal hit.
		run("health Bob 0 20", "hurt Bob 20 fall");
		assertEquals(54, block(0, 64));
		// The lower-case name still finds Amy, because matchPlayer ignores case, and the reply
		// goes to Amy rather than Bob.
		assertEquals("[Amy] §4Dead Man's Chest has given up on you!\n", run("say Bob /invuln amy"));
		run("hurt Amy 20 fall");
		assertEquals(0, block(2, 64));
	}

	@Test
	public void ownerQuickLootsItemsChestAndSign() {
		run(ready("Bob", 0), "allow Bob /quickloot", "hurt Bob 20 fall");
		assertEquals("[Bob] §6The chest spills it's contents! \nBob: health 0 at 0.5 64.0 0.5\nslot 0: 1 x64\nslot 1: 323 x1\nslot 2: 54 x1\n",
			run("click Bob 0 65 0", "inv Bob"));
		assertEquals(0, block(0, 64));
		assertEquals(0, block(0, 65));
	}

	@Test
	public void respawnSendsPlayerHomeOrToSpawn() {
		// Only Bob has a home, so Amy is expected back at the server's spawn point of 0 64 0.
		run(ready("Bob", 0), ready("Amy", 2), "home Bob 10 70 -10", "hurt Bob 20 fall", "hurt Amy 20 fall");
		assertTrue(run("health Bob -99999999 20", "inv Bob").startsWith("Bob: health 20 at 10.0 70.0 -10.0\n"));
		assertTrue(run("health Amy -99999999 20", "inv Amy").startsWith("Amy: health 20 at 0.0 64.0 0.0\n"));
	}

	@Test
	public void disconnectClearsTheGodToggle() {
		// Rejoining creates a new Player, so the chest appearing shows the god toggle was dropped
		// on disconnect rather than kept by name.
		run(ready("Bob", 0), "allow Bob /god", "say Bob /god", "quit Bob", ready("Bob", 0), "hurt Bob 20 fall");
		assertEquals(54, block(0, 64));
	}

	@Test
	public void onlyTheHitThatTakesHealthToZeroMakesAChest() {
		run(ready("Bob", 0), "hurt Bob 5 fall");
		assertEquals(0, block(0, 64));
		run("health Bob 15 0", "hurt Bob 5 fall");
		assertEquals(0, block(0, 64));
	}

	@Test
	public void damageTypeDisabledByWorldGuardMakesNoChest() throws IOException {
		// With fall damage disabled the fall makes no chest, but after the health reset a lava hit
		// does.
		write("worldguard.properties", "disable-fall-damage=true\n");
		start();
		run(ready("Bob", 0), "hurt Bob 20 fall");
		assertEquals(0, block(0, 64));
		run("health Bob 0 20", "hurt Bob 20 lava");
		assertEquals(54, block(0, 64));
	}

	@Test
	public void chestNeedsRoomAChestAndOptionallyASign() {
		// The block where the chest would go is already filled with id 1, and it is expected to
		// stay.
		run(ready("Bob", 0), "block 0 64 0 1", "hurt Bob 20 fall");
		assertEquals(1, block(0, 64));
		// Amy has a sign but no chest item, so she gets the no-box message and nothing is built.
		run("join Amy 2 64 0", "allow Amy /deadmanschest", "give Amy 323 1");
		assertTrue(run("hurt Amy 20 fall").contains("[Amy] §4You had no box to save your items in! \n"));
		assertEquals(0, block(2, 64));
		// Cat has a chest but no sign, so the chest is built with no sign and no Memorial message.
		run("join Cat 4 64 0", "allow Cat /deadmanschest", "give Cat 54 1");
		assertFalse(run("hurt Cat 20 fall").contains("Memorial"));
		assertEquals(54, block(4, 64));
		assertEquals(0, block(4, 65));
		// Dan has no sign item but has /quicklootall, and a sign post is still expected above his
		// chest.
		run("join Dan 6 64 0", "allow Dan /deadmanschest", "allow Dan /quicklootall", "give Dan 54 1");
		run("hurt Dan 20 fall");
		assertEquals("6 64 0: 54\nslot 0: 54 x1\n", run("look 6 64 0"));
		assertEquals(63, block(6, 65));
	}

	@Test
	public void overfullInventoryFillsTheChestAndDropsTheRest() {
		run(ready("Bob", 0));
		for (int i = 0; i < 30; i++) {
			run("give Bob 3 1");
		}
		assertTrue(run("hurt Bob 20 fall").contains("[Bob] §emost of your belongings, but some spilled out! \n"));
		assertEquals(-1, ((Chest) etc.getServer().getComplexBlock(0, 64, 0)).getEmptySlot());
		// Slot 0 being the first empty slot shows the inventory was emptied from the start.
		assertEquals(0, Console.player("Bob").getInventory().getEmptySlot());
		assertEquals(4, etc.getServer().getDropsAt(0, 64, 0).size());
	}

	@Test
	public void signNamesTheMobThePlayerOrTheDamageType() {
		// The mob must be registered first so "entity Zombie" finds it; "entity Cat" finds no mob
		// and falls back to the player Cat, and cactus is written from the damage type in
		// capitals.
		run("mob Zombie", ready("Bob", 0), ready("Amy", 2), ready("Cat", 4));
		run("hurt Bob 20 entity Zombie", "hurt Amy 20 entity Cat", "hurt Cat 20 cactus");
		assertEquals("§4Zombie", ((Sign) etc.getServer().getComplexBlock(0, 65, 0)).getText(3));
		assertEquals("§4Cat", ((Sign) etc.getServer().getComplexBlock(2, 65, 0)).getText(3));
		assertEquals("§4CACTUS", ((Sign) etc.getServer().getComplexBlock(4, 65, 0)).getText(3));
	}

	@Test
	public void quickLootNeedsOwnershipOrQuickLootAllAndRoom() {
		run(ready("Bob", 0), "hurt Bob 20 fall", "join Eve 0 64 3", "allow Eve /quickloot", "join Max 0 64 4", "allow Max /quicklootall");
		// Eve has /quickloot but does not own the chest, so she is refused and the stone stays
		// inside.
		assertEquals("[Eve] §4You can not Quick Loot a chest you do not own! \n0 64 0: 54\nslot 0: 1 x64\n", run("click Eve 0 65 0", "look 0 64 0"));
		// These fill slots 0 to 35 of Max's 40, leaving only armour slots free; his click is
		// expected to leave the chest and sign standing until the inventory is cleared.
		for (int i = 0; i < 36; i++) {
			Console.player("Max").getInventory().setSlot(3, 1, 0, i);
		}
		run("click Max 0 65 0");
		assertEquals(54, block(0, 64));
		assertEquals(63, block(0, 65));
		Console.player("Max").getInventory().clearContents();
		assertTrue(run("click Max 0 65 0", "inv Max").endsWith("slot 0: 1 x64\nslot 1: 323 x1\nslot 2: 54 x1\n"));
		assertEquals(0, block(0, 64));
	}

	@Test
	public void godNeedsPermissionAndAnUnmatchedNameIsTakenSilently() {
		run("join Bob 0 64 0");
		// Without permission the plugin does not take /god, so callHook returns false.
		assertFalse(etc.getLoader().callHook(PluginLoader.Hook.COMMAND, Console.player("Bob"), new String[] { "/god" }));
		run("allow Bob /god");
		String printed = run("say Bob /god nobody");
		assertTrue(etc.getLoader().callHook(PluginLoader.Hook.COMMAND, Console.player("Bob"), new String[] { "/god", "nobody" }));
		assertEquals("", printed);
	}

	@Test
	public void onlyTheRespawnChangeEndsTheWaitAndHitsWhileWaitingPutOutFire() {
		run(ready("Bob", 0), "home Bob 10 70 10", "hurt Bob 20 fall", "health Bob 0 20");
		Console.player("Bob").setFireTicks(100);
		run("hurt Bob 1 fire");
		assertEquals(0, Console.player("Bob").getFireTicks());
		assertTrue(run("inv Bob").startsWith("Bob: health 19 at 0.5 64.0 0.5\n"));
		assertTrue(run("health Bob -99999999 20", "inv Bob").startsWith("Bob: health 20 at 10.0 70.0 10.0\n"));
	}
}
