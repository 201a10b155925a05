/*
 * Serves as the Bukkit plugin entry point that wires the whole head-steal feature set together.
 * onEnable first makes sure config.yml exists and holds a positive max-lives. It then builds every
 * component with a reference to the plugin, handing the shared MobHeads instance to most head
 * abilities, binds the two commands, registers listeners with the server, and defers recipe
 * registration to a scheduled task. onDisable asks the heart ability and several head abilities to
 * undo their effects before shutdown. The static instance and the getters give other classes the
 * single shared objects, while the status methods return fixed values.
 */
package org.prinodor.rxHeadSteal;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.prinodor.rxHeadSteal.commands.BanboxCommand;
import org.prinodor.rxHeadSteal.commands.BasicCommands;
import org.prinodor.rxHeadSteal.customrecipe.AllayRecipe;
import org.prinodor.rxHeadSteal.customrecipe.AxolotlRecipe;
import org.prinodor.rxHeadSteal.customrecipe.BeeRecipe;
import org.prinodor.rxHeadSteal.customrecipe.BlazeRecipe;
import org.prinodor.rxHeadSteal.customrecipe.BreezeRecipe;
import org.prinodor.rxHeadSteal.customrecipe.CamelRecipe;
import org.prinodor.rxHeadSteal.customrecipe.CatRecipe;
import org.prinodor.rxHeadSteal.customrecipe.ChickenRecipe;
import org.prinodor.rxHeadSteal.customrecipe.CowRecipe;
import org.prinodor.rxHeadSteal.customrecipe.CreeperRecipe;
import org.prinodor.rxHeadSteal.customrecipe.CustomPlayer;
import org.prinodor.rxHeadSteal.customrecipe.DolphinRecipe;
import org.prinodor.rxHeadSteal.customrecipe.DonkeyRecipe;
import org.prinodor.rxHeadSteal.customrecipe.DrownedRecipe;
import org.prinodor.rxHeadSteal.customrecipe.EnderDragonRecipe;
import org.prinodor.rxHeadSteal.customrecipe.EndermanRecipe;
import org.prinodor.rxHeadSteal.customrecipe.EndermiteRecipe;
import org.prinodor.rxHeadSteal.customrecipe.EvokerRecipe;
import org.prinodor.rxHeadSteal.customrecipe.FoxRecipe;
import org.prinodor.rxHeadSteal.customrecipe.FrogRecipe;
import org.prinodor.rxHeadSteal.customrecipe.GhastRecipe;
import org.prinodor.rxHeadSteal.customrecipe.GlowSquidRecipe;
import org.prinodor.rxHeadSteal.customrecipe.HeadRecipes;
import org.prinodor.rxHeadSteal.customrecipe.HeartRecipe;
import org.prinodor.rxHeadSteal.customrecipe.HorseRecipe;
import org.prinodor.rxHeadSteal.customrecipe.HuskRecipe;
import org.prinodor.rxHeadSteal.customrecipe.IllusionerRecipe;
import org.prinodor.rxHeadSteal.customrecipe.IronGolemRecipe;
import org.prinodor.rxHeadSteal.customrecipe.LlamaRecipe;
import org.prinodor.rxHeadSteal.customrecipe.PandaRecipe;
import org.prinodor.rxHeadSteal.customrecipe.ParrotRecipe;
import org.prinodor.rxHeadSteal.customrecipe.PigRecipe;
import org.prinodor.rxHeadSteal.customrecipe.PiglinRecipe;
import org.prinodor.rxHeadSteal.customrecipe.PolarBearRecipe;
import org.prinodor.rxHeadSteal.customrecipe.PufferfishRecipe;
import org.prinodor.rxHeadSteal.customrecipe.RabbitRecipe;
import org.prinodor.rxHeadSteal.customrecipe.RavagerRecipe;
import org.prinodor.rxHeadSteal.customrecipe.RecipeViewer;
import org.prinodor.rxHeadSteal.customrecipe.SheepRecipe;
import org.prinodor.rxHeadSteal.customrecipe.ShulkerRecipe;
import org.prinodor.rxHeadSteal.customrecipe.SilverFishRecipe;
import org.prinodor.rxHeadSteal.customrecipe.SkeletonRecipe;
import org.prinodor.rxHeadSteal.customrecipe.SlimeRecipe;
import org.prinodor.rxHeadSteal.customrecipe.SnifferRecipe;
import org.prinodor.rxHeadSteal.customrecipe.SpiderRecipe;
import org.prinodor.rxHeadSteal.customrecipe.SquidRecipe;
import org.prinodor.rxHeadSteal.customrecipe.TurtleRecipe;
import org.prinodor.rxHeadSteal.customrecipe.UnbanRecipeViewer;
import org.prinodor.rxHeadSteal.customrecipe.VexRecipe;
import org.prinodor.rxHeadSteal.customrecipe.VillagerRecipe;
import org.prinodor.rxHeadSteal.customrecipe.WardenRecipe;
import org.prinodor.rxHeadSteal.customrecipe.WitchRecipe;
import org.prinodor.rxHeadSteal.customrecipe.WitherRecipe;
import org.prinodor.rxHeadSteal.customrecipe.WolfRecipe;
import org.prinodor.rxHeadSteal.customrecipe.ZombieRecipe;
import org.prinodor.rxHeadSteal.customrecipe.ZombieVillagerRecipe;
import org.prinodor.rxHeadSteal.customrecipe.ZombifiedPiglinRecipe;
import org.prinodor.rxHeadSteal.heads.MobHeads;
import org.prinodor.rxHeadSteal.heads.headsability.AllayHead;
import org.prinodor.rxHeadSteal.heads.headsability.AxolotlHead;
import org.prinodor.rxHeadSteal.heads.headsability.BeeHead;
import org.prinodor.rxHeadSteal.heads.headsability.BlazeHead;
import org.prinodor.rxHeadSteal.heads.headsability.BreezeHead;
import org.prinodor.rxHeadSteal.heads.headsability.CamelHead;
import org.prinodor.rxHeadSteal.heads.headsability.CatHead;
import org.prinodor.rxHeadSteal.heads.headsability.ChickenHead;
import org.prinodor.rxHeadSteal.heads.headsability.Cowhead;
import org.prinodor.rxHeadSteal.heads.headsability.CreeperHead;
import org.prinodor.rxHeadSteal.heads.headsability.DolphinHead;
import org.prinodor.rxHeadSteal.heads.headsability.DonkeyHead;
import org.prinodor.rxHeadSteal.heads.headsability.DrownedHead;
import org.prinodor.rxHeadSteal.heads.headsability.EnderDragonHead;
import org.prinodor.rxHeadSteal.heads.headsability.EnderMiteHead;
import org.prinodor.rxHeadSteal.heads.headsability.EndermanHead;
import org.prinodor.rxHeadSteal.heads.headsability.EvokerHead;
import org.prinodor.rxHeadSteal.heads.headsability.FoxHead;
import org.prinodor.rxHeadSteal.heads.headsability.FrogHead;
import org.prinodor.rxHeadSteal.heads.headsability.GhastHead;
import org.prinodor.rxHeadSteal.heads.headsability.GlowSquidHead;
import org.prinodor.rxHeadSteal.heads.headsability.HeartHead;
import org.prinodor.rxHeadSteal.heads.headsability.HorseHead;
import org.prinodor.rxHeadSteal.heads.headsability.HuskHead;
import org.prinodor.rxHeadSteal.heads.headsability.IllusionerHead;
import org.prinodor.rxHeadSteal.heads.headsability.IronGolemHead;
import org.prinodor.rxHeadSteal.heads.headsability.LlamaHead;
import org.prinodor.rxHeadSteal.heads.headsability.OPERATORHEAD;
import org.prinodor.rxHeadSteal.heads.headsability.PandaHead;
import org.prinodor.rxHeadSteal.heads.headsability.ParrotHead;
import org.prinodor.rxHeadSteal.heads.headsability.PigHead;
import org.prinodor.rxHeadSteal.heads.headsability.PiglinHead;
import org.prinodor.rxHeadSteal.heads.headsability.PolarbearHead;
import org.prinodor.rxHeadSteal.heads.headsability.PufferFishHead;
import org.prinodor.rxHeadSteal.heads.headsability.RabbitHead;
import org.prinodor.rxHeadSteal.heads.headsability.RavangerHead;
import org.prinodor.rxHeadSteal.heads.headsability.SheepHead;
import org.prinodor.rxHeadSteal.heads.headsability.ShulkerHead;
import org.prinodor.rxHeadSteal.heads.headsability.SilverfishHead;
import org.prinodor.rxHeadSteal.heads.headsability.SkeletonHead;
import org.prinodor.rxHeadSteal.heads.headsability.SlimeHead;
import org.prinodor.rxHeadSteal.heads.headsability.SnifferHead;
import org.prinodor.rxHeadSteal.heads.headsability.SpiderHead;
import org.prinodor.rxHeadSteal.heads.headsability.SquidHead;
import org.prinodor.rxHeadSteal.heads.headsability.TurtleHead;
import org.prinodor.rxHeadSteal.heads.headsability.VexHead;
import org.prinodor.rxHeadSteal.heads.headsability.VillagerHead;
import org.prinodor.rxHeadSteal.heads.headsability.WardenHead;
import org.prinodor.rxHeadSteal.heads.headsability.WitchHead;
import org.prinodor.rxHeadSteal.heads.headsability.WitherHead;
import org.prinodor.rxHeadSteal.heads.headsability.WolfHead;
import org.prinodor.rxHeadSteal.heads.headsability.ZombieHead;
import org.prinodor.rxHeadSteal.heads.headsability.ZombieVillagerHead;
import org.prinodor.rxHeadSteal.heads.headsability.ZombifiedPiglinHead;
import org.prinodor.rxHeadSteal.listeners.BanBoxProtectionListener;
import org.prinodor.rxHeadSteal.listeners.BanboxTrapListener;
import org.prinodor.rxHeadSteal.listeners.DeathListener;
import org.prinodor.rxHeadSteal.listeners.Lifelistener;
import org.prinodor.rxHeadSteal.listeners.ReviveListener;
import org.prinodor.rxHeadSteal.manager.BanboxManager;
import org.prinodor.rxHeadSteal.manager.TextureManager;
import org.prinodor.rxHeadSteal.menus.MobMenu;
import org.prinodor.rxHeadSteal.newfeatures.ChickenRide;
import org.prinodor.rxHeadSteal.newfeatures.CraftingRituals;
import org.prinodor.rxHeadSteal.newfeatures.DolphinRide;
import org.prinodor.rxHeadSteal.newfeatures.EnderDragonHeadDrop;
import org.prinodor.rxHeadSteal.newfeatures.MobHeadsDrop;

/**
 * Holds one field per component, split into two groups, one here and one after the getters. Every
 * field stays null until onEnable assigns it, and the order of the declarations has no effect
 * because all assignment happens there.
 */
public final class RxHeadSteal extends JavaPlugin {

    /**
     * Assigned as the very first step of onEnable, before any component constructor runs, so a
     * constructor that calls getInstance already receives this plugin; before enabling it is null.
     */
    private static RxHeadSteal instance;
    private TextureManager textureManager;
    private MobMenu mobMenu;
    private BasicCommands basicCommands;
    private BanboxCommand banboxCommand;
    /**
     * Created before every head ability because most of them take it as a constructor argument and
     * so share this one MobHeads; it is also registered as a listener itself, ahead of the heads.
     */
    private MobHeads mobHeads;
    /**
     * Each head field keeps its ability object so registerHeadListeners can register it and, for
     * some heads, onDisable can call its cleanup or heart-restore method.
     */
    private SnifferHead snifferHead;
    private WitherHead witherHead;
    private SlimeHead slimeHead;
    private WardenHead wardenHead;
    private ParrotHead parrotHead;
    private VexHead vexHead;
    private FrogHead frogHead;
    private DolphinHead dolphinHead;
    private BlazeHead blazeHead;
    private IronGolemHead ironGolemHead;
    private CamelHead camelHead;
    private CreeperHead creeperHead;
    private RavangerHead ravagerHead;
    private EndermanHead endermanHead;
    private GhastHead ghastHead;
    private WolfHead wolfHead;
    private PolarbearHead polarbearHead;
    private VillagerHead villagerHead;
    private BreezeHead breezeHead;
    private AllayHead allayHead;
    private ChickenHead chickenHead;
    private HorseHead horseHead;
    private CatHead catHead;
    private WitchHead witchHead;
    private RabbitHead rabbitHead;
    /**
     * The life-related listeners are built after the banbox objects and are registered only after
     * the recipe task has been scheduled.
     */
    private DeathListener deathListener;
    private Lifelistener lifeListener;
    private ReviveListener reviveListener;
    private BanboxTrapListener banboxTrapListener;
    private BanBoxProtectionListener banBoxProtectionListener;
    /**
     * Built near the end of onEnable, after BanboxCommand and every head, so getBanboxManager
     * returns null to any code that asks for it before that point.
     */
    private BanboxManager banboxManager;
    private SpiderHead spiderHead;
    private ZombieHead zombieHead;
    private SkeletonHead skeletonHead;
    private PandaHead pandaHead;
    private TurtleHead turtleHead;
    private DonkeyHead donkeyHead;
    private PiglinHead piglinHead;
    private OPERATORHEAD operatorHead;
    private AxolotlHead axolotlHead;
    private PufferFishHead pufferFishHead;
    private IllusionerHead illusionerHead;
    private EnderDragonHead enderDragonHead;
    private EvokerHead evokerHead;
    private HeartHead heartHead;
    private EnderMiteHead enderMiteHead;
    private SilverfishHead silverfishHead;
    private DrownedHead drownedHead;
    private LlamaHead llamaHead;
    private SheepHead sheepHead;
    private SquidHead squidHead;
    private PigHead pigHead;
    private BeeHead beeHead;
    private Cowhead cowHead;
    private ShulkerHead shulkerHead;
    private FoxHead foxHead;
    private HuskHead huskHead;
    private GlowSquidHead glowSquidHead;
    private ZombifiedPiglinHead zombifiedPiglinHead;
    private ZombieVillagerHead zombieVillagerHead;
    /**
     * First group of recipe objects; the remaining recipe fields are declared further down, after
     * the getters.
     */
    private HeartRecipe heartRecipe;
    private AllayRecipe allayRecipe;
    private HeadRecipes headRecipes;
    private FrogRecipe frogRecipe;
    private HorseRecipe horseRecipe;
    private CreeperRecipe creeperRecipe;
    private ChickenRecipe chickenRecipe;
    private EndermanRecipe endermanRecipe;
    private CatRecipe catRecipe;
    private WolfRecipe wolfRecipe;
    private SkeletonRecipe skeletonRecipe;

    @Override
    public void onEnable() {
        instance = this;
        getLogger().info("RxHeadSteal plugin is starting...");

        // Runs before any component constructor, so code that reads max-lives during construction
        // sees the corrected positive value rather than an invalid one.
        validateAndSetupConfig();

        // Logged before any component is built, so this message appears even if a later
        // constructor throws.
        getLogger().info("RxHeadSteal plugin has been enabled!");

        // The texture manager, menu and both command handlers are built before MobHeads and
        // receive only the plugin, no other component.
        textureManager = new TextureManager(this);
        mobMenu = new MobMenu(this);
        basicCommands = new BasicCommands(this);
        banboxCommand = new BanboxCommand(this);
        // Must exist before the head constructors below, which take it as their second argument.
        mobHeads = new MobHeads(this);
        snifferHead = new SnifferHead(this, mobHeads);
        witherHead = new WitherHead(this, mobHeads);
        slimeHead = new SlimeHead(this, mobHeads);
        wardenHead = new WardenHead(this, mobHeads);
        parrotHead = new ParrotHead(this, mobHeads);
        vexHead = new VexHead(this, mobHeads);
        frogHead = new FrogHead(this, mobHeads);
        dolphinHead = new DolphinHead(this, mobHeads);
        blazeHead = new BlazeHead(this, mobHeads);
        ironGolemHead = new IronGolemHead(this, mobHeads);
        camelHead = new CamelHead(this, mobHeads);
        creeperHead = new CreeperHead(this, mobHeads);
        ravagerHead = new RavangerHead(this, mobHeads);
        endermanHead = new EndermanHead(this, mobHeads);
        ghastHead = new GhastHead(this, mobHeads);
        wolfHead = new WolfHead(this, mobHeads);
        polarbearHead = new PolarbearHead(this, mobHeads);
        villagerHead = new VillagerHead(this, mobHeads);
        breezeHead = new BreezeHead(this, mobHeads);
        allayHead = new AllayHead(this, mobHeads);
        chickenHead = new ChickenHead(this, mobHeads);
        horseHead = new HorseHead(this, mobHeads);
        catHead = new CatHead(this, mobHeads);
        witchHead = new WitchHead(this, mobHeads);
        rabbitHead = new RabbitHead(this, mobHeads);
        spiderHead = new SpiderHead(this, mobHeads);
        zombieHead = new ZombieHead(this, mobHeads);
        skeletonHead = new SkeletonHead(this, mobHeads);
        pandaHead = new PandaHead(this, mobHeads);
        turtleHead = new TurtleHead(this, mobHeads);
        donkeyHead = new DonkeyHead(this, mobHeads);
        piglinHead = new PiglinHead(this, mobHeads);
        operatorHead = new OPERATORHEAD(this, mobHeads);
        axolotlHead = new AxolotlHead(this, mobHeads);
        pufferFishHead = new PufferFishHead(this, mobHeads);
        // IllusionerHead and EnderDragonHead are constructed with the plugin only, without
        // MobHeads, as are HeartHead and PigHead further down.
        illusionerHead = new IllusionerHead(this);
        enderDragonHead = new EnderDragonHead(this);
        evokerHead = new EvokerHead(this, mobHeads);
        // Kept in a field because onDisable calls restoreAllStolenHearts on it.
        heartHead = new HeartHead(this);
        enderMiteHead = new EnderMiteHead(this, mobHeads);
        silverfishHead = new SilverfishHead(this, mobHeads);
        drownedHead = new DrownedHead(this, mobHeads);
        llamaHead = new LlamaHead(this, mobHeads);
        sheepHead = new SheepHead(this, mobHeads);
        squidHead = new SquidHead(this, mobHeads);
        pigHead = new PigHead(this);
        beeHead = new BeeHead(this, mobHeads);
        cowHead = new Cowhead(this, mobHeads);
        shulkerHead = new ShulkerHead(this, mobHeads);
        foxHead = new FoxHead(this, mobHeads);
        huskHead = new HuskHead(this, mobHeads);
        glowSquidHead = new GlowSquidHead(this, mobHeads);
        zombifiedPiglinHead = new ZombifiedPiglinHead(this, mobHeads);
        zombieVillagerHead = new ZombieVillagerHead(this, mobHeads);
        // Recipe objects are only constructed here. Most of them are not touched again in this
        // method; AllayRecipe is also registered as a listener, and a subset get registerRecipe
        // called from the scheduled task.
        heartRecipe = new HeartRecipe(this);
        allayRecipe = new AllayRecipe(this);
        headRecipes = new HeadRecipes(this);
        frogRecipe = new FrogRecipe(this);
        horseRecipe = new HorseRecipe(this);
        creeperRecipe = new CreeperRecipe(this);
        chickenRecipe = new ChickenRecipe(this);
        endermanRecipe = new EndermanRecipe(this);
        catRecipe = new CatRecipe(this);
        wolfRecipe = new WolfRecipe(this);
        skeletonRecipe = new SkeletonRecipe(this);
        ironGolemRecipe = new IronGolemRecipe(this);
        spiderRecipe = new SpiderRecipe(this);
        ravagerRecipe = new RavagerRecipe(this);
        ghastRecipe = new GhastRecipe(this);
        vexRecipe = new VexRecipe(this);
        polarBearRecipe = new PolarBearRecipe(this);
        blazeRecipe = new BlazeRecipe(this);
        camelRecipe = new CamelRecipe(this);
        snifferRecipe = new SnifferRecipe(this);
        slimeRecipe = new SlimeRecipe(this);
        parrotRecipe = new ParrotRecipe(this);
        villagerRecipe = new VillagerRecipe(this);
        breezeRecipe = new BreezeRecipe(this);
        witchRecipe = new WitchRecipe(this);
        dolphinRecipe = new DolphinRecipe(this);
        witherRecipe = new WitherRecipe(this);
        wardenRecipe = new WardenRecipe(this);
        enderDragonRecipe = new EnderDragonRecipe(this);
        evokerRecipe = new EvokerRecipe(this);
        zombieRecipe = new ZombieRecipe(this);
        illusionerRecipe = new IllusionerRecipe(this);
        donkeyRecipe = new DonkeyRecipe(this);
        piglinRecipe = new PiglinRecipe(this);
        pandaRecipe = new PandaRecipe(this);
        turtleRecipe = new TurtleRecipe(this);
        pufferfishRecipe = new PufferfishRecipe(this);
        axolotlRecipe = new AxolotlRecipe(this);
        endermiteRecipe = new EndermiteRecipe(this);
        silverFishRecipe = new SilverFishRecipe(this);
        rabbitRecipe = new RabbitRecipe(this);
        drownedRecipe = new DrownedRecipe(this);
        llamaRecipe = new LlamaRecipe(this);
        sheepRecipe = new SheepRecipe(this);
        squidRecipe = new SquidRecipe(this);
        pigRecipe = new PigRecipe(this);
        beeRecipe = new BeeRecipe(this);
        cowRecipe = new CowRecipe(this);
        shulkerRecipe = new ShulkerRecipe(this);
        foxRecipe = new FoxRecipe(this);
        huskRecipe = new HuskRecipe(this);
        glowSquidRecipe = new GlowSquidRecipe(this);
        zombifiedPiglinRecipe = new ZombifiedPiglinRecipe(this);
        zombieVillagerRecipe = new ZombieVillagerRecipe(this);
        // The two recipe viewers are registered as listeners below, while CustomPlayer only gets
        // its registerRecipe call inside the scheduled task.
        recipeViewer = new RecipeViewer(this);
        customPlayer = new CustomPlayer(this);
        unbanRecipeViewer = new UnbanRecipeViewer(this);
        // The ride features, the ender dragon head drop and the crafting rituals are all
        // registered as listeners below; the rides join the early group, the drop and rituals come
        // at the very end.
        dolphinRide = new DolphinRide(this);
        chickenRide = new ChickenRide(this);
        enderDragonHeadDrop = new EnderDragonHeadDrop(this);
        craftingRituals = new CraftingRituals(this);
        // BanboxManager is constructed before the two banbox listeners, so a listener constructor
        // that fetches it through getBanboxManager would find it already set.
        banboxManager = new BanboxManager(this);
        banboxTrapListener = new BanboxTrapListener(this);
        banBoxProtectionListener = new BanBoxProtectionListener(this);

        // Reads max-lives again from the live config, which validateAndSetupConfig has already
        // checked, and logs it before the life listeners are created.
        getLogger().info("Initializing Life System with max-lives: " + getConfig().getInt("max-lives"));
        // These three listeners are created here but registered only near the end of the method,
        // after the recipe task is scheduled.
        lifeListener = new Lifelistener(this);
        reviveListener = new ReviveListener(this);
        deathListener = new DeathListener(this);

        // getCommand returns null for a name that plugin.yml does not declare, so headsteal and
        // banbox must both be declared there or these calls throw and enabling stops.
        // BasicCommands also supplies tab completion; BanboxCommand does not.
        getCommand("headsteal").setExecutor(basicCommands);
        getCommand("headsteal").setTabCompleter(basicCommands);
        getCommand("banbox").setExecutor(banboxCommand);

        // Registers MobHeads and every head ability before any other listener of this plugin is
        // registered.
        registerHeadListeners();

        // Each object passed to registerEvents must implement Listener. Each one is registered
        // exactly once, so its handlers fire once per event.
        getServer().getPluginManager().registerEvents(allayRecipe, this);
        getServer().getPluginManager().registerEvents(dolphinRide, this);
        getServer().getPluginManager().registerEvents(chickenRide, this);
        getServer().getPluginManager().registerEvents(recipeViewer, this);
        getServer().getPluginManager().registerEvents(unbanRecipeViewer, this);
        getServer().getPluginManager().registerEvents(banboxTrapListener, this);
        getServer().getPluginManager().registerEvents(banBoxProtectionListener, this);

        // runTask defers the lambda to the server's main thread on a later tick, so these recipes
        // are added after onEnable returns rather than during enabling. headRecipes.registerAll
        // runs first, then the individual registerRecipe calls in the order written.
        getServer().getScheduler().runTask(this, () -> {
            headRecipes.registerAll();
            customPlayer.registerRecipe();
            heartRecipe.registerRecipe();
            endermiteRecipe.registerRecipe();
            silverFishRecipe.registerRecipe();
            evokerRecipe.registerRecipe();
            drownedRecipe.registerRecipe();
            llamaRecipe.registerRecipe();
            sheepRecipe.registerRecipe();
            squidRecipe.registerRecipe();
            cowRecipe.registerRecipe();
            shulkerRecipe.registerRecipe();
            foxRecipe.registerRecipe();
            huskRecipe.registerRecipe();
            glowSquidRecipe.registerRecipe();
            zombifiedPiglinRecipe.registerRecipe();
            zombieVillagerRecipe.registerRecipe();
        });
        // Registered after the recipe task is scheduled but before it runs, so these listeners are
        // active before the deferred recipes exist.
        getServer().getPluginManager().registerEvents(lifeListener, this);
        getServer().getPluginManager().registerEvents(reviveListener, this);
        getServer().getPluginManager().registerEvents(deathListener, this);
        // MobHeadsDrop is created inline and no field keeps it, so after this call no getter in
        // this class can reach it.
        getServer().getPluginManager().registerEvents(new MobHeadsDrop(this), this);
        getServer().getPluginManager().registerEvents(enderDragonHeadDrop, this);
        getServer().getPluginManager().registerEvents(craftingRituals, this);

        getLogger().info("=== Final Configuration Status ===");
        getLogger().info("Max Lives configured: " + getConfig().getInt("max-lives"));
        // Always prints YES because lifeListener was assigned above with no branch that could
        // leave it null.
        getLogger().info("Life system initialized: " + (lifeListener != null ? "YES" : "NO"));
        getLogger().info("Plugin initialization completed successfully!");
        getLogger().info("Plugin works in all worlds without restrictions");
        getLogger().info("===================================");
    }

    /**
     * Makes sure config.yml exists and that max-lives is positive. saveDefaultConfig copies the
     * bundled file only when none exists on disk, and reloadConfig then reads the file on disk, so
     * hand edits are picked up.
     */
    private void validateAndSetupConfig() {
        saveDefaultConfig();
        reloadConfig();

        // When the key is absent, the default 3 is used here and nothing is written back. Example:
        // max-lives: 5 passes unchanged; max-lives: 0 or -2 is logged as invalid, replaced by 3 in
        // memory and saved to disk.
        int maxLives = getConfig().getInt("max-lives", 3);

        // Zero counts as invalid as well as negative values, since a life count must be at least
        // one.
        if (maxLives <= 0) {
            getLogger().warning("Invalid max-lives value in config: " + maxLives + ". Setting to default value: 3");
            getConfig().set("max-lives", 3);
            // Writes the corrected value to disk so the next start reads 3 directly instead of
            // warning again.
            saveConfig();
            maxLives = 3;
        }

        getLogger().info("Configuration loaded - Max Lives: " + maxLives);

        getLogger().info("=== Configuration Debug Info ===");
        // Reads the value back from the config rather than from the local variable, which shows
        // whether the set call above took effect.
        getLogger().info("max-lives: " + getConfig().getInt("max-lives"));
        getLogger().info("Config file path: " + getDataFolder().getAbsolutePath() + "/config.yml");
        getLogger().info("=== End Configuration Debug Info ===");
    }

    /**
     * Declared to return Plugin, so callers need a cast to RxHeadSteal to reach the getters; it
     * returns null if called before onEnable has run.
     */
    public static Plugin getInstance() {
        return instance;
    }

    /**
     * Returns true unconditionally, so any caller that gates behaviour on it never turns anything
     * off.
     */
    public boolean isPluginEnabled() {
        return true;
    }

    /**
     * The player argument is not read; every player gets true.
     */
    public boolean shouldPluginWorkForPlayer(Player player) {
        return true;
    }

    /**
     * The world argument is not read; every world gets true, matching the startup log saying the
     * plugin works in all worlds.
     */
    public boolean shouldPluginWorkInWorld(World world) {
        return true;
    }

    /**
     * Fixed text that does not depend on any state.
     */
    public String getPluginStatus() {
        return "Plugin Status: Enabled in all worlds";
    }

    /**
     * The player argument is not read; head abilities are reported as active for everyone.
     */
    public boolean shouldHeadAbilitiesWorkForPlayer(Player player) {
        return true;
    }

    /**
     * Registers each head object constructed in onEnable exactly once, with MobHeads first. A head
     * that is built in onEnable but not added here would never receive events.
     */
    private void registerHeadListeners() {
        getLogger().info("Registering head ability listeners...");

        getServer().getPluginManager().registerEvents(mobHeads, this);
        getServer().getPluginManager().registerEvents(snifferHead, this);
        getServer().getPluginManager().registerEvents(witherHead, this);
        getServer().getPluginManager().registerEvents(slimeHead, this);
        getServer().getPluginManager().registerEvents(wardenHead, this);
        getServer().getPluginManager().registerEvents(parrotHead, this);
        getServer().getPluginManager().registerEvents(vexHead, this);
        getServer().getPluginManager().registerEvents(frogHead, this);
        getServer().getPluginManager().registerEvents(dolphinHead, this);
        getServer().getPluginManager().registerEvents(blazeHead, this);
        getServer().getPluginManager().registerEvents(ironGolemHead, this);
        getServer().getPluginManager().registerEvents(camelHead, this);
        getServer().getPluginManager().registerEvents(creeperHead, this);
        getServer().getPluginManager().registerEvents(ravagerHead, this);
        getServer().getPluginManager().registerEvents(endermanHead, this);
        getServer().getPluginManager().registerEvents(ghastHead, this);
        getServer().getPluginManager().registerEvents(wolfHead, this);
        getServer().getPluginManager().registerEvents(polarbearHead, this);
        getServer().getPluginManager().registerEvents(villagerHead, this);
        getServer().getPluginManager().registerEvents(breezeHead, this);
        getServer().getPluginManager().registerEvents(allayHead, this);
        getServer().getPluginManager().registerEvents(chickenHead, this);
        getServer().getPluginManager().registerEvents(horseHead, this);
        getServer().getPluginManager().registerEvents(catHead, this);
        getServer().getPluginManager().registerEvents(witchHead, this);
        getServer().getPluginManager().registerEvents(rabbitHead, this);
        getServer().getPluginManager().registerEvents(spiderHead, this);
        getServer().getPluginManager().registerEvents(zombieHead, this);
        getServer().getPluginManager().registerEvents(skeletonHead, this);
        getServer().getPluginManager().registerEvents(pandaHead, this);
        getServer().getPluginManager().registerEvents(turtleHead, this);
        getServer().getPluginManager().registerEvents(donkeyHead, this);
        getServer().getPluginManager().registerEvents(piglinHead, this);
        getServer().getPluginManager().registerEvents(operatorHead, this);
        getServer().getPluginManager().registerEvents(axolotlHead, this);
        getServer().getPluginManager().registerEvents(pufferFishHead, this);
        // These heads were constructed without MobHeads but are registered the same way as the
        // others.
        getServer().getPluginManager().registerEvents(illusionerHead, this);
        getServer().getPluginManager().registerEvents(enderDragonHead, this);
        getServer().getPluginManager().registerEvents(evokerHead, this);
        getServer().getPluginManager().registerEvents(heartHead, this);
        getServer().getPluginManager().registerEvents(enderMiteHead, this);
        getServer().getPluginManager().registerEvents(silverfishHead, this);
        getServer().getPluginManager().registerEvents(drownedHead, this);
        getServer().getPluginManager().registerEvents(llamaHead, this);
        getServer().getPluginManager().registerEvents(sheepHead, this);
        getServer().getPluginManager().registerEvents(squidHead, this);
        getServer().getPluginManager().registerEvents(pigHead, this);
        getServer().getPluginManager().registerEvents(beeHead, this);
        getServer().getPluginManager().registerEvents(cowHead, this);
        getServer().getPluginManager().registerEvents(shulkerHead, this);
        getServer().getPluginManager().registerEvents(foxHead, this);
        getServer().getPluginManager().registerEvents(huskHead, this);
        getServer().getPluginManager().registerEvents(glowSquidHead, this);
        getServer().getPluginManager().registerEvents(zombifiedPiglinHead, this);
        getServer().getPluginManager().registerEvents(zombieVillagerHead, this);

        getLogger().info("All head ability listeners registered successfully!");
    }

    @Override
    public void onDisable() {
        // Runs before any head cleanup. Thirteen heads, from the pufferfish head down to the panda
        // head, then get a cleanUp call; the other head abilities get no shutdown step from this
        // class. Each call uses a field set in onEnable.
        heartHead.restoreAllStolenHearts();
        // Each head takes back what it gave or spawned, and hands back what it kept.
        pufferFishHead.cleanUp();
        drownedHead.cleanUp();
        zombieHead.cleanUp();
        turtleHead.cleanUp();
        donkeyHead.cleanUp();
        sheepHead.cleanUp();
        glowSquidHead.cleanUp();
        witherHead.cleanUp();
        zombifiedPiglinHead.cleanUp();
        squidHead.cleanUp();
        zombieVillagerHead.cleanUp();
        skeletonHead.cleanUp();
        pandaHead.cleanUp();
        // Logged only after heart restoration and every cleanup call have returned.
        getLogger().info("RxHeadSteal plugin has been disabled!");
    }

    /**
     * Returns the object built in onEnable, or null before it runs; the texture manager, menu,
     * MobHeads and banbox manager are shared with other classes through these getters.
     */
    public TextureManager getTextureManager() {
        return textureManager;
    }

    public MobMenu getMobMenu() {
        return mobMenu;
    }

    public MobHeads getMobHeads() {
        return mobHeads;
    }

    public BanboxManager getBanboxManager() {
        return banboxManager;
    }

    /**
     * Only some head abilities have getters; heads such as the wither or sniffer head have none in
     * this class.
     */
    public ParrotHead getParrotHead() { return parrotHead; }

    public VexHead getVexHead() { return vexHead; }

    public FrogHead getFrogHead() { return frogHead; }

    public DolphinHead getDolphinHead() { return dolphinHead; }

    public BlazeHead getBlazeHead() { return blazeHead; }

    public IronGolemHead getIronGolemHead() { return ironGolemHead; }

    public CamelHead getCamelHead() { return camelHead; }

    public CreeperHead getCreeperHead() { return creeperHead; }

    public RavangerHead getRavagerHead() { return ravagerHead; }

    public EndermanHead getEndermanHead() { return endermanHead; }

    public GhastHead getGhastHead() {
        return ghastHead;}

    public WolfHead getWolfHead() { return wolfHead;}

    public ZombieHead getZombieHead() { return zombieHead; }

    public SkeletonHead getSkeletonHead() { return skeletonHead; }

    public PandaHead getPandaHead() { return pandaHead; }

    public TurtleHead getTurtleHead() { return turtleHead; }

    public DonkeyHead getDonkeyHead() { return donkeyHead; }

    public PiglinHead getPiglinHead() { return piglinHead; }

    public OPERATORHEAD getOperatorHead() { return operatorHead; }

    public AxolotlHead getAxolotlHead() { return axolotlHead; }

    public PufferFishHead getPufferFishHead() { return pufferFishHead; }

    public IllusionerHead getIllusionerHead() { return illusionerHead; }

    public EnderDragonHead getEnderDragonHead() { return enderDragonHead; }

    public HeartHead getHeartHead() { return heartHead; }

    public EnderMiteHead getEnderMiteHead() { return enderMiteHead; }

    public SilverfishHead getSilverfishHead() {return silverfishHead;}

    /**
     * Among the recipe objects, only the heart and silverfish recipes are exposed here.
     */
    public HeartRecipe getHeartRecipe() { return heartRecipe; }

    public SilverFishRecipe getSilverFishRecipe() { return silverFishRecipe; }

    /**
     * The life and death listeners are exposed, while ReviveListener has no getter.
     */
    public Lifelistener getLifeListener() {
        return lifeListener;
    }

    public DeathListener getDeathListener() {
        return deathListener;
    }

    /**
     * Both recipe viewers are also registered as listeners in onEnable, so these getters return
     * the same objects that receive events.
     */
    public RecipeViewer getRecipeViewer() {
        return recipeViewer;
    }
    public UnbanRecipeViewer getUnbanRecipeViewer() {
        return unbanRecipeViewer;
    }

    /**
     * Second group of recipe fields, declared after the getters; all are assigned in onEnable like
     * those in the first group.
     */
    private IronGolemRecipe ironGolemRecipe;
    private SpiderRecipe spiderRecipe;
    private RavagerRecipe ravagerRecipe;
    private GhastRecipe ghastRecipe;
    private VexRecipe vexRecipe;
    private PolarBearRecipe polarBearRecipe;
    private BlazeRecipe blazeRecipe;
    private CamelRecipe camelRecipe;
    private SnifferRecipe snifferRecipe;
    private SlimeRecipe slimeRecipe;
    private ParrotRecipe parrotRecipe;
    private VillagerRecipe villagerRecipe;
    private BreezeRecipe breezeRecipe;
    private WitchRecipe witchRecipe;
    private DolphinRecipe dolphinRecipe;
    private WitherRecipe witherRecipe;
    private WardenRecipe wardenRecipe;
    private EnderDragonRecipe enderDragonRecipe;
    private EvokerRecipe evokerRecipe;
    private ZombieRecipe zombieRecipe;
    private IllusionerRecipe illusionerRecipe;
    private DonkeyRecipe donkeyRecipe;
    private PiglinRecipe piglinRecipe;
    private PandaRecipe pandaRecipe;
    private TurtleRecipe turtleRecipe;
    private PufferfishRecipe pufferfishRecipe;
    private AxolotlRecipe axolotlRecipe;
    private EndermiteRecipe endermiteRecipe;
    private SilverFishRecipe silverFishRecipe;
    /**
     * Registered as a listener in onEnable and exposed through getRecipeViewer.
     */
    private RecipeViewer recipeViewer;
    private RabbitRecipe rabbitRecipe;

    /**
     * CustomPlayer only registers a recipe from the scheduled task, while the unban viewer, rides,
     * dragon head drop and rituals are registered as listeners in onEnable.
     */
    private CustomPlayer customPlayer;
    private UnbanRecipeViewer unbanRecipeViewer;
    private DolphinRide dolphinRide;
    private ChickenRide chickenRide;
    private EnderDragonHeadDrop enderDragonHeadDrop;
    private CraftingRituals craftingRituals;
    private DrownedRecipe drownedRecipe;
    private LlamaRecipe llamaRecipe;
    private SheepRecipe sheepRecipe;
    private SquidRecipe squidRecipe;
    private PigRecipe pigRecipe;
    private BeeRecipe beeRecipe;
    private CowRecipe cowRecipe;
    private ShulkerRecipe shulkerRecipe;
    private FoxRecipe foxRecipe;
    private HuskRecipe huskRecipe;
    private GlowSquidRecipe glowSquidRecipe;
    private ZombifiedPiglinRecipe zombifiedPiglinRecipe;
    private ZombieVillagerRecipe zombieVillagerRecipe;

    /**
     * Further head getters, placed after the recipe fields; like the ones above, they return null
     * before onEnable has run.
     */
    public SpiderHead getSpiderHead() {
        return spiderHead;
    }

    public RabbitHead getRabbitHead() {
        return rabbitHead;
    }

    public SheepHead getSheepHead() {
        return sheepHead;
    }

    public SquidHead getSquidHead() {
        return squidHead;
    }
}
