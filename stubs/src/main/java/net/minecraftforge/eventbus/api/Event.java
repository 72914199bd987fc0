// Stand-in for Forge net.minecraftforge.eventbus.api.Event (not rebuilt here): only what the mod calls.
package net.minecraftforge.eventbus.api;

import net.neoforged.bus.api.ICancellableEvent;

/**
 * Forge's event base on top of neoforged bus 8: cancel state lives in the bus's event, Result here.
 * Abstract (Forge's is not) because bus 8 only accepts abstract event classes whose supertypes up to
 * its own Event are all abstract.
 */
public abstract class Event extends net.neoforged.bus.api.Event implements ICancellableEvent {
    public enum Result { DENY, DEFAULT, ALLOW }

    private Result result = Result.DEFAULT;

    public Event() {
    }

    /** True when this class or a superclass carries @Cancelable. */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Event.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCanceled() {
        return ICancellableEvent.super.isCanceled();
    }

    @Override
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        ICancellableEvent.super.setCanceled(cancel);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
