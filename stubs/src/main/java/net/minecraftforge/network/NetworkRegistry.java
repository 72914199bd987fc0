// Stand-in for Forge net.minecraftforge.network.NetworkRegistry (not rebuilt here): only what the mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {
    }

    /** Both ends run this build, so the version predicates always accept the own version. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " rejects its own version " + version);
        }
        for (SimpleChannel c : CHANNELS) {
            if (c.getName().equals(name)) {
                throw new IllegalArgumentException("Network channel " + name + " already registered");
            }
        }
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.add(channel);
        return channel;
    }

    /** Stand-in helper: every channel made so far. */
    public static List<SimpleChannel> channels() {
        return Collections.unmodifiableList(CHANNELS);
    }
}
