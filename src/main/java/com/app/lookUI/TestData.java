/*
 * Declares an empty public class with no members.
 */
package com.app.lookUI;

public class TestData {
}
