package com.qihoo.padbrowser.component;

/**
 * What TabDescriptor.getTabInfo returns; nothing in the code reads any member of it.
 */
public class TabInfo {
}
