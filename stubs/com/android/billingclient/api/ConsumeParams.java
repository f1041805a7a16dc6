// Stand-in for Google Play Billing Library 2.x (see README.md): only what this library calls.
package com.android.billingclient.api;

public class ConsumeParams {
    private String developerPayload;
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // Unlike the library's builder, which makes a new object per build(), this returns one
            // shared object that later setters still change.
            return params;
        }
    }
}
