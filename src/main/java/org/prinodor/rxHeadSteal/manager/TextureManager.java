/*
 * Loads skull textures from textures.yml, copying the bundled file first if none exists, into a
 * map keyed by each top-level section name, plus two page-navigation entries. Heads are built by
 * createCustomHead, which extracts the skin URL from a base64 texture value and attaches it to a
 * player profile. Callers get null for an unknown key or when the texture cannot be applied.
 */
package org.prinodor.rxHeadSteal.manager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class TextureManager {
    private final RxHeadSteal plugin;
    /**
     * Keyed by the exact top-level section name; filled by loadTextures and emptied only by
     * reloadConfig.
     */
    private final Map<String, MobTexture> textures;
    /**
     * Null until a NAVIGATION NEXT_PAGE or PREVIOUS_PAGE section is loaded.
     */
    private MobTexture nextPageTexture;
    private MobTexture previousPageTexture;
    
    public TextureManager(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.textures = new HashMap<>();
        loadTextures();
    }
    
    private void loadTextures() {
        File textureFile = new File(plugin.getDataFolder(), "textures.yml");
        if (!textureFile.exists()) {
            // Only runs when the file is absent, so an edited textures.yml is never replaced.
            plugin.saveResource("textures.yml", false);
        }
        
        YamlConfiguration config = YamlConfiguration.loadConfiguration(textureFile);
        
        // Load navigation textures
        ConfigurationSection navSection = config.getConfigurationSection("NAVIGATION");
        if (navSection != null) {
            ConfigurationSection nextSection = navSection.getConfigurationSection("NEXT_PAGE");
            ConfigurationSection prevSection = navSection.getConfigurationSection("PREVIOUS_PAGE");
            
            if (nextSection != null) {
                nextPageTexture = new MobTexture(
                    nextSection.getString("name"),
                    nextSection.getString("texture"),
                    null
                );
            }
            
            if (prevSection != null) {
                previousPageTexture = new MobTexture(
                    prevSection.getString("name"),
                    prevSection.getString("texture"),
                    null
                );
            }
        }
        
        // Load all mob textures from the root level
        for (String key : config.getKeys(false)) {
            // NAVIGATION was read above and must not become a mob entry.
            if (key.equals("NAVIGATION")) continue;
            
            ConfigurationSection section = config.getConfigurationSection(key);
            // Top-level keys holding plain values rather than sections are skipped.
            if (section != null) {
                // A missing description yields an empty list, and createCustomHead then sets no
                // lore.
                List<String> description = section.getStringList("description");
                textures.put(key, new MobTexture(
                    section.getString("name"),
                    section.getString("texture"),
                    description
                ));
                plugin.getLogger().info("Loaded texture for: " + key);
            }
        }
        plugin.getLogger().info("Loaded " + textures.size() + " textures from textures.yml");
    }
    
    public ItemStack createHead(String mobType) {
        MobTexture texture = textures.get(mobType);
        // Unknown mob types return null before any head is built.
        if (texture == null) return null;
        
        return createCustomHead(texture.name, texture.texture, texture.description);
    }
    
    public ItemStack getTextureHead(String mobType) {
        ItemStack head = createHead(mobType);
        if (head == null) {
            plugin.getLogger().warning("Could not create texture head for: " + mobType);
        } else {
            plugin.getLogger().info("Successfully created texture head for: " + mobType);
        }
        return head;
    }
    
    /**
     * Needs NAVIGATION.NEXT_PAGE to have loaded; nextPageTexture is read without a null check.
     */
    public ItemStack createNextPageButton() {
        return createCustomHead(nextPageTexture.name, nextPageTexture.texture, null);
    }
    
    public ItemStack createPreviousPageButton() {
        return createCustomHead(previousPageTexture.name, previousPageTexture.texture, null);
    }
    
    public ItemStack createCustomHeadFromTexture(String displayName, String base64Texture, List<String> description) {
        return createCustomHead(displayName, base64Texture, description);
    }
    
    /**
     * Reloads the configuration for this manager
     */
    public void reloadConfig() {
        // Clear existing data
        textures.clear();
        
        // Reload textures
        loadTextures();
        
        // Only the mob map is cleared before loading; the navigation fields are overwritten only
        // if their sections are still present.
        plugin.getLogger().info("TextureManager configuration reloaded successfully!");
    }
    
    private ItemStack createCustomHead(String displayName, String textureValue, List<String> description) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // Without item meta the bare head is returned, with no name, lore or skin.
        if (meta != null) {
            try {
                // Buat UUID stabil berdasarkan textureValue
                UUID stableUuid = UUID.nameUUIDFromBytes(textureValue.getBytes(StandardCharsets.UTF_8));
                // nameUUIDFromBytes hashes the texture string, so the same texture value always
                // yields the same profile UUID; a null value throws here and ends in the catch
                // below.
                PlayerProfile profile = plugin.getServer().createPlayerProfile(stableUuid);
                PlayerTextures textures = profile.getTextures();
                // Decode base64 -> ambil url skin
                String decoded = new String(Base64.getDecoder().decode(textureValue));
                // Takes the text between the 7-character marker "url":" and the first "}}}"; e.g.
                // {"textures":{"SKIN":{"url":"U"}}} gives U. A missing closing marker makes
                // substring throw, and a malformed URL makes new URL throw, both ending in null.
                String url = decoded.substring(decoded.indexOf("\"url\":\"") + 7, decoded.indexOf("\"}}}"));
                textures.setSkin(new URL(url));
                profile.setTextures(textures);
                meta.setOwnerProfile(profile);
                meta.setDisplayName(displayName);
                if (description != null && !description.isEmpty()) {
                    meta.setLore(description);
                }
                head.setItemMeta(meta);
                return head;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return head;
    }
    
    public void applyTexture(SkullMeta meta, String textureValue) {
    }
    
    /**
     * Holder for one entry; description is null for navigation buttons and a possibly empty list
     * for mobs.
     */
    static class MobTexture {
        final String name;
        final String texture;
        final List<String> description;
        
        MobTexture(String name, String texture, List<String> description) {
            this.name = name;
            this.texture = texture;
            this.description = description;
        }
    }
}
