// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public abstract class Plugin
{
	public abstract void initialize();
	public abstract void enable();
	public abstract void disable();
}
