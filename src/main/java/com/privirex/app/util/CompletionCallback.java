package com.privirex.app.util;

public interface CompletionCallback {
}
