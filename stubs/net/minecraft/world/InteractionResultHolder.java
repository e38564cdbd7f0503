// Stand-in for net.minecraft.world.InteractionResultHolder (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world;

/** What using an item did, with the stack left in the hand. */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    /** Success on the client (it swings the arm), consume on the server. */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, object);
    }
}
