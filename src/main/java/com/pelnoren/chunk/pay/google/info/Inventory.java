package com.pelnoren.chunk.pay.google.info;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases Google Play holds for the user (owned, not yet consumed).
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }
}
