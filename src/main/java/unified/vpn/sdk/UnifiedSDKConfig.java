/*
 * Stores a single callback mode, copied from a Builder in the constructor and fixed afterwards by
 * a final field; builder() returns a new Builder on every call.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import serialization.SerializedKey;

public class UnifiedSDKConfig {

    public enum CallbackMode {
        UI,

        BINDER,

        BACKGROUND
    }

    @SerializedKey("mode")
    @NonNull
    private final CallbackMode mode;

    public UnifiedSDKConfig(@NonNull Builder builder) {
        this.mode = builder.mode;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public CallbackMode getMode() {
        return mode;
    }
}
