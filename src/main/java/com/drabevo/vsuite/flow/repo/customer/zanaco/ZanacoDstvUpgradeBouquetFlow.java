/*
 * Builds the bouquet upgrade flow: smartcard entry, a look-up, a bouquet choice, copying the
 * chosen amount into the request, then the shared payment steps.
 */
package com.drabevo.vsuite.flow.repo.customer.zanaco;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Upgrades a smartcard's bouquet: a look-up returns the bouquets on offer as
 * additionalData.BOUQUETS, a map of label to {code, amount}; the chosen one is
 * additionalData.BOUQUET and its amount is paid.
 */
public class ZanacoDstvUpgradeBouquetFlow extends ZanacoFlow {

    public ZanacoDstvUpgradeBouquetFlow(String iconUrl) {
        // A LinkedHashMap keeps insertion order, so the simulated list offers Compact before
        // Premium.
        Map<String, Object> simulatedBouquets = new LinkedHashMap<>();
        simulatedBouquets.put("Compact - K 350.00", bouquet("COMPACT", 350));
        simulatedBouquets.put("Premium - K 900.00", bouquet("PREMIUM", 900));

        // Choosing the Premium entry binds its map as BOUQUET, and the last step sets the request
        // amount from BOUQUET.amount to 900; the look-up has no success steps of its own.
        title("Upgrade Bouquet")
                .iconUrl(iconUrl)
                .steps(
                        entryForm("Upgrade Bouquet", ZanacoDstvFlow.smartcardField()),
                        lookUp("PAYMENT", "BILL", "Finding bouquets...", biller("DSTV", "UPGRADE_BOUQUET"))
                                .simulateResponseBindings(binding("authResponse.additionalData.BOUQUETS", simulatedBouquets)),
                        entryForm("Select Bouquet",
                                field("Bouquet")
                                        .type("SELECT_LIST")
                                        .binding(requestAddDataBinding("BOUQUET"))
                                        .optionsBinding(binding("authResponse.additionalData.BOUQUETS"))),
                        setViewModelProperties(requestBinding("amount", requestAddDataBinding("BOUQUET.amount")))
                );
        payBill("DSTV", "UPGRADE_BOUQUET");
        // None of the entry forms has an amount field, so it is added to the confirm form, where
        // the derived amount shows.
        findForm("confirmDetails").fields(amountField());
    }

    private static Map<String, Object> bouquet(String code, int amount) {
        Map<String, Object> bouquet = new LinkedHashMap<>();
        bouquet.put("code", code);
        bouquet.put("amount", amount);
        return bouquet;
    }
}
