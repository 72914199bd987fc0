// Stand-in for Mojang com.mojang.serialization.DynamicOps (not rebuilt here): only what the mod calls.
package com.mojang.serialization;

/** Names the data format a codec reads; only JSON (JsonOps) exists here. */
public interface DynamicOps<T> {
}
