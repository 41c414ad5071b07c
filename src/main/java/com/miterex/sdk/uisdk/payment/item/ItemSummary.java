/*
 * Serializable holder for just an item's id and name.
 */
package com.miterex.sdk.uisdk.payment.item;

import java.io.Serializable;

public class ItemSummary implements Serializable {
    public String itemId;
    public String name;
}
