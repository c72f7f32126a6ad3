// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class Item
{
	private int itemId;
	private int amount;
	private int damage;

	public Item(int itemId, int amount) { this(itemId, amount, 0); }

	public Item(int itemId, int amount, int damage) {
		this.itemId = itemId;
		this.amount = amount;
		this.damage = damage;
	}

	public int getItemId() { return itemId; }
	public int getAmount() { return amount; }
	public int getDamage() { return damage; }
}
