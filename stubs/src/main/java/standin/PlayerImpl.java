// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;

/**
 * A connected player. Besides the API, the methods under "What a client does" act as the player's client would:
 * run a command, sneak, move, click a slot, craft, place or break a block, and so on, firing the server's events.
 */
public class PlayerImpl extends EntityImpl implements Player {
    private final String name;
    private final Inv.Player inventory = new Inv.Player(this);
    Inv.View view;
    private ItemStack cursor;
    private boolean sneaking;
    private boolean flying;
    private boolean allowFlight;
    private Boolean onGround;
    boolean online = true;
    private String kickMessage;
    private String displayName;
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    double scale = 1.0;
    private int teleports;

    PlayerImpl(String name, UUID id, Location at) {
        super(EntityType.PLAYER, id, at);
        this.name = name;
        this.self = this;
    }

    // What a test reads

    public List<String> messages() {
        return messages;
    }

    /** Every message so far joined by new lines, colour codes removed. */
    public String chat() {
        return org.bukkit.ChatColor.stripColor(String.join("\n", messages));
    }

    public List<String> actionBars() {
        return actionBars;
    }

    public String kickMessage() {
        return kickMessage;
    }

    public ItemStack cursor() {
        return cursor;
    }

    public double scale() {
        return scale;
    }

    // What a client does

    public boolean command(String line) {
        return ServerImpl.get().dispatchCommand(this, line.startsWith("/") ? line.substring(1) : line);
    }

    public List<String> tabComplete(String line) {
        return ServerImpl.get().tabComplete(this, line.startsWith("/") ? line.substring(1) : line);
    }

    public void sneak(boolean sneak) {
        PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(this, sneak);
        ServerImpl.get().callEvent(event);
        if (!event.isCancelled()) {
            sneaking = sneak;
        }
    }

    /**
     * Walks to a place: his client tells the server whether he stands on the ground there (set before the move
     * event, as the server does; leaving the ground upwards is a jump, to which the server gives the jump's upward
     * speed, and landing stops the fall), then the move event, and the place it ends with unless it was cancelled;
     * a teleport made by a handler during the event wins over the walk, as on the server.
     */
    public boolean move(Location to) {
        boolean was = isOnGround();
        onGround = onGroundAt(to);
        if (was && !onGround && to.getY() > location.getY()) {
            velocity.setY(0.42);
        } else if (onGround && to.getY() < location.getY()) {
            velocity.setY(0);
        }
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        int teleportsBefore = teleports;
        ServerImpl.get().callEvent(event);
        if (event.isCancelled() || !event.getTo().equals(to)) {
            onGround = null;
        }
        if (event.isCancelled() || teleports != teleportsBefore) {
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    /** On the ground as his client last said with a move; until he moves (or after a teleport) where he stands. */
    @Override
    public boolean isOnGround() {
        return onGround != null ? onGround : super.isOnGround();
    }

    public boolean moveBy(double dx, double dy, double dz) {
        return move(getLocation().add(dx, dy, dz));
    }

    /** Looks along a direction (yaw and pitch as the game counts them). */
    public void look(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    /** Clicks a raw slot of the open view (the top inventory first, then his own); unless cancelled, picks it up. */
    public InventoryClickEvent click(int rawSlot) {
        InventoryView open = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(open, rawSlot);
        ServerImpl.get().callEvent(event);
        if (!event.isCancelled()) {
            int top = open.getTopInventory().getSize();
            // Below the top inventory, the raw slot minus the top's size is used as his
            // inventory's index; on the server the view's lower slots list the main rows first and
            // the hotbar after them.
            Inventory inv = rawSlot < top ? open.getTopInventory() : inventory;
            int slot = rawSlot < top ? rawSlot : rawSlot - top;
            ItemStack taken = inv.getItem(slot);
            inv.setItem(slot, cursor);
            cursor = taken;
        }
        return event;
    }

    /** Puts an item on as a helmet the way a client does: a click on the helmet slot, the item moving after it. */
    public void wear(ItemStack item) {
        if (view != null) {
            closeInventory();
        }
        InventoryClickEvent event = new InventoryClickEvent(getOpenInventory(), getOpenInventory().getTopInventory().getSize() + 39);
        ServerImpl.get().callEvent(event);
        if (!event.isCancelled()) {
            inventory.setHelmet(item);
        }
    }

    /** Takes the helmet off into his inventory by a click on the helmet slot. */
    public void takeOffHelmet() {
        InventoryClickEvent event = new InventoryClickEvent(getOpenInventory(), getOpenInventory().getTopInventory().getSize() + 39);
        ServerImpl.get().callEvent(event);
        if (!event.isCancelled() && inventory.getHelmet() != null) {
            ItemStack helmet = inventory.getHelmet();
            inventory.setHelmet(null);
            inventory.addItem(helmet);
        }
    }

    /**
     * Crafts a 3x3 grid (nine items, null for an empty cell) at a crafting table (the one he looks at within
     * reach, whose place the crafting inventory tells): the matching shaped recipe's craft event, and unless it
     * is cancelled the result in his inventory and one of each ingredient used.
     * Returns the event, or null when no recipe matches.
     */
    public CraftItemEvent craft(ItemStack... grid) {
        Recipe recipe = ServerImpl.get().findRecipe(grid);
        if (recipe == null) {
            return null;
        }
        Block looked = getTargetBlock(null, 5);
        Inv.Crafting table = new Inv.Crafting(recipe, grid,
                looked.getType() == Material.CRAFTING_TABLE ? looked.getLocation() : null);
        Inv.View craftView = new Inv.View(table, this, "Crafting");
        view = craftView;
        CraftItemEvent event = new CraftItemEvent(recipe, craftView, 0);
        ServerImpl.get().callEvent(event);
        if (!event.isCancelled()) {
            inventory.addItem(table.getResult());
            ItemStack[] matrix = table.getMatrix();
            for (int i = 0; i < 9; i++) {
                if (matrix[i] != null) {
                    matrix[i].setAmount(matrix[i].getAmount() - 1);
                    if (matrix[i].getAmount() <= 0) {
                        matrix[i] = null;
                    }
                }
            }
            table.setMatrix(matrix);
        }
        return event;
    }

    public PlayerInteractEvent rightClickBlock(Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK,
                inventory.getItemInMainHand(), block, EquipmentSlot.HAND);
        ServerImpl.get().callEvent(event);
        return event;
    }

    public PlayerInteractEvent rightClickAir() {
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR,
                inventory.getItemInMainHand(), null, EquipmentSlot.HAND);
        ServerImpl.get().callEvent(event);
        return event;
    }

    public PlayerInteractEntityEvent rightClickEntity(Entity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(this, entity, EquipmentSlot.HAND);
        ServerImpl.get().callEvent(event);
        return event;
    }

    /**
     * Places the held item (the off hand's when the main hand is empty) as a block on top of the given one; unless
     * cancelled the block is set and one item used. The event carries the held stack itself (as the server's mirror
     * does), so a handler's change to it stays.
     */
    public BlockPlaceEvent placeOn(Block against) {
        Block placed = against.getRelative(BlockFace.UP);
        int slot = inventory.getItemInMainHand().getType().isAir() ? 40 : 0;
        ItemStack hand = slot == 40 ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
        Material before = placed.getType();
        placed.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(placed, hand, this, slot == 40 ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
        ServerImpl.get().callEvent(event);
        if (event.isCancelled()) {
            placed.setType(before);
        } else if (inventory.getItem(slot) != null) {
            ItemStack held = inventory.getItem(slot);
            held.setAmount(held.getAmount() - 1);
            inventory.setItem(slot, held.getAmount() > 0 ? held : null);
        }
        return event;
    }

    public BlockBreakEvent breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        ServerImpl.get().callEvent(event);
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
        }
        return event;
    }

    /** Presses respawn after death: the respawn event, then back with full health where it says. */
    public void respawn() {
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, ((WorldImpl) ServerImpl.get().defaultWorld()).getSpawnLocation());
        ServerImpl.get().callEvent(event);
        dead = false;
        killer = null;
        lastDamage = null;
        health = maxHealth;
        location = event.getRespawnLocation().clone();
    }

    public void quit() {
        if (online) {
            if (view != null) {
                closeInventory();
            }
            ServerImpl.get().callEvent(new PlayerQuitEvent(this));
            online = false;
            ServerImpl.get().removePlayer(this);
            ServerImpl.get().savePlayer(this);
        }
    }

    @Override
    void die() {
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, name + " died");
        ServerImpl.get().callEvent(event);
        inventory.clear();
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(location, drop);
        }
        dead = true;
        effects.clear();
    }

    // Player

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        ServerImpl.get().print("[" + name + "] " + message);
    }

    @Override
    public boolean isOp() {
        return ServerImpl.get().isOp(id);
    }

    /**
     * Here an op passes every check, and others pass only what plugin.yml gives with default true;
     * on the server a permission whose default is false is denied to ops as well.
     */
    @Override
    public boolean hasPermission(String permission) {
        return isOp() || ServerImpl.get().defaultPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isBanned() {
        return ServerImpl.get().getBanList(org.bukkit.BanList.Type.NAME).isBanned(name);
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public void remove() {
    }

    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(),
                PlayerTeleportEvent.TeleportCause.PLUGIN);
        ServerImpl.get().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        location = event.getTo().clone();
        onGround = null;
        teleports++;
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * With nothing open, a new 5-slot crafting view is made at each call, so a change to it is not
     * kept; the server returns the player's one crafting view.
     */
    @Override
    public InventoryView getOpenInventory() {
        return view != null ? view : new Inv.View(new Inv(this, 5, "Crafting"), this, "Crafting");
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (view != null) {
            closeInventory();
        }
        view = new Inv.View(inv, this, ((Inv) inv).title);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            Inv.View closing = view;
            ServerImpl.get().callEvent(new InventoryCloseEvent(closing));
            if (view == closing) {
                view = null;
            }
        }
    }

    /**
     * Does nothing here, with no client to resend to; the server sends the inventory to the client
     * again.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public ItemStack getHelmet() {
        return inventory.getHelmet();
    }

    @Override
    public void setHelmet(ItemStack item) {
        inventory.setHelmet(item);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * Always survival here; the server returns the mode the player is in.
     */
    @Override
    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean fly) {
        if (fly && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = fly;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying = flying && flight;
    }

    @Override
    public void kickPlayer(String message) {
        // The kick goes ahead even when a handler cancels the kick event, which on the server
        // keeps the player online.
        if (online) {
            ServerImpl.get().callEvent(new PlayerKickEvent(this));
            kickMessage = message;
            print("kicked: " + message);
            quit();
        }
    }

    private void print(String line) {
        ServerImpl.get().print("[" + name + "] " + line);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Only printed; the fade-in, stay and fade-out times are ignored here, unlike the server,
        // which shows the title for those ticks.
        print("title: " + title + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public Spigot spigot() {
        return this::sendComponents;
    }

    private void sendComponents(ChatMessageType position, BaseComponent... components) {
        String text = TextComponent.toLegacyText(components);
        if (position == ChatMessageType.ACTION_BAR) {
            actionBars.add(text);
            print("action bar: " + text);
        } else {
            sendMessage(text);
        }
    }

    // No renderer: sounds and particles sent to one player are accepted and ignored.

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            double extra, T data) {
    }
}
