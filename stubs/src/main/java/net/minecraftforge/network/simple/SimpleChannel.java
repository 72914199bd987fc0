// Stand-in for Forge net.minecraftforge.network.simple.SimpleChannel (not rebuilt here): only what the mod calls.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.StandInConnection;

/**
 * Each message is encoded into a FriendlyByteBuf, decoded again and handed to its handler for the
 * other side, in this JVM.
 */
public class SimpleChannel {
    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                   Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new LinkedHashMap<>();

    /** Stand-in constructor used by NetworkRegistry. */
    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** Stand-in helper: number of registered message types. */
    public int messageCount() {
        return byType.size();
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        for (Registration<?> r : byType.values()) {
            if (r.index() == index) {
                throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
            }
        }
        byType.put(messageType, new Registration<>(index, messageType, encoder, decoder, messageConsumer, networkDirection));
    }

    /** Client to server: handled as sent by the server player connected for the local client. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, StandInConnection.connectedPlayer());
    }

    /** Server to client: reaches the local client when a target is its server player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, player);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection dir, ServerPlayer player) {
        Registration<M> reg = (Registration<M>) byType.get(message.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        if (reg.direction().isPresent() && reg.direction().get() != dir) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is registered for " + reg.direction().get() + ", sent " + dir);
        }
        if (player == null || (dir == NetworkDirection.PLAY_TO_CLIENT && !StandInConnection.isLocalClient(player))) {
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        reg.encoder().accept(message, buf);
        M copy = reg.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, dir == NetworkDirection.PLAY_TO_SERVER ? player : null);
        StandInConnection.record(new StandInConnection.Sent(name, dir, copy, player));
        reg.handler().accept(copy, () -> ctx);
    }
}
