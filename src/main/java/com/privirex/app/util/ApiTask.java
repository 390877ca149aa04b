package com.privirex.app.util;

/**
 * The newer generation's name for the HttpClient request task: the subclass builds the request
 * (onMakeRequest) and parses the body (onParseResponse); SimpleHttpTask adds the common headers,
 * signs POST bodies and runs the request on the shared client.
 */
public abstract class ApiTask<Params, Progress, Result> extends SimpleHttpTask<Params, Progress, Result> {
}
