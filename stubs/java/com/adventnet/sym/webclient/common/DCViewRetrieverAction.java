// Stands in for the host's table view retriever: the base step of building a view's query.
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;

public class DCViewRetrieverAction {
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        // The host applies its own view criteria here; outside the host there are none.
    }
}
