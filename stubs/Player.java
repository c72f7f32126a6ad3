// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
import java.util.HashSet;
import java.util.Set;

public class Player extends BaseEntity
{
	private String name;
	private Location location;
	private PlayerInventory inventory = new PlayerInventory();
	private Set<String> commands = new HashSet<String>();
	private int health = 20;
	private int fireTicks;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() { return name; }

	/** Printed on standard output as [NAME] text. */
	public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

	public void allowCommand(String command) { commands.add(command); }
	public boolean canUseCommand(String command) { return commands.contains(command); }

	public PlayerInventory getInventory() { return inventory; }

	public void giveItem(int id, int amount) {
		int slot = inventory.getEmptySlot();
		if (slot >= 0) {
			inventory.setSlot(id, amount, 0, slot);
		}
	}

	public int getHealth() { return health; }
	public void setHealth(int health) { this.health = health; }
	public int getFireTicks() { return fireTicks; }
	public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }
	public Location getLocation() { return location; }
	public void teleportTo(Location location) { this.location = location; }
}
