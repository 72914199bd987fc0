/*
 * Builds the container for the skill altar, showing its weapon, material and catalyst slots above
 * the player's inventory and handling crafting, re-engraving selection and an engraving minigame
 * through numeric button ids. Only the player who holds this altar's session in AltarSessions can
 * press buttons or keep the menu valid, and only that player gets the default click handling.
 * Starting an engraving copies the three slots and the target skill, sends a challenge with a
 * fresh session id and rune pattern, and freezes slot interaction. submitEngraving scores the
 * returned rune visits on the server, and the result only crafts if the copies still match.
 */
package com.example.resonantedge.menu;

import com.example.resonantedge.block.SkillAltarBlockEntity;
import com.example.resonantedge.weapon.network.EngravingChallengePacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Menu del altar de habilidades.
 *
 * Contiene el arma, material y catalizador del grabado, ya que son ranuras
 * internas del altar. Se permite transferencia con shift-click entre esas
 * ranuras y el inventario principal para que el jugador pueda preparar la
 * mesa sin perder el flujo habitual de Minecraft.
 */
public class SkillAltarMenu extends AbstractContainerMenu {
    /**
     * The altar slots occupy menu indices 0 to 2, so the player slots begin at this index.
     * Shift-click routing depends on that order.
     */
    public static final int ALTAR_SLOT_COUNT = 3;
    public static final int BUTTON_CRAFT = 0;
    public static final int BUTTON_BEGIN_ENGRAVE = 1;
    /**
     * Button id layout: 0 crafts, 1 starts an engraving, 101 to 105 deliver a scored result, 106
     * abandons the minigame, and 110 or more selects re-engraving index id minus 110. The ids 2 to
     * 100 and 107 to 109 are rejected.
     */
    public static final int BUTTON_ENGRAVE_RESULT_BASE = 100;
    public static final int BUTTON_ENGRAVE_CLOSE = 106;
    public static final int WEAPON_SLOT_X = 64;
    public static final int WEAPON_SLOT_Y = 76;
    public static final int MATERIAL_SLOT_X = 126;
    public static final int MATERIAL_SLOT_Y = 49;
    public static final int PLAYER_INVENTORY_X = 79;
    public static final int PLAYER_INVENTORY_Y = 151;
    public static final int HOTBAR_Y = 209;


    private final SkillAltarBlockEntity altar;
    /**
     * This is true from a successful begin-engrave until the result, the close button or an
     * invalidation. While it is true, slot clicks and shift-clicks are ignored and the begin,
     * craft and re-engrave buttons are refused.
     */
    private boolean engravingAuthorized = false;
    private UUID engravingSession;
    /**
     * This is an index into EngravingScore.ENGRAVING_RUNE_PATTERNS, drawn again for each session
     * in the range 0 to length minus 1.
     */
    private int engravingPattern;
    // Calidad del grabado calculada en el servidor a partir de las visitas recibidas.
    private int verifiedQuality = 0;

    /**
     * Identificador de la sesión de grabado autorizada (se envía al cliente en el
     * paquete de desafío y se comprueba al recibir el resultado).
     */
    public UUID getEngravingSession() { return engravingSession; }
    /** Patrón de runas asignado en el desafío. */
    public int getEngravingPattern() { return engravingPattern; }

    /**
     * Evalúa las visitas enviadas por el cliente; la calidad la calcula el servidor aquí.
     */
    public boolean submitEngraving(Player player, UUID session, byte[] visits) {
        // Each guard has a reason. The session must be authorized, owned by this player in this
        // menu and still valid, and the UUID must match the one sent in the challenge. A non-zero
        // verifiedQuality means this session already has a score, so a second submission is
        // refused.
        if (!engravingAuthorized
                || !AltarSessions.owns(altar, this, player)
                || !m_6875_(player)
                || engravingSession == null
                || !engravingSession.equals(session)
                || verifiedQuality != 0) {
            return false;
        }
        try {
            // The quality comes only from the server's own scoring of the visit bytes against the
            // assigned pattern. If evaluate throws IllegalArgumentException, verifiedQuality stays
            // at 0 and the submission fails.
            verifiedQuality = EngravingScore.evaluate(engravingPattern, visits).quality();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
        // This goes through button 101 rather than crafting directly, so the snapshot and
        // target-skill checks in the button handler still run first. That branch applies
        // verifiedQuality, not the 101.
        return m_6366_(player, BUTTON_ENGRAVE_RESULT_BASE + 1);
    }
    
    // Copia de las ranuras del altar al autorizar el grabado.
    // Si el jugador las altera mientras el minijuego está abierto,
    // el grabado se anula comparando contra estas copias.
    private ItemStack authorizedWeapon  = ItemStack.f_41583_;
    private ItemStack authorizedMaterial = ItemStack.f_41583_;
    private ItemStack authorizedCatalyst = ItemStack.f_41583_;
    public static final int CATALYST_SLOT_X = 126;
    public static final int CATALYST_SLOT_Y = 99;
    public static final int BUTTON_SELECT_REENGRAVE_BASE = 110;
    /**
     * Holds the target skill id captured at authorization. It is null whenever no engraving is
     * authorized, and it is compared with findTargetSkill again before a result is applied.
     */
    private String authorizedSkillId = null;

    public SkillAltarMenu(int windowId, Inventory playerInventory, BlockPos pos) {
        super(ModMenus.SKILL_ALTAR.get(), windowId);
        SkillAltarBlockEntity foundAltar = null;
        // Resolves the altar from the player's own level at the given position. If no
        // SkillAltarBlockEntity is there, altar stays null, no altar slots are added, and both the
        // button handler and the validity check return false.
        if (playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof SkillAltarBlockEntity be) {
            foundAltar = be;
        }
        this.altar = foundAltar;
        // The session is claimed even when altar is null. Later interactions check this ownership,
        // and closing the menu releases it.
        AltarSessions.claim(this.altar, this, playerInventory.f_35978_);

        if (this.altar != null) {
            // Slot 0: arma (solo acepta armas válidas, máximo 1)
            m_38897_(new Slot(this.altar, 0, WEAPON_SLOT_X, WEAPON_SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return SkillAltarMenu.this.altar.isValidWeaponStack(stack);
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });

            // Slot 1: material válido para el arma actual.
            m_38897_(new Slot(this.altar, 1, MATERIAL_SLOT_X, MATERIAL_SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    // Material validity depends on the weapon currently in slot 0, so what this
                    // slot accepts changes as the weapon changes.
                    return SkillAltarMenu.this.altar.isValidMaterialForCurrentWeapon(stack);
                }
            });
        }
        if (this.altar != null) {
            // The catalyst slot is added third, so menu index 2 matches altar slot 2 just as
            // indices 0 and 1 match their altar slots.
            m_38897_(new Slot(this.altar, 2, CATALYST_SLOT_X, CATALYST_SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return SkillAltarMenu.this.altar.isValidCatalyst(stack);
                }
            });
        }
        addPlayerInventory(playerInventory);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!AltarSessions.owns(altar, this, player)) {
            return false;
        }
        if (altar == null || !altar.m_6542_(player)) {
            return false;
        }
        // Button effects happen only on the logical server; on the client side the handler returns
        // false here.
        if (player.m_9236_().f_46443_) {
            return false;
        }
        // While an engraving is pending, this refuses buttons that would start another engraving,
        // change the re-engraving selection or craft normally. That way the snapshot cannot be
        // replaced mid-challenge.
        if (engravingAuthorized && (id == BUTTON_BEGIN_ENGRAVE || id >= BUTTON_SELECT_REENGRAVE_BASE || id == BUTTON_CRAFT)) {
            return false;
        }
        // Any id from 110 upward selects a re-engraving skill by offset; for example, id 113
        // selects index 3. The altar decides whether that index is valid.
        if (id >= BUTTON_SELECT_REENGRAVE_BASE) {
            engravingAuthorized = false;
            authorizedSkillId = null;
            boolean selected = altar.selectReengravingSkill(id - BUTTON_SELECT_REENGRAVE_BASE);
            if (selected) {
                m_38946_();
            }
            return selected;
        }
        if (id == BUTTON_BEGIN_ENGRAVE) {
            engravingAuthorized = false;
            authorizedSkillId = null;
            if (!altar.canEngrave()) {
                return false;
            }
            // Starting requires a target skill. Its id and copies of all three slots become the
            // reference that the result branch checks against.
            SkillData authorizedTarget = altar.findTargetSkill();
            if (authorizedTarget == null) {
                return false;
            }
            engravingAuthorized = true;
            // Each start issues a fresh random session id and a random pattern. It also resets
            // verifiedQuality, so this session can accept only one scored submission.
            engravingSession = UUID.randomUUID();
            engravingPattern = player.m_217043_().m_188503_(EngravingScore.ENGRAVING_RUNE_PATTERNS.length);
            verifiedQuality = 0;
            authorizedSkillId   = authorizedTarget.getId();
            authorizedWeapon    = altar.m_8020_(0).m_41777_();
            authorizedMaterial  = altar.m_8020_(1).m_41777_();
            authorizedCatalyst  = altar.m_8020_(2).m_41777_();
            // Only a server player receives the challenge packet, which carries the menu's id, the
            // session id and the pattern.
            if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                WeaponNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new EngravingChallengePacket(this.f_38840_, engravingSession, engravingPattern));
            }
            return true;
        }
        // Result ids 101 to 105 and close id 106 share the same validation. The ids 101 to 105 all
        // apply the same verifiedQuality, which is non-zero only after submitEngraving has scored
        // this session.
        if ((id > BUTTON_ENGRAVE_RESULT_BASE && id <= BUTTON_ENGRAVE_RESULT_BASE + 5)
                || id == BUTTON_ENGRAVE_CLOSE) {
            if (!engravingAuthorized || authorizedSkillId == null) {
                return false;
            }
            SkillData currentTarget = altar.findTargetSkill();
            // If the weapon, catalyst or material no longer match their snapshots, or the target
            // skill has changed, the authorization is dropped and nothing is crafted.
            if (!ItemStack.m_41728_(authorizedWeapon, altar.m_8020_(0))
                    || !ItemStack.m_41728_(authorizedCatalyst, altar.m_8020_(2))
                    || !ItemStack.m_150942_(authorizedMaterial, altar.m_8020_(1))
                    || currentTarget == null
                    || !authorizedSkillId.equals(currentTarget.getId())) {
                engravingAuthorized = false;
                authorizedSkillId = null;
                return false;
            }
            // A result id that arrives before any successful scoring is refused but leaves the
            // authorization in place, so the player can still submit or close.
            if (id != BUTTON_ENGRAVE_CLOSE && verifiedQuality == 0) {
                return false;
            }
            // Close forces quality 1 with the final flag true, the same settlement used when the
            // owner closes the menu mid-engraving. The authorization is cleared whether or not
            // crafting succeeds.
            int quality = id == BUTTON_ENGRAVE_CLOSE ? 1 : verifiedQuality;
            boolean crafted = altar.craftEngravedSkill(player, quality, id == BUTTON_ENGRAVE_CLOSE);
            engravingAuthorized = false;
            authorizedSkillId = null;
            if (crafted) {
                m_38946_();
                player.m_6915_();
            }
            return crafted;
        }
        // Plain crafting is reached only when no engraving is pending.
        if (id == BUTTON_CRAFT) {
            boolean crafted = altar.craft();
            if (crafted) {
                m_38946_();
            }
            return crafted;
        }
        return false;
    }

    private void addPlayerInventory(Inventory inventory) {
        // Adds the 27 main inventory slots (inventory indices 9 to 35) on an 18-pixel grid, then
        // the 9 hotbar slots (indices 0 to 8) in their own row. For example, row 1, column 2 is
        // inventory index 20 at x 115, y 169.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory,
                        col + row * 9 + 9,
                        PLAYER_INVENTORY_X + col * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, PLAYER_INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    // Bloquear cualquier interacción de slots mientras el minijuego de
    // grabado está activo, para evitar que el jugador cambie material/arma/catalizador
    // y aun así cobre el grabado.
    @Override
    public void m_150399_(int slotId, int dragType,
                           net.minecraft.world.inventory.ClickType clickType,
                           net.minecraft.world.entity.player.Player player) {
        // Clicks are passed on only for the session owner and only when no engraving is pending;
        // all others are dropped silently.
        if (AltarSessions.owns(altar, this, player) && !engravingAuthorized) {
            super.m_150399_(slotId, dragType, clickType, player);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Congelar todo shift-click mientras el minijuego está activo.
        if (engravingAuthorized) return ItemStack.f_41583_;
        if (!AltarSessions.owns(altar, this, player)) return ItemStack.f_41583_;
        // Out-of-range indices and empty slots move nothing. Returning an empty stack signals that
        // the transfer is finished.
        if (index < 0 || index >= this.f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();

        // A stack in an altar slot is moved into the player slots with the final flag true. A
        // stack from the player side is routed by the first check it passes, in the order
        // catalyst, weapon, material, so a stack valid for several goes to the earliest of these.
        if (index < ALTAR_SLOT_COUNT) {
            if (!m_38903_(original, ALTAR_SLOT_COUNT, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (altar != null && altar.isValidCatalyst(original)) {
            // Each target range covers exactly one altar slot; for example, 2 to 3 is the catalyst
            // slot only.
            if (!m_38903_(original, 2, 3, false)) return ItemStack.f_41583_;
        } else if (altar != null && altar.isValidWeaponStack(original)) {
            if (!m_38903_(original, 0, 1, false)) return ItemStack.f_41583_;
        } else if (altar != null && altar.isValidMaterialForCurrentWeapon(original)) {
            if (!m_38903_(original, 1, 2, false)) return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }

        // A fully moved stack leaves the slot emptied, while a partial move only marks the slot
        // changed. The copy taken before moving is returned.
        if (original.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        // Ownership is read before the session is released, because everything after the release
        // depends on that earlier answer.
        boolean owner = AltarSessions.owns(altar, this, player);
        AltarSessions.release(altar, this);
        // A non-owner who closes the menu gets only the default close handling and never touches
        // the altar's contents.
        if (!owner) {
            super.m_6877_(player);
            return;
        }
        super.m_6877_(player);
        if (player.m_9236_().f_46443_ || altar == null) {
            return;
        }
        // An engraving left open is settled like the close button, at quality 1 with the final
        // flag true, before the items are taken out.
        if (engravingAuthorized) {
            engravingAuthorized = false;
            authorizedSkillId = null;
            altar.craftEngravedSkill(player, 1, true);
        }
        // When the owner closes on the server, each of the three altar slots is emptied and any
        // non-empty contents are added to that player's inventory.
        for (int slot = 0; slot < ALTAR_SLOT_COUNT; slot++) {
            ItemStack stack = altar.m_8016_(slot);
            if (!stack.m_41619_()) {
                player.m_150109_().m_150079_(stack);
            }
        }
        altar.m_6596_();
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only for the session owner, and only while the altar's own check
        // passes for this player.
        if (!AltarSessions.owns(altar, this, player)) return false;
        if (altar == null) return false;
        return altar.m_6542_(player);
    }

    public SkillAltarBlockEntity getAltar() {
        return altar;
    }
}
