// Stand-in for Forge net.minecraftforge.eventbus.EventBus (not rebuilt here): only what the mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.neoforged.bus.api.BusBuilder;

/**
 * Forge's bus API handed on to neoforged bus 8, which does dispatch (phases, cancellation,
 * receiveCanceled, lambda event types). Added here: the scan for Forge's @SubscribeEvent and
 * generic filtering (AttachCapabilitiesEvent<Entity>), and listeners for abstract events (Forge allows
 * them, bus 8 does not): those are added to each concrete event class when it is first posted.
 */
public class EventBus implements IEventBus {
    private record AbstractListener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
    }

    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();
    private final Map<Object, List<Consumer<?>>> registered = new ConcurrentHashMap<>();
    private final List<AbstractListener> abstractListeners = new CopyOnWriteArrayList<>();
    /** Topmost concrete event classes posted so far (their listener lists serve all subclasses). */
    private final Set<Class<?>> postedTops = ConcurrentHashMap.newKeySet();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        List<Consumer<?>> added = new ArrayList<>();
        for (Method m : type.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // A method whose static-ness does not match the target is skipped silently here,
            // whereas Forge's bus throws IllegalArgumentException for it.
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) {
                continue;
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            added.add(listen(statics ? null : target, m, sub));
        }
        registered.put(target, added);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Consumer<?> listen(Object owner, Method m, SubscribeEvent sub) {
        Class<Event> eventType = (Class<Event>) m.getParameterTypes()[0];
        Predicate<Event> filter = e -> true;
        Type param = m.getGenericParameterTypes()[0];
        if (GenericEvent.class.isAssignableFrom(eventType) && param instanceof ParameterizedType p) {
            Type arg = p.getActualTypeArguments()[0];
            Type want = arg instanceof ParameterizedType pa ? pa.getRawType() : arg;
            filter = e -> ((GenericEvent<?>) e).getGenericType() == want;
        }
        m.setAccessible(true);
        Predicate<Event> accept = filter;
        Consumer<Event> call = e -> {
            if (!accept.test(e)) {
                return;
            }
            try {
                m.invoke(owner, e);
            } catch (InvocationTargetException ex) {
                throw EventBus.<RuntimeException>sneaky(ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        };
        add(sub.priority(), sub.receiveCanceled(), eventType, call);
        return call;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> call) {
        if (!Modifier.isAbstract(type.getModifiers())) {
            bus.addListener(priority.toBus(), receiveCanceled, (Class) type, (Consumer) call);
            return;
        }
        AbstractListener l = new AbstractListener(type, priority, receiveCanceled, (Consumer<Event>) call);
        abstractListeners.add(l);
        for (Class<?> top : postedTops) {
            if (type.isAssignableFrom(top)) {
                bus.addListener(priority.toBus(), receiveCanceled, (Class) top, (Consumer) call);
            }
        }
    }

    private static Class<?> topConcrete(Class<?> type) {
        Class<?> c = type;
        while (!Modifier.isAbstract(c.getSuperclass().getModifiers())) {
            c = c.getSuperclass();
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X {
        throw (X) t;
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        // The event type is read from the lambda, as bus 8 does.
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Cannot resolve the event type of listener " + consumer);
        }
        add(priority, receiveCanceled, type, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCanceled, eventType, consumer);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        Consumer<GenericEvent<?>> filtered = e -> {
            if (e.getGenericType() == genericClassFilter) {
                ((Consumer) consumer).accept(e);
            }
        };
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        add(EventPriority.NORMAL, false, type, filtered);
        registered.put(consumer, List.of(filtered));
    }

    @Override
    public void unregister(Object target) {
        List<Consumer<?>> added = registered.remove(target);
        if (added == null) {
            bus.unregister(target);
            abstractListeners.removeIf(l -> l.call() == target);
            return;
        }
        added.forEach(bus::unregister);
        abstractListeners.removeIf(l -> added.contains(l.call()));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean post(Event event) {
        Class<?> top = topConcrete(event.getClass());
        if (postedTops.add(top)) {
            for (AbstractListener l : abstractListeners) {
                if (l.type().isAssignableFrom(top)) {
                    bus.addListener(l.priority().toBus(), l.receiveCanceled(), (Class) top, (Consumer) l.call());
                }
            }
        }
        bus.post(event);
        return event.isCanceled();
    }
}
