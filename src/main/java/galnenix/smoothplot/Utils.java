/*
 * Holds per-player helpers: a sign-click cooldown keyed by player name, and a short cached
 * identifier derived from the player's UUID. It also holds a shared ChatUtils instance. Both maps
 * live only in memory and entries are never removed.
 */
package galnenix.smoothplot;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.bukkit.entity.Player;

public class Utils {

    private SmoothPlot smoothPlot;

    /**
     * Maps a player name to the millisecond time of the last click that passed the cooldown.
     */
    private HashMap<String, Long> signCooldown = new HashMap<String, Long>();

    private HashMap<String, String> iuuidCache = new HashMap<String, String>();

    public ChatUtils chatUtils;

    public Utils(SmoothPlot smoothPlot) {
        this.smoothPlot = smoothPlot;
        chatUtils = new ChatUtils(smoothPlot);
    }

    /**
     * Returns true while fewer than sign-click-cooldown seconds have passed since the last
     * accepted click. Otherwise it records now and returns false. A blocked click does not refresh
     * the time: with 3 seconds, clicks at 0, 2000 and 3000 ms give false, true, false.
     */
    public boolean hasCooldown(Player player) {

        if (signCooldown.containsKey(player.getName())) {
            if (System.currentTimeMillis() < signCooldown.get(player.getName()) + (1000 * smoothPlot.getConfigHelper().getSettings().getInt("sign-click-cooldown"))) {
                return true;
            }
        }

        signCooldown.put(player.getName(), System.currentTimeMillis());
        return false;
    }

    /**
     * Hashes the lowercased UUID text with MD5, reads the first 8 bytes as a long, makes it
     * non-negative and writes it in base 36. It returns null if hashing fails.
     */
    public String getInternalUUID(Player player) {

        String uuid = player.getUniqueId().toString().toLowerCase();

        if (iuuidCache.containsKey(uuid)) {
            return iuuidCache.get(uuid);
        }

        try {
            byte[] encoded_uuid = uuid.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash_uuid = md.digest(encoded_uuid);

            ByteBuffer wrapped = ByteBuffer.wrap(hash_uuid); // big-endian by default
            long digitalForm = wrapped.getLong();

            if (digitalForm < 0) {
                digitalForm *= -1;
            }

            String stringForm = Long.toString(digitalForm, 36);

            iuuidCache.put(uuid, stringForm);

            return stringForm;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

}
