// Stand-in for the Minecraft server's console, not the server itself: it loads DeadMansChest,
// reads one player action a line from standard input and delivers it through the loader's hooks.
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Console
{
	static final String USAGE = "usage: join NAME X Y Z | allow NAME COMMAND | give NAME ID AMOUNT | block X Y Z ID | mob NAME"
		+ " | home NAME X Y Z | hurt NAME AMOUNT TYPE [ATTACKER] | say NAME WORDS... | click NAME X Y Z"
		+ " | health NAME OLD NEW | quit NAME | look X Y Z | inv NAME";

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		etc.restart();
		Plugin plugin = new DeadMansChest();
		plugin.initialize();
		plugin.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			act(line);
		}
		plugin.disable();
	}

	/** Delivers one action; an unknown verb, an unknown name or a missing number prints the usage line. */
	public static void act(String line) {
		String[] w = line.trim().split(" +");
		Server server = etc.getServer();
		PluginLoader loader = etc.getLoader();
		try {
			switch (w[0]) {
			case "join":
				server.join(w[1], location(w, 2));
				break;
			case "allow":
				player(w[1]).allowCommand(w[2]);
				break;
			case "give":
				player(w[1]).giveItem(number(w[2]), number(w[3]));
				break;
			case "block":
				server.setBlockAt(number(w[4]), number(w[1]), number(w[2]), number(w[3]));
				break;
			case "mob":
				server.getMobList().add(new Mob(w[1]));
				break;
			case "home":
				etc.getDataSource().setHome(player(w[1]).getName(), location(w, 2));
				break;
			case "hurt":
				Player hurt = player(w[1]);
				int amount = number(w[2]);
				PluginLoader.DamageType type = PluginLoader.DamageType.valueOf(w[3].toUpperCase());
				BaseEntity attacker = w.length > 4 ? entity(w[4]) : null;
				if (type == PluginLoader.DamageType.ENTITY && attacker == null) {
					throw new IllegalArgumentException();
				}
				if (!loader.callHook(PluginLoader.Hook.DAMAGE, type, attacker, hurt, amount)) {
					hurt.setHealth(hurt.getHealth() - amount);
				}
				break;
			case "say":
				Player speaker = player(w[1]);
				if (w.length < 3) {
					throw new IllegalArgumentException();
				}
				loader.callHook(PluginLoader.Hook.COMMAND, speaker, Arrays.copyOfRange(w, 2, w.length));
				break;
			case "click":
				loader.callHook(PluginLoader.Hook.BLOCK_RIGHTCLICKED, player(w[1]), server.getBlockAt(number(w[2]), number(w[3]), number(w[4])), null);
				break;
			case "health":
				Player changed = player(w[1]);
				int oldValue = number(w[2]);
				int newValue = number(w[3]);
				// The hook's result is ignored and the new health is set anyway, with OLD taken
				// from the line rather than the player, whereas on the server a listener returning
				// true from onHealthChange stops the change.
				loader.callHook(PluginLoader.Hook.HEALTH_CHANGE, changed, oldValue, newValue);
				changed.setHealth(newValue);
				break;
			case "quit":
				Player leaving = player(w[1]);
				loader.callHook(PluginLoader.Hook.DISCONNECT, leaving);
				server.quit(leaving);
				break;
			case "look":
				int x = number(w[1]);
				int y = number(w[2]);
				int z = number(w[3]);
				System.out.println(x + " " + y + " " + z + ": " + server.getBlockIdAt(x, y, z));
				for (Item item : server.getDropsAt(x, y, z)) {
					System.out.println("on the ground: " + item.getItemId() + " x" + item.getAmount());
				}
				Object block = server.getComplexBlock(x, y, z);
				if (block instanceof Chest) {
					printSlots((Chest) block);
				} else if (block instanceof Sign) {
					for (int i = 0; i < 4; i++) {
						System.out.println("line " + i + ": " + ((Sign) block).getText(i));
					}
				}
				break;
			case "inv":
				Player player = player(w[1]);
				Location at = player.getLocation();
				System.out.println(player.getName() + ": health " + player.getHealth() + " at " + at.x + " " + at.y + " " + at.z);
				printSlots(player.getInventory());
				break;
			default:
				throw new IllegalArgumentException();
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			System.out.println(USAGE);
		}
	}

	static void printSlots(Inventory inventory) {
		for (int i = 0; i < inventory.getSize(); i++) {
			Item item = inventory.getItemFromSlot(i);
			if (item != null) {
				System.out.println("slot " + i + ": " + item.getItemId() + " x" + item.getAmount());
			}
		}
	}

	static int number(String word) { return Integer.parseInt(word); }

	static Location location(String[] w, int from) {
		return new Location(Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
	}

	static Player player(String name) {
		Player player = etc.getServer().matchPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name);
		}
		return player;
	}

	static BaseEntity entity(String name) {
		for (Mob mob : etc.getServer().getMobList()) {
			if (mob.getName().equalsIgnoreCase(name)) {
				return mob;
			}
		}
		return player(name);
	}
}
