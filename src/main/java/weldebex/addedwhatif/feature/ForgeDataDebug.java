/*
 * Registers the operator-only /awifforge command tree. Each subcommand resolves the issuing
 * player, fetches that player's persistent-data compound tag by reflection, and then reads or
 * writes DBR keys in it. Every subcommand returns 0 when the source has no player or when the
 * reflective lookup fails, and unavailable explains the second case in chat. Writes go into the
 * tag returned by getPersistentData; the replies tell the player that the client only picks the
 * change up after a dimension change or relog. hairexport is the one path that writes outside the
 * game, copying the HAIR_DATA string to a file under the directory given by HairRecipes.
 */
package weldebex.addedwhatif.feature;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import weldebex.addedwhatif.config.HairRecipes;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Diagnostic {@code /awifforge} commands for the ForgeData persistent-data path: read the
 * player's DBR stats, write test values and check they read back, and export the player's
 * {@code HAIR_DATA} to {@code config/addedwhatif/hair/<name>.txt}.
 */
public final class ForgeDataDebug {

    /**
     * Packed 0xRRGGBB colour that the hair subcommand writes to HAIR_C; as a decimal int it is
     * 16738740.
     */
    private static final int PINK = 0xFF69B4;

    private ForgeDataDebug() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            // The root collects every subcommand through then and is registered once at the end,
            // so its single requires check guards all of them.
            LiteralArgumentBuilder<CommandSourceStack> root =
                    Commands.m_82127_("awifforge").requires(src -> src.m_6761_(2));

            // /awifforge dump — read-only snapshot of the main stats, no writes.
            root.then(Commands.m_82127_("dump").executes(ctx -> {
                // Null when the command source has no player, such as the server console; each
                // subcommand returns 0 in that case before touching the tag.
                ServerPlayer p = ctx.getSource().m_230896_();
                if (p == null) return 0;
                CompoundTag fd = persistentData(p);
                if (fd == null) return unavailable(p);
                p.m_5661_(Component.m_237113_("§7POWER=" + fd.m_128454_("POWER")
                        + " RELEASE=" + fd.m_128459_("RELEASE")
                        + " STAMINA=" + fd.m_128459_("STAMINA")
                        + " KI=" + fd.m_128459_("KI")
                        + " BODY=" + fd.m_128459_("BODY")), false);
                // HP is formatted to one decimal as current/max, for example 17.5/20.0.
                p.m_5661_(Component.m_237113_("§7SPIRIT=" + fd.m_128454_("SPIRIT")
                        + " CONSTITUTION=" + fd.m_128454_("CONSTITUTION")
                        + " HP=" + String.format("%.1f/%.1f", p.m_21223_(), p.m_21233_())
                        + " gamemode=" + p.f_8941_.m_9290_()
                        + " spectator=" + p.m_5833_()), false);
                return 1;
            }));

            // /awifforge power — read-write-read round-trip on POWER.
            root.then(Commands.m_82127_("power").executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_230896_();
                if (p == null) return 0;
                CompoundTag fd = persistentData(p);
                if (fd == null) return unavailable(p);

                // Read, write old + 1000, then read again. ok compares the second read with the
                // expected sum, so a tag that drops the write prints FAILED. Example: POWER 5000
                // prints "5000 -> 6000" with the success mark.
                long old = fd.m_128454_("POWER");
                // Near Long.MAX_VALUE the sum wraps to a negative number; the check still passes
                // because both sides of the comparison wrap the same way.
                fd.m_128356_("POWER", old + 1_000L);
                long now = fd.m_128454_("POWER");
                boolean ok = (now == old + 1_000L);
                p.m_5661_(Component.m_237113_("§bPOWER: " + old + " -> " + now
                        + (ok ? " §a(write round-trips ✔)" : " §c(write FAILED)")), false);
                return 1;
            }));

            // /awifforge hair — write a visible hair color (HAIR_C) and confirm via read-back.
            root.then(Commands.m_82127_("hair").executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_230896_();
                if (p == null) return 0;
                CompoundTag fd = persistentData(p);
                if (fd == null) return unavailable(p);

                // The old value is captured before the overwrite so the reply can show the change;
                // both numbers print as decimal ints, so the new one reads 16738740.
                int old = fd.m_128451_("HAIR_C");
                fd.m_128405_("HAIR_C", PINK);
                p.m_5661_(Component.m_237113_("§dHAIR_C: " + old + " -> "
                        + fd.m_128451_("HAIR_C") + " (pink). If hair didn't repaint, it's a client-sync issue — try relogging."), false);
                return 1;
            }));

            // /awifforge setrelease <value> — write RELEASE into the persistent-data tag directly.
            // The client sees it after a dimension change or relog.
            root.then(Commands.m_82127_("setrelease")
                    .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_230896_();
                                if (p == null) return 0;
                                CompoundTag fd = persistentData(p);
                                if (fd == null) return unavailable(p);
                                // doubleArg(0.0, 1.0) rejects out-of-range input during parsing,
                                // so v here is always between 0 and 1 inclusive.
                                double v = DoubleArgumentType.getDouble(ctx, "value");
                                fd.m_128347_("RELEASE", v);
                                p.m_5661_(Component.m_237113_("§aRELEASE set to " + v
                                        + " §7(change dimension or relog to sync it)"), false);
                                return 1;
                            })));

            // /awifforge setpower <value> — write POWER into the persistent-data tag directly.
            // The client sees it after a dimension change or relog.
            root.then(Commands.m_82127_("setpower")
                    .then(Commands.m_82129_("value", LongArgumentType.longArg(0L))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_230896_();
                                if (p == null) return 0;
                                CompoundTag fd = persistentData(p);
                                if (fd == null) return unavailable(p);
                                // longArg(0) rejects negative input during parsing, so v is never
                                // below zero.
                                long v = LongArgumentType.getLong(ctx, "value");
                                fd.m_128356_("POWER", v);
                                p.m_5661_(Component.m_237113_("§aPOWER set to " + v
                                        + " §7(change dimension or relog to sync it)"), false);
                                return 1;
                            })));

            // /awifforge hairexport <name> — write the issuing player's HAIR_DATA to config so a
            // hairstyle can be used in the recipe pipeline.
            root.then(Commands.m_82127_("hairexport")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                            .executes(ctx -> exportHair(ctx.getSource().m_230896_(),
                                    StringArgumentType.getString(ctx, "name")))));

            dispatcher.register(root);
        });
    }

    /** {@code /awifforge hairexport} — saves the player's {@code HAIR_DATA} string to
     *  {@code config/addedwhatif/hair/<name>.txt} so hair recipes can reference it by name. */
    private static int exportHair(ServerPlayer p, String rawName) {
        if (p == null) return 0;
        CompoundTag fd = persistentData(p);
        if (fd == null) return unavailable(p);
        // Both null and an empty string count as having no hairstyle.
        String blob = fd.m_128461_("HAIR_DATA");
        if (blob == null || blob.isEmpty()) {
            p.m_5661_(Component.m_237113_(
                    "§cNo HAIR_DATA on you — equip a DBR hairstyle first."), false);
            return 0;
        }
        // Lower-cases the name, then removes every character other than a-z, 0-9, underscore and
        // hyphen, so the file name cannot contain dots or path separators. For example, "My.Hair!"
        // becomes "myhair" and "!!!" becomes empty, which the check below rejects.
        String name = rawName.toLowerCase().replaceAll("[^a-z0-9_-]", "");
        if (name.isEmpty()) {
            p.m_5661_(Component.m_237113_(
                    "§cName must contain letters or digits (a-z, 0-9, _ or -)."), false);
            return 0;
        }
        // Always a .txt file directly inside the hair directory, named by the cleaned name.
        Path dest = HairRecipes.hairDir().resolve(name + ".txt");
        try {
            // createDirectories succeeds if the folder already exists; writeString with no options
            // creates the file or replaces the contents of an existing one with the same name.
            Files.createDirectories(dest.getParent());
            Files.writeString(dest, blob, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            p.m_5661_(Component.m_237113_(
                    "§cCould not write " + dest + ": " + ex.getMessage()), false);
            return 0;
        }
        p.m_5661_(Component.m_237113_("§aSaved your hair to §fconfig/addedwhatif/hair/" + name
                + ".txt§a. Reference it in a recipe, then §f/awiffusion reload§a."), false);
        return 1;
    }

    /**
     * Shared reply for a null persistentData result; it always returns 0, so callers can return
     * its result directly.
     */
    private static int unavailable(ServerPlayer p) {
        p.m_5661_(Component.m_237113_(
                "§cgetPersistentData() not found — this isn't a Forge runtime, or the method name differs. "
                        + "ForgeData writing is unavailable here."), false);
        return 0;
    }

    /** Reflectively fetch {@code entity.getPersistentData()} (a live CompoundTag) or null. */
    private static CompoundTag persistentData(Entity entity) {
        // The public method is looked up by name on the runtime class on every call. Any failure,
        // including a missing method, an exception from the call, or a result that is not a
        // CompoundTag, is caught as Throwable and becomes null.
        try {
            return (CompoundTag) entity.getClass().getMethod("getPersistentData").invoke(entity);
        } catch (Throwable t) {
            return null;
        }
    }
}
