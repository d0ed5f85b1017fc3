/*
 * Builds a fixed agent menu tree in its constructor: account opening, cardless withdrawal,
 * deposit, bill payments grouped by category, QR display and logout. Each leaf either starts a
 * flow object or names an activity to launch, and branch items group their children through nested
 * items calls. Every bill-payment leaf builds its logo URL through the one static helper, so all
 * images share a single base path.
 */
package com.drabevo.vsuite.flow.repo.customer.fbc;

import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoAirtimeFlow;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoDstvBoxOfficeFlow;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoDstvFlow;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoDstvUpgradeBouquetFlow;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoSchoolsFlow;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoWaterUtilitiesFlow;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoZescoFlow;
import com.drabevo.vsuite.flow.repo.flows.CashOutFlow;
import com.drabevo.vsuite.flow.repo.flows.OnUsDepositFlow;
import com.drabevo.vsuite.flow.repo.flows.QrFlow;

import java.text.MessageFormat;

/**
 * Exists only to fill the inherited item list. It declares no fields, so each instance builds an
 * equal tree with its own new flow objects.
 */
public class FbcAgentMenu extends MenuItemBuilder {
    /**
     * Nesting depth varies. Account opening goes three levels down to a single sign-up leaf, bill
     * payments go two levels (category, then biller), and the rest are single leaves. Both deposit
     * entries reuse one flow class and differ only in title and input label. The four TV-related
     * entries all pass the same logo file.
     */
    public FbcAgentMenu(){
        //noinspection unchecked
        items(
                menuItem("Account Opening").shortTitle("Sign Up").icon("icon_sign_up")
                        .items(menuItem("Sign Up").icon("icon_sign_up")
                                .items(menuItem("Youth").icon("icon_sign_up").flow(new FbcSignUpFlow("Moola", "MOOLA", false)))
                        ),
                menuItem("Cardless Withdrawal").icon("icon_withdrawal").flow(new CashOutFlow()),
                menuItem("Deposit").icon("icon_deposit")
                        .items(
                                menuItem("Account").icon("icon_deposit").flow(new OnUsDepositFlow("Deposit on Account", "Account number")),
                                menuItem("Mobile Number").icon("icon_deposit").flow(new OnUsDepositFlow("Deposit on Mobile", "Wallet Mobile number"))
                        ),
                menuItem("Bill Payments").icon("icon_bill_pay").items(
                        menuItem("AIRTIME").icon("icon_bill_pay_product")
                                .items(
                                        menuItem("MTN").flow(new ZanacoAirtimeFlow("MTN", "MTN",cdnImage("MTN.png"))),
                                        menuItem("AIRTEL").flow(new ZanacoAirtimeFlow("Airtel", "AIRTEL", cdnImage("airtel.png"))),
                                        menuItem("ZAMTEL").flow(new ZanacoAirtimeFlow("Zamtel", "ZAMTEL", cdnImage("zamtel.png")))
                                ),
                        menuItem("DSTV").icon("icon_bill_pay_product")
                                .items(
                                        menuItem("DSTV").flow(new ZanacoDstvFlow("TOPUP", cdnImage("mc-logo1.png"))),
                                        menuItem("GOTV").flow(new ZanacoDstvFlow("GOTV", cdnImage("mc-logo1.png"))),
                                        menuItem("Box Office").flow(new ZanacoDstvBoxOfficeFlow(cdnImage("mc-logo1.png"))),
                                        menuItem("Upgrade Bouquet").flow(new ZanacoDstvUpgradeBouquetFlow(cdnImage("mc-logo1.png")))
                                ),
                        menuItem("SCHOOLS").icon("icon_bill_pay_product")
                                .items(
                                        menuItem("CBU").flow(new ZanacoSchoolsFlow("CBU", "CBU", cdnImage("CBU.png"))),
                                        menuItem("University of Zambia").flow(new ZanacoSchoolsFlow("University of Zambia","ZAMBIAUNI", cdnImage("UZ.png")))
                                ),
                        menuItem("WATER UTILITIES").icon("icon_bill_pay_product").items(
                                menuItem("KAFUBU").flow(new ZanacoWaterUtilitiesFlow("Kafubu Water", "KAFUBU", cdnImage("kufubu_water.png"))),
                                menuItem("LUKANGA").flow(new ZanacoWaterUtilitiesFlow("Lukanga Water", "LUKANGA", cdnImage("lukanga_water.png"))),
                                menuItem("LUSAKA").flow(new ZanacoWaterUtilitiesFlow("Lusaka Water", "LUSAKAW", cdnImage("lusaka_water.png"))),
                                menuItem("MULONGA").flow(new ZanacoWaterUtilitiesFlow("Mulonga Water", "MULONGA", cdnImage("mulonga_water.png"))),
                                menuItem("NKANA").flow(new ZanacoWaterUtilitiesFlow("Nkana Water", "NKANA", cdnImage("nkana_water.png")))
                        ),
                        menuItem("ZESCO").icon("icon_bill_pay_product").items(
                                menuItem("TOKEN PURCHASE").flow(new ZanacoZescoFlow("Token Purchase", "ZESCO","ZESCO_VEND", cdnImage("ZESCO.png")))
                        )
                ),
                menuItem("Show QR Codes").shortTitle("QR Code").icon("icon_qr").flow(new QrFlow()),
                menuItem("Logout").icon("icon_logout").activity("ZanacoLoginActivity")
        );
    }

    /**
     * Substitutes the file name for the {0} placeholder in the fixed base path, so "CBU.png"
     * becomes that path ending in images/CBU.png. MessageFormat inserts the argument as given,
     * with no URL encoding.
     */
    private static String cdnImage(String imageName){
        // The pattern has no quotes or other braces, so the only thing replaced is the {0}
        // placeholder.
        return MessageFormat.format("https://secure.bank.example/static/images/{0}", imageName);
    }
}
