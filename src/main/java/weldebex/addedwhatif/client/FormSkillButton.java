package weldebex.addedwhatif.client;

import com.mojang.blaze3d.systems.RenderSystem;

import weldebex.addedwhatif.compat.DbrTrainingPoints;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * One row of the transformation tab: the skill's sprite, its name, its level and point cost.
 *
 * <p>Clicking it asks the server to raise the skill one level. Nothing is changed locally; the
 * displayed level is always read from {@link FormPurchasesClient}.
 */
public class FormSkillButton extends AbstractButton {
    /** The dbrebirth button sheet, 196x64. */
    private static final ResourceLocation BUTTONS =
            new ResourceLocation("dbrebirth", "textures/gui/buttons.png");
    /**
     * Sheet dimensions passed to every blit so u/v are read in sheet pixels; they must match the
     * texture's real size or the sprites are sampled from the wrong place.
     */
    private static final int SHEET_W = 196, SHEET_H = 64;
    /** Width and height of the button. */
    public static final int SIZE = 12;

    /** Drawn size of the icon — one pixel bigger than the button so it stands out. */
    private static final int ICON = 13;
    /** Sheet u of the overlay drawn over upgradable buttons. */
    private static final int OVERLAY_U = 16;

    /**
     * Locale.US fixes the grouping separator, so a cost of 1500000 always shows as "1,500,000"
     * whatever the player's locale.
     */
    private static final NumberFormat NF = NumberFormat.getIntegerInstance(Locale.US);

    /**
     * Labels start 18 px right of the button, clear of the 13 px icon; the cost is right-aligned
     * to ROW_W so its last character ends 274 px from the button's x.
     */
    private static final int LABEL_X = 18;
    private static final int ROW_W = 274;

    private static final int NAME_COLOR = 0xFFFFFF;
    private static final int COST_COLOR = 0xFFE68A;
    private static final int OUTLINE_COLOR = 0x000000;

    private final String track;
    private final int maxLevel;

    public FormSkillButton(String track, int maxLevel, int x, int y) {
        super(x, y, SIZE, SIZE, Component.m_237119_());
        this.track = track;
        this.maxLevel = maxLevel;
    }

    @Override
    public void m_5691_() {
        // Same check as the drawn state, so a greyed-out button never sends a packet; the server
        // still decides whether the purchase goes through.
        if (!canUpgrade()) return;
        ClientPlayNetworking.send(FormPackets.BUY_TRACK, FormPackets.writeTrack(track));
    }

    @Override
    protected void m_87963_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int level = level();
        boolean maxed = level >= maxLevel;
        boolean upgradable = canUpgrade();

        RenderSystem.enableBlend();
        context.m_280246_(1.0F, 1.0F, 1.0F, this.f_93625_);
        if (!upgradable) {
            // Tint is set before the base sprite so it multiplies it: grey when locked, pale red
            // on hover, full red otherwise.
            context.m_280246_(0.3F, 0.3F, 0.3F, 1F);
        } else if (m_274382_()) {
            context.m_280246_(1.0F, 0.6F, 0.6F, 1F);
        } else {
            context.m_280246_(1.0F, 0.0F, 0.0F, 1F);
        }
        // The base sprite is drawn 13x13 at (0,0) on the sheet, one pixel past the 12 px button.
        context.m_280163_(BUTTONS, m_252754_(), m_252907_(), 0, 0, ICON, ICON, SHEET_W, SHEET_H);

        if (upgradable) {
            if (m_274382_()) context.m_280246_(1.0F, 1.0F, 1.0F, 1F);
            else context.m_280246_(1.0F, 0.8F, 0.8F, 1F);
            context.m_280163_(BUTTONS, m_252754_(), m_252907_(), OVERLAY_U, 0, f_93618_, f_93619_, SHEET_W, SHEET_H);
        }
        // Reset the tint so the text and any later draws aren't coloured by it.
        context.m_280246_(1.0F, 1.0F, 1.0F, 1F);

        Font font = Minecraft.m_91087_().f_91062_;
        // Centres an 8 px text line on the button: (12 - 8) / 2 = 2 px down.
        int textY = m_252907_() + (f_93619_ - 8) / 2;

        String name = displayName() + " [LVL " + level + "]";
        drawOutlined(context, font, name, m_252754_() + LABEL_X, textY, NAME_COLOR);

        // With no matching form, costOfNextLevel returns 0, so an unmaxed level with no configured
        // price shows "0".
        String right = maxed ? "Maxed" : NF.format(costOfNextLevel(level));
        int rightX = m_252754_() + ROW_W - font.m_92895_(right);
        drawOutlined(context, font, right, rightX, textY, COST_COLOR);
    }

    /**
     * Draws {@code text} with a thin black outline: four copies nudged half a pixel each way, then
     * the text itself in {@code color} with a shadow.
     */
    private static void drawOutlined(GuiGraphics context, Font font, String text, int x, int y, int color) {
        // Built once and reused for all five draws so each copy lays out identically.
        FormattedCharSequence ch = Component.m_237113_(text).m_7532_();
        drawShifted(context, font, ch, x, y,  0.5F, 0.0F);
        drawShifted(context, font, ch, x, y, -0.5F, 0.0F);
        drawShifted(context, font, ch, x, y, 0.0F,  0.5F);
        drawShifted(context, font, ch, x, y, 0.0F, -0.5F);
        context.m_280649_(font, ch, x, y, color, true);
    }

    /** One outline copy drawn a fraction of a pixel away, inside its own pose push/pop. */
    private static void drawShifted(GuiGraphics context, Font font, FormattedCharSequence ch,
                                    int x, int y, float dx, float dy) {
        // Push/pop keeps the sub-pixel nudge from leaking into the next copy or the main text.
        context.m_280168_().m_85836_();
        context.m_280168_().m_252880_(dx, dy, 0.0F);
        context.m_280649_(font, ch, x, y, OUTLINE_COLOR, false);
        context.m_280168_().m_85849_();
    }

    // -- Level / cost ------------------------------------------------------------------------

    private boolean canUpgrade() {
        int level = level();
        if (level >= maxLevel) return false;
        long balance = DbrTrainingPoints.balance(Minecraft.m_91087_().f_91074_);
        // A negative balance counts as affordable, so every level below max is upgradable whenever
        // the balance reads below zero.
        return balance < 0 || balance >= costOfNextLevel(level);
    }

    private int level() { return FormPurchasesClient.level(track); }

    /** The point cost of the next level, read from the purchasable form that teaches {@code track}. */
    private long costOfNextLevel(int level) {
        // The first purchasable form on this track at level + 1 wins; duplicates after it are
        // ignored.
        for (DbrFormSettings s : DbrFormsConfig.forms().values()) {
            if (s.isPurchasable() && s.purchaseTrack().equals(track)
                    && s.purchaseLevel() == level + 1) {
                return s.purchaseCost();
            }
        }
        return 0L;
    }

    /** Turns {@code "super_saiyan_blue_awi"} into {@code "Super Saiyan Blue"}. */
    private String displayName() {
        // Only a trailing "_awi" is stripped; empty segments from doubled or leading underscores
        // are skipped below.
        String base = track.endsWith("_awi") ? track.substring(0, track.length() - 4) : track;
        StringBuilder out = new StringBuilder();
        for (String word : base.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    @Override
    protected void m_168797_(NarrationElementOutput builder) {
        // Uses the default narration built from the widget's message, which is empty here.
        this.m_168802_(builder);
    }
}
