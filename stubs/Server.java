// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server
{
	private Map<List<Integer>, Integer> blocks = new HashMap<List<Integer>, Integer>();
	private Map<List<Integer>, Object> complexBlocks = new HashMap<List<Integer>, Object>();
	private List<Player> players = new ArrayList<Player>();
	private List<Mob> mobs = new ArrayList<Mob>();
	private Map<List<Integer>, List<Item>> drops = new HashMap<List<Integer>, List<Item>>();

	public Block getBlockAt(int x, int y, int z) { return new Block(getBlockIdAt(x, y, z), x, y, z); }

	public int getBlockIdAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), 0); }

	/** A chest or sign keeps its contents until the block's id changes. */
	public void setBlockAt(int type, int x, int y, int z) {
		if (getBlockIdAt(x, y, z) != type) {
			complexBlocks.remove(List.of(x, y, z));
		}
		blocks.put(List.of(x, y, z), type);
	}

	/** The Chest of a 54 block or the Sign of a 63 block, else null. */
	public Object getComplexBlock(int x, int y, int z) {
		int type = getBlockIdAt(x, y, z);
		if (type != 54 && type != 63) {
			return null;
		}
		return complexBlocks.computeIfAbsent(List.of(x, y, z), k -> type == 54 ? new Chest() : new Sign());
	}

	/** Leaves the item lying on the ground in the block at that location. */
	public void dropItem(Location loc, int itemId, int quantity, int damage) {
		List<Integer> at = List.of((int) Math.floor(loc.x), (int) Math.floor(loc.y), (int) Math.floor(loc.z));
		drops.computeIfAbsent(at, k -> new ArrayList<Item>()).add(new Item(itemId, quantity, damage));
	}

	public List<Item> getDropsAt(int x, int y, int z) { return drops.getOrDefault(List.of(x, y, z), List.of()); }

	public Player matchPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public Location getSpawnLocation() { return new Location(0, 64, 0); }

	public List<Mob> getMobList() { return mobs; }

	public Player join(String name, Location location) {
		Player player = new Player(name, location);
		players.add(player);
		return player;
	}

	public void quit(Player player) { players.remove(player); }
}
