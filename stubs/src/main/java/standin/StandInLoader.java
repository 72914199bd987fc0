// Stand-in for Forge standin.StandInLoader (not rebuilt here): only what the mod calls.
package standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.StandInConnection;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Does FML's part for the one mod on the classpath: constructs it with a real mod bus, registers its
 * @Mod.EventBusSubscriber classes, fills the registries, runs the setup events, then starts a server
 * with one player and the client holding a LocalPlayer of the same UUID.
 */
public final class StandInLoader {
    public static final String MOD_PACKAGE = "com.example.resonantedge";
    public static final UUID PLAYER_ID = UUID.fromString("380df991-f603-344c-a090-369bad2a924a");

    /** What load() made: the mod, its bus, its subscribers, the server side and the client side. */
    public record Loaded(Object mod, IEventBus modBus, List<Class<?>> subscribers, List<String> skipped,
                         Map<ResourceKey<CreativeModeTab>, BuildCreativeModeTabContentsEvent> tabContents,
                         MinecraftServer server, ServerLevel level, ServerPlayer player,
                         ClientLevel clientLevel, LocalPlayer clientPlayer) {
    }

    private static Loaded loaded;

    private StandInLoader() {
    }

    /** Loads the mod and the world once per JVM; later calls return the same handle. */
    public static synchronized Loaded load() {
        if (loaded == null) {
            loaded = doLoad();
        }
        return loaded;
    }

    private static Loaded doLoad() {
        ForgeRegistries.BLOCKS.getRegistryKey(); // vanilla registries and their constants exist first
        IEventBus modBus = new EventBus();
        List<Class<?>> classes = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        // FML reads annotations from scan data without loading classes, but here every class under
        // the package is loaded, though not initialised, and any that fail to load are set aside
        // in skipped instead of stopping the load.
        for (String name : scanClassNames(MOD_PACKAGE)) {
            try {
                classes.add(Class.forName(name, false, StandInLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                skipped.add(name + ": " + e);
            }
        }

        // 1. construct the @Mod class with its loading context
        Object mod = null;
        // FML gives each mod its own mod bus, but here every @Mod class found is constructed on
        // the one shared modBus.
        for (Class<?> c : classes) {
            Mod annotation = c.getAnnotation(Mod.class);
            if (annotation != null) {
                mod = construct(c, new FMLJavaModLoadingContext(modBus));
            }
        }
        if (mod == null) {
            throw new IllegalStateException("No @Mod class in " + MOD_PACKAGE);
        }
        String modid = mod.getClass().getAnnotation(Mod.class).value();

        // 2. @Mod.EventBusSubscriber classes: both physical sides run here, so every Dist is taken
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modid)) || sub.value().length == 0) {
                continue;
            }
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            subscribers.add(c);
        }

        // 3. one RegisterEvent per registry, blocks then items then the rest
        List<Registry<?>> registries = new ArrayList<>(Registry.all());
        registries.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (Registry<?> registry : registries) {
            modBus.post(new RegisterEvent(registry.m_123023_(), registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        // FML dispatches setup events to mods in parallel and runs enqueued work afterwards on the
        // main thread, while here the event is posted on the calling thread and its queued work
        // runs straight after.
        runSetup(modBus, new FMLCommonSetupEvent());

        Minecraft mc = Minecraft.m_91087_();
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        // FMLClientSetupEvent fires only on a physical client in FML, but here it runs in the same
        // JVM as the server side.
        runSetup(modBus, new FMLClientSetupEvent());
        modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new EntityRenderersEvent.AddLayers());
        modBus.post(new RegisterGuiOverlaysEvent(modid));
        modBus.post(new ModelEvent.RegisterAdditional());

        Map<ResourceKey<CreativeModeTab>, BuildCreativeModeTabContentsEvent> tabs = new LinkedHashMap<>();
        CreativeModeTabs.f_256788_.m_135782_(); // the vanilla tabs exist
        // Forge posts BuildCreativeModeTabContentsEvent whenever a tab's contents are rebuilt, but
        // here it is posted once per tab during load, and the event is kept so its entries can be
        // read later.
        for (Map.Entry<ResourceLocation, CreativeModeTab> e : BuiltInRegistries.CREATIVE_MODE_TAB.entries()) {
            ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, e.getKey());
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(e.getValue(), key);
            modBus.post(event);
            tabs.put(key, event);
        }

        // 4. the world: server, overworld, the player; the client with the same player
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.m_129783_();
        GameProfile profile = new GameProfile(PLAYER_ID, "Dev");
        ServerPlayer player = new ServerPlayer(server, level, profile);
        StandInConnection.connect(player);
        ClientLevel clientLevel = new ClientLevel();
        clientLevel.follow(level); // the client sees the overworld's blocks and block-entity data
        LocalPlayer clientPlayer = new LocalPlayer(clientLevel, profile);
        clientPlayer.m_20234_(player.m_19879_()); // same entity id, so id-keyed packets find the client player
        clientPlayer.permissionLevel = player.permissionLevel; // the server tells the client its op level on login
        mc.setLevelAndPlayer(clientLevel, clientPlayer);
        // Unlike the game, which sends slot changes over the connection, these are copied straight
        // into the client player's inventory menu.
        player.f_36095_.m_150416_(new net.minecraft.world.inventory.ContainerSynchronizer() { // inventory slots reach the client
            @Override
            public void m_142074_(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack) {
                clientPlayer.f_36095_.m_182406_(slot, 0, stack.m_41777_());
            }

            @Override
            public void m_142145_(net.minecraft.world.inventory.AbstractContainerMenu menu, int id, int value) {
                clientPlayer.f_36095_.m_7511_(id, value);
            }
        });
        server.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));

        return new Loaded(mod, modBus, Collections.unmodifiableList(subscribers), Collections.unmodifiableList(skipped),
                Collections.unmodifiableMap(tabs), server, level, player, clientLevel, clientPlayer);
    }

    private static int rank(Registry<?> registry) {
        ResourceLocation id = registry.m_123023_().m_135782_();
        return id.equals(Registries.BLOCK.m_135782_()) ? 0 : id.equals(Registries.ITEM.m_135782_()) ? 1 : 2;
    }

    private static void runSetup(IEventBus modBus, ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            for (Constructor<?> c : modClass.getConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                    return c.newInstance(context);
                }
            }
            return modClass.getConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Names of the compiled classes under the package (directories or jars on the classpath). */
    static List<String> scanClassNames(String pkg) {
        String path = pkg.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = StandInLoader.class.getClassLoader().getResources(path);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            addClass(names, entry.getName(), path);
                        }
                    }
                } else {
                    Path root = Paths.get(url.toURI());
                    Path base = root;
                    for (int i = 0; i < pkg.split("\\.").length; i++) {
                        base = base.getParent();
                    }
                    Path top = base;
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(f -> addClass(names, top.relativize(f).toString().replace(File.separatorChar, '/'), path));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan " + pkg, e);
        }
        Collections.sort(names);
        return names;
    }

    private static void addClass(List<String> names, String entry, String path) {
        if (entry.startsWith(path + "/") && entry.endsWith(".class") && !entry.contains("module-info")) {
            String name = entry.substring(0, entry.length() - 6).replace('/', '.');
            String simple = name.substring(name.lastIndexOf('.') + 1);
            if (!simple.matches(".*\\$\\d.*") && !names.contains(name)) {
                names.add(name);
            }
        }
    }

    /** The start command: loads, prints what was loaded, then runs server and client ticks. */
    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        Loaded world = load();
        System.out.println("Loaded mod " + world.mod().getClass().getName());
        String ns = world.mod().getClass().getAnnotation(Mod.class).value();
        for (Registry<?> registry : Registry.all()) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<ResourceLocation, ?> e : registry.entries()) {
                if (e.getKey().m_135827_().equals(ns)) {
                    ids.add(e.getKey().m_135815_());
                }
            }
            if (!ids.isEmpty()) {
                System.out.println("Registry " + registry.m_123023_().m_135782_() + ": " + ids.size() + " " + ids);
            }
        }
        System.out.println("Subscribers (" + world.subscribers().size() + "):");
        for (Class<?> c : world.subscribers()) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            System.out.println("  " + sub.bus() + " " + Arrays.toString(sub.value()) + " " + c.getName());
        }
        for (String s : world.skipped()) {
            System.out.println("  not loadable: " + s);
        }
        int packets = 0;
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            System.out.println("Channel " + channel.getName() + ": " + channel.messageCount() + " packets");
            packets += channel.messageCount();
        }
        System.out.println("Channels: " + NetworkRegistry.channels().size() + ", packets: " + packets);
        world.tabContents().forEach((key, event) -> {
            if (!event.getEntries().isEmpty()) {
                System.out.println("Creative tab " + key.m_135782_() + ": +" + event.getEntries().size() + " from BuildCreativeModeTabContentsEvent");
            }
        });
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < ticks; i++) {
            world.server().tickServer();
            mc.tick();
        }
        System.out.println("Ran " + ticks + " server ticks; game time " + world.level().m_46467_()
                + ", player health " + world.player().m_21223_());
    }
}
