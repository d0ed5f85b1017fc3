/*
 * Builds the same agent menu as MyCashMenu, with the three tiered sign-ups, add KYC, card
 * replacement and logout, but without a deposit entry.
 */
package com.drabevo.vsuite.flow.repo.customer.mycash;

import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.repo.flows.ReplaceCardFlow;

public class ProvidenceMenu extends MenuItemBuilder {
    public ProvidenceMenu() {
        // Each menu instance constructs its own tier flows, so this menu shares no flow objects
        // with the other one.
        items(
            menuItem("Sign Up / Upgrade").icon("icon_sign_up").items(
                menuItem("MyCash Plus").shortTitle("MyCash Plus").icon("icon_sign_up").flow(new MyCashSignupFlow("MyCash Plus", "MyCash Plus",true, 0)),
                menuItem("MyCash Extra").shortTitle("MyCash Extra").icon("icon_sign_up").flow(new MyCashSignupFlow("MyCash Extra", "MyCash Extra", true, 1)),
                menuItem("MyCash Premier").shortTitle("MyCash Premier").icon("icon_sign_up").flow(new MyCashSignupFlow("MyCash Premier", "MyCash Premier", true, 2))
            ),
            menuItem("Add KYC").shortTitle("Add KYC").icon("icon_sign_up").flow(new MyCashAddIdentificationFlow()),
            menuItem("Replace Card").shortTitle("Replace Card").icon("icon_sign_up").flow(new ReplaceCardFlow()),
            menuItem("Logout").icon("icon_logout").activity("LoginActivity")
        );
    }
}
