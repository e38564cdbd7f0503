package weldebex.addedwhatif.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Re-draws DBREBIRTH's worn cosmetics (hair, halo, eyebrows, tail and the face pass) and reads its
 * per-player body texture and colours. Everything is resolved reflectively and tolerates failure;
 * when DBR is absent nothing here does any work.
 */
public final class DbrRender {

    private DbrRender() {}

    /**
     * Read once at class load; every public entry point checks it first, so with DBR absent no
     * reflection runs and the fallbacks are returned.
     */
    private static final boolean AVAILABLE = Platform.isModLoaded("dbrebirth");

    // ---- colour ramps: read from DBR's renderer classes, with a textures/gui fallback ------------------------------------------------------------------

    private static final String HAIR_RENDER = "medrado.dbrebirth.model.hair.HairRender";
    private static final String HALO_RENDER = "medrado.dbrebirth.model.halo.HaloRender";
    private static final String EYEBROW_RENDER = "medrado.dbrebirth.model.eyebrow.EyeBrowRender";
    private static final String TAIL_RENDER = "medrado.dbrebirth.model.tail.TailRender";

    /** DBR's hair model class. */
    public static final String HAIR = "medrado.dbrebirth.model.hair.HairModel";
    /** DBR's halo model class. */
    public static final String HALO = "medrado.dbrebirth.model.halo.HaloModel";
    /** DBR's eyebrow model class. */
    public static final String EYEBROW = "medrado.dbrebirth.model.eyebrow.EyeBrowModel";
    /** DBR's tail model class. */
    public static final String TAIL = "medrado.dbrebirth.model.tail.TailModel";

    private static ResourceLocation hairTex;
    private static ResourceLocation haloTex;
    private static ResourceLocation browTex;
    private static ResourceLocation tailTex;

    public static ResourceLocation hairTexture() {
        // Lazily filled and never cleared by resetPerWorldCaches, so the first resolved ramp (live
        // field or fallback) stays for the session.
        return hairTex == null ? hairTex = ramp(HAIR_RENDER, "HAIR_TEXTURE", "allw3.png", "hair3.png") : hairTex;
    }

    public static ResourceLocation haloTexture() {
        return haloTex == null ? haloTex = ramp(HALO_RENDER, "HALO_TEXTURE", "allw2.png", "hair2.png") : haloTex;
    }

    public static ResourceLocation eyebrowTexture() {
        return browTex == null ? browTex = ramp(EYEBROW_RENDER, "TEXTURE", "allw2.png", "hair2.png") : browTex;
    }

    public static ResourceLocation tailTexture() {
        return tailTex == null ? tailTex = ramp(TAIL_RENDER, "TAIL_TEXTURE", "allw3.png", "hair3.png") : tailTex;
    }

    /**
     * Seed the hair-ramp cache with DBR's own default texture. Only fills the cache when nothing has been
     * resolved yet, so it never overrides an already-read ramp.
     */
    public static void noteHairDefault(ResourceLocation dbrOwn) {
        // A null argument is ignored, so a later hairTexture() call still resolves the ramp
        // reflectively.
        if (hairTex == null && dbrOwn != null) {
            hairTex = dbrOwn;
        }
    }

    /** The renderer's live texture field, with the {@code textures/gui} pair as the failure floor. */
    private static ResourceLocation ramp(String owner, String field, String legacyFile, String modernFile) {
        try {
            // Any failure (class missing, field missing or non-public, wrong type) lands on the
            // textures/gui pair below; a non-ResourceLocation value does too.
            Object value = Class.forName(owner).getField(field).get(null);
            if (value instanceof ResourceLocation rl) return rl;
        } catch (Throwable ignored) {
            // fall through to the textures/gui pair
        }
        // The file name depends on the DBR layout: legacy builds use the "allw" file, newer ones
        // the "hair" file.
        String path = DbrApi.legacy() ? legacyFile : modernFile;
        Addedwhatif.LOGGER.warn("[dbr] could not read {}.{}; falling back to textures/gui/{}. "
                + "See docs/dbrebirth-stats-api.md §10.6", owner, field, path);
        return new ResourceLocation("dbrebirth", "textures/gui/" + path);
    }

    // ---- per-player body texture and colour, read from DBR's "Body" part ------------------------------------------------------------------------------

    private static final String BODY_PART_ENUM = "medrado.dbrebirth.data.IIIIIIl";
    /** The display name of DBR's body part constant. */
    private static final String BODY_PART = "Body";
    private static boolean bodyPartResolved;
    private static Object bodyPart;
    private static Method bodyTexMethod;
    private static Method bodyColorMethod;

    /** The body texture used when DBR's own cannot be read. */
    public static final String HUM0_TEXTURE = "textures/model/hum0.png";

    /** Resolves the {@code Body} part once, with its per-player texture and colour accessors. */
    private static synchronized boolean resolveBodyPart() {
        // Resolution runs only once even on failure; a partial result (part found but accessors
        // missing) is kept and logged instead of retried.
        if (bodyPartResolved) return bodyPart != null;
        bodyPartResolved = true;
        try {
            Class<?> enumClass = Class.forName(BODY_PART_ENUM);

            // Find the constant by its display name rather than by ordinal.
            Method displayName = null;
            // Takes the first non-static no-arg String method as the display name; the enum's own
            // name() is inherited, not declared here, so it is not among the candidates.
            for (Method m : enumClass.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0
                        && m.getReturnType() == String.class) {
                    displayName = m;
                    break;
                }
            }

            // Non-static one-arg methods taking a Player: the texture and colour accessors.
            Class<?> player = Class.forName("net.minecraft.world.entity.player.Player");
            Class<?> rl = Class.forName("net.minecraft.resources.ResourceLocation");
            // getMethods() includes inherited public methods. If several match a return type, the
            // last one seen wins, and getMethods() order is unspecified.
            for (Method m : enumClass.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                        || m.getParameterTypes()[0] != player) {
                    continue;
                }
                // Compared by identity against the Player class, so an overload taking a subclass
                // or supertype is skipped.
                if (m.getReturnType() == rl) bodyTexMethod = m;
                else if (m.getReturnType() == int.class) bodyColorMethod = m;
            }

            Object[] parts = enumClass.getEnumConstants();
            if (displayName != null && parts != null) {
                displayName.setAccessible(true);
                for (Object part : parts) {
                    if (BODY_PART.equals(displayName.invoke(part))) {
                        bodyPart = part;
                        break;
                    }
                }
            }
            if (bodyPart == null || bodyTexMethod == null || bodyColorMethod == null) {
                Addedwhatif.LOGGER.warn("[dbr] DBR's '{}' part is only partly readable "
                        + "(part={}, texture={}, colour={}); the Epic Fight body falls back to {} and a "
                        + "raw SKIN_C tint. See docs/dbrebirth-stats-api.md §10.9",
                        BODY_PART, bodyPart != null, bodyTexMethod != null, bodyColorMethod != null,
                        HUM0_TEXTURE);
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[dbr] body-part reflection failed; the Epic Fight body falls back "
                    + "to {} and a raw SKIN_C tint", HUM0_TEXTURE, t);
        }
        // True once the part is found, even with one accessor missing; callers check bodyTexMethod
        // or bodyColorMethod themselves.
        return bodyPart != null;
    }

    /**
     * The texture DBR puts on {@code player}'s body.
     *
     * <p>Never returns {@code null}: falls back to {@link #HUM0_TEXTURE}.
     */
    public static ResourceLocation bodyTexture(LivingEntity player) {
        // Every failure path returns a fresh ResourceLocation, so callers never get null.
        if (!AVAILABLE || player == null || !resolveBodyPart() || bodyTexMethod == null) {
            return new ResourceLocation("dbrebirth", HUM0_TEXTURE);
        }
        try {
            Object out = bodyTexMethod.invoke(bodyPart, player);
            if (out instanceof ResourceLocation rl) return rl;
        } catch (Throwable ignored) {
            // fall through to the default body texture
        }
        return new ResourceLocation("dbrebirth", HUM0_TEXTURE);
    }

    // ---- cached DBR models (lazily resolved, per world) -------------------------------------------------------------------------------------------
    private static final Map<String, Object> MODELS = new HashMap<>();
    private static final Map<String, Method> RENDER = new HashMap<>();

    public static boolean available() {
        return AVAILABLE;
    }

    /** Drop the DBR model caches and the baked face model on a new world. */
    public static synchronized void resetPerWorldCaches() {
        // MODELS and RENDER are cleared together, since model() treats a key in MODELS as meaning
        // RENDER is already settled.
        MODELS.clear();
        RENDER.clear();
        faceModel = null;
    }

    // ---- shared classes (resolved once) ----------------------------------------------------------------------------------------------------------------
    private static boolean commonResolved;
    private static boolean commonOk;
    private static Class<?> abstractClientPlayerClass;
    private static Class<?> livingEntityClass;
    private static Class<?> poseStackClass;
    private static Class<?> vertexConsumerClass;

    private static synchronized boolean resolveCommon() {
        if (commonResolved) return commonOk;
        commonResolved = true;
        try {
            abstractClientPlayerClass = Class.forName("net.minecraft.client.player.AbstractClientPlayer");
            livingEntityClass = Class.forName("net.minecraft.world.entity.LivingEntity");
            poseStackClass = Class.forName("com.mojang.blaze3d.vertex.PoseStack");
            vertexConsumerClass = Class.forName("com.mojang.blaze3d.vertex.VertexConsumer");
            commonOk = true;
        } catch (Throwable t) {
            commonOk = false;
            Addedwhatif.LOGGER.warn("[dbr] common MC class resolve failed; cosmetics won't re-draw", t);
        }
        return commonOk;
    }

    /** Resolve and cache one cosmetic: a DBR model instance and its renderToBuffer method. */
    private static synchronized boolean model(String cls) {
        // A failed resolve stores null for both entries, so the failure is cached for the world
        // and not retried on every frame.
        if (MODELS.containsKey(cls)) return RENDER.get(cls) != null;
        Object inst = null;
        Method rtb = null;
        try {
            Class<?> modelClass = Class.forName(cls);
            inst = modelClass.getConstructor().newInstance();
            // The AbstractClientPlayer overload is tried before the LivingEntity one, so the more
            // specific signature wins when both exist.
            rtb = renderToBuffer(modelClass, abstractClientPlayerClass);
            if (rtb == null) {
                rtb = renderToBuffer(modelClass, livingEntityClass);
            }
            if (rtb == null) {
                throw new NoSuchMethodException(cls + ".renderToBuffer");
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[dbr] resolve {} failed", cls, t);
        }
        MODELS.put(cls, inst);
        RENDER.put(cls, rtb);
        return rtb != null;
    }

    private static Method renderToBuffer(Class<?> holder, Class<?> entityParam) {
        // Null when resolveCommon failed; model() is reached only after it succeeded, so this is a
        // guard only.
        if (entityParam == null) return null;
        try {
            return holder.getMethod("renderToBuffer", entityParam, poseStackClass, vertexConsumerClass,
                    float.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    // ---- the per-cosmetic draws -------------------------------------------------------------------------------------------

    public static boolean drawHair(LivingEntity player, PoseStack poseStack, VertexConsumer vertices,
                                   float partialTick, int light, int overlay) {
        return draw(HAIR, player, poseStack, vertices, partialTick, light, overlay);
    }

    public static boolean drawHalo(LivingEntity player, PoseStack poseStack, VertexConsumer vertices,
                                   float partialTick, int light, int overlay) {
        return draw(HALO, player, poseStack, vertices, partialTick, light, overlay);
    }

    public static boolean drawEyebrows(LivingEntity player, PoseStack poseStack, VertexConsumer vertices,
                                       float partialTick, int light, int overlay) {
        return draw(EYEBROW, player, poseStack, vertices, partialTick, light, overlay);
    }

    public static boolean drawTail(LivingEntity player, PoseStack poseStack, VertexConsumer vertices,
                                   float partialTick, int light, int overlay) {
        return draw(TAIL, player, poseStack, vertices, partialTick, light, overlay);
    }

    @FunctionalInterface
    public interface ModelDraw {
        boolean draw(LivingEntity player, PoseStack poseStack, VertexConsumer vertices,
                     float partialTick, int light, int overlay);
    }

    /** Depth of our own re-pass currently driving a DBR cosmetic render. */
    private static int addedwhatifDrawDepth;

    private static boolean draw(String cls, LivingEntity player, PoseStack poseStack, VertexConsumer vc,
                                float partialTick, int light, int overlay) {
        // resolveCommon must come before model(), because renderToBuffer uses the class fields it
        // fills.
        if (!AVAILABLE || player == null || !resolveCommon() || !model(cls)) return false;
        // The counter is not thread-local or atomic, so it is only meaningful on the render
        // thread; finally keeps it balanced when invoke throws.
        addedwhatifDrawDepth++;
        try {
            RENDER.get(cls).invoke(MODELS.get(cls), player, poseStack, vc, partialTick, light, overlay);
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            addedwhatifDrawDepth--;
        }
    }

    /** True while our own re-pass drives a DBR cosmetic render. */
    public static boolean isDrawingOwnCosmetic() {
        // Lets other render hooks tell our re-pass apart from DBR's own pass; nested draws keep it
        // positive until the outermost one returns.
        return addedwhatifDrawDepth > 0;
    }

    // ---- on/off switches --------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private static volatile boolean layerStanddown = true;

    public static boolean isLayerStanddownEnabled() {
        return layerStanddown;
    }

    /** @return true iff the state changed. */
    public static boolean setLayerStanddownEnabled(boolean on) {
        // Volatile but not a compare-and-set: concurrent callers may both see the state as
        // changed.
        if (on == layerStanddown) return false;
        layerStanddown = on;
        return true;
    }

    /** Tracked cosmetics, each independently toggleable. */
    public enum Cosmetic { HAIR, EYEBROWS, FACE, HALO, TAIL, EARRINGS }

    /** All cosmetics default on. */
    private static final Set<Cosmetic> ENABLED =
            Collections.synchronizedSet(EnumSet.allOf(Cosmetic.class));

    /** True iff the cosmetic is enabled. */
    public static boolean cosmeticEnabled(Cosmetic c) {
        return ENABLED.contains(c);
    }

    /** Enable/disable a tracked cosmetic; returns true iff the state changed. */
    public static boolean setCosmeticEnabled(Cosmetic c, boolean enabled) {
        // Set add/remove already report whether membership changed, which gives the documented
        // return value.
        return enabled ? ENABLED.add(c) : ENABLED.remove(c);
    }

    /** {@code "hair eyebrows face halo tail earrings"} with § colour codes (green=on, red=off). */
    public static String cosmeticStatus() {
        StringBuilder sb = new StringBuilder();
        for (Cosmetic c : Cosmetic.values()) {
            // A space goes only between entries, so the output has no leading or trailing space.
            if (sb.length() > 0) sb.append(' ');
            // §a and §c are Minecraft formatting codes for green and red.
            sb.append(cosmeticEnabled(c) ? "§a" : "§c").append(c.name().toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    // ---- the face pass (eyes, skinned hair) ---------------------------
    /** The player model the face pass is driven on; it draws no geometry of its own. */
    private static Object faceModel;

    /** Lazily bake the player model on first use. */
    private static synchronized Object faceModel() {
        // A failed bake leaves the field null, so it is retried on the next call;
        // resetPerWorldCaches also clears it to force a rebake.
        if (faceModel == null) {
            try {
                ModelPart root = Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_);
                // false selects the wide-arm (non-slim) variant of the model.
                faceModel = new NoBodyPlayerModel<>(root, false);
            } catch (Throwable t) {
                Addedwhatif.LOGGER.warn("[dbr] face model bake failed; eyes/skinned-hair won't show", t);
                return null;
            }
        }
        return faceModel;
    }

    /**
     * A player model whose own render draws nothing, so only what DBR's face pass adds shows.
     * @param <T> the entity type
     */
    private static final class NoBodyPlayerModel<T extends LivingEntity> extends PlayerModel<T> {
        NoBodyPlayerModel(ModelPart root, boolean slim) {
            super(root, slim);
        }

        /**
         * Empty body geometry, so passing this model to DBR's face pass draws only the layers DBR
         * adds.
         */
        @Override
        public void m_7695_(PoseStack matrices, VertexConsumer vertices, int light, int overlay,
                float red, float green, float blue, float alpha) {
            // intentionally draws nothing
        }
    }

    private static boolean faceResolved;
    private static boolean faceOk;
    private static Method faceMethod;

    /** Resolve DBR's face render method once. */
    private static synchronized boolean resolveFace() {
        if (faceResolved) return faceOk;
        faceResolved = true;
        try {
            Class<?> mbs = Class.forName("net.minecraft.client.renderer.MultiBufferSource");
            Class<?> pose = Class.forName("com.mojang.blaze3d.vertex.PoseStack");
            Class<?> pmClass = Class.forName("net.minecraft.client.model.PlayerModel");
            Class<?> emClass = Class.forName("net.minecraft.client.model.EntityModel");
            Class<?> le = Class.forName("net.minecraft.world.entity.LivingEntity");
            // IIIIIIl.IIIIIII(MultiBufferSource, PoseStack, int, PlayerModel, EntityModel, LivingEntity)
            // — DBR's face render (eyes, skinned hair).
            faceMethod = Class.forName("medrado.dbrebirth.model.IIIIIIl").getMethod(
                    "IIIIIII", mbs, pose, int.class, pmClass, emClass, le);
            faceOk = true;
        } catch (Throwable t) {
            faceOk = false;
            Addedwhatif.LOGGER.warn("[dbr] face render reflection failed; eyes/skinned-hair won't show", t);
        }
        return faceOk;
    }

    /** Submit DBR's face cosmetics to the given buffer source. */
    public static boolean drawFace(LivingEntity player, PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (!AVAILABLE || player == null || !resolveFace()) return false;
        Object model = faceModel();
        if (model == null) return false;
        try {
            // The same model goes in both the PlayerModel and EntityModel slots; a static method,
            // hence the null receiver.
            faceMethod.invoke(null, buffer, poseStack, light, model, model, player);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- per-player skin tint (DBR's "SKIN_C" color var) ---------------------------------------

    private static boolean skinCResolved;
    private static boolean skinCOk;
    private static Object skinCVar;
    private static Method varsGet;

    private static synchronized boolean resolveSkinC() {
        if (skinCResolved) return skinCOk;
        skinCResolved = true;
        try {
            Class<?> vars = Class.forName("medrado.dbrebirth.data.Vars");
            skinCVar = vars.getField("SKIN_C").get(null);
            varsGet = vars.getMethod("get", Class.forName("net.minecraft.world.entity.player.Player"));
            skinCOk = skinCVar != null;
        } catch (Throwable t) {
            skinCOk = false;
            Addedwhatif.LOGGER.warn("[dbr] Vars.SKIN_C reflection failed; body uses default tone", t);
        }
        return skinCOk;
    }

    /**
     * The colour to tint the DBR body mesh with: the {@code Body} part's own colour, else the
     * {@code SKIN_C} var, else white ({@code -1}).
     */
    public static int bodyColor(LivingEntity player) {
        // 0xFFFFFFFF is opaque white (-1), meaning no tint.
        if (!AVAILABLE || player == null) return 0xFFFFFFFF;
        if (resolveBodyPart() && bodyColorMethod != null) {
            try {
                Object out = bodyColorMethod.invoke(bodyPart, player);
                // The Body colour is preferred over SKIN_C, so a tint DBR applies to the part wins
                // over the stored var.
                if (out instanceof Integer c) return c;
            } catch (Throwable ignored) {
                // fall through to the SKIN_C tone
            }
        }
        if (!resolveSkinC()) return 0xFFFFFFFF;
        try {
            Object out = varsGet.invoke(skinCVar, player);
            return out instanceof Integer argb ? argb : 0xFFFFFFFF;
        } catch (Throwable t) {
            return 0xFFFFFFFF;
        }
    }

    // ---- CUSTOM_MODEL (DBR's "uses the custom body model" flag) ---------------------------------------

    private static boolean customModelResolved;
    private static Object customModelVar;

    private static synchronized boolean resolveCustomModel() {
        if (customModelResolved) return customModelVar != null;
        customModelResolved = true;
        // CUSTOM_MODEL is read through varsGet, which resolveSkinC sets up, so a SKIN_C failure
        // also disables this and is cached.
        if (!resolveSkinC()) return false;
        try {
            customModelVar = Class.forName("medrado.dbrebirth.data.Vars")
                    .getField("CUSTOM_MODEL").get(null);
        } catch (Throwable t) {
            customModelVar = null;
            Addedwhatif.LOGGER.warn("[dbr] Vars.CUSTOM_MODEL reflection failed; Epic Fight bodies "
                    + "will keep the player's own skin", t);
        }
        return customModelVar != null;
    }

    /**
     * Whether DBR draws {@code player} with its custom body model, read from DBR's
     * {@code Vars.CUSTOM_MODEL} var.
     *
     * @return false without DBR, on a null player, or when the read fails.
     */
    public static boolean usesDbrBody(LivingEntity player) {
        if (!AVAILABLE || player == null || !resolveCustomModel()) return false;
        try {
            Object out = varsGet.invoke(customModelVar, player);
            // Only a Boolean true counts; null or any other type reads as false.
            return out instanceof Boolean on && on;
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- the body-mesh swap switch ------------------------
    private static volatile boolean bodySwap = true;

    // ---- SSJ4 fur tint, DBR's "FUR" feature channel ---------------------------------------------------------------
    /** DBR's fur texture. */
    public static final String FUR_TEXTURE = "textures/model/fur.png";
    private static boolean furResolved;
    private static boolean furOk;
    private static Method furColorMethod;
    private static Object furFeature;

    public static boolean isBodySwapEnabled() {
        return bodySwap;
    }

    /** @return true iff the state changed. */
    public static boolean setBodySwapEnabled(boolean on) {
        if (on == bodySwap) return false;
        bodySwap = on;
        return true;
    }

    /** Resolve DBR's fur-colour method once, and find its FUR channel constant by enum name. */
    private static synchronized boolean resolveFur() {
        if (furResolved) return furOk;
        furResolved = true;
        try {
            Class<?> registry = Class.forName("medrado.dbrebirth.data.IIIIIII.IIIIIll");
            Class<?> feature = Class.forName("medrado.dbrebirth.data.IIIIIII.IIIIIll$IIIIIIl");
            // getEnumConstants is null for a non-enum class; the empty array then leaves
            // furFeature null and furOk false.
            for (Object channel : feature.getEnumConstants() == null ? new Object[0] : feature.getEnumConstants()) {
                if (channel instanceof Enum<?> e && "FUR".equals(e.name())) {
                    furFeature = channel;
                    break;
                }
            }
            Class<?> player = Class.forName("net.minecraft.world.entity.player.Player");
            // Looked up even without a FUR constant, so a missing method is logged as a reflection
            // failure rather than a missing channel.
            furColorMethod = registry.getMethod("IIIIIIl", player, feature);
            furOk = furFeature != null;
            if (!furOk) {
                Addedwhatif.LOGGER.warn("[dbr] DBR has no FUR colour channel; SSJ4 fur won't show");
            }
        } catch (Throwable t) {
            furOk = false;
            Addedwhatif.LOGGER.warn("[dbr] fur-color reflection failed; SSJ4 fur won't show", t);
        }
        return furOk;
    }

    /** DBR's FUR colour {@code {r,g,b}}, or null when it cannot be read. */
    public static float[] furColor(LivingEntity player) {
        if (!AVAILABLE || player == null || !resolveFur()) return null;
        try {
            Object out = furColorMethod.invoke(null, player, furFeature);
            // Returned as given, not copied; any return other than float[] reads as null.
            return out instanceof float[] c ? c : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
