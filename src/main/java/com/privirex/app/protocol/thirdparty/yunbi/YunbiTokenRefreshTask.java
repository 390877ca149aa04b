package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.util.ApiRequestTask;

/**
 * Base of the yunbi API requests. Each run builds its request afresh in onMakeRequest, so a signed
 * request always carries a new tonce and signature from RequestSigner and a task is never replayed
 * with a spent one.
 */
public abstract class YunbiTokenRefreshTask<Params, Progress, Result> extends ApiRequestTask<Params, Progress, Result> {
}
