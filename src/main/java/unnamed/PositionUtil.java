/*
 * Offers a static method taking a v value and a long, ignoring both.
 */
package unnamed;

public final class PositionUtil {
    // No-op.
    public static void setTimeOffset(com.applovin.exoplayer2.k.v source, long now) {}
}
