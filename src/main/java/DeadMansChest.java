/*
 * Places a chest at a player's death spot and moves their inventory into it. This happens when a
 * damage event would bring the player's health to zero or below. initialize reads messages from
 * DeadMansChest.properties and damage toggles from worldguard.properties, then registers one inner
 * listener for five server hooks. That listener shares two name lists with the plugin: godEnabled,
 * toggled by /god or /invuln, exempts a player from chest creation, and justDied marks dying
 * players for a teleport on respawn. Right-clicking the memorial sign above such a chest lets its
 * owner, or a /quicklootall holder, pull the items back and reclaim the sign and chest.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DeadMansChest extends Plugin
{
	/**
	 * One listener instance handles every hook registered in initialize, so all handlers read and
	 * write the same outer fields.
	 */
	private Listener listener = new Listener();
	private Logger log = Logger.getLogger("Minecraft");

	String name = "DeadMansChest";
	String version = "0.8.3";
	
	// Properties to be read in from the .properties file
	String deathMessage = null;
	String dmcSuccess = null;
	String mostThings = null;
	String allThings = null;
	String signUsed = null;
	String checkArea = null;
	String dmcNoBox = null;
	String noQuickLoot = null;
	String quickLooted = null;
	String dmcFail = null;
	
	/**
	 * Defaults to true and is replaced from the "skipdeath" key; if loadProperties fails with an
	 * IOException the default stays.
	 */
	boolean skipDeath = true;
	/**
	 * Each flag, when true, makes onDamage return before any chest logic for the matching damage
	 * type; loadWG sets all four.
	 */
	boolean wgFall;
	boolean wgFire;
	boolean wgLava;
	boolean wgWater;

	/**
	 * Names of players for whom onDamage makes no chest and does not add to justDied; onCommand
	 * only adds a name that is absent, and onDisconnect removes it.
	 */
	ArrayList<String> godEnabled = new ArrayList<String>();
	/**
	 * onDamage adds without checking for an existing entry, and onHealthChange's remove drops only
	 * one occurrence.
	 */
	ArrayList<String> justDied = new ArrayList<String>();

	/**
	 * Initialised when the plugin object is constructed; onHealthChange uses it to look up a
	 * player's home.
	 */
	DataSource ds = etc.getDataSource();
	
	boolean deadTest;

	
	private void loadWG() {
		// This loads and parses the Worldguard.properties file to be used by other
		// boolean checks
		try
		{
			// Missing keys fall back to false through the getBoolean default, so a file without
			// these entries leaves every damage type handled.
			PropertiesFile wgProps = new PropertiesFile("worldguard.properties");
			
			wgProps.load();
			wgFall = wgProps.getBoolean("disable-fall-damage", false);
			log.info("WorldGuard disable-fall-damage was found to be " + wgFall);
			wgFire = wgProps.getBoolean("disable-fire-damage", false);
			log.info("WorldGuard disable-fire-damage was found to be " + wgFire);
			wgLava = wgProps.getBoolean("disable-lava-damage", false);
			log.info("WorldGuard disable-lava-damage was found to be " + wgLava);
			wgWater = wgProps.getBoolean("disable-water-damage", false);
			log.info("WorldGuard disable-water-damage was found to be " + wgWater);
			
			if (wgFall) { log.info("DMC will ignore Falling Damage!"); }
			if (wgFire) { log.info("DMC will ignore Fire Damage!"); }
			if (wgLava) { log.info("DMC will ignore Lava Damage!"); }
			if (wgWater) { log.info("DMC will ignore Water Damage!"); }
			
		} catch (Exception ex) {
			// Any exception resets all four flags, so a failure partway through never leaves only
			// some of them on.
			log.info("worldguard.properties parse failure!");
			wgFire = false;
			wgFall = false;
			wgLava = false;
			wgWater = false;
		}
	}
	
	/**
	 * Each message key is written with its default when absent and then read back, so the later
	 * save() leaves a file containing every key.
	 */
	private void loadProperties() {
		try
		{
			
			PropertiesFile myPluginSettings = new PropertiesFile("DeadMansChest.properties");
			
			myPluginSettings.load();
			if (!myPluginSettings.containsKey("death-message")) {
				myPluginSettings.setString("death-message", "You Died!");
			}
			deathMessage = myPluginSettings.getString("death-message");
			
			if (!myPluginSettings.containsKey("dmc-no-box")) {
				myPluginSettings.setString("dmc-no-box", "You had no box to save your items in!");
			}
			dmcNoBox = myPluginSettings.getString("dmc-no-box");
			
			if (!myPluginSettings.containsKey("dmc-success")) {
				myPluginSettings.setString("dmc-success", "Dead Man's Chest saved");
			}
			dmcSuccess = myPluginSettings.getString("dmc-success");
			
			if (!myPluginSettings.containsKey("dmc-fail")) {
				myPluginSettings.setString("dmc-fail", "Dead Man's Chest could not find room for a chest!");
			}
			dmcFail = myPluginSettings.getString("dmc-fail");
			
			if (!myPluginSettings.containsKey("most-things")) {
				myPluginSettings.setString("most-things", "most of your belongings, but some spilled out!");
			}
			mostThings = myPluginSettings.getString("most-things");
			
			if (!myPluginSettings.containsKey("all-things")) {
				myPluginSettings.setString("all-things", "all of your belongings!");
			}
			allThings = myPluginSettings.getString("all-things");
			
			if (!myPluginSettings.containsKey("sign-used")) {
				myPluginSettings.setString("sign-used", "One of your signs was used to create a Memorial!");
			}
			signUsed = myPluginSettings.getString("sign-used");
			
			if (!myPluginSettings.containsKey("check-area")) {
				myPluginSettings.setString("check-area", "Check where you died for a box with your items inside!");
			}
			checkArea = myPluginSettings.getString("check-area");
			
			if (!myPluginSettings.containsKey("no-quickloot")) {
				myPluginSettings.setString("no-quickloot", "You can not Quick Loot a chest you do not own!");
			}
			noQuickLoot = myPluginSettings.getString("no-quickloot");
			
			if (!myPluginSettings.containsKey("quicklooted")) {
				myPluginSettings.setString("quicklooted", "The chest spills it's contents!");
			}
			quickLooted = myPluginSettings.getString("quicklooted");

			// If this IOException catch is reached earlier, skipDeath keeps its field default and
			// the message fields stay null.
			if (!myPluginSettings.containsKey("skipdeath")) {
				myPluginSettings.setBoolean("skipdeath", true);
			}
			skipDeath = myPluginSettings.getBoolean("skipdeath");
			
			// Delete old offset settings that are no longer used.
			if (myPluginSettings.containsKey("offsetX")) {
				myPluginSettings.removeKey("offsetX");
			}
			
			if (myPluginSettings.containsKey("offsetY")) {
				myPluginSettings.removeKey("offsetY");
			}
			
			if (myPluginSettings.containsKey("offsetZ")) {
				myPluginSettings.removeKey("offsetZ");
			}
			
			// Saving happens after the defaults are added and the offset keys removed, so both
			// changes are written in one pass.
			myPluginSettings.save();
		
			
		} catch (IOException e) {}
	}
	
	/**
	 * Settings are loaded before the listeners are registered, so no handler can run with unloaded
	 * flags or messages.
	 */
	public void initialize() {
		
		log.info(name + " " + version + " initialized");
		
		// Load the properties on init
		loadProperties();
		loadWG();
		
		// Register the hooks we need
		etc.getLoader().addListener(PluginLoader.Hook.DAMAGE, listener, this, PluginListener.Priority.MEDIUM);
		etc.getLoader().addListener(PluginLoader.Hook.BLOCK_RIGHTCLICKED, listener, this, PluginListener.Priority.MEDIUM);
		// COMMAND, HEALTH_CHANGE and DISCONNECT are registered at CRITICAL priority, while DAMAGE
		// and BLOCK_RIGHTCLICKED use MEDIUM.
		etc.getLoader().addListener(PluginLoader.Hook.COMMAND, listener, this, PluginListener.Priority.CRITICAL);
		etc.getLoader().addListener(PluginLoader.Hook.HEALTH_CHANGE, listener, this, PluginListener.Priority.CRITICAL);
		etc.getLoader().addListener(PluginLoader.Hook.DISCONNECT, listener, this, PluginListener.Priority.CRITICAL);

	}

	public void enable() {	}
	public void disable() { }
	

	/**
	 * As an inner class it reads and changes the plugin's lists, flags and messages directly.
	 */
	class Listener extends PluginListener 
	{
		/**
		 * Dropping the name on disconnect means a /god toggle lasts only for the current session.
		 */
		public void onDisconnect(Player player) {
			if (godEnabled.contains(player.getName())) {
				godEnabled.remove(godEnabled.indexOf(player.getName()));
			}
		}
		/**
		 * Only the exact change from -99999999 to 20 triggers the teleport and clears the entry;
		 * any other change leaves the name in justDied. The handler always returns false.
		 */
		public boolean onHealthChange(Player player, int oldValue, int newValue) {
			if (justDied.contains(player.getName())) {
				if ((oldValue == -99999999) && (newValue == 20)) {
					Warp home = ds.getHome(player.getName());
					if (home != null) {
						player.teleportTo(home.Location);
					} else {
						player.teleportTo(etc.getServer().getSpawnLocation());
					}
					justDied.remove(player.getName());
				}
			}
			return false;
		}
		/**
		 * split[0] is lower-cased, so "/GOD" also matches. The permission is checked on the sender
		 * before player may be swapped for a named target. Because of the swap, the target gets
		 * the message and is the one whose name is toggled. An unmatched target name returns true,
		 * so the command is consumed with no message. Other commands return false and pass on.
		 */
		public boolean onCommand(Player player, String[] split) { 
			if ((player.canUseCommand("/god") && split[0].toLowerCase().equals("/god")) || player.canUseCommand("/invuln") && split[0].toLowerCase().equals("/invuln") ) {
				if (split.length > 1 && split[1] != null) {
					Player p = etc.getServer().matchPlayer(split[1]);
					if (p == null) { return true; }
					player = p;
				}
				if (godEnabled.contains(player.getName())) {
					player.sendMessage("§2Dead Man's Chest is now watching for your demise!");
					godEnabled.remove(godEnabled.indexOf(player.getName()));
				} else {
					player.sendMessage("§4Dead Man's Chest has given up on you!");
					godEnabled.add(player.getName());
				}
				return true;
				
			}
			return false; 
		}
		
		/**
		 * Block type 63 is cast to Sign and type 54 to Chest, matching the blocks onDamage places.
		 */
		public void onBlockRightClicked(Player player, Block blockClicked, Item item)
		{
			if (blockClicked.getType() == 63) {
				Sign clickedSign = (Sign) etc.getServer().getComplexBlock(blockClicked.getX(), blockClicked.getY() , blockClicked.getZ());
		        if ( (clickedSign.getText(0).compareTo("§4Here Lies") == 0) && (clickedSign.getText(2).compareTo("§4Died from") == 0) ) {
		        	if ( (player.canUseCommand("/quickloot")) || (player.canUseCommand("/quicklootall")) ) {
		        		// The chest must sit directly below the sign, where onDamage puts it.
		        		if (etc.getServer().getBlockIdAt(blockClicked.getX(), blockClicked.getY() - 1,  blockClicked.getZ()) == 54) {
			        		if (( clickedSign.getText(1).compareTo("§6" + player.getName()) == 0 ) || (player.canUseCommand("/quicklootall"))) {
			                	Chest ownedChest = (Chest) etc.getServer().getComplexBlock(blockClicked.getX(), blockClicked.getY() - 1 , blockClicked.getZ());
			                	int slot = 0;
			                	boolean gotAll = true;
			                	// Scans chest slots 0 to 26. Each item goes to the player's first
			                	// empty slot, and only slots 0 to 35 are accepted. An item with no
			                	// room stays in the chest and clears gotAll.
			                	for (int i=0;i<=26;i++) {
			                		if (ownedChest.getItemFromSlot(i) != null) {
			                			slot = ((PlayerInventory) player.getInventory()).getEmptySlot();
			                			if ((slot >= 0 ) && ( slot < 36)) {
			                				item = ownedChest.getItemFromSlot(i);
			                				((PlayerInventory) player.getInventory()).setSlot(item.getItemId(), item.getAmount(), item.getDamage(), slot);
			                				player.getInventory().update();
				                			ownedChest.removeItem(i);
				            				ownedChest.update();
			                			} else { gotAll = false; }
			                		}
			                    }
			                	// Runs only when every item moved. It returns the sign item (323,
			                	// the one onDamage consumes) and removes the sign block.
			                	if (gotAll) {
			                		slot = ((PlayerInventory) player.getInventory()).getEmptySlot();
	                    			if ((slot >= 0 ) && ( slot < 36)) {
			                			player.giveItem(323, 1);
			                			player.getInventory().update();
				                		Block tmpBlock = etc.getServer().getBlockAt(blockClicked.getX(), blockClicked.getY(), blockClicked.getZ());
				        				tmpBlock.setType(0);
				        				tmpBlock.update();
	                    			} else { gotAll = false; }
			                		
			                	}
			                	// The chest is returned and removed only if the sign step also
			                	// succeeded. If the sign went back but no slot is left for the
			                	// chest, the chest stays without its sign.
			                	if (gotAll) {
			                		slot = ((PlayerInventory) player.getInventory()).getEmptySlot();
	                    			if ((slot >= 0 ) && ( slot < 36)) {
			                			player.giveItem(54, 1);
			                			player.getInventory().update();
			                			Block tmpBlock = etc.getServer().getBlockAt(blockClicked.getX(), blockClicked.getY() - 1, blockClicked.getZ());
				        				tmpBlock.setType(0);
				        				tmpBlock.update();
	                    			} else { gotAll = false; }				                		
			                	}
	                			// Sent after any quick-loot attempt by a permitted player,
	                			// including when some items stayed behind.
	                			player.sendMessage("§6" + quickLooted + " ");
			                
			        		} else { player.sendMessage("§4" + noQuickLoot + " "); }
		        		}
		        		
		        	}
		        }
			}
		}

		
		public boolean onDamage(PluginLoader.DamageType type, BaseEntity attacker, BaseEntity defender, int amount) {
			
			if (defender.isPlayer()) {
				

				// When a flag is set and the type's string equals the compared literal, the
				// handler returns false before touching the player.
				if (((type.toString() == "FIRE")|| (type.toString() == "FIRE_TICK")) && wgFire) { return false; }
				if ((type.toString() == "FALL") && wgFall) { return false; }
				if ((type.toString() == "LAVA") && wgLava) { return false; }
				if ((type.toString() == "WATER") && wgWater) { return false; }
				
				Player player = defender.getPlayer();
				

				if (justDied.contains(player.getName())) {
					// Extinguish players who have just died.
					player.setFireTicks(0);
				}
				
				Inventory inv = player.getInventory();
				// Lethal only if the damage reaches zero while current health is at least 1.
				// Health 4 with amount 6 gives -2 and triggers; health 0 is skipped.
				if ( (((player.getHealth() - amount) <= 0) ) && (player.getHealth() >= 1) ) {
					if (!godEnabled.contains(player.getName())) {
						player.sendMessage("§4" + deathMessage + " ");
											
						Location tmpLoc = player.getLocation();
						
						// Math.floor makes negative coordinates round down to the block the player
						// occupies. For x = -0.3 it gives -1, where a plain (int) cast would give
						// 0.
						int pX = (int) Math.floor((tmpLoc.x));
						int pY = (int) Math.floor((tmpLoc.y));
						int pZ = (int) Math.floor((tmpLoc.z));
						
						// Without this permission only the death message and the justDied step
						// below run.
						if (player.canUseCommand("/deadmanschest")) {
							Block curBlock = etc.getServer().getBlockAt(pX, pY, pZ);
							/*
						   Blocks that you should be able to form a chest in.
						   0 (Air)
						   6 (Sapling)
						   8, 9 (Water)
						   10, 11 (Lava)
						   37 (Yellow Flower)
						   38 (Red Rose)
						   39 (Brown Mushroom)
						   40 (Red Mushroom)
						   51 (Fire)
						   59 (Crops)
						   83 (Sugar Cane)
						   78 (Incomplete Snow)
							 */
							if (((curBlock.getType() != 0) && (curBlock.getType() != 6) && (curBlock.getType() != 8) && (curBlock.getType() != 9) && (curBlock.getType() != 10) && (curBlock.getType() != 11) && (curBlock.getType() != 37) && (curBlock.getType() != 38) && (curBlock.getType() != 39) && (curBlock.getType() != 40) && (curBlock.getType() != 51) && (curBlock.getType() != 59) && (curBlock.getType() != 83) && (curBlock.getType() != 78) )) {
								// Any block outside the listed types blocks the chest, and no
								// items move.
								player.sendMessage("§4" + dmcFail + " ");
							} else {
								   // Needs a chest item (54) in the inventory unless the player
								   // has /quicklootall, which also skips consuming it.
								   if (inv.hasItem(54, 1, 10000) || player.canUseCommand("/quicklootall")) {
									boolean boxFull = false;
									boolean madeSign = false;
									if (!player.canUseCommand("/quicklootall")) {
										inv.removeItem(new Item(54, 1));
									}
									player.sendMessage("§2" + dmcSuccess + " ");
									curBlock.setType(54);
									curBlock.update();
									// Fetched only after the block is set to 54 and updated, so
									// the complex block at this spot is the new chest.
									Chest myChest = (Chest) etc.getServer().getComplexBlock(pX, pY,pZ);
									if (inv.hasItem(323, 1, 10000) || player.canUseCommand("/quicklootall")) {
										if (!player.canUseCommand("/quicklootall")) {
											inv.removeItem(new Item(323, 1));
										}
										// The block above the chest is set to a sign without
										// checking what was there.
										Block curBlockSign = etc.getServer().getBlockAt(pX, pY + 1, pZ);
										curBlockSign.setType(63);
										curBlockSign.update();
										Sign mySign = (Sign) etc.getServer().getComplexBlock(pX, pY+1, pZ);
										mySign.setText(0, "§4Here Lies");
										mySign.setText(1, "§6" + player.getName());
										mySign.setText(2, "§4Died from");
										String killer = type.toString();
										if ((type.toString() == "ENTITY") && (type.toString() != "CREEPER_EXPLOSION") && (type.toString() != "EXPLOSION")) {
											if (attacker.isPlayer()) {
												killer = attacker.getPlayer().getName();
												mySign.setText(3, "§4" + killer);
											} else {
												List<Mob> mobList = etc.getServer().getMobList();
												for (Mob mob : mobList)
												{
													if (mob.getId() == attacker.getId()) {
														killer = mob.getName();
													}
												}
											}
											
											mySign.setText(3, "§4" + killer);
											
										} else {
											// Known types get fixed wording, and any other type is
											// printed by its own name.
											if (type.toString() == "CREEPER_EXPLOSION") {
												mySign.setText(3, "§4Creeper Bomb");
											} else if (type.toString() == "FIRE") {
												mySign.setText(3, "§4Burning");
											} else if (type.toString() == "FIRE_TICK") {
												mySign.setText(3, "§4Burning");
											} else if (type.toString() == "EXPLOSION") {
												mySign.setText(3, "§4Exploding");
											} else if (type.toString() == "FALL") {
												mySign.setText(3, "§4Falling");
											} else if (type.toString() == "LAVA") {
												mySign.setText(3, "§4Molten Rock");
											} else if (type.toString() == "WATER") {
												mySign.setText(3, "§4Drowning");
											} else {
												mySign.setText(3, "§4" + type.toString() );
											}	
										}
										madeSign = true;
										mySign.update();
									}
									Item item = null;
									Item dropItem = null;
									int slot = 0;
									int i = 0;
									int slotLimit = 8;
									// Move the hotbar (0-8), then armor (36-39), then the main inventory (9-35) into the chest.
									for (int loop=1;loop <=3;loop++) {
										for (;i <= slotLimit;i++) {
											if (inv.getItemFromSlot(i) != null) {
												slot = myChest.getEmptySlot();
												// A chest has slots 0-26. An empty-slot index
												// outside that range means the chest is full, so the
												// item is dropped where the player stood and boxFull is set.
												if ((slot >= 0 ) && ( slot < 27)) {
													item = inv.getItemFromSlot(i);
													myChest.setSlot(item.getItemId(), item.getAmount(), item.getDamage(), myChest.getEmptySlot());
													myChest.update();
													inv.removeItem(i);
												} else {
													boxFull = true;
													dropItem = inv.getItemFromSlot(i);
													// Overflow items drop at the unrounded death
													// location, not at the chest's block.
													etc.getServer().dropItem(tmpLoc, dropItem.getItemId(), dropItem.getAmount(), dropItem.getDamage());
												}
											}											
										}
										// i and slotLimit are declared outside the loop, so
										// setting them here selects the next pass's range.
										if (loop == 1) {
											i = 36;
											slotLimit = 39;
										} else if (loop == 2) {
											i = 9;
											slotLimit = 35;
										}
									}
									
									// Runs after all three passes, so it also clears any items
									// that found no chest slot and were dropped.
									inv.clearContents();
									// Pushes the cleared inventory to the player after all three
									// passes have run.
									inv.update();
									if (boxFull) {
										player.sendMessage("§e" + mostThings + " ");
									} else {
										player.sendMessage("§2" + allThings + " ");
									}
									if (madeSign) {
										player.sendMessage("§6" + signUsed + " ");
									}
									
									player.sendMessage( "§2" + checkArea + " ");
								} else {
									player.sendMessage("§4" + dmcNoBox + " ");
								  }
							}
						}
						// Reached whether or not a chest was made; both branches return false, and
						// skipDeath only decides whether the name goes into justDied.
						if (skipDeath) {
							justDied.add(player.getName());	
							return false;
						} else {
							return false;
						}
					}
				}
			}
			// Non-player defenders, non-lethal hits and godEnabled players all fall through here
			// with false.
			return false;
		}
	}
}
