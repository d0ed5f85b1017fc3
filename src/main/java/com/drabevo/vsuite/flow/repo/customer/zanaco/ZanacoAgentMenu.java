/*
 * Builds the fixed menu tree for one customer's devices by subclassing the menu builder and
 * filling it in the constructor. The constructor attaches receipt templates and then nests menu
 * items: groups hold sub-items, and each leaf either starts a flow object or opens a named
 * activity. Every flow is created when the menu object is built, not when the item is chosen.
 * Flows receive per-product arguments, typically a display title, a product or biller code, and a
 * logo URL built by cdnImage.
 */
package com.drabevo.vsuite.flow.repo.customer.zanaco;

import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.repo.flows.QrFlow;
import com.drabevo.vsuite.flow.util.IOUtil;

import java.text.MessageFormat;

public class ZanacoAgentMenu extends MenuItemBuilder {
    /**
     * Substitutes the file name into a fixed base, so "MTN.png" becomes the base path followed by
     * "MTN.png". The name is inserted as an argument, not as part of the pattern, so quotes or
     * braces in it are not interpreted.
     */
    private static String cdnImage(String image) {
        return MessageFormat.format("https://secure.bank.example/static/images/{0}", image);
    }

    /**
     * Each call returns a new item with its own ZanacoBillMusterFlow. The constructor uses it
     * once, placing the item between AIRTIME and DSTV under Bill Payments.
     */
    private static MenuItemBuilder billMusterMenu() {
        return menuItem("BILL MUSTER")
                .icon("icon_bill_pay_product")
                .flow(new ZanacoBillMusterFlow());
    }
    public ZanacoAgentMenu() {
        // Receipt templates are loaded through IOUtil once per menu construction, and items are
        // listed in the order given. The two Account Opening leaves share the product code
        // XAPIT_CONVENIENCE and differ only in title and the includeCard flag, which switches the
        // card-expiry field on or off in the sign-up flow. Deposit offers separate flows keyed by
        // account number and by mobile number. Airtime titles are mixed case while codes are upper
        // case, and Lusaka's code is "LUSAKAW", not the title text. All four DSTV-group leaves
        // share one logo. ZESCO passes both a biller code and the separate value "ZESCO_VEND".
        // Transaction Log and Logout open activities by class name instead of running flows.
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
                                        )
                        ),
                menuItem("Cardless Withdrawal")
                        .icon("icon_withdrawal")
                        .flow(new ZanacoCashOutFlow()),
                menuItem("Deposit")
                        .icon("icon_deposit")
                        .items(
                                menuItem("Account")
                                        .icon("icon_deposit")
                                        .flow(new ZanacoOnUsDepositFlow("Deposit on Account", "Account Number")),
                                menuItem("Mobile Number")
                                        .icon("icon_deposit")
                                        .flow(new ZanacoOnUsDepositToMobileFlow("Deposit on Mobile", "Mobile Number"))
                        ),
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
