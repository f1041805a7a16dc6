// Stand-in for Google Play Billing Library 2.x (see README.md): only what this library calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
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
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No check that a token was set, unlike the library, which throws without one.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
