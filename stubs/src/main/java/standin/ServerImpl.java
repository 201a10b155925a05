// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/** The server: worlds, players, plug-ins, commands, recipes, bans and the tick. */
public class ServerImpl implements Server, ConsoleCommandSender, BanList, ScoreboardManager, Scoreboard {
    private static ServerImpl current;

    private final File root;
    private final Logger logger = Logger.getLogger("Server");
    private final PrintStream out;
    private final Events events = new Events();
    private final Scheduler scheduler = new Scheduler();
    private final List<WorldImpl> worlds = new ArrayList<>();
    private final Map<UUID, PlayerImpl> online = new LinkedHashMap<>();
    private final Map<String, UUID> known = new LinkedHashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<String, String> bans = new HashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Boolean> defaultPermissions = new HashMap<>();
    private final Map<String, Team> teams = new HashMap<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    private ServerImpl(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        worlds.add(new WorldImpl("world", World.Environment.NORMAL));
        worlds.add(new WorldImpl("world_nether", World.Environment.NETHER));
        logger.setUseParentHandlers(false);
        Arrays.stream(logger.getHandlers()).forEach(logger::removeHandler);
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(out);
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                String name = r.getLoggerName().equals("Server") ? "" : "[" + r.getLoggerName() + "] ";
                return "[" + r.getLevel() + "] " + name + formatMessage(r) + System.lineSeparator();
            }
        });
        logger.addHandler(handler);
    }

    /** Starts a server whose plug-ins keep their data under root/plugins; it becomes the one Bukkit serves. */
    public static ServerImpl start(File root, PrintStream out) {
        current = new ServerImpl(root, out);
        Bukkit.setServer(current);
        return current;
    }

    static ServerImpl get() {
        return current;
    }

    void print(String line) {
        out.println(line);
        out.flush();
    }

    void error(String what, Throwable e) {
        errors.add(e);
        logger.log(java.util.logging.Level.SEVERE, what, e);
    }

    /** What handlers and tasks threw so far (the server logs them and goes on). */
    public List<Throwable> errors() {
        return errors;
    }

    // Plug-ins

    /** Loads the plug-in whose plugin.yml the class loader holds, as the server does, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        YamlConfiguration yml = new YamlConfiguration();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            yml.loadFromString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
        String name = yml.getString("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        if (cmds != null) {
            for (String label : cmds.getKeys(false)) {
                List<String> aliases = cmds.getStringList(label + ".aliases");
                if (aliases.isEmpty() && cmds.getString(label + ".aliases") != null) {
                    aliases = List.of(cmds.getString(label + ".aliases"));
                }
                PluginCommand command = new PluginCommand(label, cmds.getString(label + ".usage", "/" + label), aliases);
                own.put(label.toLowerCase(Locale.ROOT), command);
                commands.put(label.toLowerCase(Locale.ROOT), command);
                aliases.forEach(a -> commands.putIfAbsent(a.toLowerCase(Locale.ROOT), command));
            }
        }
        // Permission names hold dots, so their entries are read from the plain map, not by dotted path.
        if (yml.getConfigurationSection("permissions") instanceof MemorySection perms) {
            // Only default: true grants a permission to everyone here. The value "not op", which
            // on the server grants it to every non-operator, is stored as false, so such players
            // lack it.
            perms.toMap().forEach((perm, entry) -> defaultPermissions.put(perm,
                    entry instanceof Map<?, ?> m && "true".equals(String.valueOf(m.get("default")))));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        Logger pluginLogger = Logger.getLogger(name);
        pluginLogger.setUseParentHandlers(false);
        Arrays.stream(pluginLogger.getHandlers()).forEach(pluginLogger::removeHandler);
        Arrays.stream(logger.getHandlers()).forEach(pluginLogger::addHandler);
        plugin.init(this, name, loader, new File(new File(root, "plugins"), name), pluginLogger, own);
        events.plugins.put(name, plugin);
        logger.info("Enabling " + name + " v" + yml.getString("version"));
        plugin.setEnabled(true);
        return plugin;
    }

    /** Stops: every plug-in is disabled while the players are still online, then they are kicked. */
    public void stop() {
        for (JavaPlugin p : events.plugins.values()) {
            logger.info("Disabling " + p.getName());
            events.disablePlugin(p);
        }
        for (PlayerImpl p : new ArrayList<>(online.values())) {
            p.kickPlayer("Server closed");
        }
    }

    boolean defaultPermission(String permission) {
        return defaultPermissions.getOrDefault(permission, false);
    }

    // The tick

    public void tick() {
        scheduler.tick();
        for (PlayerImpl p : new ArrayList<>(online.values())) {
            p.tick();
        }
        for (WorldImpl w : worlds) {
            w.tick();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public long currentTick() {
        return scheduler.currentTick();
    }

    // Players

    /** A client joins with his saved player data: he is known from then on; a banned name is refused (null). */
    public PlayerImpl join(String name) {
        if (isBanned(name)) {
            print(name + " was refused: banned (" + bans.get(name.toLowerCase(Locale.ROOT)) + ")");
            return null;
        }
        UUID id = getOfflinePlayer(name).getUniqueId();
        known.put(name, id);
        // Every joining player starts at the default world's spawn, and only his max health is
        // read back. On the server, a returning player comes back where he left, with his
        // inventory and the rest of his saved data.
        PlayerImpl player = new PlayerImpl(name, id, defaultWorld().getSpawnLocation());
        player.setMaxHealth(YamlConfiguration.loadConfiguration(playerData(id)).getDouble("max-health", 20));
        online.put(id, player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    void removePlayer(PlayerImpl p) {
        online.remove(p.getUniqueId());
    }

    /** What the server keeps of a player between visits and restarts (his player data): his max health. */
    private File playerData(UUID id) {
        return new File(root, "playerdata/" + id + ".yml");
    }

    void savePlayer(PlayerImpl p) {
        YamlConfiguration data = new YamlConfiguration();
        data.set("max-health", p.getMaxHealth());
        try {
            data.save(playerData(p.getUniqueId()));
        } catch (IOException e) {
            error("Could not save the player data of " + p.getName(), e);
        }
    }

    Collection<PlayerImpl> players() {
        return new ArrayList<>(online.values());
    }

    public void op(String name) {
        ops.add(getOfflinePlayer(name).getUniqueId());
    }

    boolean isOp(UUID id) {
        return ops.contains(id);
    }

    public WorldImpl defaultWorld() {
        return worlds.get(0);
    }

    /** A mob or other entity put in the default world, as natural spawning would. */
    public Entity spawn(org.bukkit.entity.EntityType type, Location at) {
        return at.getWorld().spawnEntity(at, type);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players();
    }

    @Override
    public Player getPlayer(String name) {
        for (PlayerImpl p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** Offline players: known by name once joined; an unknown name gets its offline-mode UUID. */
    private record Offline(String name, UUID id) implements OfflinePlayer {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return current.online.containsKey(id);
        }

        @Override
        public boolean isBanned() {
            return name != null && current.isBanned(name);
        }

        @Override
        public boolean isOp() {
            return current.isOp(id);
        }

        @Override
        public Player getPlayer() {
            return current.online.get(id);
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        if (p != null) {
            return p;
        }
        for (Map.Entry<String, UUID> e : known.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return new Offline(e.getKey(), e.getValue());
            }
        }
        return new Offline(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        if (online.containsKey(id)) {
            return online.get(id);
        }
        for (Map.Entry<String, UUID> e : known.entrySet()) {
            if (e.getValue().equals(id)) {
                return new Offline(e.getKey(), id);
            }
        }
        return new Offline(null, id);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.entrySet().stream().map(e -> new Offline(e.getKey(), e.getValue())).toArray(OfflinePlayer[]::new);
    }

    // Worlds

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    // Plug-in manager, scheduler, events

    @Override
    public org.bukkit.plugin.PluginManager getPluginManager() {
        return events;
    }

    @Override
    public org.bukkit.scheduler.BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void callEvent(Event event) {
        events.callEvent(event);
    }

    // Commands

    /** Runs a command line for a sender: a plug-in command by name or alias, or the vanilla attribute command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(label);
        // The executor runs at once, and the command's permission is never tested here. Bukkit's
        // PluginCommand tests the permission and refuses the sender before the executor runs.
        if (command != null && command.getExecutor() != null) {
            try {
                if (!command.getExecutor().onCommand(sender, command, label, args)) {
                    sender.sendMessage(command.getUsage().replace("<command>", label));
                }
            } catch (RuntimeException e) {
                error("Unhandled exception executing command '" + line + "'", e);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return true;
        }
        // Only the scale attribute is handled here. Any five words that name it as the second word
        // set the value: the third and fourth words are not checked and the sender needs no
        // permission. The vanilla command checks for base set and needs operator rights.
        if (label.equals("attribute") && args.length == 5 && args[1].equals("minecraft:scale")) {
            PlayerImpl target = (PlayerImpl) getPlayer(args[0]);
            if (target != null) {
                target.scale = Double.parseDouble(args[4]);
                sender.sendMessage("Set base value of attribute minecraft:scale for " + args[0] + " to " + args[4]);
                return true;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        List<String> result = command.getTabCompleter().onTabComplete(sender, command, parts[0],
                Arrays.copyOfRange(parts, 1, parts.length));
        return result == null ? List.of() : result;
    }

    // The console

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public void sendMessage(String message) {
        consoleMessages.add(message);
        print(message);
    }

    public List<String> consoleMessages() {
        return consoleMessages;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public int broadcastMessage(String message) {
        players().forEach(p -> p.sendMessage(message));
        print(message);
        return online.size();
    }

    // Recipes

    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public Set<NamespacedKey> recipeKeys() {
        return recipes.keySet();
    }

    /** The first registered shaped recipe whose shape and ingredients the 3x3 grid matches, at any offset. */
    Recipe findRecipe(ItemStack[] grid) {
        // Only shaped recipes are tried, in their shape as written. The server also matches
        // shapeless recipes and the left-right mirror of a shaped one.
        for (Recipe r : recipes.values()) {
            if (r instanceof ShapedRecipe shaped && matches(shaped, grid)) {
                return r;
            }
        }
        return null;
    }

    private static boolean matches(ShapedRecipe recipe, ItemStack[] grid) {
        String[] shape = recipe.getShape();
        int width = Arrays.stream(shape).mapToInt(String::length).max().orElse(0);
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        for (int oy = 0; oy + shape.length <= 3; oy++) {
            for (int ox = 0; ox + width <= 3; ox++) {
                boolean ok = true;
                for (int i = 0; i < 9 && ok; i++) {
                    int r = i / 3 - oy;
                    int c = i % 3 - ox;
                    char ch = r >= 0 && r < shape.length && c >= 0 && c < shape[r].length() ? shape[r].charAt(c) : ' ';
                    RecipeChoice choice = choices.get(ch);
                    ItemStack item = grid[i] == null || grid[i].getType().isAir() ? null : grid[i];
                    ok = choice == null ? item == null : choice.test(item);
                }
                if (ok) {
                    return true;
                }
            }
        }
        return false;
    }

    // Inventories and profiles

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inv(holder, size, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID id) {
        return new Profile(id, null);
    }

    // Bans by name

    @Override
    public BanList getBanList(BanList.Type type) {
        // The same name list serves every ban type, so an IP ban list here is the name list. On
        // the server, the NAME and IP lists are kept apart.
        return this;
    }

    @Override
    public Object addBan(String target, String reason, Date expires, String source) {
        // The expiry date and source are ignored here, so a ban lasts until a pardon, and the
        // reason is returned instead of a ban entry. On the server, a ban past its expiry no
        // longer counts.
        bans.put(target.toLowerCase(Locale.ROOT), reason);
        return reason;
    }

    @Override
    public boolean isBanned(String target) {
        return bans.containsKey(target.toLowerCase(Locale.ROOT));
    }

    @Override
    public void pardon(String target) {
        bans.remove(target.toLowerCase(Locale.ROOT));
    }

    // Scoreboard: the main board's teams

    @Override
    public ScoreboardManager getScoreboardManager() {
        return this;
    }

    @Override
    public Scoreboard getMainScoreboard() {
        return this;
    }

    @Override
    public Team getTeam(String name) {
        return teams.get(name);
    }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new TeamImpl(name);
        teams.put(name, team);
        return team;
    }

    private static final class TeamImpl implements Team {
        private final String name;
        private final Set<String> entries = new HashSet<>();
        private final Map<Option, OptionStatus> options = new HashMap<>();

        TeamImpl(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setOption(Option option, OptionStatus status) {
            options.put(option, status);
        }

        @Override
        public OptionStatus getOption(Option option) {
            return options.getOrDefault(option, OptionStatus.ALWAYS);
        }

        @Override
        public void addEntry(String entry) {
            entries.add(entry);
        }

        @Override
        public boolean removeEntry(String entry) {
            return entries.remove(entry);
        }

        @Override
        public boolean hasEntry(String entry) {
            return entries.contains(entry);
        }
    }
}
