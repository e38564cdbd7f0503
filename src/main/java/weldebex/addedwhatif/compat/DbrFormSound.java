package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

/**
 * Sets a transform's aura loop on DBR's own data model through
 * {@code medrado.dbrebirth.data.IIIIIII.IIlIIIl.w().IIIIIII(RegistryObject, ascend, vol, pitch, offset)},
 * and attaches it with the form's {@code IIIIIII(...)} setter.
 *
 * <p>Only the loop is changed; the other sound settings are taken from DBR's defaults.
 *
 * <p>Everything is reflective, so a server without DBR loads without this class ever
 * linking. If any of the signatures move, {@link #available()} reports false and the
 * form keeps the aura it already had.
 */
public final class DbrFormSound {

    private static final String SETTINGS_CLASS = "medrado.dbrebirth.data.IIIIIII.IIlIIIl";
    private static final String SETTINGS_FACTORY = "w";
    private static final String SETTINGS_APPLY = "IIIIIII";
    private static final String SETTINGS_ASCEND = "y";
    private static final String SETTINGS_VOLUME = "z";
    private static final String SETTINGS_PITCH = "A";
    private static final String SETTINGS_OFFSET = "B";
    private static final String FORM_SET_SOUND = "IIIIIII";
    private static final String REGISTRY_OBJECT =
            "net.minecraftforge.registries.RegistryObject";

    private DbrFormSound() {}

    // Resolved once, or known to be impossible.
    private static boolean resolved;
    private static boolean usable;

    private static Class<?> settingsType;
    private static Method factory;
    private static Method apply;
    private static Method ascendOf;
    private static Method volumeOf;
    private static Method pitchOf;
    private static Method offsetOf;
    private static Method registryObjectCreate;
    private static Class<?> registryObjectType;

    /**
     * The first call fixes the outcome for the whole run: resolved is set before any lookup, so a
     * failure here is never retried and callers just read usable afterwards.
     */
    private static synchronized boolean resolve() {
        if (resolved) return usable;
        resolved = true;
        // When DbrApi reports no form-sound support, the signatures are not even looked up and
        // nothing is logged.
        if (!DbrApi.supportsFormSounds()) return false;
        try {
            settingsType = Class.forName(SETTINGS_CLASS);
            registryObjectType = Class.forName(REGISTRY_OBJECT);

            factory = settingsType.getMethod(SETTINGS_FACTORY);
            // IIIIIII(RegistryObject loop, RegistryObject ascend, float, float, float)
            apply = settingsType.getMethod(SETTINGS_APPLY, registryObjectType,
                    registryObjectType, float.class, float.class, float.class);
            ascendOf = settingsType.getMethod(SETTINGS_ASCEND);
            volumeOf = settingsType.getMethod(SETTINGS_VOLUME);
            pitchOf = settingsType.getMethod(SETTINGS_PITCH);
            offsetOf = settingsType.getMethod(SETTINGS_OFFSET);

            registryObjectCreate = registryObjectType.getMethod("create",
                    ResourceLocation.class, net.minecraft.resources.ResourceKey.class,
                    String.class);

            // Set only after every handle above resolved, so a partial lookup never leaves apply()
            // half usable.
            usable = true;
        } catch (Throwable t) {
            usable = false;
            Addedwhatif.LOGGER.warn("[sound] DBR's per-form sound API could not be "
                            + "resolved ({}); custom forms keep DBR's own aura loop. See "
                            + "docs/dbrebirth-stats-api.md §11",
                    SETTINGS_CLASS, t);
        }
        return usable;
    }

    public static boolean available() {
        return resolve();
    }

    /**
     * Attaches {@code soundId} as {@code form}'s aura loop and returns what the form's
     * setter returned, or the form itself when that was null. The form passes through
     * untouched when {@code soundId} is blank, DBR is absent, or any of the reflective
     * calls fail.
     */
    public static Object apply(Object form, String soundId) {
        if (form == null || soundId == null || soundId.isBlank()) return form;
        if (!resolve()) return form;
        try {
            Object loop = registryObject(soundId);
            if (loop == null) return form; // unknown sound id — leave DBR's own loop

            // Each call starts from a fresh default settings object, so only the loop differs from
            // DBR's defaults; ascend, volume, pitch and offset are read back and passed through
            // unchanged.
            Object settings = factory.invoke(null);
            Object ascend = ascendOf.invoke(settings);
            float volume = (float) volumeOf.invoke(settings);
            float pitch = (float) pitchOf.invoke(settings);
            float offset = (float) offsetOf.invoke(settings);

            Object out = apply.invoke(settings, loop, ascend, volume, pitch, offset);
            // The mutator may return the same instance; either way, assign what came back.
            settings = out != null ? out : settings;

            // The setter is looked up on the form's runtime class each call, so any form type
            // exposing it with the settings parameter works.
            Object result = form.getClass().getMethod(FORM_SET_SOUND, settingsType).invoke(form, settings);
            return result != null ? result : form;
        } catch (Throwable t) {
            // Failures are logged only once per run, so a broken signature on many forms does not
            // flood the log.
            warnOnce("could not attach '" + soundId + "'", t);
            return form;
        }
    }

    private static final java.util.Map<String, Object> CACHE = new java.util.HashMap<>();

    /**
     * Resolves a sound id to a {@code RegistryObject<SoundEvent>}. The sound must already
     * be a registered event. Unresolvable ids are cached as null and logged, and the form
     * keeps DBR's own loop.
     */
    private static synchronized Object registryObject(String soundId) {
        // containsKey is checked rather than a null get, because ids that failed are stored as
        // null and must not be retried or logged again.
        if (CACHE.containsKey(soundId)) return CACHE.get(soundId);
        Object made = null;
        try {
            net.minecraft.resources.ResourceLocation id =
                    new net.minecraft.resources.ResourceLocation(soundId);
            net.minecraft.sounds.SoundEvent event =
                    net.minecraft.core.registries.BuiltInRegistries.f_256894_.m_7745_(id);
            if (event == null) {
                Addedwhatif.LOGGER.warn("[sound] aura_sound '{}' is not a registered sound "
                                + "event; that form keeps DBR's own aura sound. Check it is "
                                + "spelled namespace:path and that whatever provides it is "
                                + "installed.", soundId);
            } else {
                // The handle is built from the id plus the sound-event registry key, with the id's
                // namespace as the owning mod.
                made = registryObjectCreate.invoke(null, id,
                        net.minecraft.core.registries.Registries.f_256840_,
                        id.m_135827_());
                // A handle that is not present would attach an empty loop, so it is treated like
                // an unknown id.
                if (!present(made)) {
                    Addedwhatif.LOGGER.warn("[sound] Forge could not resolve '{}' even though "
                            + "it is in the vanilla registry; that form keeps DBR's own "
                            + "aura sound.", soundId);
                    made = null;
                }
            }
        } catch (Throwable t) {
            warnOnce("could not build a registry handle for '" + soundId + "'", t);
        }
        // Reached on every path, including exceptions, so each id is resolved at most once until
        // clearCache().
        CACHE.put(soundId, made);
        return made;
    }

    private static boolean present(Object registryObject) {
        try {
            return Boolean.TRUE.equals(
                    registryObjectType.getMethod("isPresent").invoke(registryObject));
        } catch (Throwable t) {
            return false;
        }
    }

    /** Forgets resolved handles. */
    public static synchronized void clearCache() {
        // Also drops the cached nulls, so ids that failed earlier get another lookup and a fresh
        // warning.
        CACHE.clear();
    }

    private static boolean loggedFailure;

    private static void warnOnce(String what, Throwable t) {
        if (loggedFailure) return;
        loggedFailure = true;
        Addedwhatif.LOGGER.warn("[sound] DBR per-form sound: {}; affected forms keep DBR's "
                        + "own aura loop. See docs/dbrebirth-stats-api.md §11", what, t);
    }
}
