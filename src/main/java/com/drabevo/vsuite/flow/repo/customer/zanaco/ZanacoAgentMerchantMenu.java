/*
 * Builds a second variant of the customer's device menu that extends the Account Opening branch
 * with merchant sign-up options. Like the agent menu, the constructor attaches the same receipt
 * templates and a nested tree of items, where groups hold sub-items and each leaf starts a flow or
 * opens a named activity. All flow objects are created when the menu is built. Most of the
 * bill-payment branch repeats the agent menu entry for entry, so biller codes, titles and logos
 * changed in one file need the same change in the other.
 */
package com.drabevo.vsuite.flow.repo.customer.zanaco;

import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.repo.flows.QrFlow;
import com.drabevo.vsuite.flow.util.IOUtil;

import java.text.MessageFormat;

public class ZanacoAgentMerchantMenu extends MenuItemBuilder {
    /**
     * This uses the same base path as the agent menu's helper, so moving the image host means
     * editing both copies. For example, "ZESCO.png" is appended unchanged to that base.
     */
    private static String cdnImage(String image) {
        return MessageFormat.format("https://secure.bank.example/static/images/{0}", image);
    }
    public ZanacoAgentMerchantMenu() {
        // The Xapit Convenience leaves match the agent menu: one product code, with includeCard
        // choosing whether card capture appears. Xapit Merchant adds ZanacoMerchantSignUpFlow
        // leaves with the codes XAPIT_MERCHANT and XAPIT_MICRO_MERCHANT, each passed with its own
        // title. Deposit here is a single leaf that runs the account-number deposit flow directly,
        // with no mobile-number choice and no sub-menu. Airtime, DSTV, schools, water and ZESCO
        // entries pass the same titles, codes and logos as the agent menu, including "LUSAKAW" for
        // Lusaka and "ZESCO_VEND" for token purchase. The last three items are a QR flow and two
        // activities opened by class name, Transaction Log and the login screen used for Logout.
        receiptTemplates(IOUtil.getZanacoReceiptTemplates()).items(
                menuItem("Account Opening")
                        .shortTitle("Sign Up")
                        .icon("icon_sign_up")
                        .items(
                                menuItem("Xapit Convenience")
                                        .icon("icon_sign_up")
                                        .items(
                                                menuItem("With Card")
                                                        .icon("icon_sign_up")
                                                        .flow(new ZanacoSignUpFlow("Xapit Convenience Card", "XAPIT_CONVENIENCE", true)),
                                                menuItem("Without Card")
                                                        .icon("icon_sign_up")
                                                        .flow(new ZanacoSignUpFlow("Xapit Convenience Account", "XAPIT_CONVENIENCE", false))
                                        ),
                                menuItem("Xapit Merchant")
                                        .icon("icon_sign_up")
                                        .items(
                                                menuItem("Merchant Account")
                                                        .icon("icon_sign_up")
                                                        .flow(new ZanacoMerchantSignUpFlow("Xapit Merchant", "XAPIT_MERCHANT"))
                                        )
                                        .items(
                                                menuItem("Micro-Merchant Account")
                                                        .icon("icon_sign_up")
                                                        .flow(new ZanacoMerchantSignUpFlow("Xapit Micro-Merchant", "XAPIT_MICRO_MERCHANT"))
                                        )
                        ),
                menuItem("Cardless Withdrawal")
                        .icon("icon_withdrawal")
                        .flow(new ZanacoCashOutFlow()),
                menuItem("Deposit")
                        .icon("icon_deposit")
                        .flow(new ZanacoOnUsDepositFlow("Deposit on Account", "Account Number")),
                menuItem("Bill Payments")
                        .icon("icon_bill_pay")
                        .items(
                                menuItem("AIRTIME")
                                        .icon("icon_bill_pay_product")
                                        .items(
                                                menuItem("MTN")
                                                        .flow(new ZanacoAirtimeFlow("MTN", "MTN", cdnImage("MTN.png"))),
                                                menuItem("AIRTEL")
                                                        .flow(new ZanacoAirtimeFlow("Airtel", "AIRTEL", cdnImage("airtel.png"))),
                                                menuItem("ZAMTEL")
                                                        .flow(new ZanacoAirtimeFlow("Zamtel", "ZAMTEL", cdnImage("zamtel.png")))
                                        ),
                                billMusterMenu(),
                                menuItem("DSTV")
                                        .icon("icon_bill_pay_product")
                                        .items(
                                                menuItem("DSTV")
                                                        .flow(new ZanacoDstvFlow("TOPUP", cdnImage("mc-logo1.png"))),
                                                menuItem("GOTV")
                                                        .flow(new ZanacoDstvFlow("GOTV", cdnImage("mc-logo1.png"))),
                                                menuItem("Box Office")
                                                        .flow(new ZanacoDstvBoxOfficeFlow(cdnImage("mc-logo1.png"))),
                                                menuItem("Upgrade Bouquet")
                                                        .flow(new ZanacoDstvUpgradeBouquetFlow(cdnImage("mc-logo1.png")))
                                        ),
                                menuItem("SCHOOLS")
                                        .icon("icon_bill_pay_product")
                                        .items(
                                                menuItem("CBU")
                                                        .flow(new ZanacoSchoolsFlow("CBU", "CBU", cdnImage("CBU.png"))),
                                                menuItem("University of Zambia")
                                                        .flow(new ZanacoSchoolsFlow("University of Zambia", "ZAMBIAUNI", cdnImage("UZ.png")))
                                        ),
                                menuItem("WATER UTILITIES")
                                        .icon("icon_bill_pay_product")
                                        .items(
                                                menuItem("KAFUBU")
                                                        .flow(new ZanacoWaterUtilitiesFlow("Kafubu Water", "KAFUBU", cdnImage("kufubu_water.png"))),
                                                menuItem("LUKANGA")
                                                        .flow(new ZanacoWaterUtilitiesFlow("Lukanga Water", "LUKANGA", cdnImage("lukanga_water.png"))),
                                                menuItem("LUSAKA")
                                                        .flow(new ZanacoWaterUtilitiesFlow("Lusaka Water", "LUSAKAW", cdnImage("lusaka_water.png"))),
                                                menuItem("MULONGA")
                                                        .flow(new ZanacoWaterUtilitiesFlow("Mulonga Water", "MULONGA", cdnImage("mulonga_water.png"))),
                                                menuItem("NKANA")
                                                        .flow(new ZanacoWaterUtilitiesFlow("Nkana Water", "NKANA", cdnImage("nkana_water.png")))
                                        ),
                                menuItem("ZESCO")
                                        .icon("icon_bill_pay_product")
                                        .items(
                                                menuItem("TOKEN PURCHASE")
                                                        .flow(new ZanacoZescoFlow("Token Purchase", "ZESCO", "ZESCO_VEND", cdnImage("ZESCO.png")))
                                        )
                        ),
                menuItem("Show QR Codes")
                        .shortTitle("QR Code")
                        .icon("icon_qr")
                        .flow(new QrFlow()),
                menuItem("Transaction Log")
                        .icon("list")
                        .activity("TransactionLogActivity"),
                menuItem("Logout")
                        .icon("icon_logout")
                        .activity("ZanacoLoginActivity")
        );
    }
}
