// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A parsed player selector: a player name, or @a, @p (nearest), @r (random), @s (the source). */
public class EntitySelector {
    private final char kind;
    private final String name;

    public EntitySelector(char kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    /**
     * Only the kind and the name shape the result here; the game's selector also applies its
     * options, such as distance, limit, sort and type filters, which this stub never holds.
     */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) {
        List<ServerPlayer> all = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        List<ServerPlayer> found = new ArrayList<>();
        switch (kind) {
            case 'a' -> found.addAll(all);
            case 's' -> {
                if (source.m_230896_() != null) {
                    found.add(source.m_230896_());
                }
            }
            case 'p' -> all.stream()
                    .filter(p -> p.m_9236_() == source.m_81372_())
                    .min(Comparator.comparingDouble(p -> source.m_81373_() == null ? 0 : p.m_20280_(source.m_81373_())))
                    .ifPresent(found::add);
            case 'r' -> {
                if (!all.isEmpty()) {
                    found.add(all.get(source.m_81372_().m_213780_().m_188503_(all.size())));
                }
            }
            default -> {
                ServerPlayer player = source.m_81377_().m_6846_().m_11255_(name);
                if (player != null) {
                    found.add(player);
                }
            }
        }
        return found;
    }
}
