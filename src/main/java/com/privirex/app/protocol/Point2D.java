/*
 * Serializable pair of public, mutable double values named first and second.
 */
package com.privirex.app.protocol;

import java.io.Serializable;

public class Point2D implements Serializable {
    public double first;
    public double second;
}
