// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class Mob extends BaseEntity
{
	private String name;

	public Mob(String name) { this.name = name; }

	public String getName() { return name; }
}
