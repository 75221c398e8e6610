/*
 * Extends the remote office list query before the base class applies its own criteria. Each
 * BranchOfficeDetails row gets three added columns: a default-office marker computed against
 * DefaultBranchOffice, a per-customer count of offices without a master agent from a grouped
 * derived table, and a comma-joined list of product tags from a second grouped derived table. The
 * aliases match the names RmmRemoteOfficeTransformer reads from each row. In-memory probe details
 * are refreshed before the query is handed to the base class.
 */
package com.me.rmm.util.retriever;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.rmm.remoteoffice.RMMRemoteOfficeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RemoteOfficeViewRetrieverAction extends DCViewRetrieverAction {
	private Logger logger = Logger.getLogger("RMMLogger");

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

		// Query to get does the current RO is the default RO or not
		selectQuery.addJoin(new Join(
				Table.getTable("BranchOfficeDetails"),
				Table.getTable("DefaultBranchOffice"),
				new String[] { "BRANCH_OFFICE_ID" },
				new String[] { "BRANCH_OFFICE_ID" }, 1));
		// IS_DEFAULT is this office's ID minus the default office's ID. Office 5 with default 5
		// gives 0, and office 5 with default 7 gives -2. When there is no DefaultBranchOffice
		// value, SQL arithmetic with a null operand yields null.
		Column isDefaultCol = Column.createOperation(
				Operation.operationType.SUBTRACT,
				Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),
				Column.getColumn("DefaultBranchOffice", "BRANCH_OFFICE_ID"));
		// The alias is table-qualified so the transformer can fetch it as
		// "BranchOfficeDetails.IS_DEFAULT" and compare it with 0.
		isDefaultCol.setColumnAlias("BranchOfficeDetails.IS_DEFAULT");
		isDefaultCol.setDataType("BIGINT");
		selectQuery.addSelectColumn(isDefaultCol);

		// Join with a query to get the count of direct remote offices of the MSP
		// with out master agent........
		SelectQuery directROQry = new SelectQueryImpl(
				Table.getTable("BranchOfficeDetails"));
		Column customerIDCol = Column.getColumn("BranchOfficeDetails","CUSTOMER_ID");
		directROQry.addSelectColumn(customerIDCol);
		Column ROCount = Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID").count();
		ROCount.setColumnAlias("DIRECT_RO_COUNT");
		directROQry.addSelectColumn(ROCount);
		// Only offices whose HAS_MASTERAGENT is false are counted.
		directROQry.setCriteria(new Criteria(Column.getColumn(
				"BranchOfficeDetails", "HAS_MASTERAGENT"), false,
				QueryConstants.EQUAL));
		List<Column> columnList = new ArrayList<>();
		columnList.add(customerIDCol);
		// Grouping by customer gives one count per customer. The CUSTOMER_ID join then puts that
		// count on every office row of the customer, or null when it has no direct office.
		GroupByClause groupByClause = new GroupByClause(columnList);
		directROQry.setGroupByClause(groupByClause);
		// "DefaultRemoteOffices" is the name the outer query uses to read DIRECT_RO_COUNT, so the
		// two strings must match.
		DerivedTable directRODerived = new DerivedTable("DefaultRemoteOffices",
				directROQry);
		selectQuery.addJoin(new Join(Table.getTable("BranchOfficeDetails"),
				directRODerived, new String[] { "CUSTOMER_ID" }, new String[] {
						"CUSTOMER_ID", }, 1));
		Column DCROTotalCol = Column.getColumn("DefaultRemoteOffices",
				"DIRECT_RO_COUNT","DefaultRemoteOffices.DIRECT_RO_COUNT");
		selectQuery.addSelectColumn(DCROTotalCol);
		
		//Adding applicable products.....
		Column productTag = Column.getColumn("ADSProducts","TAG_NAME");
		productTag.setType(1);
		// The "," separator must match the separator the transformer splits APPLICABLE_PRODUCTS
		// on. The transformer does not trim the parts, so the separator must not add spaces.
		Column applicableProductsConcat = Column.createFunction("ARRAY_STRING_ARRAY_ARG", new Object[]{productTag,","});
		applicableProductsConcat.setColumnAlias("APPLICABLE_PRODUCTS");
		applicableProductsConcat.setType(1);
		SelectQuery productMappingQuery = new SelectQueryImpl(Table.getTable("RmmRemoteOfficeProductMapping"));
		Column remoteOfficeID = Column.getColumn("RmmRemoteOfficeProductMapping","REMOTE_OFFICE_ID");
		productMappingQuery.addSelectColumn(remoteOfficeID);
		productMappingQuery.addSelectColumn(applicableProductsConcat);
		productMappingQuery.addJoin(new Join(Table.getTable("RmmRemoteOfficeProductMapping"), 
				Table.getTable("ADSProducts"), new String[]{"PRODUCT_ID"},new String[]{"PRODUCT_ID"}, 2));
		List<Column> groupColumnList = new ArrayList<>();
		groupColumnList.add(remoteOfficeID);
		// Grouping by REMOTE_OFFICE_ID yields one row per office, so joining on BRANCH_OFFICE_ID
		// adds no duplicate outer rows.
		GroupByClause groupByID = new GroupByClause(groupColumnList);
		productMappingQuery.setGroupByClause(groupByID);
		// The derived table reuses the mapping table's name, and the outer column reads
		// APPLICABLE_PRODUCTS through getTableName from this derived table.
		DerivedTable derivedMappingTable = new DerivedTable("RmmRemoteOfficeProductMapping",productMappingQuery);
		selectQuery.addJoin(new Join(Table.getTable("BranchOfficeDetails"), derivedMappingTable,new String[]{"BRANCH_OFFICE_ID"},new String[]{"REMOTE_OFFICE_ID"},2));
		Column applicableProducts = new Column(derivedMappingTable.getTableName(), "APPLICABLE_PRODUCTS");
		selectQuery.addSelectColumn(applicableProducts);
		
		// This runs on every query build before the base criteria. RmmRemoteOfficeTransformer
		// later reads probe details per row from the same handler.
		RMMRemoteOfficeHandler.getInstance().updateProbeDetailsInMemory();
		// The base call comes last, so its criteria apply to a query that already has the added
		// joins and columns.
		super.setCriteria(selectQuery, viewCtx);
	}

	
}
