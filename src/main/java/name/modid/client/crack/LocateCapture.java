package name.modid.client.crack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * Records a structure sighting from Minecraft's own {@code /locate} success
 * message as it arrives in chat, lifting the structure id and position out of
 * it and adding it to {@link CrackData}.
 */
@Environment(EnvType.CLIENT)
public final class LocateCapture {

    private LocateCapture() {}

    /**
     * Case-insensitive. Finds the id (after a tag, the matched id in parentheses), then the first
     * bracketed triple. The middle value may be "~". Groups 2 and 3 are x and z.
     */
    private static final Pattern LOOSE =
            Pattern.compile("(?i)(?:#\\S+ \\()?(minecraft:[a-z_]+).*?\\[\\s*(-?\\d+),\\s*(?:~|-?\\d+),\\s*(-?\\d+)\\s*]");

    public static void install() {
        // Overlay messages (action bar) are ignored.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) return;
            capture(message);
        });
    }

    private static void capture(class_2561 message) {
        String id = null;
        Integer x = null, z = null;

        // Primary: read the translatable arguments directly.
        if (message.method_10851() instanceof class_2588 translatable
                && translatable.method_11022().startsWith("commands.locate.structure.success")) {
            Object[] args = translatable.method_11023();
            // Argument 0 is the structure id and argument 1 the position text.
            if (args.length >= 2) {
                id = plain(args[0]);
                int[] pos = parsePos(plain(args[1]));
                if (pos != null) { x = pos[0]; z = pos[1]; }
            }
        }
        // Fallback: match the id and bracketed coordinates in the plain text.
        if (id == null || x == null) {
            Matcher m = LOOSE.matcher(message.getString());
            // Not a locate result, so nothing is recorded.
            if (!m.find()) return;
            id = m.group(1);
            x = Integer.parseInt(m.group(2));
            z = Integer.parseInt(m.group(3));
        }

        CrackKind kind = kindOf(id);
        if (kind == null) return;
        // Blocks to chunks by flooring shift: x -1 is chunk -1.
        Sighting s = new Sighting(kind, x >> 4, z >> 4);
        if (!s.plausible()) {
            say("§c[VeinSim] " + kind.displayName + " at chunk " + s.chunkX() + ", " + s.chunkZ()
                    + " cannot be a structure start — ignored.");
            return;
        }
        // Announced only when add reports the sighting as newly added.
        if (CrackData.add(s)) {
            say("§a[VeinSim] Recorded " + s.describe() + "  §7(" + CrackData.sightings().size() + " total)");
        }
    }

    /** The plain text of a message argument. */
    private static String plain(Object arg) {
        return arg instanceof class_2561 t ? t.getString() : String.valueOf(arg);
    }

    /** x and z from "<x>, <y>, <z>"; the vertical coordinate may be "~". */
    private static int[] parsePos(String text) {
        Matcher m = Pattern.compile("(-?\\d+),\\s*(?:~|-?\\d+),\\s*(-?\\d+)").matcher(text);
        if (!m.find()) return null;
        // Group 2 is z, because the middle coordinate is not captured.
        return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
    }

    private static CrackKind kindOf(String id) {
        // A locate by tag names the matched id in parentheses: "#minecraft:village (minecraft:village_plains)".
        if (id.endsWith(")")) id = id.substring(id.lastIndexOf('(') + 1, id.length() - 1);
        // Normalize to the bare path: accept with or without a namespace.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        // Unknown ids map to null, and capture drops them.
        return switch (path) {
            case "monument" -> CrackKind.MONUMENT;
            case "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle",
                 "ruined_portal_mountain", "ruined_portal_ocean", "ruined_portal_swamp" -> CrackKind.RUINED_PORTAL;
            case "igloo" -> CrackKind.IGLOO;
            case "shipwreck", "shipwreck_beached" -> CrackKind.SHIPWRECK;
            case "village_plains", "village_desert", "village_savanna",
                 "village_snowy", "village_taiga" -> CrackKind.VILLAGE;
            case "swamp_hut" -> CrackKind.SWAMP_HUT;
            case "ocean_ruin_cold", "ocean_ruin_warm" -> CrackKind.OCEAN_RUIN;
            case "mansion" -> CrackKind.MANSION;
            case "jungle_pyramid", "jungle_temple" -> CrackKind.JUNGLE_TEMPLE;
            case "pillager_outpost" -> CrackKind.PILLAGER_OUTPOST;
            case "trial_chambers" -> CrackKind.TRIAL_CHAMBERS;
            case "trail_ruins" -> CrackKind.TRAIL_RUINS;
            case "desert_pyramid" -> CrackKind.DESERT_PYRAMID;
            default -> null;
        };
    }

    private static void say(String message) {
        class_310 mc = class_310.method_1551();
        // With no player present, the message is dropped.
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(message), false);
    }
}
