// Stand-in for Fabric's Answers: the purchase event.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent() {
        super("Purchase");
    }

    public PurchaseEvent putCurrency(Currency value) {
        return put("currency", value);
    }

    public PurchaseEvent putItemId(String value) {
        return put("itemId", value);
    }

    public PurchaseEvent putItemName(String value) {
        return put("itemName", value);
    }

    /**
     * Keeps the price as given; real Answers stores it in micros, a million per unit.
     */
    public PurchaseEvent putItemPrice(BigDecimal value) {
        return put("itemPrice", value);
    }

    public PurchaseEvent putItemType(String value) {
        return put("itemType", value);
    }

    public PurchaseEvent putSuccess(boolean value) {
        return put("success", value);
    }}
