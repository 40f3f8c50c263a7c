// Stand-in for Fabric's kit base (io.fabric.sdk.android.Kit): no-op.
package io.fabric.sdk.android;

public abstract class Kit {
}
