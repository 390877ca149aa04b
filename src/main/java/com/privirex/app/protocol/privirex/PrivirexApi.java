/*
 * Declares each HTTP call the app makes to the main host as a Retrofit method that returns a Call.
 * Tasks obtain these through PrivirexClient.getInstance().getApi() and pass them to
 * PrivirexClient.enqueue. The client's Gson converter parses every response type, and to go
 * through enqueue a response type must extend ResultDao. Paths are not built from a shared prefix:
 * each method carries its full path, spread over /v1, /exchange_v1, /kyc, /chat, /operation and
 * bare /account. Query parameters whose value is null are left out of the URL by Retrofit, while
 * primitive int and double parameters always appear.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.dao.SignupResultDao;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoint declarations that PrivirexClient binds to the main host. Every path starts with
 * "/", so Retrofit resolves it against the host root and drops any path in the base URL. Most POST
 * calls take a prebuilt JSON RequestBody, so the caller decides the field layout.
 */
public interface PrivirexApi {
    /**
     * Signup parses into SignupResultDao, which carries fields beyond the base result. Account
     * calls typed as ResultDao keep only the base fields, because Gson ignores JSON keys with no
     * matching field.
     */
    @POST("/v1/account/m_signup")
    Call<SignupResultDao> signup(@Body RequestBody body);

    @POST("/v1/account/m_reset_password")
    Call<ResultDao> resetPassword(@Body RequestBody body);

    @POST("/v1/account/m_set_security_password")
    Call<ResultDao> setSecurityPassword(@Body RequestBody body);

    @POST("/v1/account/m_sign_license")
    Call<ResultDao> postSignLicense(@Body RequestBody body);

    /**
     * Retrofit writes the part name into the Content-Disposition header as name="...". The quoted
     * fragment inside this string therefore adds a filename parameter to that header. The caller
     * supplies only the image bytes as a RequestBody.
     */
    @Multipart
    @POST("/v1/account/m_upload_avatar")
    Call<ResultDao> uploadAvatar(@Part("avatar_file\"; filename=\"exchange.png\" ") RequestBody body);

    /**
     * userId is substituted into the {userId} path segment and URL-encoded by Retrofit, and size
     * goes in the query string.
     */
    @GET("/v1/account/m_avatar/{userId}")
    Call<GetAvatarTask.Avatar> getAvatar(@Path("userId") String userId, @Query("size") String size);

    /**
     * Changing the security password has two routes: one sends the current security password in
     * the body, and the other, further down, sends answers to security questions.
     */
    @POST("/v1/account/m_modify_security_password_with_sp")
    Call<ResultDao> modifySecurityPasswordWithSp(@Body RequestBody body);

    /**
     * Takes no request body. The result, like several lookups below, is typed as the shared
     * SignedDataDao rather than a call-specific class.
     */
    @GET("/v1/account/m_get_all_security_questions")
    Call<SignedDataDao> getAllSecurityQuestions();

    @POST("/v1/account/m_get_security_questions")
    Call<SignedDataDao> getSecurityQuestions(@Body RequestBody body);

    @POST("/v1/account/m_modify_security_password_with_answers")
    Call<ResultDao> modifySecurityPasswordWithAnswers(@Body RequestBody body);

    @POST("/v1/account/m_modify_name")
    Call<ResultDao> modifyName(@Body RequestBody body);

    /**
     * Unlike the account calls around it, this path has no /v1 prefix, and Retrofit uses it
     * exactly as written.
     */
    @GET("/account/m_profile")
    Call<UserProfileTask.ProfileDao> getProfile();

    @POST("/v1/asset/m_transfer")
    Call<ResultDao> transfer(@Body RequestBody body);

    @POST("/v1/asset/m_get_transfer_in_address")
    Call<SignedDataDao> getTransferInAddress(@Body RequestBody body);

    @POST("/v1/tip/m_tip")
    Call<ResultDao> tip(@Body RequestBody body);


    @POST("/operation/invite/m_send")
    Call<ResultDao> operationSend(@Body RequestBody body);

    /**
     * Both query values are strings, so a null target or theme drops that parameter from the
     * request.
     */
    @GET("/operation/invite/m_get_content")
    Call<OperationGetInviteContentTask.InviteContentDao> operationGetInviteContent(@Query("target") String target, @Query("theme") String theme);

    @POST("/kyc/m_upload_info")
    Call<ResultDao> uploadKycInfo(@Body RequestBody body);

    @GET("/kyc/m_detail")
    Call<GetKycDetailTask.KycDao> getKycDetail();

    /**
     * A GET with no parameters whose answer is parsed into its own CompleteDao type.
     */
    @GET("/kyc/m_upload_complete")
    Call<GetKycCompleteTask.CompleteDao> getKycComplete();

    @POST("/kyc/m_apply")
    Call<GetKycApplyListTask.KycApplyDao> getKycApply(@Body RequestBody requestBody);

    @POST("/exchange_v1/amount_limitation/m_apply")
    Call<ResultDao> getImproveApply(@Body RequestBody body);

    @GET("/exchange_v1/amount_limitation/m_detail")
    Call<GetAmountLimitationDetailTask.DetailDao> getAmountLimitationDetail(@Query("currencyCode") String currencyCode);

    @POST("/kyc/m_upload_pic")
    @Multipart
    Call<UploadKycPicTask.CertificateDao> uploadKycPic(
            @Part("picture\"; filename=\"picture.png") RequestBody picture,
            @Part("level") RequestBody level,
            @Part("step") RequestBody step,
            @Part("certificateType") RequestBody certificateType
    );

    /**
     * The direction argument is sent under the query name buysell. As an int, it is always present
     * in the URL.
     */
    @GET("/exchange_v1/negotiation/request/m_apply")
    Call<ExchangeApplyRequirementTask.ExchangeApplyRequirementDao> exchangeApplyRequest(@Query("currencyCode") String currencyCode, @Query("buysell") int direction);

    /**
     * traderRole is always sent. The three string values, traderUserId among them, are omitted
     * when null.
     */
    @GET("/exchange_v1/trade/m_best_trader")
    Call<ExchangeBestTraderTask.ExchangeBestTraderDao> exchangeBestTrader(@Query("currencyCode") String currencyCode, @Query("amount") String amount, @Query("traderRole") int traderRole, @Query("traderUserId") String traderUserId);

    @GET("/exchange_v1/trade/m_trader_currency")
    Call<ExchangeTraderCurrencyTask.ExchangeTraderCurrency> exchangeTraderCurrency(@Query("strategyId") String strategyId);

    /**
     * The doubles are always sent, so a 0.0 longitude still appears as longitude=0.0. The
     * transactionId argument goes out as lastTransactionId and is dropped when null.
     */
    @GET("/exchange_v1/trade/m_main")
    Call<ExchangeMainTask.ExchangeMainDao> exchangeMain(@Query("longitude") double longitude, @Query("latitude") double latitude, @Query("countryCode") String countryCode, @Query("currencyCode") String currencyCode, @Query("lastTransactionId") String transactionId);

    @POST("/exchange_v1/trade/m_strategy_detail")
    Call<ExchangeStrategyDetailTask.StrategyDetail> exchangeStrategyDetail(@Query("strategyId") String strategyId);

    /**
     * Sell and buy initiation use separate endpoints with separate result types, both nested in
     * ExchangeInitiateBuySellTask. The negotiation buy and sell pair below follows the same split.
     */
    @POST("/exchange_v1/trade/m_initiate_sell")
    Call<ExchangeInitiateBuySellTask.ExchangeInitiateSellResultDao> exchangeInitiateSell(@Body RequestBody body);

    @POST("/exchange_v1/trade/m_initiate_buy")
    Call<ExchangeInitiateBuySellTask.ExchangeInitiateBuyResultDao> exchangeInitiateBuy(@Body RequestBody body);

    @POST("/exchange_v1/negotiation/trade/m_buy")
    Call<ExchangeRequirementBuySellTask.ExchangeRequirementBuyResultDao> exchangeRequirementBuy(@Body RequestBody body);

    @POST("/exchange_v1/negotiation/trade/m_sell")
    Call<ExchangeRequirementBuySellTask.ExchangeRequirementSellResultDao> exchangeRequirementSell(@Body RequestBody body);

    @GET("/exchange_v1/order/m_detail")
    Call<SignedDataDao> exchangeOrderDetail(@Query("id") String id);

    /**
     * before, after and status are omitted when null, while role and count always appear. The
     * order message and arbitration message lists below use the same before, after and count
     * pattern.
     */
    @GET("/exchange_v1/order/m_list")
    Call<SignedDataDao> exchangeGetOrders(@Query("role") int role, @Query("before") String before, @Query("after") String after, @Query("count") int count, @Query("status") String status);

    @POST("/exchange_v1/order/m_cancel")
    Call<ResultDao> exchangeCancelOrder(@Body RequestBody body);

    @POST("/exchange_v1/order/m_rate")
    Call<ResultDao> exchangeRateOrder(@Body RequestBody body);

    @POST("/exchange_v1/order/m_paid")
    Call<ResultDao> exchangePaidOrder(@Body RequestBody body);

    @POST("/exchange_v1/order/m_release")
    Call<ResultDao> exchangeReleaseOrder(@Body RequestBody body);

    /**
     * A GET that sends the order id in the query string and parses only the base result.
     */
    @GET("/exchange_v1/order/m_urge_to_release")
    Call<ResultDao> exchangeUrgeToRelease(@Query("orderId") String orderId);

    @POST("/exchange_v1/order/m_send_message")
    Call<ResultDao> exchangeSendOrderMessage(@Body RequestBody body);

    @GET("/exchange_v1/order/m_messages")
    Call<SignedDataDao> exchangeOrderMessages(@Query("orderId") String orderId, @Query("before") String before, @Query("after") String after, @Query("count") int count);

    @GET("/exchange_v1/order/m_rate_detail")
    Call<ExchangeOrderRateDetailTask.ExchangeOrderRateDetailResultDao> exchangeOrderRateDetail(@Query("orderId") String orderId);

    /**
     * The ver argument goes out under the query name ver and is omitted when null.
     */
    @GET("/exchange_v1/payment_method/m_meta")
    Call<ExchangePaymentMethodMetaTask.PaymentMethodMetaDao> exchangePaymentMethodMeta(@Query("ver") String ver);

    @GET("/exchange_v1/payment_method/m_list")
    Call<SignedDataDao> exchangePaymentMethods(@Query("currencyCode") String currencyCode);

    @POST("/exchange_v1/payment_method/m_add")
    Call<ResultDao> exchangeAddPaymentMethod(@Body RequestBody body);

    @POST("/exchange_v1/payment_method/m_remove")
    Call<ResultDao> exchangeRemovePaymentMethod(@Body RequestBody body);

    @POST("/exchange_v1/payment_method/m_modify")
    Call<ResultDao> exchangeModifyPaymentMethod(@Body RequestBody body);

    @POST("/exchange_v1/arbitration/m_apply")
    Call<ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResultDao> exchangeApplyArbitration(@Body RequestBody body);

    @POST("/exchange_v1/arbitration/m_initiate")
    Call<ResultDao> exchangeInitiateArbitration(@Body RequestBody body);

    @GET("/exchange_v1/arbitration/m_detail")
    Call<ExchangeArbitrationDetailTask.ExchangeArbitrationDetailDao> exchangeArbitrationDetail(@Query("orderId") String orderId);

    @GET("/exchange_v1/arbitration/m_messages")
    Call<SignedDataDao> exchangeArbitrationMessages(@Query("orderId") String orderId, @Query("before") String before, @Query("after") String after, @Query("count") int count);

    @POST("/exchange_v1/arbitration/m_send_message")
    Call<ResultDao> exchangeSendArbitrationMessage(@Body RequestBody body);

    /**
     * role is an int, so every trader info request includes it.
     */
    @GET("/exchange_v1/trader/m_info")
    Call<SignedDataDao> exchangeTraderInfo(@Query("role") int role);

    @POST("/exchange_v1/trader/m_modify_currency_config")
    Call<ResultDao> exchangeModifyCurrencyConfig(@Body RequestBody body);

    @POST("/exchange_v1/trader/m_add_currency_strategy")
    Call<ResultDao> exchangeAddTraderCurrencyStrategy(@Body RequestBody body);

    @POST("/exchange_v1/trader/m_enable_currency_strategy")
    Call<ResultDao> exchangeEnableTraderCurrencyStrategy(@Body RequestBody body);

    @POST("/exchange_v1/trader/m_modify_currency_strategy")
    Call<ResultDao> exchangeModifyTraderCurrencyStrategy(@Body RequestBody body);

    @GET("/exchange_v1/trader/m_price_reference")
    Call<ExchangePriceReferenceTask.ExchangePriceReferencesDao> exchangePriceReference(@Query("currencyCode") String currencyCode);

    @POST("/exchange_v1/trade/m_confirm_order")
    Call<ResultDao> exchangeConfirmBuy(@Body RequestBody body);

    @POST("/exchange_v1/trade/m_discard_order")
    Call<ResultDao> exchangeDiscardBuy(@Body RequestBody body);

    @POST("/exchange_v1/trade/m_list_trader")
    Call<ExchangeTraderListTask.ExchangeTraderListDao> exchangeTraderList(@Body RequestBody body);

    /**
     * requestId is an int query value and is always sent, even as 0.
     */
    @GET("/exchange_v1/negotiation/customer/m_apply")
    Call<ExchangeRequirementAddPermissionApplyTask.RequirementAddPermissionApplyResultDao> exchangeRequirementAddPermissionApply(@Query("requestId") int requestId);

    /**
     * Adding and removing negotiation customers both answer with the shared SignedDataDao.
     */
    @POST("/exchange_v1/negotiation/customer/m_add")
    Call<SignedDataDao> exchangeRequirementAddPermission(@Body RequestBody body);

    @POST("/exchange_v1/negotiation/customer/m_remove")
    Call<SignedDataDao> exchangeRequirementRemovePermission(@Body RequestBody body);

    @POST("/exchange_v1/negotiation/request/m_list")
    Call<ExchangeGetRequirementsTask.RequirementListDao> exchangeRequirementList(@Body RequestBody requestBody);

    @POST("/exchange_v1/negotiation/request/m_add")
    Call<ExchangeAddRequirementTask.RequestDao> exchangeAddRequirement(@Body RequestBody requestBody);

    @POST("/exchange_v1/negotiation/request/m_modify")
    Call<ResultDao> exchangeModifyRequirement(@Body RequestBody requestBody);

    @POST("/exchange_v1/negotiation/request/m_close")
    Call<ResultDao> exchangeCloseRequirement(@Body RequestBody requestBody);

    @GET("/exchange_v1/negotiation/request/m_detail")
    Call<ExchangeGetRequirementDetailTask.RequirementDetailResultDao> exchangeGetRequirementDetail(@Query("id") int requestId);

    /**
     * Has no parameters. ChatListTask parses the result into ChatListDao.
     */
    @GET("/chat/m_list")
    Call<ChatListTask.ChatListDao> chatList();

    /**
     * The body for this call is the JSON produced by ChatRequestTask.makeBody.
     */
    @POST("/chat/m_request")
    Call<ChatRequestTask.ResponseDao> chatRequest(@Body RequestBody body);

    @POST("/chat/m_customer_service")
    Call<CustomerServiceTask.ResponseDao> customerService(@Body RequestBody body);

    @POST("/account/m_register_push_device")
    Call<ResultDao> registerPushDevice(@Body RequestBody body);

    @POST("/account/m_unregister_push_device")
    Call<ResultDao> unregisterPushDevice(@Body RequestBody body);

    @POST("/v1/account/m_modify_password")
    Call<ResultDao> modifyPassword(@Body RequestBody body);

    @GET("/v1/asset/m_wallets")
    Call<GetWalletsTask.WalletDao> getWallets();

    /**
     * coin fills the {coin} path segment and is URL-encoded. The rest of the transfer request
     * travels in the body.
     */
    @POST("/v1/asset/m_transfer_apply/{coin}")
    Call<TransferApplyTask.TransferApplyDao> transferApply(@Path("coin") String coin, @Body RequestBody body);

    @GET("/exchange_v1/payment_method/m_format_config")
    Call<GetPaymentFormatConfigTask.GetPaymentFormatConfigDao> getPaymentFormatConfig(@Query("type") String type);

    @GET("/exchange_v1/payment_method/m_item_detail")
    Call<GetPaymentItemTask.GetPaymentItemDao> getPaymentItemDetail(@Query("itemId") String itemId);

    /**
     * The access token is an explicit query parameter here, as in the two chat reads that follow,
     * so the caller must pass it in. A null token is simply left out of the URL.
     */
    @POST("/exchange_v1/trader/m_calculate_strategy")
    Call<PostCalculateStrategyTask.CalculatedDao> postCalculateStrategy(@Query("access_token") String accessToken, @Body RequestBody body);

    /**
     * timeslot is an int and always sent, while a null order_id is omitted.
     */
    @GET("/chat/m_messages")
    Call<GetChatMessagesTask.ChatDao> getChatMessages(@Query("access_token") String accessToken, @Query("order_id") String orderId, @Query("timeslot") int timeslot);

    /**
     * locale and param are strings and are omitted when null.
     */
    @GET("/chat/m_order_info")
    Call<GetChatOrderInfoTask.GetChatDao> getOrderInfo(@Query("access_token") String accessToken, @Query("locale") String locale, @Query("param") String param);

    @POST("/chat/m_send_message")
    Call<PostChatMessageTask.PostResponseDao> postChatMessage(@Body RequestBody body);
}
