package com.example.resonantedge.weapon.effect;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Untextured translucent quads of position and colour for the legacy echo soul: blended, both
 * faces drawn, no depth write so overlapping wisps do not hide each other.
 */
public final class LegacySoulRenderType extends RenderType {
    public static final RenderType SOUL = m_173215_("resonantedge_legacy_soul", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.m_110628_().m_173292_(f_173104_).m_110685_(f_110139_).m_110661_(f_110110_).m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));

    private LegacySoulRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
