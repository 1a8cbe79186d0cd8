/*
 * Declares an empty public class with no members.
 */
package com.qihoo.padbrowser.tracking;

public class HipPlaceholder
{
}
