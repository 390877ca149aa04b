package com.privirex.app.util;

public class AppUtils {
}
