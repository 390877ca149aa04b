package com.privirex.app.util;

/**
 * Most newer-generation request tasks extend this name of ApiTask; they behave the same.
 */
public abstract class ApiRequestTask<Params, Progress, Result> extends ApiTask<Params, Progress, Result> {
}
