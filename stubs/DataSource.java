// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
import java.util.HashMap;
import java.util.Map;

public class DataSource
{
	private Map<String, Warp> homes = new HashMap<String, Warp>();

	/** The Warp of that player's home, or null when none is set. */
	public Warp getHome(String name) { return homes.get(name); }

	public void setHome(String name, Location location) {
		Warp home = new Warp();
		home.Location = location;
		homes.put(name, home);
	}
}
