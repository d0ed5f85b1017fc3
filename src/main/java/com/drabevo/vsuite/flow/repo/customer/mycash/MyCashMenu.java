/*
 * Builds an agent menu whose sign-up branch offers three account tiers, which differ only in how
 * many extra ID photo steps the flow adds (0, 1 or 2). It is followed by leaves for adding KYC,
 * replacing a card, making a deposit and a logout that opens the login activity.
 */
package com.drabevo.vsuite.flow.repo.customer.mycash;

import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.repo.flows.ReplaceCardFlow;

public class MyCashMenu extends MenuItemBuilder {
    public MyCashMenu() {
        // All three tiers pass true, so every sign-up from this menu includes the card fields.
        items(
            menuItem("Sign Up / Upgrade").icon("icon_sign_up").items(
                menuItem("MyCash Plus").shortTitle("MyCash Plus").icon("icon_sign_up").flow(new MyCashSignupFlow("MyCash Plus", "MyCash Plus",true, 0)),
                menuItem("MyCash Extra").shortTitle("MyCash Extra").icon("icon_sign_up").flow(new MyCashSignupFlow("MyCash Extra", "MyCash Extra", true, 1)),
                menuItem("MyCash Premier").shortTitle("MyCash Premier").icon("icon_sign_up").flow(new MyCashSignupFlow("MyCash Premier", "MyCash Premier", true, 2))
            ),
            menuItem("Add KYC").shortTitle("Add KYC").icon("icon_sign_up").flow(new MyCashAddIdentificationFlow()),
            menuItem("Replace Card").shortTitle("Replace Card").icon("icon_sign_up").flow(new ReplaceCardFlow()),
            menuItem("Deposit").icon("icon_deposit").flow(new MyCashOnUsDepositFlow()),
            menuItem("Logout").icon("icon_logout").activity("LoginActivity")
        );
    }
}
