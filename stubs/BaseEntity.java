// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class BaseEntity
{
	private static int lastId;

	private int id = ++lastId;

	public int getId() { return id; }
	public boolean isPlayer() { return this instanceof Player; }
	public Player getPlayer() { return isPlayer() ? (Player) this : null; }
}
