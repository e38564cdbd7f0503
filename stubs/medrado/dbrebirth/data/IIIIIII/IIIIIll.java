// Stand-in for medrado.dbrebirth.data.IIIIIII.IIIIIll (the dbrebirth mod's transformation registry), written from this mod's calls.
package medrado.dbrebirth.data.IIIIIII;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import medrado.dbrebirth.DbrebirthMod;
import medrado.dbrebirth.data.Vars;

import net.minecraft.world.entity.player.Player;

/**
 * Every transformation, by race and name. It starts with the races' own forms; a registered form
 * goes to the race of its class. A player's form is {@code Vars.STATE} in the race {@code Vars.RACE}.
 */
public final class IIIIIll {
    static {
        DbrebirthMod.requireLoaded();
    }

    /** The races. */
    public enum Race { SAIYAN, HUMAN }

    /** The colour and feature slots of a form. */
    public enum IIIIIIl { TAIL_COLOR, HAIR_COLOR, BROWS_COLOR, EYES_COLOR, EYE_LINER, FUR, AURA_COLOR_2 }

    private static final Map<Race, Map<String, IIIIIII>> FORMS = new EnumMap<>(Race.class);

    static {
        for (Race race : Race.values()) {
            FORMS.put(race, new LinkedHashMap<>());
        }
        saiyan("Base", 1, 0, 0x1A1A1A, IIIIIII.HairStyle.NORMAL, "SS").IIIIlIl(0.42f, 0.24f, 0.12f);
        saiyan("SS", 50, 1, 0xFFE14D, IIIIIII.HairStyle.SPIKY, "SS2");
        saiyan("SS2", 100, 2, 0xFFE14D, IIIIIII.HairStyle.SPIKY, "SS3");
        saiyan("SS3", 400, 4, 0xFFD633, IIIIIII.HairStyle.LONG, null);
        saiyan("SS4", 1000, 5, 0x1A1A1A, IIIIIII.HairStyle.NORMAL, null).IIIIlll(0.8f, 0.1f, 0.15f);
        saiyan("SSGod", 1500, 6, 0xE02040, IIIIIII.HairStyle.NORMAL, null);
        saiyan("SSBlue", 3000, 8, 0x3AB0FF, IIIIIII.HairStyle.SPIKY, "SSBlue Shinka");
        saiyan("SSBlue Shinka", 5000, 10, 0x2A80FF, IIIIIII.HairStyle.SPIKY, null);
        saiyan("Hakai", 10000, 12, 0x8A2BE2, IIIIIII.HairStyle.SPIKY, null);
        IIIIIII(IIIlIlI.IIIIIII("Base").IIIIlII("Awakening"));
        IIIIIII(IIIlIlI.IIIIIII("Awakening").IIIIlII(20.0).IIIIlIl(2.0));
    }

    private IIIIIll() {}

    private static IIIIIII saiyan(String name, double power, double drain, int hair, IIIIIII.HairStyle style, String next) {
        IIIIIII form = IIlIIII.IIIIIII(name).IIIIlII(power).IIIIlIl(drain)
                .IIIlIll(((hair >> 16) & 0xFF) / 255f, ((hair >> 8) & 0xFF) / 255f, (hair & 0xFF) / 255f)
                .IIIIIII(style).IIIIlII(next);
        IIIIIII(form);
        return form;
    }

    /** Registers the form in the race of its class, in place of one of the same name. */
    public static void IIIIIII(IIIIIII form) {
        FORMS.get(form instanceof IIIlIlI ? Race.HUMAN : Race.SAIYAN).put(form.getName(), form);
    }

    private static IIIIIII form(Player player, String name) {
        Race race = Race.valueOf(((String) Vars.RACE.get(player)).toUpperCase(Locale.ROOT));
        return FORMS.get(race).get(name);
    }

    /**
     * The form the player's next ascend goes into: the one picked in the menu ({@code NEXT_STATE}
     * when it differs from {@code STATE}), else the one the current form leads to; null when none.
     */
    public static IIIIIII IllIlII(Player player) {
        String state = (String) Vars.STATE.get(player);
        String picked = (String) Vars.NEXT_STATE.get(player);
        if (!picked.equals(state) && form(player, picked) != null) {
            return form(player, picked);
        }
        IIIIIII current = form(player, state);
        return current == null || current.next == null ? null : form(player, current.next);
    }

    /** Whether the player may ascend now: there is a form to go to and the player may reach it. */
    public static boolean IllIlIl(Player player) {
        IIIIIII target = IllIlII(player);
        return target != null && target.unlocked(player);
    }

    /** The power multiplier of the player's current form, 1 outside any known form. */
    public static double IlIlIlI(Player player) {
        IIIIIII current = form(player, (String) Vars.STATE.get(player));
        return current == null ? 1.0 : current.IlllIll();
    }
}
