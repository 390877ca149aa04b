/*
 * Turns a getTransactions reply into a list of records: the base constructor reads any error, then
 * each item of result.transaction becomes one TransactionRecord. The getters share that internal
 * list with callers.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsResponse extends ApiResponse implements Serializable
{
    public int getCount()
    {
        return transactions.size();
    }

    public TransactionRecord getTransaction(int index)
    {
        return transactions.get(index);
    }

    public List<TransactionRecord> getTransactions()
    {
        return transactions;
    }

    public TransactionsResponse(String content) throws JSONException
    {
        super(content);
        // A reply without result or its transaction array throws JSONException, even after the
        // base class read an error.
        JSONObject result = (new JSONObject(content)).getJSONObject("result");
        JSONArray array = result.getJSONArray("transaction");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject obj = array.getJSONObject(i);
            TransactionRecord transaction = new TransactionRecord();
            // Every field is required; a missing key makes getLong, getString or getDouble throw
            // and ends the whole parse.
            transaction.transactionId = obj.getLong("id");
            transaction.type = TransactionType.fromString(obj.getString("type"));
            transaction.btcAmount = obj.getDouble("btc_amount");
            transaction.cnyAmount = obj.getDouble("cny_amount");
            transaction.date = FormatHelper.fromUnixSeconds(obj.getLong("date"));
            transactions.add(transaction);
        }
    }

    private List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
}
