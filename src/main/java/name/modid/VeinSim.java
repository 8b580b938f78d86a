/*
 * Holds the mod id and the single logger that the other classes write their messages through.
 */
package name.modid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's shared constants. */
public final class VeinSim {
    public static final String MOD_ID = "vein-sim";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private VeinSim() {}
}
