// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
/** Item slots, 40 for a player: 0-8 hotbar, 9-35 main, 36-39 armour. Chest (27) and PlayerInventory use the same code. */
public class Inventory
{
	private Item[] slots;

	public Inventory() { this(40); }

	protected Inventory(int size) { slots = new Item[size]; }

	public Item getItemFromSlot(int slot) { return slots[slot]; }

	public void setSlot(int id, int amount, int damage, int slot) { slots[slot] = new Item(id, amount, damage); }

	public void removeItem(int slot) { slots[slot] = null; }

	/** Takes that many of that id away, from the first slots that hold it. */
	public void removeItem(Item item) {
		int left = item.getAmount();
		for (int i = 0; i < slots.length && left > 0; i++) {
			Item held = slots[i];
			if (held != null && held.getItemId() == item.getItemId()) {
				int taken = Math.min(left, held.getAmount());
				left -= taken;
				slots[i] = taken == held.getAmount() ? null : new Item(held.getItemId(), held.getAmount() - taken, held.getDamage());
			}
		}
	}

	/** Whether a slot holds that id in an amount from min to max. */
	public boolean hasItem(int id, int min, int max) {
		for (Item held : slots) {
			if (held != null && held.getItemId() == id && held.getAmount() >= min && held.getAmount() <= max) {
				return true;
			}
		}
		return false;
	}

	/** The first empty slot, or -1. */
	public int getEmptySlot() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	public int getSize() { return slots.length; }

	public void clearContents() { slots = new Item[slots.length]; }

	public void update() { }
}
