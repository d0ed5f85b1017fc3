package com.drabevo.vsuite.flow.printing;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders a receipt template with Velocity 1.7 and the given user directives into the writer.
 */
public class VelocityReceiptTemplateProcessor {
    private final Writer writer;
    private final String templateName;
    private final VelocityEngine engine = new VelocityEngine();

    public VelocityReceiptTemplateProcessor(Writer writer, String templateName, List<String> directives, Map<String, Object> properties) {
        this.writer = writer;
        this.templateName = templateName;
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            engine.setProperty(property.getKey(), property.getValue());
        }
        engine.setProperty("userdirective", String.join(",", directives));
        engine.init();
    }

    public void write(String template, Map<String, Object> context) throws IOException {
        VelocityContext velocityContext = new VelocityContext(context);
        // $date.format(...) writes a date or epoch milliseconds as the transaction log does
        velocityContext.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        engine.evaluate(velocityContext, writer, templateName, template);
        // The caller reads the stream under the writer once this returns.
        writer.flush();
    }
}
