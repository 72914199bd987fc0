// Stand-in for Minecraft net.minecraft.world.effect.MobEffectInstance (not rebuilt here): only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect) { this(effect, 0); }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }
    /** getAmplifier */
    public int m_19564_() { return amplifier; }

    /** update: merge a new instance of the same effect; true if anything changed */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // In this stub a weaker but longer instance is simply dropped, while Minecraft keeps it as
        // a hidden effect that takes over when this one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient; visible = other.visible; showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** readable: one tick on the entity; false once the effect has run out */
    public boolean tick(LivingEntity entity) {
        // In this stub a duration of -1 counts as already run out, whereas Minecraft treats it as
        // infinite.
        if (duration <= 0) return false;
        if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
        duration--;
        return duration > 0;
    }

    @Override
    public String toString() { return "MobEffectInstance{" + effect + " x " + (amplifier + 1) + ", " + duration + "}"; }
}
