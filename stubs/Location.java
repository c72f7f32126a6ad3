// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class Location
{
	public double x;
	public double y;
	public double z;

	public Location(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
