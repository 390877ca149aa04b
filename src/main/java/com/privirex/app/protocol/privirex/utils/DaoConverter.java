/*
 * Abstract converter from a ResultDao subtype to a model type; convert may throw any exception.
 */
package com.privirex.app.protocol.privirex.utils;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;

public abstract class DaoConverter<Dao extends ResultDao, Model> {
    public abstract Model convert(Dao dao) throws Exception;
}
