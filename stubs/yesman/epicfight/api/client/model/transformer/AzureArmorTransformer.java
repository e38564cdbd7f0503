// Stand-in for yesman.epicfight.api.client.model.transformer.AzureArmorTransformer (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.client.model.transformer;

/** Only its chest part transformer's weight ramp. */
public class AzureArmorTransformer {
    public static class ChestPartTransformer {
        static final VertexWeight[] WEIGHT_ALONG_Y = VertexWeight.pixelRamp();
    }
}
