/*
 * Reports a code node with no expression, passing the flow name, node name and expression to
 * InvalidCodeNode.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class CodeNodeMissingExpression extends InvalidCodeNode
{
    
    private static final long serialVersionUID = 1L;
    public CodeNodeMissingExpression(String flowName, String nodeName, String codeNodeExpression)
    {
        super(flowName, nodeName, codeNodeExpression);
    }
}
