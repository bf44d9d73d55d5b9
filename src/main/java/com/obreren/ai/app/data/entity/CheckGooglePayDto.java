/*
 * Immutable request body of four strings: subscription id, purchase token, product type and
 * package name, taken in that order by the constructor and held unchanged.
 */
package com.obreren.ai.app.data.entity;

public class CheckGooglePayDto {

    public final String subscriptionId;
    public final String purchaseToken;
    public final String productType;
    public final String packageName;

    public CheckGooglePayDto(String subscriptionId,
                             String purchaseToken,
                             String productType,
                             String packageName) {
        this.subscriptionId = subscriptionId;
        this.purchaseToken = purchaseToken;
        this.productType = productType;
        this.packageName = packageName;
    }
}
