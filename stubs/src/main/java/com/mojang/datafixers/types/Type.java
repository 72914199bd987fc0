// Stand-in for Mojang com.mojang.datafixers.types.Type (not rebuilt here): only what the mod calls.
package com.mojang.datafixers.types;

/** A data-fixer type; only named as a parameter here (the mod passes null). */
public abstract class Type<A> {
}
