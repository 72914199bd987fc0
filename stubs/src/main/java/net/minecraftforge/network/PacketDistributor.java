// Stand-in for Forge net.minecraftforge.network.PacketDistributor (not rebuilt here): only what the mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Picks the server players a clientbound message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** Players in the entity's level (the stand-in has no chunk tracking), without the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> tracking(e, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> tracking(e, true));

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : entity.m_9236_().m_6907_()) {
            if (p instanceof ServerPlayer sp && (self || sp != entity)) {
                out.add(sp);
            }
        }
        if (self && entity instanceof ServerPlayer sp && !out.contains(sp)) {
            out.add(sp);
        }
        return out;
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Stand-in helper: the receiving players. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
