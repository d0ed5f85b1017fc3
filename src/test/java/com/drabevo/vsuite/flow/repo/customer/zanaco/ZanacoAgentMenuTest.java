/*
 * Checks the agent menu tree and its receipt templates. The menu must survive a JSON round trip,
 * and every flow but the last collected must end with confirm, PIN, send request and result steps,
 * with a receipt button that names a known template. Every template must also render to rows of
 * exactly the default printer width. collectFlows walks the tree depth first, so flows come out in
 * menu order, and the test relies on that order when it leaves out the last flow.
 */
package com.drabevo.vsuite.flow.repo.customer.zanaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.printing.VelocityReceiptTemplateProcessor;
import com.drabevo.vsuite.flow.printing.directives.row.ColumnSpecs;
import com.drabevo.vsuite.flow.printing.directives.row.RowDirective;
import com.drabevo.vsuite.flow.util.IOUtil;
import com.drabevo.vsuite.flow.util.Util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ZanacoAgentMenuTest {

    @Test
    public void menuJsonReadsBackEqual() {
        String json = Util.toJson(new ZanacoAgentMenu().create());

        assertEquals(json, Util.toJson(Util.fromJson(json, MenuItem.class)));
    }

    @Test
    public void everyFlowMovesMoneyThroughConfirmPinRequestAndResult() {
        List<Flow> flows = new ArrayList<>();
        collectFlows(new ZanacoAgentMenu().create(), flows);
        // 2 sign-ups, withdrawal, 2 deposits, 3 airtime, bill muster, 4 DSTV, 2 schools, 5 water,
        // ZESCO, and QR codes
        assertEquals(22, flows.size());

        Map<String, Object> templates = IOUtil.getZanacoReceiptTemplates();
        // The last flow collected is left out of these checks.
        for (Flow flow : flows.subList(0, flows.size() - 1)) {
            List<Step> steps = flow.getSteps();
            // The request is the second-to-last step, with the confirm and PIN forms just before
            // it and the result form after it, so each checked flow needs at least four steps.
            int request = steps.size() - 2;
            assertEquals(flow.getTitle(), "CONFIRM", steps.get(request - 2).getForm().getType());
            assertEquals(flow.getTitle(), "PIN", steps.get(request - 1).getForm().getType());
            assertTrue(flow.getTitle(), steps.get(request).is("SEND_REQUEST"));
            Step result = steps.get(request + 1);
            assertEquals(flow.getTitle(), "RESULT", result.getForm().getType());
            // Click step 1 of the first success button is the receipt download, the same layout as
            // the agent receipt button in FlowBuilderTest.
            String template = result.getForm().getSuccessButtons().get(0).getClickSteps().get(1).getReceipt().getTemplateName();
            assertTrue(flow.getTitle(), templates.containsKey(template));
        }
    }

    @Test
    public void receiptTemplatesRenderAsRowsOfThePrinterWidth() throws IOException {
        Map<String, Object> properties = new HashMap<>();
        properties.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
        Map<String, Object> context = new HashMap<>();
        // Every template must print the response reference, so that is the only value put into the
        // context.
        context.put("response", Collections.singletonMap("reference", "REF-1"));

        Map<String, Object> templates = IOUtil.getZanacoReceiptTemplates();
        assertEquals(5, templates.size());
        for (Map.Entry<String, Object> template : templates.entrySet()) {
            // FlowViewModel.downloadReceipt takes the logo from a line of its own
            String text = (String) template.getValue();
            assertTrue(text.startsWith("#bitmap(\"zanaco_logo_plain\")\n"));
            StringWriter writer = new StringWriter();
            new VelocityReceiptTemplateProcessor(writer, template.getKey(), Collections.singletonList(RowDirective.class.getName()), properties)
                    .write(text.substring(text.indexOf('\n') + 1), context);

            assertTrue(writer.toString().contains("Reference                  REF-1\n"));
            for (String line : writer.toString().split("\n")) {
                // Each rendered line must be exactly DEFAULT_WIDTH characters, so every row is
                // padded out to the full printer width.
                assertEquals(template.getKey() + ": " + line, ColumnSpecs.DEFAULT_WIDTH, line.length());
            }
        }
    }

    /**
     * Depth first, with a parent's flow added before its children's, taking a flow from any item
     * that has one.
     */
    private static void collectFlows(MenuItem item, List<Flow> flows) {
        if (item.getFlow() != null) {
            flows.add(item.getFlow());
        }
        for (MenuItem child : item.getItems()) {
            collectFlows(child, flows);
        }
    }
}
