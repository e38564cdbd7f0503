/*
 * Registers the {@code /awifbrows} command through the platform's command callback, with three
 * branches. The bare form prints a status report, {@code on} flips the eyebrow toggle, and {@code
 * shade} sets the shade. Each branch ends by building the report with {@link #status} for the
 * calling player, so any change is confirmed by reading the state back afterwards.
 */
package weldebex.addedwhatif.client;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;

import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.SkinBrows;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * {@code /awifbrows} — live tuning + status for the skin-coloured eyebrows. It reports, in one place,
 * whether each piece of the chain is actually in the running game. The toggle and the shade can be
 * changed from here.
 */
public final class SkinBrowsCommand {
    private SkinBrowsCommand() {}

    public static void register() {
        // Only sources with permission level 2 or higher can see or run any branch.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.m_82127_("awifbrows")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            Player who = ctx.getSource().m_230896_();
                            // The report goes only to the caller; {@code false} stops it from
                            // being broadcast to other operators.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(status(who)), false);
                            // Brigadier reads 1 as one successful execution.
                            return 1;
                        })
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // The toggle is written before the report is built, so the
                                    // report shows the new value.
                                    SkinBrows.setEnabled(BoolArgumentType.getBool(ctx, "on"));
                                    Player who = ctx.getSource().m_230896_();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(status(who)), false);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("shade")
                                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.05f, 1.0f))
                                        .executes(ctx -> {
                                            // Brigadier rejects values outside 0.05 to 1.0 before
                                            // this runs, so {@code setShade} only ever gets that
                                            // range.
                                            SkinBrows.setShade(FloatArgumentType.getFloat(ctx, "value"));
                                            Player who = ctx.getSource().m_230896_();
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(status(who)), false);
                                            return 1;
                                        })))));
    }

    /** Current state of the feature, the live skin colour, and the per-form decision for {@code who}. */
    private static String status(Player who) {
        // The alpha is how strongly the current form erases brows; the report treats any value
        // above zero as erasing.
        float alpha = SkinBrows.eraseAlpha(who);
        // A null skin colour is printed as unreadable instead of a hex value.
        Integer skin = CustomForms.rawSkinColor(who);
        // A null tint is printed as n/a; otherwise it is packed into one RGB int for display.
        float[] tint = CustomForms.browTintFromSkin(who);
        return "§6AddedWhatIf × skin-coloured eyebrows\n"
                + " " + tick(SkinBrows.isEnabled()) + " enabled §7= §f" + SkinBrows.isEnabled()
                + " §8(persisted in addedwhatif-brows.json)\n"
                + " " + tick(SkinBrows.resolverSeen()) + " NO_BROWS resolver hook fired §7= §f" + SkinBrows.resolverSeen()
                + " §8(✘ here means the mixin never applied — check the log for DbrNoBrowsMixin)\n"
                + " " + tick(alpha > 0f) + " this form erases your brows §7= §f" + (alpha > 0f)
                + " §8(NO_BROWS alpha = " + String.format("%.2f", alpha)
                + "; 0.00 means the form keeps brows, so there is nothing to repaint)\n"
                + " " + tick(SkinBrows.hookFired()) + " repainted a brow yet §7= §f" + SkinBrows.hookFired() + "\n"
                + " §7• shade §f" + String.format("%.2f", SkinBrows.shade())
                + " §7| your Vars.SKIN_C §f" + (skin == null ? "§cunreadable" : hex(skin))
                + " §7| brow draws §f" + (tint == null ? "§8n/a" : hex(CustomForms.packTint(tint))) + "\n"
                + "§8 /awifbrows <true|false> · /awifbrows shade <0.05-1.0> §8(1.00 = invisible)";
    }

    /**
     * Green check for a passing item and red cross for a failing one, using § colour codes.
     */
    private static String tick(boolean ok) { return ok ? "§a✔" : "§c✘"; }

    private static String hex(int rgb) { return String.format("#%06X", rgb & 0xFFFFFF); }
}
