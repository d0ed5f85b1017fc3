package com.drabevo.vsuite.flow.printing.directives;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

public abstract class AbstractDirective extends Directive {

    /**
     * Evaluates the directive's argument at index as a string. A missing or null argument gives
     * defaultValue, or throws with errorIfMissing when that is given.
     */
    protected String parseParameter(InternalContextAdapter context, Node node, int index, String defaultValue, String errorIfMissing) {
        Object value = index < node.jjtGetNumChildren() ? node.jjtGetChild(index).value(context) : null;
        if (value != null) {
            return value.toString();
        }
        if (errorIfMissing != null) {
            throw new IllegalArgumentException(String.format("#%s: %s", getName(), errorIfMissing));
        }
        return defaultValue;
    }
}
