// Stands in for the host's table cell context: one column of one row being rendered.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import java.util.HashMap;
import java.util.Map;

/**
 * VALUE is set once at construction; getPropertyValue rereads rowValues, so later map changes
 * reach only it.
 */
public class TransformerContext {
    private final ViewContext viewContext;
    private final String propertyName;
    private final Map<String, Object> rowValues;
    private final HashMap<String, Object> renderedAttributes = new HashMap<>();

    public TransformerContext(ViewContext viewContext, String propertyName, Map<String, Object> rowValues) {
        this.viewContext = viewContext;
        this.propertyName = propertyName;
        this.rowValues = rowValues;
        renderedAttributes.put("VALUE", rowValues.get(propertyName));
    }

    public String getPropertyName() {
        return propertyName;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public HashMap<String, Object> getRenderedAttributes() {
        return renderedAttributes;
    }

    public Object getAssociatedPropertyValue(String key) {
        return rowValues.get(key);
    }

    public Object getPropertyValue() {
        return rowValues.get(propertyName);
    }
}
