// Stand-in for Epic Fight's chest vertex weight (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.client.model.transformer;

/** One key of a chest weight ramp: at this height the chest and torso joints share a vertex so. */
public final class VertexWeight {
    final float yClipCoord;
    final float chestWeight;
    final float torsoWeight;

    VertexWeight(float yClipCoord, float chestWeight, float torsoWeight) {
        this.yClipCoord = yClipCoord;
        this.chestWeight = chestWeight;
        this.torsoWeight = torsoWeight;
    }

    /** The ramp down a 12-pixel torso, in pixels: the chest joint at the top, the torso joint at the waist. */
    static VertexWeight[] pixelRamp() {
        return new VertexWeight[] {new VertexWeight(12.0F, 1.0F, 0.0F), new VertexWeight(18.0F, 0.5F, 0.5F), new VertexWeight(24.0F, 0.0F, 1.0F)};
    }
}
