// Stand-in for the dbrebirth mod's entry class (Dragon Block Rebirth), written from this mod's calls.
package medrado.dbrebirth;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import medrado.dbrebirth.IIIIIlI.IIIlIIl;
import medrado.dbrebirth.entity.entities.AbstractKiAttackEntity;
import medrado.dbrebirth.keys.Keys;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The stand-in dbrebirth mod as the loader constructs it: it writes its config file
 * {@code config/dbrebirth/dbrebirth.json} when there is none, adds its key mappings, and on each
 * client tick acts on its lock-on, ki-attack and break-mode keys.
 *
 * <p>Its classes sit on the class path whether or not the mod is in the loaded list; each class the
 * addon reaches calls {@link #requireLoaded} first, so that without the mod it fails to load, as a
 * class of a mod that is not installed does.
 */
@Mod("dbrebirth")
public final class DbrebirthMod {
    /** The attribute cap written into a new config file. */
    public static final long DEFAULT_MAX_ATTRIBUTES = 1_000_000L;

    public DbrebirthMod() {
        Path config = FMLPaths.CONFIGDIR.get().resolve("dbrebirth").resolve("dbrebirth.json");
        try {
            if (!Files.exists(config)) {
                Files.createDirectories(config.getParent());
                Files.writeString(config, "{\n  \"general\": {\n    \"MAX_ATTRIBUTES\": " + DEFAULT_MAX_ATTRIBUTES + "\n  }\n}\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLJavaModLoadingContext.get().getModEventBus().register(this);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** Throws as a missing class would when dbrebirth is not among the loaded mods. */
    public static void requireLoaded() {
        if (!ModList.get().isLoaded("dbrebirth")) {
            throw new NoClassDefFoundError("dbrebirth is not loaded");
        }
    }

    @SubscribeEvent
    public void onRegisterKeys(RegisterKeyMappingsEvent event) {
        for (Keys key : Keys.values()) {
            event.register(key.mapping);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft client = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || client == null || client.f_91074_ == null) {
            return;
        }
        while (Keys.LOCK_ON.mapping.m_90859_()) {
            IIIlIIl.toggle(client.f_91074_);
        }
        AbstractKiAttackEntity.fire(client.f_91074_, Keys.KI_ATTACK.isDown(), Keys.BREAK_MODE.mapping.m_90859_());
    }
}
