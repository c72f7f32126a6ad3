// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class Block
{
	private int type;
	private int x;
	private int y;
	private int z;

	public Block(int type, int x, int y, int z) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	/** Writes the type into the world. */
	public void update() { etc.getServer().setBlockAt(type, x, y, z); }
}
