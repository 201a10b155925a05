// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.profile.PlayerProfile;

/** Item metadata: names, lore, enchantments, tags, skull owners and potion effects. */
public final class Items {
    private static final Set<Material> SINGLE = Set.of(Material.TRIDENT, Material.POTION, Material.SPLASH_POTION,
            Material.TOTEM_OF_UNDYING, Material.IRON_SWORD, Material.FLINT_AND_STEEL, Material.LAVA_BUCKET,
            Material.WATER_BUCKET, Material.MILK_BUCKET, Material.AXOLOTL_BUCKET, Material.ELYTRA, Material.MACE,
            Material.SADDLE);

    private Items() {
    }

    /**
     * Only the listed types stack to 1, and only ender pearls to 16, in this stub; every other
     * type gives 64, unlike the game, where other tools and armor also stack to 1 and snowballs
     * and eggs to 16.
     */
    public static int maxStackSize(Material type) {
        return SINGLE.contains(type) ? 1 : type == Material.ENDER_PEARL ? 16 : 64;
    }

    public static ItemMeta newMeta(Material type) {
        if (type == Material.PLAYER_HEAD) {
            return new Skull();
        }
        // Lingering potions and tipped arrows get plain meta here, unlike Bukkit, where their meta
        // is PotionMeta too.
        if (type == Material.POTION || type == Material.SPLASH_POTION) {
            return new Potion();
        }
        return new Meta();
    }

    /** Plain item meta; equal when every field is. */
    public static class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        private Data data = new Data();

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName == null ? "" : displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            // The level restriction is ignored here; Bukkit refuses a level above the maximum and
            // returns false unless ignoreLevelRestriction is set.
            return !Objects.equals(enchants.put(enchantment, level), level);
        }

        @Override
        public int getEnchantLevel(Enchantment enchantment) {
            return enchants.getOrDefault(enchantment, 0);
        }

        @Override
        public Map<Enchantment, Integer> getEnchants() {
            return new LinkedHashMap<>(enchants);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return data;
        }

        protected List<Object> fields() {
            return List.of(getClass(), getDisplayName(), lore == null ? List.of() : lore, enchants, data.values);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Meta m && m.fields().equals(fields());
        }

        @Override
        public int hashCode() {
            return fields().hashCode();
        }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.lore = getLore();
                copy.enchants = getEnchants();
                copy.data = new Data();
                copy.data.values.putAll(data.values);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public String toString() {
            return "Meta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", data=" + data.values + "}";
        }
    }

    /** Meta of a player head: its owner and owner profile (with the skin). */
    public static class Skull extends Meta implements SkullMeta {
        private OfflinePlayer owner;
        private PlayerProfile profile;

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public OfflinePlayer getOwningPlayer() {
            return owner;
        }

        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public PlayerProfile getOwnerProfile() {
            return profile;
        }

        @Override
        protected List<Object> fields() {
            List<Object> f = new ArrayList<>(super.fields());
            f.add(owner == null ? "" : owner.getUniqueId());
            f.add(profile == null ? "" : String.valueOf(profile.getTextures().getSkin()));
            return f;
        }
    }

    /** Meta of a potion: its custom effects. */
    public static class Potion extends Meta implements PotionMeta {
        private List<PotionEffect> effects = new ArrayList<>();

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            // The overwrite flag is ignored, so an effect of the same type is always replaced,
            // unlike Bukkit, which keeps the old one and returns false without overwrite.
            effects.removeIf(e -> e.getType() == effect.getType());
            return effects.add(effect);
        }

        @Override
        public List<PotionEffect> getCustomEffects() {
            return new ArrayList<>(effects);
        }

        @Override
        public Potion clone() {
            Potion copy = (Potion) super.clone();
            copy.effects = getCustomEffects();
            return copy;
        }
    }

    /** Tags kept on an item by key. */
    static class Data implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
            values.put(key, value);
        }

        @Override
        public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public Set<NamespacedKey> getKeys() {
            return new java.util.HashSet<>(values.keySet());
        }

        @Override
        public boolean has(NamespacedKey key) {
            return values.containsKey(key);
        }

        /**
         * A value stored under another type gives null in this stub, unlike Bukkit, which throws
         * an IllegalArgumentException.
         */
        @Override
        public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
            Object v = values.get(key);
            return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
        }
    }
}
