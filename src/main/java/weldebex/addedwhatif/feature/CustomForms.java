package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.compat.DbrFormSound;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.platform.event.ClientLifecycleEvents;
import weldebex.addedwhatif.platform.event.ClientPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerLifecycleEvents;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Custom transformations registered into DBR from config, and the per-player colour lookups their render hooks use.
 */
public final class CustomForms {
    private CustomForms() {}

    /**
     * This is only read and written inside the synchronized methods, so it is not volatile.
     */
    private static boolean registered;

    /** How many enabled forms the last registration pass made. */
    private static volatile int registeredCount;
    /** Enabled forms in the config, ie what the next pass will try to make. */
    private static volatile int enabledCount;

    // Which side last completed registration, and whether the hair hook has run.
    private static volatile String registeredSide = "nothing yet";
    private static volatile boolean hairHookFired;

    /**
     * The active custom transformation to dress this player by, or null when they are transformed as something else
     * or not at all.
     */
    public static DbrFormSettings activeForm(net.minecraft.world.entity.player.Player player) {
        if (player == null) return null;
        String state = DbrForms.state(player);
        // A state with no config entry is treated as not a custom form.
        return state == null ? null : DbrFormsConfig.get(state);
    }

    /** True when this player is actually wearing a custom transformation. */
    public static boolean isActive(net.minecraft.world.entity.player.Player player) {
        return activeForm(player) != null;
    }

    /** This form's own electricity, or null when it does not have it. */
    public static Object lightningPreset(String formName) {
        // A null or unknown name, or a form without lightning, gives null.
        DbrFormSettings form = formName == null ? null : DbrFormsConfig.get(formName);
        return form != null && form.lightning()
                ? weldebex.addedwhatif.compat.DbrLightning.preset(form.lightningColor(), form.lightningBloomColor())
                : null;
    }

    /** Whether this player glows in the given form. */
    public static boolean glowing(net.minecraft.world.entity.player.Player player, DbrFormSettings form) {
        return FormGlowMode.glows(player, form);
    }

    /** The colour to draw an outline in, or -1 for none. */
    public static int outline(net.minecraft.world.entity.player.Player player) {
        DbrFormSettings form = activeForm(player);
        if (form == null || !form.glow()) return -1;
        // No outline is drawn (-1) when the form has glow off, or when the player is not on the
        // form's team.
        return TransformationGlow.onFormTeam(player) ? form.outlineColor() : -1;
    }

    /** Whether the player's aura is on ({@code AURA_ON}) or being toggled ({@code AURA_TOGGLE}). */
    public static boolean auraIsUp(net.minecraft.world.entity.player.Player player) {
        return isTrue(DbrVars.read("AURA_ON", player)) || isTrue(DbrVars.read("AURA_TOGGLE", player));
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean b && b;
    }

    public static void noteHairHook() {
        hairHookFired = true;
    }

    public static boolean hairHookFired() {
        return hairHookFired;
    }

    /** The player's own hair colour from DBR's {@code HAIR_C}, or null when it is not readable. */
    public static Integer rawHairColor(net.minecraft.world.entity.player.Player player) {
        // Any value that is not an Integer, including a missing one, yields null.
        return player == null ? null
                : DbrVars.read("HAIR_C", player) instanceof Integer rgb ? rgb : null;
    }

    /**
     * The skin colour the body is drawn in: the skin parts' body colour when there is one, otherwise {@code SKIN_C}.
     */
    public static Integer renderedSkinColor(net.minecraft.world.entity.player.Player player) {
        Integer tinted = weldebex.addedwhatif.compat.DbrSkinParts.bodyColor(player);
        return tinted != null ? tinted : rawSkinColor(player);
    }

    /**
     * The colour a form paints onto its brows when it copies the player's skin: the rendered skin colour scaled by the
     * face texture's tone and the brow shade.
     */
    public static float[] browTintFromSkin(net.minecraft.world.entity.player.Player player) {
        Integer skin = renderedSkinColor(player);
        // With neither skin parts nor SKIN_C readable there is no brow tint.
        if (skin == null) return null;
        float shade = SkinBrows.shade();
        float[] out = rgb(skin);
        // Each channel is scaled by the face tone and the brow shade. A white skin with shade 1
        // gives red 0xf8/255 ≈ 0.973.
        out[0] *= FACE_TEXTURE_TONE[0] * shade;
        out[1] *= FACE_TEXTURE_TONE[1] * shade;
        out[2] *= FACE_TEXTURE_TONE[2] * shade;
        return out;
    }

    /** This player's {@code SKIN_C}, or {@code null} when it is not readable. */
    public static Integer rawSkinColor(net.minecraft.world.entity.player.Player player) {
        Object own = player == null ? null : DbrVars.read("SKIN_C", player);
        return own instanceof Integer rgb ? rgb : null;
    }

    /** Tone of the face texture the brows are drawn against. */
    private static final float[] FACE_TEXTURE_TONE = {0xf8 / 255f, 0xd6 / 255f, 0xc8 / 255f};

    /** Feature slot for the eye liner. */
    public static final String EYE_LINER = "EYE_LINER";
    /** Feature slot for fur. */
    public static final String FUR = "FUR";

    // Set the first time the corresponding render hook runs.
    private static volatile boolean featureHookFired;
    private static volatile boolean cellHookFired;
    private static volatile boolean skinHookFired;

    public static void noteFeatureHook() {
        featureHookFired = true;
    }

    public static boolean featureHookFired() {
        return featureHookFired;
    }

    /**
     * Whether this player has DBR's racial skill. A value that is missing or not a number counts as unlocked.
     */
    public static boolean racialUnlocked(net.minecraft.world.entity.player.Player player) {
        Object racial = player == null ? null : DbrVars.read("RACIAL_SKILL", player);
        // A missing or non-numeric value unlocks; a number of 0 or below locks.
        return !(racial instanceof Number n) || n.intValue() > 0;
    }

    /** Said once, because the failure repeats every frame. */
    private static boolean loggedUnreadableHairColor;

    /**
     * The hair (or brow) colour for this form: the configured colour, or, when the form keeps the player's own hair
     * colour, the player's colour blended toward the form's hair colour by {@code hairRimLift}.
     */
    public static float[] hairTint(net.minecraft.world.entity.player.Player player, DbrFormSettings form, boolean brows) {
        if (form == null) return null;
        if (!form.playerHairColor()) return rgb(brows ? form.eyebrowColor() : form.hairColor());
        Integer own = rawHairColor(player);
        // An unreadable colour returns null rather than the configured one; the warning is logged
        // once.
        if (own == null) {
            warnUnreadableHairColor();
            return null;
        }
        // Brows keep the player's colour unblended
        float lift = brows ? 0f : (float) form.hairRimLift();
        // Each channel is blended on its own. With own red 0x00, form red 0xFF and lift 0.5, red
        // comes out 0.5.
        return new float[]{
                lerp(channel(own, 16), channel(form.hairColor(), 16), lift),
                lerp(channel(own, 8), channel(form.hairColor(), 8), lift),
                lerp(channel(own, 0), channel(form.hairColor(), 0), lift)};
    }

    /** Whether the form is enabled and turns on the given feature slot. */
    public static boolean hasFeature(DbrFormSettings form, String slot) {
        if (form == null || !form.enabled()) return false;
        if (EYE_LINER.equals(slot)) return form.eyeLiner();
        if (FUR.equals(slot)) return form.fur();
        return false;
    }

    /** The configured colour of a feature, or null while the form leaves it out. */
    public static float[] featureTint(DbrFormSettings form, String slot) {
        if (!hasFeature(form, slot)) return null;
        return rgb(EYE_LINER.equals(slot) ? form.eyeLinerColor() : form.furColor());
    }

    /**
     * The eye colour to take from the player (left eye, else right eye), or null for the form's own.
     */
    public static float[] eyeTint(net.minecraft.world.entity.player.Player player, DbrFormSettings form) {
        if (form == null || !form.playerEyeColor()) return null;
        Object own = player == null ? null : DbrVars.read("EYE_L_C", player);
        // The right eye is read only when the left eye's value is not an Integer.
        if (!(own instanceof Integer)) own = player == null ? null : DbrVars.read("EYE_R_C", player);
        return own instanceof Integer rgb ? rgb(rgb) : null;
    }

    public static void noteCellHook() {
        cellHookFired = true;
    }

    public static boolean cellHookFired() {
        return cellHookFired;
    }

    public static void noteSkinHook() {
        skinHookFired = true;
    }

    public static boolean skinHookFired() {
        return skinHookFired;
    }

    /**
     * A skin a custom form is painting over the player's natural one, as RGB plus strength, or {@code null} for none.
     * During a transition the tint fades out of the current form or into the next one.
     */
    public static float[] skinTint(net.minecraft.world.entity.player.Player player) {
        if (player == null) return null;
        String state = DbrForms.state(player);
        String next = DbrForms.nextState(player);
        DbrFormSettings cur = state == null ? null : DbrFormsConfig.get(state);
        DbrFormSettings to = next == null ? null : DbrFormsConfig.get(next);

        boolean curTints = cur != null && cur.hasSkinTint();
        boolean nextTints = to != null && to.hasSkinTint();
        // Without a tinting form on either side there is nothing to fade, whatever the transition
        // says.
        if (!curTints && !nextTints) return null;

        // Only a number above zero counts as descending; a missing value means ascending.
        boolean descending = DbrVars.read("DESCENDING", player) instanceof Number n && n.intValue() > 0;
        // The transition is clamped to 0..1. A missing or non-numeric value counts as 0, so a
        // fade-out shows the full current tint and a fade-in shows nothing yet.
        float t = DbrVars.read("STATE_TRANSITION", player) instanceof Number n
                ? Math.min(1f, Math.max(0f, n.floatValue())) : 0f;

        DbrFormSettings source;
        float strength;
        // Both forms tinting while ascending shows the next form at full strength. Descending, or
        // a next form with no tint, fades the current one out: at t = 0.25 its strength is 0.75.
        // With only the next form tinting, it fades in at strength t.
        if (curTints && (descending || !nextTints)) {
            source = cur;
            strength = 1f - t;
        } else if (!curTints) {
            source = to;
            strength = t;
        } else {
            source = to;
            strength = 1f;
        }
        // A zero strength returns null rather than a fully transparent tint, so callers can simply
        // skip drawing.
        if (source == null || strength <= 0f) return null;

        float[] out = rgb(source.skinColor());
        // The fourth value is the alpha: transition strength times the form's configured skinTint,
        // for example 0.75 × 0.8 = 0.6.
        return new float[]{out[0], out[1], out[2], strength * (float) source.skinTint()};
    }

    /** A tail colour, or {@code null} to leave the model's own. */
    public static float[] tailTint(net.minecraft.world.entity.player.Player player, DbrFormSettings form, String name) {
        if (form == null || !form.playerHairColor()) return null;
        return DbrFormRegistry.baseTailColor(DbrFormRegistry.find(name), player);
    }

    /**
     * The rim colour when the form keeps the player's hair colour and lifts it, or {@code null}. The value is exactly
     * what {@link #hairTint} paints.
     */
    public static float[] playerRim(net.minecraft.world.entity.player.Player player, DbrFormSettings form) {
        if (form == null || !form.playerHairColor() || form.hairRimLift() <= 0) return null;
        return hairTint(player, form, false);
    }

    private static float[] rgb(int hex) {
        return new float[]{channel(hex, 16), channel(hex, 8), channel(hex, 0)};
    }

    /** One colour out, packed as 0xRRGGBB. */
    public static int packTint(float[] tint) {
        // Each channel is rounded and clamped to 0..255, so 0.5 becomes 128 and 1.2 becomes 255.
        // The array needs at least three entries.
        return (clamp(tint[0]) << 16) | (clamp(tint[1]) << 8) | clamp(tint[2]);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }

    private static float channel(int rgb, int shift) {
        // The 0xFF mask drops higher bits, including alpha and sign, so only the 8 bits at this
        // shift remain.
        return ((rgb >> shift) & 0xFF) / 255f;
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /** Said once, because the failure repeats every frame. */
    private static void warnUnreadableHairColor() {
        if (loggedUnreadableHairColor) return;
        loggedUnreadableHairColor = true;
        Addedwhatif.LOGGER.warn("[forms] Vars.HAIR_C is unreadable, so forms that keep the player's own hair colour fall back "
                + "to their configured hair_color \u2014 which is the lit-edge colour and looks washed out worn flat. "
                + "See docs/dbrebirth-stats-api.md \u00a79");
    }

    /** The mastery this player has banked in a form, or 0 when it is not readable. */
    public static double mastery(net.minecraft.world.entity.player.Player player, String form) {
        // A missing map or a non-numeric entry both count as 0 mastery, which locks any form that
        // requires mastery above 0.
        if (DbrVars.read("FORMS_MASTERY", player) instanceof Map<?, ?> map) {
            return map.get(form) instanceof Number n ? n.doubleValue() : 0.0;
        }
        return 0.0;
    }

    /** Registers the forms when the server starts and tries again on every join. */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> ensureRegistered("server"));
        // Retries while no pass has succeeded yet
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ensureRegistered("server join"));
    }

    /** Registers the forms when the client starts and tries again on every join. */
    public static void registerClient() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> ensureRegistered("client"));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                ensureRegistered("client join"));
    }

    /**
     * Register every enabled form once for this side.
     *
     * <p>Re-runnable until a pass registers at least one form (or nothing is enabled), then only dumps the registry.
     */
    private static synchronized void ensureRegistered(String side) {
        // DBR's absence is checked before the flag, so a side without DBR never marks registration
        // done.
        if (!DbrFormRegistry.available()) {
            Addedwhatif.LOGGER.info("[forms] {}: DBR not present — no custom transformations", side);
            return;
        }
        // After one successful pass, every later start or join only dumps the registry and never
        // registers twice.
        if (registered) {
            DbrFormRegistry.dump(side);
            return;
        }

        int wanted = 0;
        int built = 0;
        for (Map.Entry<String, DbrFormSettings> entry : DbrFormsConfig.forms().entrySet()) {
            String name = entry.getKey();
            DbrFormSettings cfg = entry.getValue();
            if (!cfg.enabled()) {
                Addedwhatif.LOGGER.info("[forms] {}: '{}' disabled in config — not registering", side, name);
                continue;
            }
            wanted++;
            if (build(side, name, cfg)) built++;
        }
        // Both counts are overwritten on every pass, so registrationSummary always reflects the
        // latest attempt.
        enabledCount = wanted;
        registeredCount = built;
        // Nothing enabled still closes registration, since there is nothing to retry. Only "some
        // wanted, none built" leaves it open.
        if (wanted != 0 && built <= 0) {
            Addedwhatif.LOGGER.warn("[forms] {}: none of the {} enabled forms could be registered — leaving the registry open "
                    + "so the next world join retries. Other players cannot see a form this side never registered.",
                    side, wanted);
        } else {
            // Closed only on success
            registered = true;
            registeredSide = side;
            Addedwhatif.LOGGER.info("[forms] {}: registered {} of {} enabled forms", side, built, wanted);
        }
        DbrFormRegistry.dump(side);
    }

    /** "5/7 on 'server join'" — which side ran the last registration and how much of it made it in. */
    public static String registrationSummary() {
        return registeredCount + "/" + enabledCount + " on '" + registeredSide + "'";
    }

    /** True when every enabled form made it in. */
    public static boolean fullyRegistered() {
        // A config with no enabled forms is never "fully registered".
        return enabledCount > 0 && registeredCount >= enabledCount;
    }

    /**
     * Registers one config entry for each race it grants, and returns whether <b>any</b> of them made it in.
     */
    private static boolean build(String side, String name, DbrFormSettings cfg) {
        boolean any = false;
        for (String race : cfg.races()) {
            // The non-short-circuit |= makes sure every race is tried even after one has
            // succeeded.
            any |= buildForRace(side, name, cfg, race, cfg.overrideFor(race));
        }
        return any;
    }

    /** One race's variant of a form. Returns whether it was registered. */
    private static boolean buildForRace(String side, String name, DbrFormSettings cfg,
                                        String race, weldebex.addedwhatif.config.DbrRaceOverride ov) {
        // Each override field falls back to the form's own setting independently, so one override
        // may set only ascendFrom.
        String ascendFrom = ov != null && ov.ascendFrom() != null
                ? ov.ascendFrom() : cfg.ascendFrom();
        // The parent must exist for this same race; otherwise this race's variant is skipped and
        // the others still go ahead.
        Object base = DbrFormRegistry.findForRace(ascendFrom, race);
        if (base == null) {
            Addedwhatif.LOGGER.warn("[forms] {}: '{}' [{}] wants to ascend from '{}', which is not registered for that race — skipping.",
                    side, name, race, ascendFrom);
            return false;
        }
        Object form = DbrFormRegistry.builder(name, race);
        // A null builder drops this race quietly, with no warning logged.
        if (form == null) return false;
        DbrApi.Version dbr = DbrApi.version();

        try {
            // Any failure below drops only this race's copy of the form.
            form = anchor(side, name, race, form, cfg, base);
            form = paint(form, cfg);
            form = shapeAura(side, name, form, cfg);
            form = shapeSound(form, cfg);
            // Hair silhouette from hair_source, falling back to the form this one ascends from.
            Object hairSource = DbrFormRegistry.find(cfg.hairSource(), base);
            Object hair = DbrFormRegistry.hairStyleOf(hairSource != null ? hairSource : base);
            Class<?> hairType = DbrFormRegistry.hairStyleType();
            if (hair != null && hairType != null) {
                if (DbrFormRegistry.setHairStyle(form, hair)) {
                    Addedwhatif.LOGGER.info("[forms] {}: '{}' [{}] wears '{}'s hair silhouette", side, name, race,
                            cfg.hairSource());
                } else {
                    Addedwhatif.LOGGER.warn("[forms] {}: '{}' [{}] keeps its race's default hair silhouette — that form "
                                    + "class has neither a hair-style setter nor a single field of that type. "
                                    + "See docs/dbrebirth-stats-api.md §9", side, name, race);
                }
            } else {
                Addedwhatif.LOGGER.warn("[forms] {}: could not copy hair geometry for '{}' [{}] — it will use the default silhouette",
                        side, name, race);
            }
            form = DbrFormRegistry.set(form, dbr.formDescendTarget, new Class[]{String.class}, ascendFrom);
            List<String> through = ov != null && ov.descendThrough() != null
                    ? ov.descendThrough() : cfg.descendThrough();
            // The list is turned into a String[] and cast to Object, so it is passed as one
            // argument rather than spread out as varargs.
            form = DbrFormRegistry.set(form, "IIIIIII", new Class[]{String[].class}, (Object) through.toArray(new String[0]));
            if (cfg.requiresTail()) {
                form = DbrFormRegistry.set(form, "IllIlIl", new Class[0]);
            }
            // Where this form stands in the menu grid
            Integer cellX = ov != null && ov.menuX() != null ? ov.menuX() : cfg.menuX();
            Integer cellY = ov != null && ov.menuY() != null ? ov.menuY() : cfg.menuY();
            // A cell needs both coordinates; with only one set, the form is reached from its
            // parent instead.
            boolean hasCell = cellX != null && cellY != null;
            if (hasCell) {
                form = DbrFormRegistry.set(form, "IIIIIII", new Class[]{int.class, int.class}, (int) cellX, (int) cellY);
            }

            // Copied into a local for the unlock lambda, along with required, so the gate stays
            // fixed at what was configured at build time.
            String gateForm = ascendFrom;
            double required = ov != null && ov.requiredMastery() != null
                    ? ov.requiredMastery() : cfg.requiredMastery();
            // Checked per player each time: mastery in the parent form, plus purchase and tag ownership.
            Predicate<Object> unlock = who -> who instanceof net.minecraft.world.entity.player.Player p
                    && mastery(p, gateForm) >= required
                    && FormPurchases.owns(p, cfg)
                    && FormTags.owns(p, cfg);
            form = DbrFormRegistry.set(form, "IIIIIII", new Class[]{Predicate.class}, unlock);

            // A failed registration returns before the parent is touched, so the parent's next
            // form is left unchanged.
            if (!DbrFormRegistry.register(form)) return false;

            // Without a menu cell the form is reached as the parent's next form.
            if (!hasCell) {
                // This rewrites the parent's next form, so with two cell-less children of one
                // parent, the one registered last wins.
                DbrFormRegistry.set(base, dbr.formNextForm, new Class[]{String.class}, name);
            }
            Addedwhatif.LOGGER.info("[forms] {}: registered '{}' [{}] — unlock = {} mastery >= {}, reached by {}. "
                            + "Power and ki drain live in DBR's own dbrebirth.json",
                    side, name, race, ascendFrom, required,
                    hasCell ? "menu cell (" + cellX + "," + cellY + ")" : "ascending from " + ascendFrom);
            return true;
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[forms] {}: building '{}' for race {} failed; that race's copy is absent and "
                            + "'{}' is unchanged. DBR's obfuscated names have most likely drifted — see "
                            + "docs/dbrebirth-stats-api.md §9",
                    side, name, race, ascendFrom, t);
            return false;
        }
    }

    /** Copies power and ki drain from the configured reference forms. */
    private static Object anchor(String side, String name, String race, Object form, DbrFormSettings cfg, Object base)
            throws ReflectiveOperationException {
        form = copyFrom(side, name, race, form, base, cfg.powerLike(), cfg.hasPowerLike(), cfg.powerLikeFactor(),
                DbrApi.version().formStatMultiplier, "IIIIlII", "power");
        form = copyFrom(side, name, race, form, base, cfg.drainLike(), cfg.hasDrainLike(), cfg.drainLikeFactor(),
                "IlllIIl", "IIIIlIl", "ki drain");
        return form;
    }

    /**
     * Sets one stat to a reference form's value times {@code factor}. {@code reference} is looked up for the same
     * race first, then relative to the parent form.
     */
    private static Object copyFrom(String side, String name, String race, Object form, Object base,
                                   String reference, boolean wanted, double factor,
                                   String getter, String setter, String what)
            throws ReflectiveOperationException {
        if (!wanted) return form;
        // The same race is tried first, then a lookup relative to the parent form.
        Object from = DbrFormRegistry.findForRace(reference, race);
        if (from == null) from = DbrFormRegistry.find(reference, base);
        Double value = DbrFormRegistry.doubleOf(from, getter);
        // An unreadable reference leaves the stat at DBR's default instead of failing the whole
        // form.
        if (value == null) {
            Addedwhatif.LOGGER.warn("[forms] {}: '{}' [{}] wanted the {} of '{}', which is not readable — "
                            + "it is born with DBR's default instead. DBR's own dbrebirth.json owns the live value either way.",
                    side, name, race, what, reference);
            return form;
        }
        // The reference value is multiplied by the factor, for example 2.0 × 1.5 = 3.0.
        double born = value * factor;
        Object out = DbrFormRegistry.set(form, setter, new Class[]{double.class}, born);
        // Reading it back catches a setter and getter that no longer name the same field.
        Double back = DbrFormRegistry.doubleOf(out, getter);
        // A small tolerance absorbs floating-point round-trip error; a null read-back counts as a
        // mismatch.
        if (back == null || Math.abs(back - born) > 1e-9) {
            Addedwhatif.LOGGER.warn("[forms] {}: '{}' [{}] {} did not stick — set {} via {}(double) but {}() reads back {}. "
                            + "The setter and getter are not the same field on this DBR build; see "
                            + "docs/dbrebirth-stats-api.md and tools/dbr_verify_names.py",
                    side, name, race, what, born, setter, getter, back);
        } else {
            Addedwhatif.LOGGER.info("[forms] {}: '{}' [{}] is born with {} {} = {} x{} from '{}'",
                    side, name, race, what, born, value, factor, reference);
        }
        return out;
    }

    /**
     * Applies the configured aura shape. <b>A failed build keeps DBR's default aura</b>; the form itself is
     * unaffected.
     */
    private static Object shapeAura(String side, String name, Object form, DbrFormSettings cfg) {
        weldebex.addedwhatif.config.DbrAuraSettings aura = cfg.aura();
        if (aura == null) return form;
        Class<?> type = DbrFormRegistry.auraSettingsType();
        Object settings = DbrFormRegistry.newAuraSettings();
        // Either helper missing keeps DBR's default aura, while the form itself continues to
        // build.
        if (type == null || settings == null) return form;
        DbrApi.Version dbr = DbrApi.version();

        try {
            Class<?>[] f = {float.class};
            settings = DbrFormRegistry.set(settings, "IIIIIII", f, aura.freqY());
            settings = DbrFormRegistry.set(settings, "IIIIIIl", f, aura.speed());
            settings = DbrFormRegistry.set(settings, "IIIIIlI", f, aura.amp());
            settings = DbrFormRegistry.set(settings, "IIIIIll", f, aura.fineDetail());
            settings = DbrFormRegistry.set(settings, dbr.auraAlphaCore, f, aura.alphaCore());
            settings = DbrFormRegistry.set(settings, dbr.auraAlphaRim, f, aura.alphaRim());
            settings = DbrFormRegistry.set(settings, dbr.auraFalloffPower, f, aura.falloffPower());
            settings = DbrFormRegistry.set(settings, dbr.auraFalloffDiv, f, aura.falloffDiv());

            if (aura.noise()) {
                int c = aura.noiseColor();
                // The packed 0xRRGGBB colour is split into three 0–1 floats, as in rgb.
                settings = DbrFormRegistry.set(settings, dbr.auraNoiseColor,
                        new Class[]{float.class, float.class, float.class},
                        ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
            }
            // The secondary layer is requested only where DBR reports Kaioken support.
            if (aura.secondaryAura() && DbrApi.supportsKaioken()) {
                settings = DbrFormRegistry.set(settings, dbr.auraSecondaryLayer, new Class[0]);
            }

            Object out = DbrFormRegistry.set(form, "IIIIIII", new Class[]{type}, settings);
            Addedwhatif.LOGGER.info("[forms] {}: '{}' aura — alpha {}..{}, falloff pow {} / div {}, noise {}, kaioken layer {}",
                    side, name, aura.alphaCore(), aura.alphaRim(), aura.falloffPower(), aura.falloffDiv(),
                    aura.noise(),
                    DbrApi.supportsKaioken() ? aura.secondaryAura() : "n/a (DBR 0.2.7)");
            return out;
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[forms] {}: '{}' keeps DBR's default aura shape — its settings could not "
                    + "be applied. The form itself is unaffected.", side, name, t);
            return form;
        }
    }

    /**
     * Re-paints every registered custom form's colours and aura sound from the current config, <b>in place</b>.
     *
     * <p>Synchronised with {@link #ensureRegistered}, so a repaint never runs during a registration pass.
     */
    public static synchronized void repaint() {
        // A no-op until a registration pass has succeeded. Being synchronized, it cannot
        // interleave with ensureRegistered.
        if (!registered || !DbrFormRegistry.available()) return;
        // The config has just been rewritten, so the cached sounds are stale
        DbrFormSound.clearCache();
        DbrFormsConfig.forms().forEach((name, cfg) -> {
            for (Object form : DbrFormRegistry.findAll(name)) {
                // Failures are caught per form, so one bad form does not stop the others from
                // being repainted.
                try {
                    paint(form, cfg);
                    shapeSound(form, cfg);
                    Addedwhatif.LOGGER.info("[forms] repainted '{}' from config", name);
                } catch (Throwable t) {
                    Addedwhatif.LOGGER.warn("[forms] repaint of '{}' failed; colours unchanged", name, t);
                }
            }
        });
    }

    /** Applies the form's configured aura sound when DBR's sound hook is available. */
    private static Object shapeSound(Object form, DbrFormSettings cfg) {
        if (!cfg.hasAuraSound() || !DbrFormSound.available()) return form;
        return DbrFormSound.apply(form, cfg.auraSound());
    }

    /** Writes the config's colours onto the form; the version-dependent setters are skipped when absent. */
    private static Object paint(Object form, DbrFormSettings cfg) throws ReflectiveOperationException {
        form = rgb(form, "IIIIIII", cfg.textColor());
        form = rgb(form, "IIIIIIl", cfg.barColor());
        form = rgb(form, "IIIIIlI", cfg.eyesColor());
        form = rgb(form, "IIIIIll", cfg.auraColor());
        form = rgb(form, "IIIlIII", cfg.auraColor2());

        DbrApi.Version dbr = DbrApi.version();
        form = optionalRgb(form, dbr.formHairColor, cfg.hairColor());
        form = optionalRgb(form, dbr.formBrowsColor, cfg.eyebrowColor());
        form = optionalRgb(form, dbr.formTailColor, cfg.tailColor());
        // Liner and fur colours are written only when the feature is on; otherwise the form keeps
        // whatever it had.
        if (cfg.eyeLiner()) {
            form = optionalRgb(form, dbr.formEyeLinerColor, cfg.eyeLinerColor());
        }
        if (cfg.fur()) {
            form = optionalRgb(form, dbr.formFurColor, cfg.furColor());
        }
        return form;
    }

    /** A setter that is allowed to not exist. */
    private static Object optionalRgb(Object form, String name, int hex) throws ReflectiveOperationException {
        Class<?>[] sig = {float.class, float.class, float.class};
        // The existence check comes first, so a setter missing on this DBR build skips the colour
        // instead of throwing.
        return DbrFormRegistry.has(form, name, sig) ? rgb(form, name, hex) : form;
    }

    /** One 0xRRGGBB colour onto a named setter that takes three 0–1 floats, returning the result. */
    private static Object rgb(Object form, String name, int hex) throws ReflectiveOperationException {
        return DbrFormRegistry.set(form, name, new Class[]{float.class, float.class, float.class},
                ((hex >> 16) & 0xFF) / 255f, ((hex >> 8) & 0xFF) / 255f, (hex & 0xFF) / 255f);
    }
}
