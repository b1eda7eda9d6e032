// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.server.v2;

/** An entry of InAppBillingDefaultData's billing list; nothing reads its fields. */
public class Billing {
}
