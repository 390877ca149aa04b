package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.util.SimpleHttpTask;

/**
 * Base of the older yunbi tasks (CreateOrderTask, GetDepthTask...). The subclass builds the
 * request with Authentication and parses the body; SimpleHttpTask runs it.
 */
public abstract class YunbiHttpTask<Params, Progress, Result> extends SimpleHttpTask<Params, Progress, Result> {
}
