// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.net.URL;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/** A player profile with its skin texture. */
public class Profile implements PlayerProfile, PlayerTextures {
    private final UUID id;
    private final String name;
    private URL skin;

    public Profile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return this;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // Only the skin is copied; the server copies the cape too.
        skin = textures == null ? null : textures.getSkin();
    }

    @Override
    public URL getSkin() {
        return skin;
    }

    @Override
    public void setSkin(URL skin) {
        this.skin = skin;
    }
}
