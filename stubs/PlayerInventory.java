// Stand-in for the Minecraft server's plugin API, not the server itself: just what DeadMansChest calls.
public class PlayerInventory extends Inventory
{
}
