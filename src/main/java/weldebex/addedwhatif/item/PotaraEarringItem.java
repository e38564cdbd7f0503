package weldebex.addedwhatif.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Potara earrings. Using one splits it into a left and a right piece that
 * share a fresh pair tag — one for you, one for your partner. Pieces that
 * don't fit in the inventory are dropped.
 */
public class PotaraEarringItem extends Item {

    public PotaraEarringItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player user, InteractionHand hand) {
        var stack = user.m_21120_(hand);

        // Only the server side creates, hands out and consumes stacks; the client side skips
        // straight to the return below.
        if (!world.f_46443_) {
            // The first eight characters of a random UUID, e.g. "1f3c9a2b". Both pieces get the
            // same value, which is what marks them as a matched pair.
            String pair = UUID.randomUUID().toString().substring(0, 8);

            var left = new ItemStack(PotaraItems.POTARA_LEFT);
            left.m_41784_().m_128359_("pair", pair);
            var right = new ItemStack(PotaraItems.POTARA_RIGHT);
            right.m_41784_().m_128359_("pair", pair);

            // Each piece is tried on its own, so one piece may land in the inventory while the
            // other is dropped at the player.
            if (!user.m_150109_().m_36054_(left)) user.m_36176_(left, false);
            if (!user.m_150109_().m_36054_(right)) user.m_36176_(right, false);

            if (!user.m_150110_().f_35937_) stack.m_41774_(1);

            user.m_5661_(Component.m_237113_(
                    "§dPotara split (pair " + pair + "). Give one earring to your partner; "
                            + "carry the matching pair within 3 blocks of each other to fuse."), false);
        }

        return InteractionResultHolder.m_19092_(stack, world.m_5776_());
    }
}
