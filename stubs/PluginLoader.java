// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PluginLoader
{
	public enum Hook { DAMAGE, BLOCK_RIGHTCLICKED, COMMAND, HEALTH_CHANGE, DISCONNECT }
	public enum DamageType { FIRE, FIRE_TICK, FALL, LAVA, WATER, ENTITY, CREEPER_EXPLOSION, EXPLOSION, CACTUS }

	private Map<Hook, List<PluginListener>> listeners = new EnumMap<Hook, List<PluginListener>>(Hook.class);

	/**
	 * The plugin and priority arguments are ignored in this stub, so listeners run in the order
	 * added, whereas the server's loader orders them by priority.
	 */
	public void addListener(Hook hook, PluginListener listener, Plugin plugin, PluginListener.Priority priority) {
		getListeners(hook).add(listener);
	}

	public List<PluginListener> getListeners(Hook hook) {
		return listeners.computeIfAbsent(hook, h -> new ArrayList<PluginListener>());
	}

	/** The server's side: calls every listener of the hook, and tells whether one returned true. */
	public boolean callHook(Hook hook, Object... parameters) {
		boolean taken = false;
		for (PluginListener listener : getListeners(hook)) {
			switch (hook) {
			case DAMAGE:
				taken |= listener.onDamage((DamageType) parameters[0], (BaseEntity) parameters[1], (BaseEntity) parameters[2], (Integer) parameters[3]);
				break;
			case BLOCK_RIGHTCLICKED:
				listener.onBlockRightClicked((Player) parameters[0], (Block) parameters[1], (Item) parameters[2]);
				break;
			case COMMAND:
				taken |= listener.onCommand((Player) parameters[0], (String[]) parameters[1]);
				break;
			case HEALTH_CHANGE:
				taken |= listener.onHealthChange((Player) parameters[0], (Integer) parameters[1], (Integer) parameters[2]);
				break;
			case DISCONNECT:
				listener.onDisconnect((Player) parameters[0]);
				break;
			}
		}
		return taken;
	}
}
