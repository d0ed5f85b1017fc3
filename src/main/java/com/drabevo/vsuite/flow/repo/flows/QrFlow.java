package com.drabevo.vsuite.flow.repo.flows;

import com.drabevo.vsuite.flow.model.flow.FlowBuilder;

/**
 * Shows the logged-in agent's details (the view model's user) as QR codes for customers to scan.
 */
public class QrFlow extends FlowBuilder {

    public QrFlow() {
        title("QR Codes")
                .icon("icon_qr")
                .steps(
                        form("Agent QR Codes")
                                .fields(
                                        field("Agent Mobile Number").type("QR_CODE").binding(binding("user.msisdn")),
                                        field("Agent Details")
                                                .type("QR_CODE")
                                                .binding(binding("user").displayTemplate(
                                                        "value.getFirstName() + \" \" + value.getLastName() + \"\\n\" + value.getMsisdn()"))
                                )
                                .buttons(exitButton())
                );
    }
}
