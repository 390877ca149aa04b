/*
 * Checks how ResultTypeAdapterFactory turns both answer shapes into a ResultDao through Gson,
 * deserialising into SignupResultDao. The three cases settle precedence. A code field beats a
 * result word, a result word maps to the success or unknown-error code, and top-level fields win
 * over same-named ones inside data.
 */
package com.privirex.app.protocol.privirex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.SignupResultDao;

import org.junit.Test;

public class ResultTypeAdapterFactoryTest {

    /**
     * The result types are read through the factory only because it is registered on this Gson.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ResultTypeAdapterFactory()).create();

    @Test
    public void codeShapeWinsOverResultShape() {
        // When both shapes are present, code 3 is taken and the "success" word is ignored.
        ResultDao result = gson.fromJson("{\"code\":3,\"message\":\"m\",\"result\":\"success\"}", SignupResultDao.class);
        assertEquals(3, result.getCode());
        assertEquals("m", result.getMessage());
        // No data key means hasData is false.
        assertFalse(result.hasData());
    }

    @Test
    public void resultShapeMapsSuccessAndError() {
        ResultDao ok = gson.fromJson("{\"result\":\" Success \",\"data\":{}}", SignupResultDao.class);
        assertEquals(ResultTypeAdapterFactory.BK_ERROR_CODE_SUCCESS, ok.getCode());
        // Even an empty data object counts as data.
        assertTrue(ok.hasData());

        ResultDao failed = gson.fromJson("{\"result\":\"error\",\"error\":\"E\"}", SignupResultDao.class);
        assertEquals(ResultTypeAdapterFactory.UNKNOWN_ERROR, failed.getCode());
        assertEquals("E", failed.getMessage());
    }

    @Test
    public void topLevelKeysOverwriteThoseInData() {
        ResultDao result = gson.fromJson("{\"code\":0,\"data\":{\"code\":7,\"message\":\"inner\"}}", SignupResultDao.class);
        assertEquals(0, result.getCode());
        // The inner message does not leak out, and the missing top-level message reads as empty.
        assertEquals("", result.getMessage());
    }
}
