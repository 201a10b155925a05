// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;

/** An inventory of slots; addItem fills similar stacks first, then empty slots (the first storageSize slots). */
public class Inv implements Inventory {
    protected final ItemStack[] items;
    private final int storageSize;
    private final InventoryHolder holder;
    final String title;

    public Inv(InventoryHolder holder, int size, String title) {
        this(holder, size, size, title);
    }

    Inv(InventoryHolder holder, int size, int storageSize, String title) {
        this.items = new ItemStack[size];
        this.storageSize = storageSize;
        this.holder = holder;
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            int max = stacks[i].getMaxStackSize();
            for (int s = 0; s < storageSize && amount > 0; s++) {
                if (items[s] != null && items[s].isSimilar(stacks[i]) && items[s].getAmount() < max) {
                    int move = Math.min(amount, max - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + move);
                    amount -= move;
                }
            }
            for (int s = 0; s < storageSize && amount > 0; s++) {
                if (items[s] == null) {
                    items[s] = stacks[i].clone();
                    items[s].setAmount(Math.min(amount, max));
                    amount -= items[s].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int s = 0; s < items.length && amount > 0; s++) {
                if (items[s] != null && items[s].isSimilar(stacks[i])) {
                    int take = Math.min(amount, items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() - take);
                    amount -= take;
                    if (items[s].getAmount() <= 0) {
                        items[s] = null;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public boolean contains(Material material) {
        return Arrays.stream(items).anyMatch(i -> i != null && i.getType() == material);
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public Location getLocation() {
        return holder instanceof org.bukkit.entity.Entity e ? e.getLocation() : null;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Unlike Bukkit, whose list iterator can also set slots, this iterator only reads a copy
        // of the slots.
        return Arrays.asList(getContents()).iterator();
    }

    /** A player's inventory: 0-35 storage (0-8 the hotbar, 0 held), 36-39 boots to helmet, 40 the off hand. */
    static class Player extends Inv implements PlayerInventory {
        /**
         * The held slot is fixed at hotbar slot 0 in this stub, while in Bukkit the main hand
         * follows whichever hotbar slot the player has selected.
         */
        private static final int HELD = 0;

        Player(InventoryHolder holder) {
            super(holder, 41, 36, "Inventory");
        }

        @Override
        public ItemStack getHelmet() {
            return items[39];
        }

        @Override
        public void setHelmet(ItemStack helmet) {
            setItem(39, helmet);
        }

        @Override
        public ItemStack getItemInMainHand() {
            return items[HELD] == null ? new ItemStack(Material.AIR) : items[HELD];
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(HELD, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            return items[40] == null ? new ItemStack(Material.AIR) : items[40];
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            setItem(40, item);
        }
    }

    /** A crafting table: slot 0 the result, 1-9 the grid; its location is the table block's (null if unknown). */
    static class Crafting extends Inv implements CraftingInventory {
        private final Recipe recipe;
        private final Location table;

        Crafting(Recipe recipe, ItemStack[] grid, Location table) {
            super(null, 10, "Crafting");
            this.recipe = recipe;
            this.table = table;
            for (int i = 0; i < 9; i++) {
                setItem(i + 1, grid[i]);
            }
            setItem(0, recipe == null ? null : recipe.getResult());
        }

        @Override
        public ItemStack[] getMatrix() {
            return Arrays.copyOfRange(items, 1, 10);
        }

        @Override
        public void setMatrix(ItemStack[] contents) {
            for (int i = 0; i < 9; i++) {
                setItem(i + 1, contents[i]);
            }
        }

        @Override
        public ItemStack getResult() {
            return items[0];
        }

        @Override
        public void setResult(ItemStack result) {
            setItem(0, result);
        }

        @Override
        public Recipe getRecipe() {
            return recipe;
        }

        @Override
        public Location getLocation() {
            return table;
        }
    }

    /** What a player has open: a top inventory over his own. */
    record View(Inventory top, HumanEntity player, String title) implements InventoryView {
        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return player.getInventory();
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }
}
