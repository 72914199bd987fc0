// Stand-in for Mojang com.mojang.blaze3d.vertex.DefaultVertexFormat (not rebuilt here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("block");
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    /** PARTICLE */
    public static final VertexFormat f_85813_ = new VertexFormat("particle");
}
