// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: its player, level and connection once it has joined a world, its options and the
 * parts the mod reads. Drawing is inert. Work handed to {@link #execute} runs at the start of the
 * next client tick.
 */
public class Minecraft implements Executor {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");

    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final LevelRenderer f_91060_ = new LevelRenderer();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> chat = new CopyOnWriteArrayList<>();
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(true);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
        mainRenderTarget.m_83941_(854, 480, f_91002_);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** Joins a world: the connection, the level and the player the client now has. */
    public void join(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.connection = connection;
        this.f_91073_ = level;
        this.f_91074_ = player;
        level.addEntity(player);
    }

    /** Leaves the world. */
    public void leave() {
        connection = null;
        f_91073_ = null;
        f_91074_ = null;
    }

    @Override
    public void execute(Runnable task) {
        // Always queued here; the game runs it at once when called from the client thread.
        tasks.add(task);
    }

    /** One client tick: Forge's START tick event, queued work, the level's entities, then END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (f_91073_ != null) {
            f_91073_.tickEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A line for the chat (or the action bar) of this client. */
    public void receive(Component message) {
        chat.add(message);
    }

    /** Everything shown in chat, oldest first. */
    public List<Component> chat() {
        return chat;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }
}
