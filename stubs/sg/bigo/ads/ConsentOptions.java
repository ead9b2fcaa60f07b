// Stand-in for the Bigo ad SDK's consent kinds.
package sg.bigo.ads;

public enum ConsentOptions { GDPR, CCPA, COPPA }
