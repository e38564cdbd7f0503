// Stand-in for net.minecraftforge.forgespi.language.IModInfo (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** What a mods.toml says of one mod. */
public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();

    static IModInfo of(String modId, String version) {
        ArtifactVersion parsed = new DefaultArtifactVersion(version);
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return parsed;
            }
        };
    }
}
