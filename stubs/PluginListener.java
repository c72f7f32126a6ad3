// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class PluginListener
{
	public enum Priority { MEDIUM, CRITICAL }

	public boolean onDamage(PluginLoader.DamageType type, BaseEntity attacker, BaseEntity defender, int amount) { return false; }
	public void onBlockRightClicked(Player player, Block blockClicked, Item item) { }
	public boolean onCommand(Player player, String[] split) { return false; }
	public boolean onHealthChange(Player player, int oldValue, int newValue) { return false; }
	public void onDisconnect(Player player) { }
}
