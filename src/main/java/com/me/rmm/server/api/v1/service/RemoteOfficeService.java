package com.me.rmm.server.api.v1.service;

import com.adventnet.persistence.DataAccessException;
import com.me.rmm.server.dao.RemoteOfficeDao;

import java.util.Map;

public class RemoteOfficeService {

    private RemoteOfficeDao remoteOfficeDao = new RemoteOfficeDao();

    /**
     * With a null or empty map the remote office is mapped to every integrated product.
     * Otherwise each product ID maps to true (add the office to that product) or false (delete
     * it from that product).
     */
    public void addOrDeleteRemoteOfficesForProducts(Long remoteOfficeId, Map productMap) throws DataAccessException {
        if (productMap == null || productMap.isEmpty()) {
            remoteOfficeDao.addOrUpdateRemoteOfficeForAllProducts(remoteOfficeId);
            return;
        }
        for (Object entry : productMap.entrySet()) {
            Map.Entry product = (Map.Entry) entry;
            Long productId = Long.valueOf(product.getKey().toString());
            if (Boolean.parseBoolean(String.valueOf(product.getValue()))) {
                remoteOfficeDao.addOrUpdateRemoteOfficeForProduct(productId, remoteOfficeId);
            } else {
                remoteOfficeDao.deleteRemoteOfficeForProduct(productId, remoteOfficeId);
            }
        }
    }
}
