/*
 * Declares no members and holds no constants.
 */
package com.fennelin.database;

public class DatabaseConstant {

}
