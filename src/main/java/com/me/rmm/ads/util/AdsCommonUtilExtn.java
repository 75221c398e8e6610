package com.me.rmm.ads.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.util.RmmUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Reads the integrated products (ADSProducts) and their parameters (ADSProductParams), such as a
 * product's server address.
 */
public class AdsCommonUtilExtn {

    private static Logger logger = Logger.getLogger("RMMLogger");

    public static Persistence getPersistence(boolean... readOnly) {
        return SyMUtil.getPersistence();
    }

    /**
     * Product ID to tag name of every integrated product, custom apps left out, in priority order.
     */
    public static Map<Long, Object> getAllIntegratedProductIdTagName() {
        Map<Long, Object> productIdTagNames = new LinkedHashMap<>();
        try {
            JSONArray productList = RmmUtil.getProductList();
            for (int i = 0; i < productList.length(); i++) {
                productIdTagNames.put(productList.getJSONObject(i).getLong("PRODUCT_ID"), productList.getJSONObject(i).get("TAG_NAME"));
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error in getting integrated products", e);
        }
        return productIdTagNames;
    }

    public static String getProductName(Long productId) {
        return (String) getProductValue("PRODUCT_ID", productId, "PRODUCT_NAME");
    }

    public static Long getParentProductId() {
        return (Long) getProductValue("IS_PARENT", true, "PRODUCT_ID");
    }

    /**
     * The product whose web server runs this layer, which is the parent product.
     */
    public static Long getProductId() {
        return getParentProductId();
    }

    public static Long getProductIdByTagName(String tagName) {
        return (Long) getProductValue("TAG_NAME", tagName, "PRODUCT_ID");
    }

    public static String getProductParamValue(Long productId, String paramName) {
        Criteria criteria = new Criteria(Column.getColumn("ADSProductParams", "PRODUCT_ID"), productId, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("ADSProductParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
        try {
            DataObject dataObject = getPersistence().get("ADSProductParams", criteria);
            return dataObject.isEmpty() ? null : dataObject.getFirstRow("ADSProductParams").getString("PARAM_VALUE");
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error in getting product param " + paramName + " for product " + productId, e);
            return null;
        }
    }

    private static Object getProductValue(String column, Object value, String returnColumn) {
        try {
            DataObject dataObject = getPersistence().get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", column), value, QueryConstants.EQUAL));
            return dataObject.isEmpty() ? null : dataObject.getFirstRow("ADSProducts").get(returnColumn);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error in reading ADSProducts by " + column, e);
            return null;
        }
    }
}
