// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.gdpr;

public interface ConsentAppListener {

    void onConsentCompleted();
}
