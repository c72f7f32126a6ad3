// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A properties file in the working directory. */
public class PropertiesFile
{
	private String fileName;
	private Properties properties = new Properties();

	public PropertiesFile(String fileName) { this.fileName = fileName; }

	/** A missing file reads as empty. */
	public void load() throws IOException {
		if (new File(fileName).exists()) {
			try (InputStream in = new FileInputStream(fileName)) {
				properties.load(in);
			}
		}
	}

	public void save() throws IOException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			properties.store(out, null);
		}
	}

	public boolean containsKey(String key) { return properties.containsKey(key); }
	public String getString(String key) { return properties.getProperty(key); }
	public void setString(String key, String value) { properties.setProperty(key, value); }
	public boolean getBoolean(String key) { return Boolean.parseBoolean(getString(key)); }
	public boolean getBoolean(String key, boolean value) { return containsKey(key) ? getBoolean(key) : value; }
	public void setBoolean(String key, boolean value) { setString(key, String.valueOf(value)); }
	public void removeKey(String key) { properties.remove(key); }
}
