// Stand-in for Forge net.minecraftforge.common.capabilities.CapabilityToken (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously (new CapabilityToken<X>(){}) so that X can be read back. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (t instanceof ParameterizedType p ? p.getRawType() : t).getTypeName();
    }
}
