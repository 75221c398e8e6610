// Stands in for the host's customer summary table transformer: renders the column's own value.
package com.me.dc.msp;

import com.adventnet.client.components.web.TransformerContext;

public class CustomerSummaryTransformer {
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        return true;
    }

    public void renderCell(TransformerContext tableContext) {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }
}
