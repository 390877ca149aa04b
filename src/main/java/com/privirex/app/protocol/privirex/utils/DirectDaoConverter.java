/*
 * Identity converter whose convert returns the same dao instance, for uses where the model type is
 * the dao itself.
 */
package com.privirex.app.protocol.privirex.utils;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;

public class DirectDaoConverter<Dao extends ResultDao> extends DaoConverter<Dao, Dao> {
    @Override
    public Dao convert(Dao result) throws Exception {
        return result;
    }
}
