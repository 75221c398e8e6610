package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Properties;

/**
 * Looks up the API registry (RmmRestAPI): each product's APIs by name, with method, path and
 * headers.
 */
public class RestAPIUtil {

    /**
     * Returns null when the product has no API of that name.
     */
    public static Long getAPIId(Long productId, String apiName) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("RmmRestAPI", "PRODUCT_ID"), productId, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("RmmRestAPI", "API_NAME"), apiName, QueryConstants.EQUAL));
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("RmmRestAPI", criteria);
        return dataObject.isEmpty() ? null : (Long) dataObject.getFirstRow("RmmRestAPI").get("API_ID");
    }

    /**
     * A new Properties on each call, so callers may add their own headers. HEADERS holds
     * "name=value" pairs separated by ";".
     */
    public static Properties getAPIHeaders(Long apiId) throws DataAccessException {
        Properties headers = new Properties();
        String headerText = getAPI(apiId).getString("HEADERS");
        if (headerText != null) {
            for (String header : headerText.split(";")) {
                String[] nameValue = header.split("=", 2);
                headers.put(nameValue[0].trim(), nameValue.length > 1 ? nameValue[1].trim() : "");
            }
        }
        return headers;
    }

    static Row getAPI(Long apiId) throws DataAccessException {
        DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("RmmRestAPI", new Criteria(Column.getColumn("RmmRestAPI", "API_ID"), apiId, QueryConstants.EQUAL));
        if (dataObject.isEmpty()) {
            throw new DataAccessException("No API registered with id " + apiId, null);
        }
        return dataObject.getFirstRow("RmmRestAPI");
    }
}
