// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class etc
{
	private static etc instance = new etc();

	private Server server = new Server();
	private PluginLoader loader = new PluginLoader();
	private DataSource dataSource = new DataSource();

	/** Starts a fresh server, loader and data source; call it before constructing a plugin. */
	public static void restart() { instance = new etc(); }

	public static Server getServer() { return instance.server; }
	public static PluginLoader getLoader() { return instance.loader; }
	public static DataSource getDataSource() { return instance.dataSource; }
}
