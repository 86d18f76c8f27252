// Stand-in for the app store's strict licensing policy: it allows nothing.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
