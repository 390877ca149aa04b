// Stands in for the app's own API server (the real one cannot be had): the wallet, i.e. bills,
// deposit addresses, transfers out to a bitcoin address, and the older wallet paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet is the account's BTC balance (AccountArea.Account.balances, changed under the
 * AccountArea's lock, as the other areas change it) with its bills, newest first. A transfer out
 * checks the envelope's signature, the security password (ESHSP), the amount against the balance
 * and, from the seed's "smsCodeFrom" amount up, an SMS code: an account without a phone is told to
 * bind one (code 5), else a code is issued to its phone and asked for (code 4), and the retry must
 * carry it in auth.verify. The codes are AccountArea's, as account/m_send_code/ issues them.
 */
public final class WalletArea {
    static final String COIN = "BTC";
    static final int NEED_VERIFY = 4;
    static final int NEED_BIND_PHONE = 5;
    static final int WRONG_CODE = 6;
    static final int NOT_ENOUGH = 7;
    static final int BAD_TRANSFER = 8;
    static final int NO_SUCH_BILL = 9;
    static final int USER_VERIFY_FAIL = 11;
    static final int WRONG_SECURITY_PASSWORD = 12;
    static final int NEED_SECURITY_PASSWORD = 13;
    /**
     * Reasons and states as the seed's wordbook ("tx") names them.
     */
    static final String REASON_WITHDRAWAL = "2";
    static final String STATE_PENDING = "0";
    static final String STATE_COMPLETED = "2";
    /**
     * The wallets the older wallet list knows, by the ids its adapter reads.
     */
    private static final String[][] WALLET_IDS = {{"1", "BTC"}, {"2", "ETH"}, {"3", "BCC"}};
    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    /**
     * One bill. txType 0 is another user (counterpart = account id), 1 the bitcoin network
     * (counterpart = address), 2 the platform itself.
     */
    public static final class Bill {
        public final int id;
        public final String userId;
        public final String coin;
        public final BigDecimal amount;
        public final String reason;
        public final int txType;
        public final String counterpart;
        public final String state;
        public final long time;

        Bill(int id, String userId, String coin, BigDecimal amount, String reason, int txType,
             String counterpart, String state, long time) {
            this.id = id;
            this.userId = userId;
            this.coin = coin;
            this.amount = amount;
            this.reason = reason;
            this.txType = txType;
            this.counterpart = counterpart;
            this.state = state;
            this.time = time;
        }
    }

    private final ApiServer server;
    private final List<Bill> bills = new ArrayList<Bill>();
    private final Map<String, String> depositAddresses = new LinkedHashMap<String, String>();
    private final BigDecimal smsCodeFrom;
    private int lastBillId = 0;

    WalletArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject wallet = StartArea.optObject(seed, "wallet");
        smsCodeFrom = wallet != null && wallet.has("smsCodeFrom")
                ? wallet.get("smsCodeFrom").getAsBigDecimal() : new BigDecimal("1");
        JsonObject addresses = StartArea.optObject(wallet, "depositAddresses");
        if (addresses != null) {
            for (Map.Entry<String, JsonElement> e : addresses.entrySet()) {
                depositAddresses.put(server.accounts.find(e.getKey()).id, e.getValue().getAsString());
            }
        }
        JsonArray list = wallet == null ? null : wallet.getAsJsonArray("bills");
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject b = e.getAsJsonObject();
                AccountArea.Account counterpart = server.accounts.find(StartArea.optString(b, "counterpart"));
                addBill(server.accounts.find(b.get("user").getAsString()), b.get("coin").getAsString(),
                        b.get("amount").getAsBigDecimal(), b.get("reason").getAsString(),
                        counterpart != null ? counterpart.id : StartArea.optString(b, "counterpart"),
                        b.get("state").getAsString(), b.get("time").getAsLong());
            }
        }
    }

    void register() {
        // protocol/asset/BillListRequest (WalletFragment) and LoadTransactionsTask (MyAssetActivity):
        // a page of the signed-in user's bills older than "before" (-1: the newest), the balance,
        // and the address of the user's last withdrawal, which the withdraw screen starts with.
        server.route("GET", "v1/asset/m_bills", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut()
                        : billPage(user, intQuery(request, "before"), intQuery(request, "limit"));
            }
        });
        // protocol/asset/TransactionDetailRequest (TransferDetailActivity): one of the user's bills.
        server.route("GET", "v1/asset/m_bill/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : billDetail(user, request.param("id"));
            }
        });
        // protocol/privirex/GetTransferInAddressTask (DepositActivity): the signer's deposit
        // address, signed for the signer as SignUtil.verifySignedData ("esign") and
        // VerifiedAddressResult ("sign") check it.
        server.route("POST", "v1/asset/m_get_transfer_in_address", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.signer(request);
                if (user == null) {
                    return Reply.fail(USER_VERIFY_FAIL, "User verify fail");
                }
                JsonObject address = new JsonObject();
                address.add("tonce", StartArea.optObject(AccountArea.signedData(request), "auth").get("tonce"));
                address.addProperty("address", depositAddress(user));
                JsonObject data = server.accounts.signReply(user, address);
                data.addProperty("sign", AppSign.hmacSha256(data.get("signedData").getAsString(), user.hup));
                return Reply.ok(data);
            }
        });
        // protocol/privirex/TransferTask (WithdrawActivity): msgId 1003, data.transfer =
        // {"amount","remark","to":{"address"}}.
        server.route("POST", "v1/asset/m_transfer", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return transfer(request);
            }
        });
        // protocol/privirex/GetWalletsTask (WalletListActivity): the user's wallets and balances.
        server.route("GET", "v1/asset/m_wallets", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : wallets(user);
            }
        });
    }

    private Reply billPage(AccountArea.Account user, int before, int limit) {
        JsonArray list = new JsonArray();
        String lastAddress = null;
        synchronized (this) {
            for (int i = bills.size() - 1; i >= 0; i--) {
                Bill bill = bills.get(i);
                if (!bill.userId.equals(user.id) || !COIN.equals(bill.coin)) {
                    continue;
                }
                if (lastAddress == null && REASON_WITHDRAWAL.equals(bill.reason) && bill.txType == 1) {
                    lastAddress = bill.counterpart;
                }
                if ((before < 0 || bill.id < before) && list.size() < limit) {
                    list.add(billJson(bill));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("balance", new JsonPrimitive(balance(user)));
        if (lastAddress != null) {
            data.addProperty("address", lastAddress);
        }
        return Reply.ok(data);
    }

    private Reply billDetail(AccountArea.Account user, String id) {
        Bill bill = null;
        synchronized (this) {
            for (Bill b : bills) {
                if (String.valueOf(b.id).equals(id) && b.userId.equals(user.id)) {
                    bill = b;
                }
            }
        }
        if (bill == null) {
            return Reply.fail(NO_SUCH_BILL, "No such bill");
        }
        JsonObject data = billJson(bill);
        data.addProperty("userId", user.id);
        data.addProperty("remark", "");
        if (bill.txType == 1) {
            JsonObject btcTx = new JsonObject();
            btcTx.addProperty("txurl", "");
            btcTx.addProperty("confirmations", STATE_COMPLETED.equals(bill.state) ? 6 : 0);
            btcTx.addProperty("address", bill.counterpart);
            data.add("btcTxDsp", btcTx);
        }
        return Reply.ok(data);
    }

    /**
     * {"id","txType","crsUser"(txType 0),"amount","reason","time","state"}, as Bill reads it.
     */
    private JsonObject billJson(Bill bill) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(bill.id));
        json.addProperty("txType", bill.txType);
        if (bill.txType == 0) {
            AccountArea.Account other = server.accounts.account(bill.counterpart);
            JsonObject crsUser = new JsonObject();
            crsUser.addProperty("id", bill.counterpart);
            crsUser.addProperty("name", other == null ? "" : other.name);
            json.add("crsUser", crsUser);
        }
        json.add("amount", new JsonPrimitive(bill.amount));
        json.addProperty("reason", bill.reason);
        json.addProperty("time", bill.time);
        json.addProperty("state", bill.state);
        return json;
    }

    private Reply transfer(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.signer(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "User verify fail");
        }
        JsonObject signedData = AccountArea.signedData(request);
        boolean hasSecurityPassword;
        synchronized (server.accounts) {
            hasSecurityPassword = user.hs != null;
        }
        if (!hasSecurityPassword) {
            return Reply.fail(NEED_SECURITY_PASSWORD, "Please set a security password first");
        }
        if (!server.accounts.checkSecurityPassword(user, signedData)) {
            return Reply.fail(WRONG_SECURITY_PASSWORD, "Wrong security password");
        }
        JsonObject transfer = StartArea.optObject(StartArea.optObject(signedData, "data"), "transfer");
        String address = StartArea.optString(StartArea.optObject(transfer, "to"), "address");
        BigDecimal amount;
        try {
            amount = new BigDecimal(StartArea.optString(transfer, "amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return Reply.fail(BAD_TRANSFER, "The amount must be more than zero");
        }
        if (!address.matches("[13mn2][a-km-zA-HJ-NP-Z1-9]{25,34}|(bc1|tb1)[a-z0-9]{8,87}")) {
            return Reply.fail(BAD_TRANSFER, "Not a bitcoin address");
        }
        if (amount.compareTo(balance(user)) > 0) {
            return notEnough(user);
        }
        if (amount.compareTo(smsCodeFrom) >= 0) {
            Reply refusal = checkSmsCode(user, StartArea.optObject(StartArea.optObject(signedData, "auth"), "verify"));
            if (refusal != null) {
                return refusal;
            }
        }
        synchronized (server.accounts) {
            if (amount.compareTo(balance(user)) > 0) {
                return notEnough(user);
            }
            user.balances.put(COIN, balance(user).subtract(amount));
        }
        addBill(user, COIN, amount.negate(), REASON_WITHDRAWAL, address, STATE_PENDING, System.currentTimeMillis() / 1000);
        return Reply.ok(new JsonObject());
    }

    private Reply notEnough(AccountArea.Account user) {
        return Reply.fail(NOT_ENOUGH, "Not enough balance: " + balance(user).toPlainString() + " " + COIN);
    }

    /**
     * Null when the SMS code step passes: the envelope carries the code issued to the account's
     * phone. Else the refusal, issuing a code when none is outstanding. Tips (NewsArea) take the
     * same step.
     */
    Reply checkSmsCode(AccountArea.Account user, JsonObject verify) {
        if (user.phone == null || user.phone.isEmpty()) {
            return Reply.fail(NEED_BIND_PHONE, "Please bind a phone first");
        }
        String phone = "00" + user.areaCode + user.phone;
        if (verify == null || server.accounts.codeSentTo(phone) == null) {
            if (server.accounts.codeSentTo(phone) == null) {
                server.accounts.sendCode(user.areaCode, user.phone);
            }
            return Reply.fail(NEED_VERIFY, "Enter the code sent to your phone");
        }
        if (server.accounts.useCode(phone, StartArea.optString(verify, "code")) == null) {
            return Reply.fail(WRONG_CODE, "Wrong verification code");
        }
        return null;
    }

    private Reply wallets(AccountArea.Account user) {
        JsonArray coins = new JsonArray();
        synchronized (server.accounts) {
            for (String[] wallet : WALLET_IDS) {
                BigDecimal balance = user.balances.get(wallet[1]);
                if (balance != null) {
                    JsonObject coin = new JsonObject();
                    coin.addProperty("id", wallet[0]);
                    coin.addProperty("balance", balance.toPlainString());
                    coins.add(coin);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("coins", coins);
        return Reply.ok(data);
    }

    private BigDecimal balance(AccountArea.Account user) {
        synchronized (server.accounts) {
            BigDecimal balance = user.balances.get(COIN);
            return balance == null ? BigDecimal.ZERO : balance;
        }
    }

    /**
     * The seed's address of the account, else one made from its id: "1" and 33 base58 digits.
     */
    public synchronized String depositAddress(AccountArea.Account user) {
        String address = depositAddresses.get(user.id);
        if (address == null) {
            StringBuilder made = new StringBuilder("1");
            try {
                for (byte b : MessageDigest.getInstance("SHA-512").digest(user.id.getBytes("UTF-8"))) {
                    made.append(BASE58.charAt((b & 0xFF) % BASE58.length()));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            address = made.substring(0, 34);
            depositAddresses.put(user.id, address);
        }
        return address;
    }

    private static int intQuery(Received request, String name) throws Received.BadRequest {
        try {
            return Integer.parseInt(request.query.get(name));
        } catch (NumberFormatException e) {
            throw new Received.BadRequest("query " + name + " is not a number");
        }
    }

    private synchronized Bill addBill(AccountArea.Account user, String coin, BigDecimal amount, String reason,
                                      String counterpart, String state, long time) {
        int txType = counterpart == null || counterpart.isEmpty() ? 2
                : server.accounts.account(counterpart) != null ? 0 : 1;
        lastBillId++;
        Bill bill = new Bill(lastBillId, user.id, coin, amount, reason, txType, counterpart, state, time);
        bills.add(bill);
        return bill;
    }

    // ---- for the other areas and tests

    /**
     * Records a completed bill of the user and returns it; the balance is the caller's to change.
     * The counterpart is another account's id (a transfer between users), a bitcoin address (the
     * bitcoin network), or null (the platform itself). Reason is a "tx" reason of the wordbook
     * ("1" deposit, "2" withdrawal, "3" transfer, "4" tip, "5" trade).
     */
    public Bill recordBill(AccountArea.Account user, String coin, BigDecimal amount, String reason, String counterpart) {
        return addBill(user, coin, amount, reason, counterpart, STATE_COMPLETED, System.currentTimeMillis() / 1000);
    }

    /**
     * The user's bills of a coin, newest first.
     */
    public synchronized List<Bill> bills(AccountArea.Account user, String coin) {
        List<Bill> list = new ArrayList<Bill>();
        for (int i = bills.size() - 1; i >= 0; i--) {
            if (bills.get(i).userId.equals(user.id) && bills.get(i).coin.equals(coin)) {
                list.add(bills.get(i));
            }
        }
        return list;
    }

    /**
     * The SMS code issued to the account's phone and not yet used, or null.
     */
    public String issuedSmsCode(AccountArea.Account user) {
        return server.accounts.codeSentTo("00" + user.areaCode + user.phone);
    }
}
