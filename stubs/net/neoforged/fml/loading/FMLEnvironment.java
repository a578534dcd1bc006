// Stand-in for the NeoForge loader's environment: which side the loader started.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // The loader sets this once at start; here it starts as a dedicated server
    public static Dist dist = Dist.DEDICATED_SERVER;
}
