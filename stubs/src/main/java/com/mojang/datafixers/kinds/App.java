// Stand-in for Mojang com.mojang.datafixers.kinds.App (not rebuilt here): only what the mod calls.
package com.mojang.datafixers.kinds;

/** Marker of a value of kind F applied to A (RecordCodecBuilder is one). */
public interface App<F, A> {
}
