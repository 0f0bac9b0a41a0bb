/*
 * Mutable holder for a single text value, kept in a public field.
 */
package com.dallanex.huafubao.model;

public final class Payload {
    public String text;
}
