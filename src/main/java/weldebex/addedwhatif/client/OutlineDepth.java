package weldebex.addedwhatif.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.mixin.client.FramebufferDepthAccessor;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Depth-tests the entity-outline pass so a glowing entity behind terrain no longer shows through it.
 *
 * <p>Before the outline batch is drawn, the main framebuffer's depth is blitted into the outline
 * buffer (which is given a depth attachment first if it has none) and the depth test is set to
 * {@code LEQUAL}. The first failure sets {@link #broken}, after which {@link #enabled()} turns the
 * whole thing off.
 */
public final class OutlineDepth {

    private OutlineDepth() {}

    /** Whether the current outline pass was prepared with the depth test. */
    private static boolean inOutlinePass;

    private static boolean loggedSetup;
    private static boolean loggedFailure;

    /** Set on the first failure; disables the feature from then on. */
    private static boolean broken;

    /** Whether the occlusion test is on: {@code occlude_glow} is set and nothing has failed yet. */
    public static boolean enabled() {
        // Read on every call, so turning occlude_glow off in config takes effect on the next frame
        // unless the pass has already broken.
        return !broken && ItemPowerConfig.universalTree().occludeGlow();
    }

    public static boolean inOutlinePass() { return inOutlinePass; }

    // -- The pass -------------------------------------------------------------------------------

    /**
     * Blits the current main depth into the outline buffer, then depth-tests equal-or-nearer
     * fragments so glows behind terrain are discarded. Does nothing if the buffers are missing or
     * differ in size.
     */
    public static void beginOutlinePass() {
        if (!enabled()) return;
        try {
            Minecraft client = Minecraft.m_91087_();
            if (client.f_91060_ == null) return;
            RenderTarget outline = client.f_91060_.m_109827_();
            RenderTarget main = client.m_91385_();
            if (outline == null || main == null) return;
            // Give the outline buffer a depth attachment if it has none, rebuilding it at its current size.
            if (!outline.f_83919_) {
                ((FramebufferDepthAccessor) outline).addedwhatif$setUseDepthAttachment(true);
                // Recreates the target at its own width and height so the new depth attachment
                // exists before the size check and blit.
                outline.m_83941_(outline.f_83915_, outline.f_83916_, Minecraft.f_91002_);
                Addedwhatif.LOGGER.info("[glow] added a depth attachment to the outline buffer ({}x{})",
                        outline.f_83915_, outline.f_83916_);
            }
            // Blitting between mismatched sizes would stretch depth; skip the pass for this frame
            // and draw the glow unoccluded.
            if (outline.f_83915_ != main.f_83915_ || outline.f_83916_ != main.f_83916_) return;

            // Clear any pending GL error so the check after the blit only sees ours.
            GL11.glGetError();

            // Copy the main depth buffer into the outline buffer.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
            // The blit copies depth from the read framebuffer to the draw framebuffer; both must
            // be bound first.
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, outline.f_83920_);
            GL30.glBlitFramebuffer(0, 0, main.f_83915_, main.f_83916_, 0, 0,
                    outline.f_83915_, outline.f_83916_,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            // Taken straight after the blit so only the blit's own error is reported.
            int err = GL11.glGetError();

            // Bind the main target back.
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.f_83920_);

            // The pass: keep only fragments nearer than (or level with) what is already on screen.
            RenderSystem.enableDepthTest();
            // LEQUAL lets outline fragments at the same depth as the copied surface pass, so
            // visible entities keep their glow.
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            inOutlinePass = true;

            // Logs only on the first successful setup, noting whether the blit raised a GL error;
            // a GL error alone does not disable the feature.
            if (!loggedSetup) {
                loggedSetup = true;
                if (err != GL11.GL_NO_ERROR) {
                    Addedwhatif.LOGGER.warn("[glow] depth blit reported GL error 0x{} — the outline buffer's depth format"
                        + " probably doesn't match the main one, so the glow may be wrong. Set occlude_glow=false to"
                        + " restore vanilla.", Integer.toHexString(err));
                } else {
                    Addedwhatif.LOGGER.info("[glow] outline depth test is live ({}x{}, blit clean)"
                        + " — glows no longer draw through terrain (set occlude_glow=false to restore vanilla behaviour)",
                        outline.f_83915_, outline.f_83916_);
                }
            }
        } catch (Throwable t) {
            // Give up for good: the glow just stays see-through, and every later call returns before touching GL.
            broken = true;
            inOutlinePass = false;
            if (!loggedFailure) {
                loggedFailure = true;
                Addedwhatif.LOGGER.warn("[glow] could not depth-test the outline pass; leaving vanilla's"
                    + " see-through glow alone", t);
            }
        }
    }

    /** Resets the depth function after the outline pass. Safe to call more than once. */
    public static void endOutlinePass() {
        if (inOutlinePass) {
            // Restores LEQUAL only if beginOutlinePass actually changed state; otherwise the GL
            // state is left untouched.
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
        }
        inOutlinePass = false;
    }
}
