/*
 * Registers an operator-only /awifef command tree with the command-registration event and turns
 * each subcommand into a read or write of switches held by the compat classes. The bare command
 * and "status" print the multi-line report from status(). The switches that change how armour is
 * baked (ramp, split, graft), along with probe and rebake, also call
 * EpicFightArmorMeshes.clearCaches() so worn pieces bake again under the new setting. The switches
 * for body, layers, cosmetic and inflate leave the caches alone. Every handler replies to the
 * caller and returns 1, except an unknown cosmetic name, which returns 0.
 */
package weldebex.addedwhatif.client;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import weldebex.addedwhatif.compat.DbrKiArms;
import weldebex.addedwhatif.compat.DbrPose;
import weldebex.addedwhatif.compat.DbrRender;
import weldebex.addedwhatif.compat.EpicFightArmorFix;
import weldebex.addedwhatif.compat.EpicFightArmorInflate;
import weldebex.addedwhatif.compat.EpicFightArmorMeshes;
import weldebex.addedwhatif.compat.EpicFightArmorProbe;
import weldebex.addedwhatif.compat.EpicFightGeoArmor;
import weldebex.addedwhatif.platform.Platform;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /awifef} — status and live controls for the Epic Fight armour mesh adaptation.
 *
 * <p>Toggles that change how armour is baked also clear the mesh caches
 * ({@link EpicFightArmorMeshes#clearCaches()}) so worn pieces are re-baked.</p>
 */
public final class EpicFightArmorCommand {

    /**
     * Only static members, so nothing should construct it.
     */
    private EpicFightArmorCommand() {}

    /**
     * Adds one listener to the registration event, and the tree is built inside that listener when
     * the event fires. Calling this twice adds a second listener that registers the same literal
     * again.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) ->
                dispatcher.register(Commands.m_82127_("awifef")
                        // OP-gated: these are armour-mesh diagnostics, not player-facing features.
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> {
                            // The reply is passed as a supplier, so status() runs only if the
                            // source builds the message. The false flag stops the reply from being
                            // broadcast to other operators.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(status()), false);
                            return 1;
                        })
                        .then(Commands.m_82127_("status").executes(ctx -> {
                            ctx.getSource().m_288197_(() -> Component.m_237113_(status()), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("rebake").executes(ctx -> {
                            // Changes no switch and only empties the mesh caches, so worn armour
                            // bakes again with the current settings. The string that clearCaches
                            // returns is passed straight into the reply.
                            String out = EpicFightArmorMeshes.clearCaches();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("§eRe-baking armour: " + out), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("ramp")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // The flag is set before the caches are cleared, so
                                            // the re-bake that the clear triggers already sees the
                                            // new value.
                                            boolean on = BoolArgumentType.getBool(ctx, "on");
                                            EpicFightArmorFix.setEnabled(on);
                                            String out = EpicFightArmorMeshes.clearCaches();
                                            // The reply reads isEnabled() back instead of echoing
                                            // the argument, so it shows the state the fix class
                                            // actually holds.
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eChest weight ramp rescale: "
                                                            + onOff(EpicFightArmorFix.isEnabled()) + "§e — " + out), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("export").executes(ctx -> {
                            // The count is taken before the export runs. Because status() treats a
                            // negative count as unknown, the "nothing baked" warning covers both
                            // zero and an unknown count.
                            int baked = EpicFightArmorMeshes.bakedCount();
                            String out = EpicFightArmorMeshes.exportBakedArmor(
                                    Platform.getGameDir().toFile());
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_((baked <= 0
                                            ? "§cNothing baked yet — wear the armour in combat mode first, then re-run. "
                                            : "§e" + baked + " baked mesh(es) — ") + out), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("probe").executes(ctx -> {
                            // Arming takes a fixed order. The probe is enabled, its record of
                            // reported pieces is reset, and the graft log is reset. Clearing the
                            // caches then forces every worn piece to bake again and pass through
                            // the probe, which is what lets each piece report once.
                            EpicFightArmorProbe.setEnabled(true);
                            EpicFightArmorProbe.reset();
                            EpicFightGeoArmor.resetLog();
                            String out = EpicFightArmorMeshes.clearCaches();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("§eArmour probe armed — every worn piece will report once to the log. §8(" + out + ")"), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("split")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // Follows the same order as ramp: set the subdivision
                                            // flag, clear the caches, then read the flag back for
                                            // the reply.
                                            boolean on = BoolArgumentType.getBool(ctx, "on");
                                            EpicFightArmorFix.setChestSubdivisionEnabled(on);
                                            String out = EpicFightArmorMeshes.clearCaches();
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eChest quad subdivision: "
                                                            + onOff(EpicFightArmorFix.isChestSubdivisionEnabled()) + "§e — " + out), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("body")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean on = BoolArgumentType.getBool(ctx, "on");
                                            // No cache clear here, because this switch only picks
                                            // the render layer for the body and arm draw.
                                            DbrRender.setBodySwapEnabled(on);
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eDBR body swap on the EF mesh: "
                                                            + onOff(DbrRender.isBodySwapEnabled())
                                                            + (on ? "" : " §7— body/arm keep Epic Fight's own render type (cutout, not translucent). Cosmetics unaffected.")), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("layers")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean on = BoolArgumentType.getBool(ctx, "on");
                                            // Also leaves the caches alone. Turning it off lets
                                            // DBR's own cosmetic layers draw alongside ours, and
                                            // the reply warns about that.
                                            DbrRender.setLayerStanddownEnabled(on);
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eDBR static cosmetic standdown: "
                                                            + onOff(DbrRender.isLayerStanddownEnabled())
                                                            + (on ? "" : " §7— DBR's own hair/halo/brow/tail layers draw again, so every cosmetic shows twice under Epic Fight")), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("cosmetic")
                                .then(Commands.m_82129_("which", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            // Suggestions are the enum constant names in lower
                                            // case. Parsing upper-cases the input, so any letter
                                            // case is accepted, for example "Halo" becomes HALO.
                                            for (DbrRender.Cosmetic k : DbrRender.Cosmetic.values())
                                                b.suggest(k.name().toLowerCase(Locale.ROOT));
                                            return b.buildFuture();
                                        })
                                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    String which = StringArgumentType.getString(ctx, "which");
                                                    boolean on = BoolArgumentType.getBool(ctx, "on");
                                                    DbrRender.Cosmetic key;
                                                    try {
                                                        // valueOf throws IllegalArgumentException for any
                                                        // name that matches no constant, and the catch turns
                                                        // that into an error reply.
                                                        key = DbrRender.Cosmetic.valueOf(which.toUpperCase(Locale.ROOT));
                                                    } catch (IllegalArgumentException e) {
                                                        // Lists every valid cosmetic in lower case.
                                                        // Returning 0 marks the command as failed, and no
                                                        // switch has changed at that point.
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "Unknown cosmetic '" + which + "' — expected one of "
                                                                        + Arrays.toString(DbrRender.Cosmetic.values())
                                                                                .toLowerCase(Locale.ROOT)));
                                                        return 0;
                                                    }
                                                    DbrRender.setCosmeticEnabled(key, on);
                                                    // Unlike the other toggles, this reply echoes the
                                                    // typed name and the requested value instead of
                                                    // reading the state back.
                                                    ctx.getSource().m_288197_(
                                                            () -> Component.m_237113_("§eOur EF-joint draw of §f" + which.toLowerCase(Locale.ROOT)
                                                                    + "§e: " + onOff(on)
                                                                    + (on ? "" : " §7— if a copy is still on screen it is DBR's, not ours")), false);
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("inflate")
                                .then(Commands.m_82129_("pixels", FloatArgumentType.floatArg(0f, 4f))
                                        .executes(ctx -> {
                                            // The argument parser already limits the value to the
                                            // range 0 to 4.
                                            float px = FloatArgumentType.getFloat(ctx, "pixels");
                                            // The reply and the hook switch both use the value
                                            // setPixels returns, not the raw argument, so they
                                            // match what the inflate class actually stored.
                                            float applied = EpicFightArmorInflate.setPixels(px);
                                            // Turn the hook with it, so 0 means Epic Fight's own mesh.
                                            EpicFightArmorInflate.setEnabled(applied > 0f);
                                            // For example, "inflate 0" turns the hook off and the
                                            // reply adds "(off — Epic Fight's own mesh)", while
                                            // "inflate 0.5" turns it on with no suffix.
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eGeckoLib armour clearance: §f" + applied + "px"
                                                            + (applied == 0f ? " §7(off — Epic Fight's own mesh)" : "")
                                                            + " §8(DBR authors 0.1; default 0.05)"), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("graft")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // Turns root-bone adoption on or off, then clears the
                                            // caches so that already-baked meshes pick up the
                                            // change.
                                            boolean on = BoolArgumentType.getBool(ctx, "on");
                                            EpicFightGeoArmor.setEnabled(on);
                                            String out = EpicFightArmorMeshes.clearCaches();
                                            // The reply reads isEnabled() back, and the status
                                            // text notes that this switch is off by default.
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eUnclaimed root-bone adoption: "
                                                            + onOff(EpicFightGeoArmor.isEnabled()) + "§e — " + out), false);
                                            return 1;
                                        })))));
    }

    /**
     * Builds one string with a line per switch or counter. Each value is read fresh at call time,
     * so the report shows the live state.
     */
    private static String status() {
        // A negative count is shown as "unknown" rather than as a number.
        int baked = EpicFightArmorMeshes.bakedCount();
        // The § sequences are Minecraft formatting codes that set the colour of the text after
        // them. The closing lines are usage hints, not state.
        return "§6AddedWhatIf × Epic Fight armour\n"
                + "§7 chest weight ramp rescale: " + onOff(EpicFightArmorFix.isEnabled())
                + " §8(" + EpicFightArmorFix.status() + ")\n"
                + "§7 chest quad subdivision:    " + onOff(EpicFightArmorFix.isChestSubdivisionEnabled())
                + " §8(EF's own; exact ramp weights mid-chest instead of a linear guess)\n"
                + "§7 unclaimed root-bone adoption: " + onOff(EpicFightGeoArmor.isEnabled())
                + " §8(adopted so far: " + describe(EpicFightGeoArmor.graftedBoneNames()) + ")\n"
                + "§7 bakes rescued from a null bone: §f" + EpicFightGeoArmor.droppedNullPartitions()
                + " §8(each would otherwise fall back to the vanilla armour shell)\n"
                + "§7 GeckoLib armour clearance: §f" + EpicFightArmorInflate.pixels() + "px"
                + " §8(" + EpicFightArmorInflate.status() + ")\n"
                + "§7 armour meshes baked: §f" + (baked < 0 ? "unknown" : baked) + "\n"
                + "§7 DBR body swap (EF mesh): " + onOff(DbrRender.isBodySwapEnabled())
                + " §8(on = translucent layer; off = EF's own cutout layer)\n"
                + "§7 DBR static cosmetic standdown: " + onOff(DbrRender.isLayerStanddownEnabled())
                + " §8(suppressed " + EpicFightRenderState.suppressedCount() + " duplicate draw(s))\n"
                + "§7 standdown ownership clock: §f" + EpicFightRenderState.clockStatus() + "\n"
                + "§7 DBR draws seen (suppressed/total): §f" + EpicFightRenderState.dbrDrawReport() + "\n"
                + "§8   a model at 0/0 is one DBR never routes through the method we gate — its stray copy is ours or another DBR path, not a failed gate\n"
                + "§7 our EF-joint cosmetics: " + DbrRender.cosmeticStatus() + "\n"
                + "§7 DBR body rotation (KO, flight lean, dive): " + DbrPose.status() + "\n"
                + "§7 DBR ki-attack arm poses: " + DbrKiArms.status() + "\n"
                + "§7 armour probe reported: §f" + EpicFightArmorProbe.reportedCount() + " piece(s)\n"
                + "§8 /awifef body false → drop our body/arm texture swap, keep cosmetics\n"
                + "§8 /awifef layers false → let DBR draw its static cosmetics again (shows the duplicate)\n"
                + "§8 /awifef cosmetic <hair|eyebrows|face|halo|tail|earrings> false → drop OUR copy; a copy still on screen is DBR's\n"
                + "§8 /awifef probe → re-report every worn piece to the log\n"
                + "§8 /awifef inflate <0-4> → armour clearance in px (0 = Epic Fight's own mesh)\n"
                + "§8 /awifef ramp false → stock Epic Fight chest weighting\n"
                + "§8 /awifef graft true → add unclaimed root bones (off by default: crashes GeckoLib armour that nests the standard eight, e.g. Iron's Spellbooks)";
    }

    /**
     * An empty set prints "none". Otherwise the names are joined in the set's own iteration order.
     */
    private static String describe(Set<String> names) {
        return names.isEmpty() ? "none" : String.join(", ", names);
    }

    /**
     * Formats a flag as a green ON or a red OFF.
     */
    private static String onOff(boolean b) {
        return b ? "§aON" : "§cOFF";
    }
}
