/*
 * Hands back whatever aw() returns for the given q instance, as an ak.
 */
package unnamed;

import com.applovin.exoplayer2.ak;
import com.applovin.exoplayer2.q;

public final class PlayerHelper {
    public static ak getPlayerDelegate(q player) {
        return player.aw();
    }
}
