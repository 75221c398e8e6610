// Stands in for the host's remote office table transformer: renders the column's own value.
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;

public class BranchOfficeTransformer {
    public void renderCell(TransformerContext tableContext) {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }
}
