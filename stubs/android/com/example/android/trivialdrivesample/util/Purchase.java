// Stand-in for the in-app billing sample's Purchase (Google's TrivialDrive helper, not served):
// an owned item and the developer payload sent with its purchase.
package com.example.android.trivialdrivesample.util;

public class Purchase {
    String sku;
    String developerPayload;

    /**
     * Takes the fields directly; the sample's parses purchase JSON.
     */
    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String toString() {
        return "Purchase: " + sku;
    }
}
