// Stand-in for Forge's ModContainer (host API, not rebuilt): a loaded mod and its info.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final IModInfo info;

    /**
     * Forge's ModContainer is abstract and takes a parsed IModInfo, not these strings.
     */
    public ModContainer(String modId, String version) {
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        this.info = new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return artifactVersion;
            }
        };
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }
}
