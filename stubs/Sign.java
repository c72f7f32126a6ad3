// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class Sign
{
	private String[] text = { "", "", "", "" };

	public String getText(int line) { return text[line]; }
	public void setText(int line, String text) { this.text[line] = text; }
	public void update() { }
}
