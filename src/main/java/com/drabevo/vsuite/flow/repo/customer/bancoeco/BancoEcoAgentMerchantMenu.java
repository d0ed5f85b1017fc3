/*
 * Builds the agent-merchant menu tree in the constructor with the same MenuItemBuilder fluent
 * calls as the agent menu. It adds merchant sign-up entries and keeps only an account deposit
 * flow. Nested items calls make submenus, each leaf holds a flow instance or an activity name, and
 * bill payment leaves get their image addresses from cdnImage.
 */
package com.drabevo.vsuite.flow.repo.customer.bancoeco;

import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.repo.flows.CashOutFlow;
import com.drabevo.vsuite.flow.repo.flows.OnUsDepositFlow;
import com.drabevo.vsuite.flow.repo.flows.QrFlow;

import java.text.MessageFormat;

public class BancoEcoAgentMerchantMenu extends MenuItemBuilder {

    /**
     * A fresh flow object is created for each leaf every time this menu is built.
     */
    public BancoEcoAgentMerchantMenu() {
        // Despite the deeper indentation, the brackets close Account Opening right after the
        // Merchant entry. The top level therefore holds six siblings: Account Opening, Cardless
        // Withdrawal, Deposit, Bill Payments, Show QR Codes and Logout. Account Opening holds
        // Customer Card / Account, with the card and no-card sign-ups, and Merchant, whose two
        // sign-up entries go through two chained items calls with one entry each. Deposit is a
        // single account flow with no mobile number option, and the Bill Payments subtree matches
        // the agent menu entry for entry.
        items(
                menuItem("Account Opening").shortTitle("Sign Up").icon("icon_sign_up").items(
                        menuItem("Customer Card / Account").icon("icon_sign_up").items(
                                menuItem("With Card").icon("icon_sign_up").flow(new BancoEcoSignUpFlow("Card", "CARD_PRODUCT", true)),
                                menuItem("Without Card").icon("icon_sign_up").flow(new BancoEcoSignUpFlow("Account", "ACCOUNT_PRODUCT", false))),
                        menuItem("Merchant").icon("icon_sign_up").items(
                                menuItem("Merchant Account").icon("icon_sign_up").flow(new BancoEcoMerchantSignUpFlow("Merchant", "MERCHANT_PRODUCT"))
                        ).items(
                                menuItem("Micro-Merchant Account").icon("icon_sign_up").flow(new BancoEcoMerchantSignUpFlow("Micro-Merchant", "MICRO_MERCHANT_PRODUCT"))
                        )),
                        menuItem("Cardless Withdrawal").icon("icon_withdrawal").flow(new CashOutFlow()),
                        menuItem("Deposit").icon("icon_deposit").flow(new OnUsDepositFlow("Deposit on Account", "Account Number")),
                        menuItem("Bill Payments").icon("icon_bill_pay").items(
                                menuItem("AIRTIME").icon("icon_bill_pay_product").items(
                                        menuItem("MTN").flow(new BancoEcoAirtimeFlow("MTN", "MTN", cdnImage("MTN.png"))),
                                        menuItem("AIRTEL").flow(new BancoEcoAirtimeFlow("Airtel", "AIRTEL", cdnImage("airtel.png"))),
                                        menuItem("ZAMTEL").flow(new BancoEcoAirtimeFlow("Zamtel", "ZAMTEL", cdnImage("zamtel.png")))),
                                menuItem("DSTV").icon("icon_bill_pay_product").items(
                                        menuItem("DSTV").flow(new BancoEcoDstvFlow("TOPUP", cdnImage("mc-logo1.png"))),
                                        menuItem("GOTV").flow(new BancoEcoDstvFlow("GOTV", cdnImage("mc-logo1.png"))),
                                        menuItem("Box Office").flow(new BancoEcoDstvBoxOfficeFlow(cdnImage("mc-logo1.png"))),
                                        menuItem("Upgrade Bouquet").flow(new BancoEcoDstvUpgradeBouquetFlow(cdnImage("mc-logo1.png")))),
                                menuItem("SCHOOLS").icon("icon_bill_pay_product").items(
                                        menuItem("CBU").flow(new BancoEcoSchoolsFlow("CBU", "CBU", cdnImage("CBU.png"))),
                                        menuItem("University of Zambia").flow(new BancoEcoSchoolsFlow("University of Zambia", "ZAMBIAUNI", cdnImage("UZ.png")))),
                                menuItem("WATER UTILITIES").icon("icon_bill_pay_product").items(
                                        menuItem("KAFUBU").flow(new BancoEcoWaterUtilitiesFlow("Kafubu Water", "KAFUBU", cdnImage("kufubu_water.png"))),
                                        menuItem("LUKANGA").flow(new BancoEcoWaterUtilitiesFlow("Lukanga Water", "LUKANGA", cdnImage("lukanga_water.png"))),
                                        menuItem("LUSAKA").flow(new BancoEcoWaterUtilitiesFlow("Lusaka Water", "LUSAKAW", cdnImage("lusaka_water.png"))),
                                        menuItem("MULONGA").flow(new BancoEcoWaterUtilitiesFlow("Mulonga Water", "MULONGA", cdnImage("mulonga_water.png"))),
                                        menuItem("NKANA").flow(new BancoEcoWaterUtilitiesFlow("Nkana Water", "NKANA", cdnImage("nkana_water.png")))),
                                menuItem("ZESCO").icon("icon_bill_pay_product").items(
                                        menuItem("TOKEN PURCHASE").flow(new BancoEcoZescoFlow("Token Purchase", "ZESCO", "ZESCO_VEND", cdnImage("ZESCO.png"))))),
                        menuItem("Show QR Codes").shortTitle("QR Code").icon("icon_qr").flow(new QrFlow()),
                        menuItem("Logout").icon("icon_logout").activity("LoginActivity")
        );
    }

    /**
     * Same helper as in the agent menu: MessageFormat replaces {0} with the given file name, so
     * "CBU.png" yields the fixed image base path ending in /CBU.png.
     */
    private static String cdnImage(String rest) {
        return MessageFormat.format("https://images.example/static/images/{0}", rest);
    }
}
